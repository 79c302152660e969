/*
 * Starts a wallet-link flow by opening the wallet app with a link URI, then turns the activity
 * result it returns into a LinkZaloPayListener callback. execute checks the listener, the
 * activity, whether the app is installed and the model, in that order, stores the listener in the
 * singleton, and calls startActivityForResult on the UI thread. onResult must be called later with
 * the host activity's result and reads that stored listener, so execute has to run first; a second
 * execute replaces the listener of any request still pending.
 */
package vn.weldalia.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.util.Locale;

import vn.weldalia.interfaces.BusinessHelper;
import vn.weldalia.listeners.LinkZaloPayListener;
import vn.weldalia.listeners.ZPAbstractListener;
import vn.weldalia.sdk.models.BaseModel;
import vn.weldalia.model.LinkZaloPayModel;
import vn.weldalia.utils.Logger;
import vn.weldalia.utils.ZDKUtils;

@SuppressWarnings({"unused", "WeakerAccess"})
final class LinkZaloPayHelper implements BusinessHelper {
    // Created lazily by getInstance; because there is one instance, the listener field below
    // survives from execute to onResult.
    private static LinkZaloPayHelper INSTANCE;
    // Request code passed to startActivityForResult; onResult ignores every other code, so results
    // of unrelated requests pass through untouched.
    private static final int REQUEST_CODE_LINK_WALLET = 10001;

    private LinkZaloPayListener mLinkZaloPayListener;

    public static LinkZaloPayHelper getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new LinkZaloPayHelper();
        }
        return INSTANCE;
    }

    private LinkZaloPayHelper() {
    }

    @Override
    public void execute(final Activity activity,
                        final Environment environment,
                        final BaseModel model,
                        final ZPAbstractListener listener) {

        // A listener of any other type, including null, turns the call into a silent no-op,
        // because there is nowhere to report the failure.
        if (!(listener instanceof LinkZaloPayListener)) {
            return;
        }

        mLinkZaloPayListener = (LinkZaloPayListener) listener;
        if (activity == null || activity.isFinishing()) {
            mLinkZaloPayListener.onLinkFailed(ZaloPayError.FAIL);
            Logger.e("Activity is null or finishing.");
            return;
        }

        // This check comes before the model check, so a missing app is reported even when the
        // input is also invalid.
        if (!ZDKUtils.isZaloPayInstalled(activity, environment)) {
            mLinkZaloPayListener.onLinkFailed(ZaloPayError.ZALOPAY_NOT_INSTALLED);
            Logger.e("ZaloPay not installed.");
            return;
        }

        if (!(model instanceof LinkZaloPayModel)) {
            mLinkZaloPayListener.onLinkFailed(ZaloPayError.INPUT_IS_INVALID);
            Logger.e("Input is invalid.");
            return;
        }

        final LinkZaloPayModel dataModel = (LinkZaloPayModel) model;
        // runOnUiThread runs the block inline when already on the UI thread, so only then do
        // exceptions from building or starting the intent reach this catch; from another thread
        // the block is posted and this try sees only the posting.
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(getURIContent(dataModel));
                    // Limiting the intent to the wallet's package keeps any other app that handles
                    // the same URI from receiving it.
                    intent.setPackage(environment.getZaloPayPackageName());
                    activity.startActivityForResult(intent, REQUEST_CODE_LINK_WALLET);
                }
            });
        } catch (Exception e) {
            mLinkZaloPayListener.onLinkFailed(ZaloPayError.FAIL);
            Logger.e(e.toString());
        }
    }

    // Takes the host activity's onActivityResult values and reports through the listener that the
    // most recent execute stored.
    public void onResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode != REQUEST_CODE_LINK_WALLET) {
            return;
        }

        switch (resultCode) {
            case Activity.RESULT_OK:
                if (data == null) {
                    mLinkZaloPayListener.onLinkFailed(ZaloPayError.EMPTY_RESULT);
                    Logger.e("Result data is null.");
                    break;
                }

                // A missing code extra defaults to 0, so only an explicit return code of 1 counts
                // as success.
                int returnCode = data.getIntExtra(PaymentResponse.RETURN_CODE, 0);
                if (returnCode != 1) {
                    mLinkZaloPayListener.onLinkFailed(ZaloPayError.FAIL);
                    Logger.e("Link ZaloPay failed with ReturnCode %s.", returnCode);
                } else
                    mLinkZaloPayListener.onLinkSuccessfully();
                break;
            case Activity.RESULT_CANCELED:
                mLinkZaloPayListener.onLinkCanceled();
                break;
            // Any result code other than OK or CANCELED, such as RESULT_FIRST_USER, is reported as
            // FAIL.
            default:
                mLinkZaloPayListener.onLinkFailed(ZaloPayError.FAIL);
                Logger.e("ResultCode is undefined.");
                break;
        }
    }

    private Uri getURIContent(LinkZaloPayModel linkZaloPayModel) {
        Uri uri;
        // API 23 and later get the https link form and older versions get the custom-scheme form,
        // both with the same requestid and appid query.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            uri = Uri.parse(String.format(Locale.US, "https://go.weldalia.vn/link?source=\"app\"&requestid=%1$s&appid=%2$d",
                    linkZaloPayModel.requestId, linkZaloPayModel.appId));
        } else {
            uri = Uri.parse(String.format(Locale.US, "zalopay.api.v2://link?source=\"app\"&requestid=%1$s&appid=%2$d",
                    linkZaloPayModel.requestId, linkZaloPayModel.appId));
        }

        Logger.d("linkZaloPayWallet: " + uri);
        return uri;
    }
}
