/*
 * Public calls a merchant app makes: paying an order, linking the wallet, opening the store page,
 * and handing activity results back so that pending listener callbacks can fire.
 */
package vn.weldalia.interfaces;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import vn.weldalia.listeners.LinkZaloPayListener;
import vn.weldalia.listeners.PayOrderListener;

public interface MerchantService {
    void onResult(Intent data);

    /**
     * Takes the same request code, result code and intent that LinkZaloPayHelper.onResult checks
     * against its own link request code.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void payOrder(@NonNull Activity activity,
                  @NonNull String zpTranToken,
                  @NonNull String redirectUrl,
                  @NonNull PayOrderListener payOrderListener);

    void linkZaloPayWallet(@NonNull Activity activity,
                           @NonNull String requestId,
                           @NonNull LinkZaloPayListener linkZaloPayListener);

    void navigateToStore(@NonNull Context context);
}
