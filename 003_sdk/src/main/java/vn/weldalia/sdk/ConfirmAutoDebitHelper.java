/*
 * Starts confirmation of an auto-debit binding in another app and turns the returning URI into a
 * listener callback. execute checks its input, then on the UI thread picks a target: a deep link
 * into the Environment package when that app is installed, otherwise a web link carrying a Base64
 * JSON payload when the ZALO_PACKAGE_NAME app is installed, otherwise that app's store page. The
 * nested builders shape the web link according to Environment.isProduction(). onResult is called
 * later with the returning URI and passes its binding_id to the listener.
 */
package vn.weldalia.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Base64;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import vn.weldalia.sdk.interfaces.BusinessHelper;
import vn.weldalia.sdk.listeners.ConfirmAutoDebitListener;
import vn.weldalia.sdk.models.BaseModel;
import vn.weldalia.sdk.models.ConfirmAutoDebitModel;

final class ConfirmAutoDebitHelper implements BusinessHelper {

  /**
   * Positional arguments are %1$s binding token, %2$d app id and %3$s redirect URL. The redirect
   * URL is percent-encoded.
   */
  private static final String CONFIRM_AUTO_DEBIT_DEEPLINK_FORMAT = "zalopay://launch/app/731"
      + "?view=confirm&b=%1$s&appid=%2$d&redirect_url=%3$s&s=app";

  /**
   * May be null, in which case onResult drops the result.
   */
  private final ConfirmAutoDebitListener mListener;

  ConfirmAutoDebitHelper(ConfirmAutoDebitListener listener) {
    mListener = listener;
  }

  @Override
  public void execute(final Activity activity, BaseModel baseModel) {
    // Both early returns only log, and no listener callback is made for them.
    if (activity == null || activity.isFinishing()) {
      Logger.e("Activity is null or finishing.");
      return;
    }

    if (!(baseModel instanceof ConfirmAutoDebitModel)) {
      Logger.e("Input is invalid.");
      return;
    }

    final ConfirmAutoDebitModel data = (ConfirmAutoDebitModel) baseModel;
    try {
      // When called on the UI thread, runOnUiThread runs the Runnable at once, so its exceptions
      // reach the catch below. When the Runnable is posted from another thread, its exceptions do
      // not reach that catch.
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if (Utils.isZaloPayInstalled(activity)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setPackage(Environment.getZaloPayAppPackageName());
            intent.setData(buildAppUri(data));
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
      Logger.e(e.toString());
    }
  }

  @Override
  public void onResult(@NonNull Uri data) {
    if (mListener == null) {
      return;
    }

    // A missing or empty binding_id reaches the listener as "".
    String bindingId = Utils.safeGetQueryParam(data, "binding_id");
    mListener.onConfirmSucceeded(bindingId);
  }

  private Uri buildAppUri(ConfirmAutoDebitModel data) {
    // Locale.US keeps the app id in ASCII digits whatever the device locale.
    return Uri.parse(
        String.format(
            Locale.US, CONFIRM_AUTO_DEBIT_DEEPLINK_FORMAT, data.bindingToken, data.appId,
            Uri.encode(data.redirectUrl)));
  }

  private Uri buildZpiUri(ConfirmAutoDebitModel confirmAutoDebitModel) {
    String encodedData = encodeData(confirmAutoDebitModel);
    return ZpiAutoDebitUriBuilder.newBuilder().setBinding(encodedData).build();
  }

  /**
   * Keys appid, token, redirecturl and source "app" are encoded as Base64 with NO_WRAP, so the
   * payload has no line breaks. A JSONException is only logged, and the keys already set are still
   * encoded.
   */
  private String encodeData(ConfirmAutoDebitModel data) {
    JSONObject json = new JSONObject();
    try {
      json.put("appid", data.appId);
      json.put("token", data.bindingToken);
      json.put("redirecturl", data.redirectUrl);
      json.put("source", "app");
    } catch (JSONException e) {
      Logger.e(e.toString());
    }
    return Base64.encodeToString(json.toString().getBytes(), Base64.NO_WRAP);
  }

  /**
   * Holds the Base64 binding payload that must be set before build(). newBuilder reads the current
   * Environment each time it is called.
   */
  private static abstract class ZpiAutoDebitUriBuilder {

    String mBinding;

    abstract Uri build();

    ZpiAutoDebitUriBuilder setBinding(String binding) {
      this.mBinding = binding;
      return this;
    }

    static ZpiAutoDebitUriBuilder newBuilder() {
      if (Environment.isProduction()) {
        return new ZpiAutoDebitProductionUriBuilder();
      }
      return new ZpiAutoDebitSandBoxUriBuilder();
    }
  }

  private static class ZpiAutoDebitSandBoxUriBuilder extends ZpiAutoDebitUriBuilder {

    private static final String REDIRECT_URL_FORMAT =
        "https://socialsb.weldalia.vn/spa/agreement-pay/binding-info?binding=%1$s";

    @Override
    Uri build() {
      // Base64 can contain '+', '/' and '=', so the payload is percent-encoded into the sandbox
      // page URL. ZpiOpenUriFactory then encodes that whole URL again as its redirect_url
      // parameter.
      final String redirectUrl = String.format(Locale.getDefault(),
          REDIRECT_URL_FORMAT,
          Uri.encode(mBinding));
      return ZpiOpenUriFactory.create(redirectUrl);
    }
  }


  private static class ZpiAutoDebitProductionUriBuilder extends ZpiAutoDebitUriBuilder {

    static final String BASE_URL = "https://zalo.me/qr/jp/7seo74pfsi";

    @Override
    Uri build() {
      // appendQueryParameter percent-encodes the payload once, so no manual encoding is needed
      // here.
      return Uri.parse(BASE_URL)
          .buildUpon()
          .appendQueryParameter("binding", mBinding)
          .build();
    }
  }
}
