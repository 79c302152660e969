/*
 * Starts an auto-debit binding confirmation in an external app and turns the URI sent back into
 * ConfirmAutoDebitListener callbacks. execute checks the activity and model, then on the UI thread
 * does one of three things. If the payment app is installed, it opens a deep link. Otherwise, if
 * the app named by Constants.ZALO_PACKAGE_NAME is installed, it fires an unpackaged VIEW intent
 * for an alternative URI. Otherwise it reports PAYMENT_APP_NOT_FOUND. The alternative URI carries
 * the model as Base64 JSON and comes from a sandbox or production builder chosen by Environment.
 * MerchantServiceImpl later passes the returned URI to onResult, which maps its status parameter
 * to success or failure.
 */
package vn.weldalia.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import androidx.annotation.NonNull;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import vn.weldalia.sdk.interfaces.BusinessHelper;
import vn.weldalia.sdk.listeners.ConfirmAutoDebitListener;
import vn.weldalia.sdk.models.BaseModel;
import vn.weldalia.sdk.models.ConfirmAutoDebitModel;

final class ConfirmAutoDebitHelper implements BusinessHelper {
    /**
     * The %1$s, %2$d and %3$s slots take the binding token, the numeric app id and the URI-encoded
     * redirect URL, in that order, as buildAppUri fills them.
     */
    private static final String CONFIRM_AUTO_DEBIT_DEEPLINK_FORMAT =
            "zalopay://launch/app/731?view=confirm&b=%1$s&appid=%2$d&redirect_url=%3$s&s=app";
    private final ConfirmAutoDebitListener mListener;

    ConfirmAutoDebitHelper(ConfirmAutoDebitListener listener) {
        this.mListener = listener;
    }

    @Override
    public void execute(final Activity activity, BaseModel model) {
        // Validation failures are reported synchronously through the listener before anything is
        // launched, always with an empty binding id.
        if ((activity == null) || activity.isFinishing()) {
            mListener.onConfirmError(ZaloPayError.FAIL, "");
            Logger.e("Activity is null or finishing.");
            return;
        }

        if (!(model instanceof ConfirmAutoDebitModel)) {
            mListener.onConfirmError(ZaloPayError.INPUT_IS_INVALID, "");
            Logger.e("Input is invalid.");
            return;
        }

        final ConfirmAutoDebitModel data = (ConfirmAutoDebitModel) model;
        try {
            // runOnUiThread runs the Runnable inline when the caller is already on the UI thread
            // and otherwise posts it, so the catch below only sees exceptions from scheduling or
            // from the inline case.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (Utils.isZaloPayInstalled(activity)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setPackage(Environment.getZaloPayAppPackageName());
                        intent.setData(buildAppUri(data));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // When no activity resolves the intent, safeStartActivity starts nothing
                        // and no listener callback is made here.
                        Utils.safeStartActivity(activity, intent);
                    } else if (Utils.isZaloInstalled(activity)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(buildZpiUri(data));
                        Utils.safeStartActivity(activity, intent);
                    } else {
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
        if (mListener == null) {
            return;
        }

        // Both values come back as "" rather than null when absent, so a missing status reaches
        // parseInt as "" and ends in the FAIL branch below.
        final String bindingId = Utils.safeGetQueryParam(data, "binding_id");
        final String strStatus = Utils.safeGetQueryParam(data, "status");
        int status;
        try {
            status = Integer.parseInt(strStatus);
        } catch (NumberFormatException e) {
            mListener.onConfirmError(ZaloPayError.FAIL, bindingId);
            Logger.e(e.toString());
            return;
        }
        // Example: status=1 equals SUCCESS and calls onConfirmSucceeded with binding_id; status=0
        // or any other number calls onConfirmError(FAIL, bindingId).
        if (status == ConfirmAutoDebitReturnCode.SUCCESS) {
            mListener.onConfirmSucceeded(bindingId);
        } else {
            mListener.onConfirmError(ZaloPayError.FAIL, bindingId);
        }
    }

    private Uri buildAppUri(ConfirmAutoDebitModel data) {
        // Locale.US keeps the %2$d app id in ASCII digits whatever the device locale; only the
        // redirect URL is URI-encoded here.
        return Uri.parse(String.format(
                Locale.US,
                CONFIRM_AUTO_DEBIT_DEEPLINK_FORMAT,
                data.bindingToken,
                data.appId,
                Uri.encode(data.redirectUrl)));
    }

    private Uri buildZpiUri(ConfirmAutoDebitModel confirmAutoDebitModel) {
        String encodedData = encodeData(confirmAutoDebitModel);
        return ZpiAutoDebitUriBuilder.newBuilder()
                .setBinding(encodedData)
                .build();
    }

    /**
     * Packs appid, token, redirecturl and source=app into JSON, then Base64 with NO_WRAP so no
     * line breaks enter the query value; a JSONException is only logged and the partly filled
     * object is still encoded.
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
     * Embeds the URI-encoded binding in an https redirect URL and hands that URL to
     * ZpiOpenUriFactory.create, instead of appending a query parameter as the production variant
     * does.
     */
    private static class ZpiAutoDebitSandBoxUriBuilder extends ZpiAutoDebitUriBuilder {

        private static final String REDIRECT_URL_FORMAT = "https://socialsb.weldalia.vn/spa/agreement-pay/binding-info?binding=%1$s";

        @Override
        Uri build() {
            String redirectUrl = String.format(Locale.getDefault(), REDIRECT_URL_FORMAT, Uri.encode(mBinding));
            return ZpiOpenUriFactory.create(redirectUrl);
        }
    }

    private static class ZpiAutoDebitProductionUriBuilder extends ZpiAutoDebitUriBuilder {

        static final String BASE_URL = "https://zalo.me/qr/jp/7seo74pfsi"; // Production Url

        @Override
        Uri build() {
            return Uri.parse(BASE_URL).buildUpon()
                    .appendQueryParameter("binding", mBinding)
                    .build();
        }
    }

    /**
     * buildZpiUri calls setBinding before build because both subclasses read mBinding; newBuilder
     * picks the subclass from Environment.isProduction() at the moment it is called.
     */
    private static abstract class ZpiAutoDebitUriBuilder {
        String mBinding;

        ZpiAutoDebitUriBuilder setBinding(String binding) {
            mBinding = binding;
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
}
