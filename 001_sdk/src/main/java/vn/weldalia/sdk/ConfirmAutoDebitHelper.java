/*
 * Starts an auto-debit confirmation by opening an installed payment app or a web fallback, then
 * turns the URI that comes back into a listener callback. execute checks the activity and model
 * and records tracking fields. On the UI thread it then takes one of three routes: an intent aimed
 * at the package from Environment, a plain VIEW intent on the URI from buildZpiUri, or a
 * PAYMENT_APP_NOT_FOUND error. The owner calls onResult later with the returned URI; it reads
 * binding id and status and reports success or failure. Both phases fill the same tracking
 * builder, so the result event also carries the fields set during execute.
 */
package vn.weldalia.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Base64;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import vn.weldalia.sdk.analytic.Analytics;
import vn.weldalia.sdk.analytic.data.DestinationApp;
import vn.weldalia.sdk.analytic.data.TrackingBindingData;
import vn.weldalia.sdk.analytic.data.ZPEvents;
import vn.weldalia.sdk.analytic.utils.PlatformUtils;
import vn.weldalia.sdk.interfaces.BusinessHelper;
import vn.weldalia.sdk.listeners.ConfirmAutoDebitListener;
import vn.weldalia.sdk.models.BaseModel;
import vn.weldalia.sdk.models.ConfirmAutoDebitModel;

final class ConfirmAutoDebitHelper implements BusinessHelper {

    /**
     * Positional arguments are the binding token (inserted as is), the app id as a decimal
     * integer, the URL-encoded redirect URL and the current analytics session id; for app id 42
     * the query reads appid=42.
     */
    private static final String CONFIRM_AUTO_DEBIT_DEEPLINK_FORMAT =
            "zalopay://launch/app/731?view=confirm&b=%1$s&appid=%2$d&redirect_url=%3$s&STZClickID=%4$s&s=app";
    /**
     * Every failure reported from execute passes an empty binding id; only onResult passes a real
     * one.
     */
    private final ConfirmAutoDebitListener mListener;
    /**
     * Shared by execute and onResult: app id, token, user agent and destination set in execute
     * stay on the builder and show up again in the result event.
     */
    private final TrackingBindingData.Builder mTrackingDataBuilder = TrackingBindingData.newBuilder()
            .setSdkVersion(PlatformUtils.getVersionName());

    ConfirmAutoDebitHelper(ConfirmAutoDebitListener listener) {
        mListener = listener;
    }

    @Override
    public void execute(final Activity activity, BaseModel model) {
        // Rejected before any tracking field is set, so no BEFORE_EXECUTE_BUSINESS event is sent
        // for this case.
        if (activity == null || activity.isFinishing()) {
            mListener.onConfirmError(ZaloPayError.FAIL, "");
            Logger.e("Activity is null or finishing.");
            return;
        }

        // Also covers a null model, since instanceof is false for null.
        if (!(model instanceof ConfirmAutoDebitModel)) {
            mListener.onConfirmError(ZaloPayError.INPUT_IS_INVALID, "");
            Logger.e("Input is invalid.");
            return;
        }

        final ConfirmAutoDebitModel data = (ConfirmAutoDebitModel) model;
        mTrackingDataBuilder.setAppId(data.appId);
        mTrackingDataBuilder.setBindingToken(data.bindingToken);
        mTrackingDataBuilder.setUserAgent(PlatformUtils.getUserAgent(activity));

        // runOnUiThread runs the block at once when already on the UI thread and posts it
        // otherwise, so this catch sees only exceptions thrown while runOnUiThread itself is
        // running.
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The installed app takes priority; the explicit package restricts the intent
                    // to that app, and the destination is tracked before launching so the event
                    // comes before the app switch.
                    if (Utils.isZaloPayInstalled(activity)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setPackage(Environment.getZaloPayAppPackageName());
                        intent.setData(buildAppUri(data));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        mTrackingDataBuilder.setDestinationApp(DestinationApp.ZPA);
                        trackingBeforeExecuteBusiness(mTrackingDataBuilder.build());

                        Utils.safeStartActivity(activity, intent);
                    } else if (Utils.isZaloInstalled(activity)) {
                        // No package is set here, so the system picks whatever handler claims the
                        // URI built by buildZpiUri.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(buildZpiUri(data));

                        mTrackingDataBuilder.setDestinationApp(DestinationApp.ZPI);
                        trackingBeforeExecuteBusiness(mTrackingDataBuilder.build());

                        Utils.safeStartActivity(activity, intent);
                    } else {
                        // Even with no app to open, the attempt is still tracked as NO_APP before
                        // the error is reported.
                        mTrackingDataBuilder.setDestinationApp(DestinationApp.NO_APP);
                        trackingBeforeExecuteBusiness(mTrackingDataBuilder.build());

                        mListener.onConfirmError(ZaloPayError.PAYMENT_APP_NOT_FOUND, "");
                    }
                }
            });
        } catch (Exception e) {
            mListener.onConfirmError(ZaloPayError.FAIL, "");
            Logger.e(e.toString());
        }
    }

    @Override
    public void onResult(@NonNull Uri data) {
        // With no listener, nothing is parsed or tracked.
        if (mListener == null) {
            return;
        }

        String bindingId = Utils.safeGetQueryParam(data, "binding_id");
        String statusStr = Utils.safeGetQueryParam(data, "status");
        String zaloPayId = Utils.safeGetQueryParam(data, "zaloPayId");
        String appSessionId = Utils.safeGetQueryParam(data, "ZTSClickID");

        mTrackingDataBuilder.setBindingId(bindingId);
        mTrackingDataBuilder.setAppSessionId(appSessionId);

        // A non-numeric status such as status=abc throws NumberFormatException; the result is
        // still tracked, with no status code set on the builder, and reported as FAIL.
        int status;
        try {
            status = Integer.parseInt(statusStr);
            mTrackingDataBuilder.setStatusCode(status);
        } catch (NumberFormatException e) {
            trackingReceiveResult(mTrackingDataBuilder.build(), zaloPayId);

            mListener.onConfirmError(ZaloPayError.FAIL, bindingId);
            Logger.e(e.toString());
            return;
        }

        // Tracked before the callback, so the event is sent even if the listener throws.
        trackingReceiveResult(mTrackingDataBuilder.build(), zaloPayId);

        // Only the SUCCESS code counts as success; any other parsed number is reported as FAIL
        // along with the binding id.
        if (status == ConfirmAutoDebitReturnCode.SUCCESS) {
            mListener.onConfirmSucceeded(bindingId);

            return;
        }

        mListener.onConfirmError(ZaloPayError.FAIL, bindingId);
    }

    /**
     * Locale.US keeps the %d app id in ASCII digits whatever the device locale is.
     */
    private Uri buildAppUri(ConfirmAutoDebitModel data) {
        return Uri.parse(
                String.format(Locale.US,
                        CONFIRM_AUTO_DEBIT_DEEPLINK_FORMAT,
                        data.bindingToken,
                        data.appId,
                        Uri.encode(data.redirectUrl),
                        Analytics.getCurrentSessionId()));
    }

    private Uri buildZpiUri(ConfirmAutoDebitModel confirmAutoDebitModel) {
        String encodedData = encodeData(confirmAutoDebitModel);

        return ZpiAutoDebitUriBuilder.newBuilder()
                .setBinding(encodedData)
                .setSessionId(Analytics.getCurrentSessionId())
                .build();
    }

    /**
     * NO_WRAP gives a single Base64 line with no newline characters, so it fits in one query
     * value. A JSONException is only logged, and the keys put before it are still encoded.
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
     * setBinding and setSessionId return this for chaining, and newBuilder picks the subclass from
     * the current Environment, so Environment.apply must run before execute for the sandbox
     * variant to be chosen.
     */
    private abstract static class ZpiAutoDebitUriBuilder {
        String mBinding;
        String mSessionId;

        ZpiAutoDebitUriBuilder setBinding(String binding) {
            mBinding = binding;
            return this;
        }

        ZpiAutoDebitUriBuilder setSessionId(String sessionId) {
            mSessionId = sessionId;
            return this;
        }

        abstract Uri build();

        static ZpiAutoDebitUriBuilder newBuilder() {
            if (Environment.isProduction()) {
                return new ZpiAutoDebitProductionUriBuilder();
            }

            return new ZpiAutoDebitSandBoxUriBuilder();
        }
    }

    private static class ZpiAutoDebitProductionUriBuilder extends ZpiAutoDebitUriBuilder {
        static final String BASE_URL = "https://zalo.me/qr/jp/7seo74pfsi";

        @Override
        Uri build() {
            // appendQueryParameter percent-encodes each value, so the Base64 characters '+', '/'
            // and '=' in the binding reach the link intact; v is fixed at 2.
            return Uri.parse(BASE_URL)
                    .buildUpon()
                    .appendQueryParameter("binding", mBinding)
                    .appendQueryParameter("v", "2")
                    .appendQueryParameter("STZClickID", mSessionId)
                    .build();
        }
    }

    private static class ZpiAutoDebitSandBoxUriBuilder extends ZpiAutoDebitUriBuilder {
        private static final String REDIRECT_URL_FORMAT =
                "https://socialsb.weldalia.vn/spa/agreement-pay/binding-info?binding=%1$s&STZClickID=%2$s";

        @Override
        Uri build() {
            // The binding is encoded by hand with Uri.encode because it goes into a format string
            // rather than being appended; the session id is inserted as is before the URL goes to
            // ZpiOpenUriFactory.
            String redirectUrl = String.format(Locale.getDefault(),
                    REDIRECT_URL_FORMAT, Uri.encode(mBinding), mSessionId);

            return ZpiOpenUriFactory.create(redirectUrl);
        }
    }

    /**
     * Sent just before leaving the SDK, with a fresh timestamp and the chosen destination; the
     * second argument is empty, unlike trackingReceiveResult, which passes the returned zaloPayId.
     */
    private void trackingBeforeExecuteBusiness(TrackingBindingData data) {
        Map<String, Object> metadata = new HashMap<>();
        metadata.put(TrackingBindingData.FIELD_APP_ID, data.getAppId());
        metadata.put(TrackingBindingData.FIELD_BINDING_TOKEN, data.getBindingToken());
        metadata.put(TrackingBindingData.FIELD_SDK_VERSION, data.getSdkVersion());
        metadata.put(TrackingBindingData.FIELD_TIME_STAMP, System.currentTimeMillis());
        metadata.put(TrackingBindingData.FIELD_USER_AGENT, data.getUserAgent());
        metadata.put(TrackingBindingData.FIELD_DESTINATION_APP, data.getDestinationApp());

        Analytics.trackEvent(
                ZPEvents.BEFORE_EXECUTE_BUSINESS,
                "",
                metadata);
    }

    /**
     * Adds the result-only fields (binding id, status code, app session id) to those kept from
     * execute, but leaves out the destination app.
     */
    private void trackingReceiveResult(TrackingBindingData data, String zaloPayId) {
        Map<String, Object> metadata = new HashMap<>();
        metadata.put(TrackingBindingData.FIELD_APP_ID, data.getAppId());
        metadata.put(TrackingBindingData.FIELD_BINDING_TOKEN, data.getBindingToken());
        metadata.put(TrackingBindingData.FIELD_SDK_VERSION, data.getSdkVersion());
        metadata.put(TrackingBindingData.FIELD_BINDING_ID, data.getBindingId());
        metadata.put(TrackingBindingData.FIELD_STATUS_CODE, data.getStatusCode());
        metadata.put(TrackingBindingData.FIELD_TIME_STAMP, System.currentTimeMillis());
        metadata.put(TrackingBindingData.FIELD_USER_AGENT, data.getUserAgent());
        metadata.put(TrackingBindingData.FIELD_APP_SESSION_ID, data.getAppSessionId());

        Analytics.trackEvent(
                ZPEvents.RECEIVE_RESULT,
                zaloPayId,
                metadata);
    }
}
