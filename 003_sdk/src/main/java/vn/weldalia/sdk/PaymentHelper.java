/*
 * Starts payment of an order token in another app and maps the returning URI to success, cancel or
 * error callbacks. execute checks its input and reports FAIL or INPUT_IS_INVALID to the listener
 * when a check fails. It then picks a target on the UI thread. If the Environment package is
 * installed, it sends a deep link whose format depends on that app's version and the device API
 * level. Otherwise it sends a web link carrying a Base64 JSON order when the ZALO_PACKAGE_NAME app
 * is installed, or else opens that app's store page. onResult reads the code, the token and the
 * app transaction id from the returned URI.
 */
package vn.weldalia.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Base64;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import vn.weldalia.sdk.interfaces.BusinessHelper;
import vn.weldalia.sdk.listeners.PayOrderListener;
import vn.weldalia.sdk.models.BaseModel;
import vn.weldalia.sdk.models.PaymentModel;

final class PaymentHelper implements BusinessHelper {

  private static final String PAY_URI_V1 =
      "zalopay://weldalia.vn?appid=%1$d&zptranstoken=%2$s";
  private static final String PAY_URI_V2 =
      "zalopay.api.v2://pay?appid=%1$d&zptranstoken=%2$s&redirecturl=%3$s";
  /**
   * Arguments are the app id, the transaction token and the Base64 redirect URL, percent-encoded.
   */
  private static final String PAY_GO_URI =
      "https://go.weldalia.vn/f/pay?appid=%1$d&zptranstoken=%2$s&redirecturl=%3$s";
  /**
   * Receives the outcome of execute's early checks and of onResult.
   */
  private final PayOrderListener mPayListener;

  PaymentHelper(PayOrderListener listener) {
    this.mPayListener = listener;
  }

  @Override
  public void execute(final Activity activity, BaseModel baseModel) {
    if (activity == null || activity.isFinishing()) {
      // The tokens are "" because no valid model has been read at this point.
      mPayListener.onPaymentError(ZaloPayError.FAIL, "", "");
      Logger.e("Activity is null or finishing.");
      return;
    }

    if (!(baseModel instanceof PaymentModel)) {
      mPayListener.onPaymentError(ZaloPayError.INPUT_IS_INVALID, "", "");
      Logger.e("Input is invalid.");
      return;
    }

    final PaymentModel data = (PaymentModel) baseModel;
    try {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if (Utils.isZaloPayInstalled(activity)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setPackage(Environment.getZaloPayAppPackageName());
            intent.setData(buildAppUri(activity, data));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
          } else if (Utils.isZaloInstalled(activity)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(buildZpiUri(data));
            activity.startActivity(intent);
          } else {
            Utils.showZaloOnPlayStore(activity);
          }
        }
      });
    } catch (Exception e) {
      // Only exceptions thrown while calling runOnUiThread reach here, or those thrown by the
      // Runnable when it runs at once on the UI thread.
      mPayListener.onPaymentError(ZaloPayError.FAIL, data.zpTransToken, "");
      Logger.e(e.toString());
    }
  }

  @Override
  public void onResult(@NonNull Uri data) {
    if (mPayListener == null) {
      return;
    }

    String codeStr = Utils.safeGetQueryParam(data, "code");
    int code;
    try {
      // A missing code arrives as "" from safeGetQueryParam, and parseInt("") throws. So a result
      // URI without a numeric code becomes FAIL with empty tokens.
      code = Integer.parseInt(codeStr);
    } catch (NumberFormatException e) {
      mPayListener.onPaymentError(ZaloPayError.FAIL, "", "");
      Logger.e(e.toString());
      return;
    }
    String zpTransToken = Utils.safeGetQueryParam(data, "zpTransToken");
    String appTransId = Utils.safeGetQueryParam(data, "appTransID");

    // For example, code=4 calls onPaymentCanceled. code=1 reads transactionId and calls
    // onPaymentSucceeded. Any other number, such as 2, is reported as FAIL with the returned
    // tokens.
    if (code == PaymentReturnCode.CANCEL) {
      mPayListener.onPaymentCanceled(zpTransToken, appTransId);
    } else if (code != PaymentReturnCode.SUCCESS) {
      mPayListener.onPaymentError(ZaloPayError.FAIL, zpTransToken, appTransId);
      Logger.e("Payment failed with code %s", code);
    } else {
      String transactionId = Utils.safeGetQueryParam(data, "transactionId");
      mPayListener.onPaymentSucceeded(transactionId, zpTransToken, appTransId);
    }
  }

  private Uri buildAppUri(Activity activity, PaymentModel paymentModel) {
    int appId = paymentModel.appId;
    String zpTransToken = paymentModel.zpTransToken;
    Uri uri;
    // The go-link formats are used when VersionHelper.compare against SUPPORT_GO_LINK_APP_VERSION
    // returns zero or more. They carry the redirect URL as Base64, then percent-encoded because
    // Base64 can hold '+', '/' and '='. Other versions get PAY_URI_V1, which leaves out the
    // redirect URL.
    if (Utils.isSupportGoLink(activity)) {
      String encodedRedirectURL = Uri.encode(Utils.encodeBase64(paymentModel.redirectUrl));
      String urlFormat;
      // API 23 (M) and above get the https go link. Lower levels get the custom-scheme V2 link.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        urlFormat = PAY_GO_URI;
      } else {
        urlFormat = PAY_URI_V2;
      }
      // Locale.US keeps %1$d in ASCII digits. For example, with appId 123 and token "tok", the V1
      // branch yields appid=123&zptranstoken=tok.
      uri = Uri.parse(
          String.format(Locale.US, urlFormat, appId, zpTransToken, encodedRedirectURL)
      );
    } else {
      uri = Uri.parse(
          String.format(Locale.US, PAY_URI_V1, appId, zpTransToken)
      );
    }
    return uri;
  }

  private Uri buildZpiUri(PaymentModel paymentModel) {
    String encodedData = encodeData(paymentModel);
    return ZpiPayUriBuilder.newBuilder()
        .setOrder(encodedData)
        .setSource("app")
        .build();
  }

  /**
   * The keys appid, zptranstoken and redirecturl are encoded as Base64 with NO_WRAP, which keeps
   * the result on one line. A JSONException is only logged, and the partial object is still
   * encoded.
   */
  private String encodeData(PaymentModel paymentModel) {
    JSONObject json = new JSONObject();
    try {
      json.put("appid", paymentModel.appId);
      json.put("zptranstoken", paymentModel.zpTransToken);
      json.put("redirecturl", paymentModel.redirectUrl);
    } catch (JSONException e) {
      Logger.e(e.toString());
    }
    return Base64.encodeToString(json.toString().getBytes(), Base64.NO_WRAP);
  }

  /**
   * Both subclasses append the same order and source parameters and differ only in their base
   * link. newBuilder reads Environment each time it is called.
   */
  private static abstract class ZpiPayUriBuilder {

    String mOrder;
    String mSource;

    abstract Uri build();

    ZpiPayUriBuilder setOrder(String order) {
      this.mOrder = order;
      return this;
    }

    ZpiPayUriBuilder setSource(String source) {
      this.mSource = source;
      return this;
    }

    static ZpiPayUriBuilder newBuilder() {
      if (Environment.isProduction()) {
        return new ZpiPayProductionUriBuilder();
      }
      return new ZpiPaySandBoxUriBuilder();
    }
  }

  private static class ZpiPayProductionUriBuilder extends ZpiPayUriBuilder {

    static final String BASE_URL = "https://zalo.me/qr/jp/nibvlsoj2j";

    @Override
    Uri build() {
      return Uri.parse(BASE_URL)
          .buildUpon()
          .appendQueryParameter("order", mOrder)
          .appendQueryParameter("source", mSource)
          .build();
    }
  }

  private static class ZpiPaySandBoxUriBuilder extends ZpiPayUriBuilder {

    static final String BASE_URL = "https://zalo.me/qr/jp/y0kv66k1gs";

    @Override
    Uri build() {
      return Uri.parse(BASE_URL).buildUpon()
          .appendQueryParameter("order", mOrder)
          .appendQueryParameter("source", mSource)
          .build();
    }
  }
}
