/*
 * Singleton that hands a payment order to an external payment app and reports the outcome through
 * a listener. The caller sets the app id with initWithAppId, then calls payOrder, which checks
 * that the app's package is installed, stores the listener and starts the app for a result. The
 * host activity must forward its onActivityResult here, where the result code and extras become
 * one listener callback, after which the listener is dropped. navigateToStore opens the store
 * listing when the app is missing.
 */
package vn.weldalia.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.Locale;

public class ZaloPaySDK {

    /**
     * Fixed request code that lets onActivityResult tell this SDK's result apart from the host's
     * other results.
     */
    private static final int ZALOPAY_REQUEST_CODE = 1020;
    /**
     * Positional format: argument 1 is the app id as an integer, argument 2 the transaction token
     * given to payOrder.
     */
    private static final String ZALOPAY_REQUEST_URI = "zalopay://weldalia.vn?appid=%1$d&zptranstoken=%2$s";
    public static final String PACKAGE_IN_PLAY_STORE = "vn.com.vng.zalopay";
    private static ZaloPaySDK instance = new ZaloPaySDK();

    /**
     * Set by initWithAppId; it stays 0 if payOrder runs first, and that 0 then goes into the
     * request URI.
     */
    private int mAppId;
    /**
     * Listener of the one pending payment, set by payOrder and cleared after a result is
     * delivered, so a repeated result returns false.
     */
    private ZaloPayListener mListener;

    private ZaloPaySDK(){}

    public static ZaloPaySDK getInstance() {
        return instance;
    }

    /**
     * Register appid from ZaloPay
     * @param appId
     */
    public void initWithAppId(int appId){
        mAppId = appId;
    }

    /**
     * Handle onActivityResult
     * @param requestCode
     * @param resultCode
     * @param data
     * @return true: the result has handled
     */
    public boolean onActivityResult(int requestCode, int resultCode, @Nullable  Intent data){
        if (mListener == null){
            return false;
        }

        if (requestCode != ZALOPAY_REQUEST_CODE){
            return false;
        }

        switch (resultCode){
            case Activity.RESULT_OK:
                handleActivityResult(data);
                break;
            case Activity.RESULT_CANCELED:
                mListener.onPaymentError(ZaloPayErrorCode.USER_CANCEL,0);
                break;
            default:
                mListener.onPaymentError(ZaloPayErrorCode.INVALID_RESPONSE,0);
        }
        mListener = null;
        return true;
    }

    private void handleActivityResult(@Nullable Intent data) {
        if(mListener == null){
            throw new IllegalStateException("mListener should not be null at this state");
        }
        try {
            if (data == null) {
                mListener.onPaymentError(ZaloPayErrorCode.INVALID_RESPONSE,0);
                return;
            }

            // A missing code extra reads as 0, which is success only if 0 equals SUCCESS's value.
            // Any other code is passed on as the httpStatus argument, e.g. code 5 gives
            // onPaymentError(PAYMENT_ERROR, 5).
            int code = data.getIntExtra("code", 0);
            if (code != ZaloPayErrorCode.SUCCESS.getValue()) {
                mListener.onPaymentError(ZaloPayErrorCode.PAYMENT_ERROR,code);
            } else {
                String transactionId = data.getStringExtra("transactionId");
                String transtoken = data.getStringExtra("transToken");
                mListener.onPaymentSucceeded(transactionId,transtoken);
            }
        }catch (NumberFormatException ex){
            mListener.onPaymentError(ZaloPayErrorCode.EXCEPTION_PARSING_RESPONSE,0);
        }
    }

    /**
     * payment order
     * @param activity use for intent
     * @param zpTranstoken token that is created from merchant's server bases on order params returned from ZaloPay
     * @param listener after payment is completed then listeners is triggered
     */
    public void payOrder(@NonNull  Activity activity, @NonNull String zpTranstoken, @NonNull  ZaloPayListener listener){
        if(!isZaloPayInstalled(activity)){
            listener.onPaymentError(ZaloPayErrorCode.ZALO_PAY_NOT_INSTALLED,0);
            return;
        }

        mListener = listener;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage(BuildConfig.PACKAGE_NAME);
        // Locale.US keeps the app id in ASCII digits whatever the device locale; e.g. app id 553
        // and token abc fill the two placeholders in that order.
        intent.setData(Uri.parse(String.format(Locale.US, ZALOPAY_REQUEST_URI, mAppId, zpTranstoken)));
        Log.d("ZaloPaySDK", "payOrder: " + String.format(Locale.US, ZALOPAY_REQUEST_URI, mAppId, zpTranstoken));
        activity.startActivityForResult(intent, ZALOPAY_REQUEST_CODE);
    }

    private boolean isZaloPayInstalled(Activity activity) {
        String packageName = BuildConfig.PACKAGE_NAME;
        try {
            PackageManager pm = activity.getApplicationContext().getPackageManager();
            // Throws when the package is absent, and the catch turns that into false; any other
            // exception also reads as not installed.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    public void navigateToStore(@NonNull Context context){
        Uri uriUrl = Uri.parse("market://details?id=" + PACKAGE_IN_PLAY_STORE);
        Intent intent = new Intent(Intent.ACTION_VIEW, uriUrl);
        // Uses the store app's scheme only if some activity can handle it; otherwise it falls back
        // to the web listing, and a failure there is only logged.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else { // ghp trong Play Store chua cai
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id="+ PACKAGE_IN_PLAY_STORE))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (ActivityNotFoundException ex) {
                Log.e("ZaloPaySDK", ex.toString());
            }
        }
    }
}
