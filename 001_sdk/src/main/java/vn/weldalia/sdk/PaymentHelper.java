/*
 * Starts a payment by handing an order's app id and transaction token to an installed payment app,
 * and turns the result URI that comes back into calls on a PayOrderListener. execute checks its
 * input, then on the UI thread picks a target: first the app named by Environment's package,
 * opened with a custom-scheme or go-link URI; else the Zalo-package app, opened with a web URI
 * carrying Base64 JSON; else an error. onResult parses the returned query parameters into a
 * cancel, a failure or a success. Both methods feed one shared tracking builder, so the result
 * event also carries the app id, user agent and SDK version that execute set earlier on the same
 * instance.
 */
package vn.weldalia.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Base64;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import vn.weldalia.sdk.analytic.Analytics;
import vn.weldalia.sdk.analytic.data.DestinationApp;
import vn.weldalia.sdk.analytic.data.TrackingPaymentData;
import vn.weldalia.sdk.analytic.data.ZPEvents;
import vn.weldalia.sdk.analytic.utils.PlatformUtils;
import vn.weldalia.sdk.interfaces.BusinessHelper;
import vn.weldalia.sdk.listeners.PayOrderListener;
import vn.weldalia.sdk.models.BaseModel;
import vn.weldalia.sdk.models.PaymentModel;

final class PaymentHelper implements BusinessHelper {
    /**
     * Templates for String.format: %1$d is the app id, %2$s the transaction token, %3$s the
     * Base64- and URI-encoded redirect URL and %4$s the analytics session id. The first template
     * uses only the first two.
     */
    private static final String PAY_URI_V1 = "zalopay://weldalia.vn?appid=%1$d&" + "zptranstoken=%2$s";
    private static final String PAY_URI_V2 = "zalopay.api.v2://pay?appid=%1$d&" + "zptranstoken=%2$s&" + "redirecturl=%3$s&" + "STZClickID=%4$s&" + "source=app";
    private static final String PAY_GO_URI = "https://go.weldalia.vn/f/pay?appid=%1$d&" + "zptranstoken=%2$s&" + "redirecturl=%3$s&" + "STZClickID=%4$s&" + "source=app";
    private final PayOrderListener mPayListener;
    /**
     * Accumulates analytics fields across execute and onResult. Nothing here resets it, so each
     * call overwrites fields one by one, and any field not set again keeps its earlier value.
     */
    private final TrackingPaymentData.Builder mTrackingDataBuilder = TrackingPaymentData
            .newBuilder()
            .setSdkVersion(PlatformUtils.getVersionName());

    PaymentHelper(PayOrderListener listener) {
        mPayListener = listener;
    }

    @Override
    public void execute(final Activity activity, BaseModel model) {
        // A missing or finishing activity cannot host the UI-thread work or start an intent, so it
        // is reported as a generic failure with an empty token and transaction id.
        if (activity == null || activity.isFinishing()) {
            mPayListener.onPaymentError(ZaloPayError.FAIL, "", "");
            Logger.e("Activity is null or finishing.");
            return;
        }

        // This also catches a null model, since instanceof is false for null.
        if (!(model instanceof PaymentModel)) {
            mPayListener.onPaymentError(ZaloPayError.INPUT_IS_INVALID, "", "");
            Logger.e("Input is invalid.");
            return;
        }

        final PaymentModel data = (PaymentModel) model;
        // Recorded before a target is chosen, so that both the pre-launch event and any later
        // result event carry these values.
        mTrackingDataBuilder.setAppId(data.appId);
        mTrackingDataBuilder.setZpTransToken(data.zpTransToken);
        mTrackingDataBuilder.setUserAgent(PlatformUtils.getUserAgent(activity));
        try {
            // The package checks and startActivity run on the UI thread. If execute is already on
            // that thread, the Runnable runs at once; otherwise it is queued and execute returns
            // before a target is chosen.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Order of preference: the payment app first, then the Zalo-package app
                    // through a web link, otherwise an error. Tracking records which destination
                    // was chosen.
                    if (Utils.isZaloPayInstalled(activity)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // setPackage keeps the intent from resolving to any other handler of the
                        // same URI, and NEW_TASK starts the target in its own task.
                        intent.setPackage(Environment.getZaloPayAppPackageName());
                        intent.setData(buildAppUri(activity, data));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mTrackingDataBuilder.setDestinationApp(DestinationApp.ZPA);
                        // The event is tracked before launching, so it is sent even when no
                        // activity resolves and safeStartActivity silently does nothing.
                        trackingBeforeExecuteBusiness(mTrackingDataBuilder.build());
                        Utils.safeStartActivity(activity, intent);
                    } else if (Utils.isZaloInstalled(activity)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // No package is set here, so whatever handles the web link on the device
                        // receives it.
                        intent.setData(buildZpiUri(data));
                        mTrackingDataBuilder.setDestinationApp(DestinationApp.ZPI);
                        trackingBeforeExecuteBusiness(mTrackingDataBuilder.build());
                        Utils.safeStartActivity(activity, intent);
                    } else {
                        mTrackingDataBuilder.setDestinationApp(DestinationApp.NO_APP);
                        trackingBeforeExecuteBusiness(mTrackingDataBuilder.build());
                        // The token is passed back so the caller can tell which order had no app
                        // to pay with.
                        mPayListener.onPaymentError(ZaloPayError.PAYMENT_APP_NOT_FOUND, data.zpTransToken, "");
                    }
                }
            });
        } catch (Exception ex) {
            // This catch is reached only for exceptions thrown synchronously by runOnUiThread,
            // which includes the Runnable's own exceptions when it runs at once on the UI thread.
            mPayListener.onPaymentError(ZaloPayError.FAIL, data.zpTransToken, "");
            Logger.e(ex.toString());
        }
    }

    @Override
    public void onResult(@NonNull Uri data) {
        if (mPayListener == null)
            return;

        int code;
        String codeStr = Utils.safeGetQueryParam(data, "code");

        // A missing code comes back from safeGetQueryParam as an empty string, which parseInt
        // rejects. So code=abc and a URI with no code at all both land in the catch and are
        // reported as a failure.
        try {
            code = Integer.parseInt(codeStr);
            mTrackingDataBuilder.setStatusCode(code);
        } catch (NumberFormatException ex) {
            // Tracked before the status code or any result ids are taken from this URI, so the
            // event carries whatever the builder held from execute or from an earlier result.
            trackingReceiveResult(mTrackingDataBuilder.build(), "");
            mPayListener.onPaymentError(ZaloPayError.FAIL, "", "");
            Logger.e(ex.toString());
            return;
        }

        // Each missing parameter becomes an empty string, never null, so the listener calls below
        // receive non-null ids.
        String zpTransToken = Utils.safeGetQueryParam(data, "zpTransToken");
        String appTransId = Utils.safeGetQueryParam(data, "appTransID");
        String zaloPayId = Utils.safeGetQueryParam(data, "zaloPayId");
        String appSessionId = Utils.safeGetQueryParam(data, "ZTSClickID");
        mTrackingDataBuilder.setZpTransToken(zpTransToken);
        mTrackingDataBuilder.setAppTransId(appTransId);
        mTrackingDataBuilder.setAppSessionId(appSessionId);

        // A cancel is reported before transactionId is read, so the cancel event keeps whatever
        // transaction id the builder already held.
        if (code == PaymentReturnCode.CANCEL) {
            trackingReceiveResult(mTrackingDataBuilder.build(), zaloPayId);
            mPayListener.onPaymentCanceled(zpTransToken, appTransId);
            return;
        }

        String transactionId = Utils.safeGetQueryParam(data, "transactionId");
        mTrackingDataBuilder.setTransactionId(transactionId);

        // Any code other than cancel or success is reported as FAIL. The raw code reaches only the
        // log and the tracking event.
        if (code != PaymentReturnCode.SUCCESS) {
            trackingReceiveResult(mTrackingDataBuilder.build(), zaloPayId);
            mPayListener.onPaymentError(ZaloPayError.FAIL, zpTransToken, appTransId);
            Logger.e("Payment failed with code %s", code);
            return;
        }

        // On success the listener gets the transaction id together with the token and the app
        // transaction id.
        trackingReceiveResult(mTrackingDataBuilder.build(), zaloPayId);
        mPayListener.onPaymentSucceeded(transactionId, zpTransToken, appTransId);
    }

    /**
     * The richer templates are used only when the installed payment app's version is at least
     * Constants.SUPPORT_GO_LINK_APP_VERSION; otherwise only the app id and token are sent. For
     * example, appId 553 and token abc through the first template give appid=553&zptranstoken=abc.
     */
    private Uri buildAppUri(Activity activity, PaymentModel paymentModel) {
        int appId = paymentModel.appId;
        String zpTransToken = paymentModel.zpTransToken;
        Uri uri;

        if (Utils.isSupportGoLink(activity)) {
            // The redirect URL is Base64-encoded and then URI-encoded, because standard Base64 can
            // contain +, / and =, which would otherwise break the query string. An empty or null
            // redirect URL becomes an empty value.
            String encodedRedirectURL = Uri.encode(Utils.encodeBase64(paymentModel.redirectUrl));
            String urlFormat;
            // On API 23 and above the https go link is used; older releases get the custom-scheme
            // v2 URI with the same parameters.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                urlFormat = PAY_GO_URI;
            } else {
                urlFormat = PAY_URI_V2;
            }
            // Locale.US keeps %1$d in ASCII digits whatever the device locale is.
            uri = Uri.parse(String.format(Locale.US, urlFormat, appId, zpTransToken, encodedRedirectURL, Analytics.getCurrentSessionId()));
        } else {
            uri = Uri.parse(String.format(Locale.US, PAY_URI_V1, appId, zpTransToken));
        }

        return uri;
    }

    /**
     * Packs the order as Base64 JSON into an order parameter on a base URL that depends on the
     * environment.
     */
    private Uri buildZpiUri(PaymentModel paymentModel) {
        String encodedData = encodeData(paymentModel);
        return ZpiPayUriBuilder
                .newBuilder()
                .setOrder(encodedData)
                .setSource("app")
                .setSessionId(Analytics.getCurrentSessionId())
                .build();
    }

    /**
     * Builds a JSON object with appid, zptranstoken and redirecturl. A JSONException is only
     * logged, keeping whatever fields were put so far. A null redirectUrl is dropped by
     * JSONObject.put, so that key is absent rather than empty.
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

        // NO_WRAP keeps the output on one line so it fits in a single query parameter;
        // appendQueryParameter later escapes its + / = characters.
        return Base64.encodeToString(json.toString().getBytes(), Base64.NO_WRAP);
    }

    /**
     * Collects the order, source and session id. The subclasses differ only in their base URL, and
     * appendQueryParameter encodes each value.
     */
    private static abstract class ZpiPayUriBuilder {
        String mOrder;
        String mSource;
        String mSessionId;

        ZpiPayUriBuilder setOrder(String order) {
            mOrder = order;
            return this;
        }

        ZpiPayUriBuilder setSource(String source) {
            mSource = source;
            return this;
        }

        ZpiPayUriBuilder setSessionId(String sessionId) {
            mSessionId = sessionId;
            return this;
        }

        abstract Uri build();

        /**
         * Chooses the production or sandbox base URL from Environment each time it is called.
         */
        static ZpiPayUriBuilder newBuilder() {
            if (Environment.isProduction()) {
                return new ZpiPayProductionUriBuilder();
            } else {
                return new ZpiPaySandBoxUriBuilder();
            }
        }
    }

    private static class ZpiPayProductionUriBuilder extends ZpiPayUriBuilder {
        static final String BASE_URL = "https://zalo.me/qr/jp/nibvlsoj2j";

        private ZpiPayProductionUriBuilder() {
            super();
        }

        @Override
        Uri build() {
            return Uri.parse(BASE_URL)
                    .buildUpon()
                    .appendQueryParameter("order", mOrder)
                    .appendQueryParameter("source", mSource)
                    .appendQueryParameter("STZClickID", mSessionId)
                    .build();
        }
    }

    private static class ZpiPaySandBoxUriBuilder extends ZpiPayUriBuilder {
        static final String BASE_URL = "https://zalo.me/qr/jp/y0kv66k1gs";

        private ZpiPaySandBoxUriBuilder() {
            super();
        }

        @Override
        Uri build() {
            return Uri.parse(BASE_URL)
                    .buildUpon()
                    .appendQueryParameter("order", mOrder)
                    .appendQueryParameter("source", mSource)
                    .appendQueryParameter("STZClickID", mSessionId)
                    .build();
        }
    }

    /**
     * Pre-launch event: it identifies the order, the SDK version, the device user agent, the
     * chosen destination and the current time. The event id argument is empty here.
     */
    private void trackingBeforeExecuteBusiness(TrackingPaymentData data) {
        Map<String, Object> metadata = new HashMap<>();
        metadata.put(TrackingPaymentData.FIELD_APP_ID, data.getAppId());
        metadata.put(TrackingPaymentData.FIELD_ZP_TRANS_TOKEN, data.getZpTransToken());
        metadata.put(TrackingPaymentData.FIELD_SDK_VERSION, data.getSdkVersion());
        metadata.put(TrackingPaymentData.FIELD_TIME_STAMP, System.currentTimeMillis());
        metadata.put(TrackingPaymentData.FIELD_USER_AGENT, data.getUserAgent());
        metadata.put(TrackingPaymentData.FIELD_DESTINATION_APP, data.getDestinationApp());
        Analytics.trackEvent(ZPEvents.BEFORE_EXECUTE_BUSINESS, "", metadata);
    }

    /**
     * Result event: it adds the app transaction id, transaction id, status code and session id
     * taken from the returned URI. It is keyed by the zaloPayId parameter, which may be empty.
     */
    private void trackingReceiveResult(TrackingPaymentData data, String zaloPayId) {
        Map<String, Object> metadata = new HashMap<>();
        metadata.put(TrackingPaymentData.FIELD_APP_ID, data.getAppId());
        metadata.put(TrackingPaymentData.FIELD_ZP_TRANS_TOKEN, data.getZpTransToken());
        metadata.put(TrackingPaymentData.FIELD_SDK_VERSION, data.getSdkVersion());
        metadata.put(TrackingPaymentData.FIELD_APP_TRANS_ID, data.getAppTransId());
        metadata.put(TrackingPaymentData.FIELD_TRANSACTION_ID, data.getTransactionId());
        metadata.put(TrackingPaymentData.FIELD_STATUS_CODE, data.getStatusCode());
        metadata.put(TrackingPaymentData.FIELD_TIME_STAMP, System.currentTimeMillis());
        metadata.put(TrackingPaymentData.FIELD_USER_AGENT, data.getUserAgent());
        metadata.put(TrackingPaymentData.FIELD_APP_SESSION_ID, data.getAppSessionId());
        Analytics.trackEvent(ZPEvents.RECEIVE_RESULT, zaloPayId, metadata);
    }
}
