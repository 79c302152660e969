/*
 * Launches an order payment in an external app and translates the URI it returns into
 * PayOrderListener callbacks. execute checks the activity and model, then on the UI thread does
 * one of three things. If the payment app is installed, it opens a deep link. Otherwise, if the
 * app named by Constants.ZALO_PACKAGE_NAME is installed, it fires an unpackaged VIEW intent for an
 * alternative URI. Otherwise it reports PAYMENT_APP_NOT_FOUND. The deep link format depends on the
 * installed payment app's version and the Android API level. onResult maps the code parameter to
 * succeeded, canceled or error.
 */
package vn.weldalia.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;

import androidx.annotation.NonNull;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import vn.weldalia.sdk.interfaces.BusinessHelper;
import vn.weldalia.sdk.listeners.PayOrderListener;
import vn.weldalia.sdk.models.BaseModel;
import vn.weldalia.sdk.models.PaymentModel;

final class PaymentHelper implements BusinessHelper {
    /**
     * All three templates share %1$d for the app id and %2$s for the trans token; V1 has no
     * redirect slot, so buildAppUri passes it only two arguments.
     */
    private static final String PAY_URI_V2 = "zalopay.api.v2://pay?appid=%1$d&zptranstoken=%2$s&redirecturl=%3$s";
    private static final String PAY_URI_V1 = "zalopay://weldalia.vn?appid=%1$d&zptranstoken=%2$s";
    private static final String PAY_GO_URI = "https://go.weldalia.vn/f/pay?appid=%1$d&zptranstoken=%2$s&redirecturl=%3$s";

    private final PayOrderListener mPayListener;

    PaymentHelper(PayOrderListener listener) {
        this.mPayListener = listener;
    }

    @Override
    public void execute(final Activity activity, BaseModel model) {
        // Input errors are reported synchronously with an empty trans token and an empty app
        // transaction id.
        if ((activity == null) || activity.isFinishing()) {
            mPayListener.onPaymentError(ZaloPayError.FAIL, "", "");
            Logger.e("Activity is null or finishing.");
            return;
        }
        if (!(model instanceof PaymentModel)) {
            mPayListener.onPaymentError(ZaloPayError.INPUT_IS_INVALID, "", "");
            Logger.e("Input is invalid.");
            return;
        }
        final PaymentModel data = (PaymentModel) model;
        try {
            // runOnUiThread runs this inline on the UI thread or posts it, so the catch below only
            // covers scheduling or the inline case.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (Utils.isZaloPayInstalled(activity)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setPackage(Environment.getZaloPayAppPackageName());
                        intent.setData(buildAppUri(activity, data));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Utils.safeStartActivity(activity, intent);
                    } else if (Utils.isZaloInstalled(activity)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(buildZpiUri(data));
                        Utils.safeStartActivity(activity, intent);
                    } else {
                        // Unlike the validation errors above, this error carries the order's
                        // zpTransToken so the caller can tell which order failed to launch.
                        mPayListener.onPaymentError(ZaloPayError.PAYMENT_APP_NOT_FOUND, data.zpTransToken, "");
                    }
                }
            });
        } catch (Exception e) {
            mPayListener.onPaymentError(ZaloPayError.FAIL, data.zpTransToken, "");
            Logger.e(e.toString());
        }
    }

    @Override
    public void onResult(@NonNull Uri data) {
        if (mPayListener == null) {
            return;
        }
        // The code is parsed before the tokens are read, so a missing or non-numeric code reports
        // FAIL with empty strings even when the URI carried zpTransToken.
        String strCode = Utils.safeGetQueryParam(data, "code");
        int code;
        try {
            code = Integer.parseInt(strCode);
        } catch (NumberFormatException e) {
            mPayListener.onPaymentError(ZaloPayError.FAIL, "", "");
            Logger.e(e.toString());
            return;
        }
        String zpTransToken = Utils.safeGetQueryParam(data, "zpTransToken");
        String appTransId = Utils.safeGetQueryParam(data, "appTransID");
        // Cancel is checked first, any other non-SUCCESS code is an error, and only SUCCESS reads
        // transactionId; absent parameters arrive as "".
        if (code == PaymentReturnCode.CANCEL) {
            mPayListener.onPaymentCanceled(zpTransToken, appTransId);
        } else if (code != PaymentReturnCode.SUCCESS) {
            mPayListener.onPaymentError(ZaloPayError.FAIL, zpTransToken, appTransId);
            Logger.e("Payment failed with code %s", code);
        } else {
            String transId = Utils.safeGetQueryParam(data, "transactionId");
            mPayListener.onPaymentSucceeded(transId, zpTransToken, appTransId);
        }
    }

    private Uri buildAppUri(Activity activity, PaymentModel paymentModel) {
        int appId = paymentModel.appId;
        String zpTransToken = paymentModel.zpTransToken;
        Uri uri;
        // Example with appId 2553 and token "tok": when isSupportGoLink holds on API 23 or above,
        // the https template gets appid=2553&zptranstoken=tok and the redirect URL Base64-encoded
        // then URI-encoded; below API 23 the same values fill PAY_URI_V2; when it does not hold,
        // PAY_URI_V1 gets only appid=2553&zptranstoken=tok and the redirect URL is dropped.
        if (Utils.isSupportGoLink(activity)) {
            String encodedRedirectURL = Uri.encode(Utils.encodeBase64(paymentModel.redirectUrl));
            // Locale.US keeps %1$d in ASCII digits on any device locale; an empty redirect URL
            // encodes to "" and leaves redirecturl= empty.
            uri = Uri.parse(String.format(
                    Locale.US,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PAY_GO_URI : PAY_URI_V2,
                    appId,
                    zpTransToken,
                    encodedRedirectURL));
        } else {
            uri = Uri.parse(String.format(Locale.US, PAY_URI_V1, appId, zpTransToken));
        }
        return uri;
    }

    /**
     * The encoded order goes in the order parameter and source is fixed to "app";
     * appendQueryParameter in build encodes both values.
     */
    private Uri buildZpiUri(PaymentModel paymentModel) {
        String encodedData = encodeData(paymentModel);
        return ZpiPayUriBuilder.newBuilder()
                .setOrder(encodedData)
                .setSource("app")
                .build();
    }

    /**
     * Packs appid, zptranstoken and redirecturl into JSON, then Base64 with NO_WRAP so the value
     * stays on one line; a JSONException is only logged and the partly filled object is still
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

    private static class ZpiPaySandBoxUriBuilder extends ZpiPayUriBuilder {

        static final String BASE_URL = "https://zalo.me/qr/jp/y0kv66k1gs"; // Sandbox Url

        @Override
        Uri build() {
            return Uri.parse(BASE_URL).buildUpon()
                    .appendQueryParameter("order", mOrder)
                    .appendQueryParameter("source", mSource)
                    .build();
        }
    }

    private static class ZpiPayProductionUriBuilder extends ZpiPayUriBuilder {

        static final String BASE_URL = "https://zalo.me/qr/jp/nibvlsoj2j"; // Production Url

        @Override
        Uri build() {
            return Uri.parse(BASE_URL).buildUpon()
                    .appendQueryParameter("order", mOrder)
                    .appendQueryParameter("source", mSource)
                    .build();
        }
    }

    /**
     * The two subclasses differ only in BASE_URL; buildZpiUri sets order and source before build,
     * and newBuilder picks production or sandbox from Environment.isProduction() when it is
     * called.
     */
    private static abstract class ZpiPayUriBuilder {
        String mOrder;
        String mSource;

        ZpiPayUriBuilder setOrder(String order) {
            mOrder = order;
            return this;
        }

        ZpiPayUriBuilder setSource(String source) {
            mSource = source;
            return this;
        }

        abstract Uri build();

        static ZpiPayUriBuilder newBuilder() {
            if (Environment.isProduction()) {
                return new ZpiPayProductionUriBuilder();
            }
            return new ZpiPaySandBoxUriBuilder();
        }
    }
}
