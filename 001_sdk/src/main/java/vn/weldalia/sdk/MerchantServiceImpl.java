/*
 * Entry point for merchant calls, bound to one app id. payOrder and confirmAutoDebit each build a
 * model, fill a reused tracking builder, start a new analytics session and log the incoming call,
 * then create a helper and run it. The helper is kept so that onResult can pass it the URI that
 * comes back. The navigate methods call Utils directly and leave the pending helper alone. Only
 * one helper is pending at a time: a new call replaces it, and onResult clears it after one
 * delivery.
 */
package vn.weldalia.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import vn.weldalia.sdk.analytic.Analytics;
import vn.weldalia.sdk.analytic.data.TrackingBindingData;
import vn.weldalia.sdk.analytic.data.TrackingPaymentData;
import vn.weldalia.sdk.analytic.data.ZPEvents;
import vn.weldalia.sdk.analytic.utils.PlatformUtils;
import vn.weldalia.sdk.interfaces.BusinessHelper;
import vn.weldalia.sdk.interfaces.MerchantService;
import vn.weldalia.sdk.listeners.ConfirmAutoDebitListener;
import vn.weldalia.sdk.listeners.PayOrderListener;
import vn.weldalia.sdk.models.BaseModel;
import vn.weldalia.sdk.models.ConfirmAutoDebitModel;
import vn.weldalia.sdk.models.PaymentModel;

final class MerchantServiceImpl implements MerchantService {
    private final int mAppId;
    /**
     * Null until a pay or confirm call and again after its result is delivered; a second call made
     * before the first result arrives replaces the helper, so that result goes to the newer
     * helper.
     */
    private BusinessHelper mBusinessHelper;
    private final TrackingPaymentData.Builder mTrackingPaymentDataBuilder = TrackingPaymentData.newBuilder()
            .setSdkVersion(PlatformUtils.getVersionName());
    private final TrackingBindingData.Builder mTrackingBindingDataBuilder = TrackingBindingData.newBuilder()
            .setSdkVersion(PlatformUtils.getVersionName());

    MerchantServiceImpl(int appId) {
        mAppId = appId;
    }

    @Override
    public void onResult(Intent data) {
        // Without an Intent, its data URI or a pending helper there is nothing to route, and the
        // call is ignored.
        if (data == null || data.getData() == null || mBusinessHelper == null) {
            return;
        }

        mBusinessHelper.onResult(data.getData());
        // Cleared so that a repeated result intent does not reach the same helper twice.
        mBusinessHelper = null;
    }

    @Override
    public void payOrder(@NonNull Activity activity, @NonNull String zpTransToken, @NonNull String redirectUrl, @NonNull PayOrderListener listener) {
        BaseModel data = new PaymentModel(mAppId, redirectUrl, zpTransToken);

        mTrackingPaymentDataBuilder.setAppId(mAppId);
        mTrackingPaymentDataBuilder.setZpTransToken(zpTransToken);
        mTrackingPaymentDataBuilder.setUserAgent(PlatformUtils.getUserAgent(activity));

        trackingReceiveCallPayment(mTrackingPaymentDataBuilder.build());

        // A fresh helper for each call, bound to that call's listener.
        mBusinessHelper = new PaymentHelper(listener);
        mBusinessHelper.execute(activity, data);
    }

    @Override
    public void confirmAutoDebit(@NonNull Activity activity, @NonNull String bindingToken, @NonNull String redirectUrl, @NonNull ConfirmAutoDebitListener listener) {
        BaseModel data = new ConfirmAutoDebitModel(mAppId, bindingToken, redirectUrl);

        mTrackingBindingDataBuilder.setAppId(mAppId);
        mTrackingBindingDataBuilder.setBindingToken(bindingToken);
        mTrackingBindingDataBuilder.setUserAgent(PlatformUtils.getUserAgent(activity));

        // Runs before execute because it calls Analytics.newSessionId, and ConfirmAutoDebitHelper
        // puts Analytics.getCurrentSessionId into the URI it opens.
        trackingReceiveCallBinding(mTrackingBindingDataBuilder.build());

        mBusinessHelper = new ConfirmAutoDebitHelper(listener);
        mBusinessHelper.execute(activity, data);
    }

    @Override
    public void navigateToH5Cashier(@NonNull Context context, @NonNull String zpTransToken) {
        StringBuilder builder = new StringBuilder();
        // Built by string concatenation; for app id 42 and token abc the text is
        // {"appid":42,"zptranstoken":"abc"} before it is Base64 encoded.
        builder.append("{\"appid\":").append(mAppId)
                .append(",\"zptranstoken\":\"")
                .append(zpTransToken).append("\"}");
        String token = Utils.encodeBase64(builder.toString());
        // The environment label passed along is "prod" for production and "sb" otherwise.
        if (Environment.isProduction()) {
            Utils.navigateToH5Cashier(context, token, "prod");
        } else {
            Utils.navigateToH5Cashier(context, token, "sb");
        }
    }

    @Override
    public void navigateToH5Binding(@NonNull Context context, @NonNull String bindingToken) {
        Utils.navigateToH5Binding(context, bindingToken);
    }

    @Override
    public void navigateToZaloOnStore(@NonNull Context context) {
        Utils.showZaloOnPlayStore(context);
    }

    @Override
    public void navigateToZaloPayOnStore(@NonNull Context context) {
        Utils.showZaloPayOnPlayStore(context);
    }

    /**
     * Rotates the session id before logging RECEIVE_CALL_FROM_MERCHANT with an empty second
     * argument, so this event opens the new session.
     */
    private void trackingReceiveCallPayment(TrackingPaymentData data) {
        Map<String, Object> metadata = new HashMap<>();
        metadata.put(TrackingPaymentData.FIELD_APP_ID, data.getAppId());
        metadata.put(TrackingPaymentData.FIELD_ZP_TRANS_TOKEN, data.getZpTransToken());
        metadata.put(TrackingPaymentData.FIELD_SDK_VERSION, data.getSdkVersion());
        metadata.put(TrackingPaymentData.FIELD_TIME_STAMP, System.currentTimeMillis());
        metadata.put(TrackingPaymentData.FIELD_USER_AGENT, data.getUserAgent());

        Analytics.newSessionId();

        Analytics.trackEvent(
                ZPEvents.RECEIVE_CALL_FROM_MERCHANT,
                "",
                metadata);
    }

    /**
     * Same sequence as trackingReceiveCallPayment, with the binding token in place of the
     * transaction token; both send the same event name.
     */
    private void trackingReceiveCallBinding(TrackingBindingData data) {
        Map<String, Object> metadata = new HashMap<>();
        metadata.put(TrackingBindingData.FIELD_APP_ID, data.getAppId());
        metadata.put(TrackingBindingData.FIELD_BINDING_TOKEN, data.getBindingToken());
        metadata.put(TrackingBindingData.FIELD_SDK_VERSION, data.getSdkVersion());
        metadata.put(TrackingBindingData.FIELD_TIME_STAMP, System.currentTimeMillis());
        metadata.put(TrackingBindingData.FIELD_USER_AGENT, data.getUserAgent());

        Analytics.newSessionId();

        Analytics.trackEvent(
                ZPEvents.RECEIVE_CALL_FROM_MERCHANT,
                "",
                metadata);
    }
}
