package vn.weldalia.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import vn.weldalia.sdk.Environment;
import vn.weldalia.sdk.ZaloPayError;
import vn.weldalia.sdk.ZaloPaySDK;
import vn.weldalia.sdk.listeners.PayOrderListener;

/** A merchant's checkout screen: it pays one order and hands the wallet's return to the SDK. */
public class MerchantActivity extends Activity {
    static final int APP_ID = 2553;
    /**
     * ExampleRunner builds its result URI with this same token.
     */
    static final String ZP_TRANS_TOKEN = "221217000000123";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Repeated init calls keep the first instance, so a re-created activity does not change
        // the environment.
        ZaloPaySDK.init(APP_ID, Environment.SANDBOX);
        ZaloPaySDK.getInstance().payOrder(this, ZP_TRANS_TOKEN, "merchant://result", new PayOrderListener() {
            @Override
            public void onPaymentSucceeded(String transactionId, String transToken, String appTransID) {
                System.out.println("onPaymentSucceeded " + transactionId + " " + transToken + " " + appTransID);
            }

            @Override
            public void onPaymentCanceled(String zpTransToken, String appTransID) {
                System.out.println("onPaymentCanceled " + zpTransToken + " " + appTransID);
            }

            @Override
            public void onPaymentError(ZaloPayError error, String zpTransToken, String appTransID) {
                System.out.println("onPaymentError " + error + " " + zpTransToken + " " + appTransID);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Hands the returned data URI to the SDK, which maps it to one listener call, as
        // ZaloPaySDKTest checks.
        ZaloPaySDK.getInstance().onResult(intent);
    }
}
