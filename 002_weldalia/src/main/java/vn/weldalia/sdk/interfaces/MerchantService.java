/*
 * Declares a payment contract: order payment and auto-debit confirmation start from an Activity
 * with a token and redirect URL and report through listeners, beside store navigation and an
 * Intent result hook.
 */
package vn.weldalia.sdk.interfaces;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import vn.weldalia.sdk.listeners.ConfirmAutoDebitListener;
import vn.weldalia.sdk.listeners.PayOrderListener;

/**
 * Nhà cung cấp dịch vụ
 */
public interface MerchantService {

    /**
     * The outcome goes to the PayOrderListener rather than being returned.
     */
    void payOrder(@NonNull Activity activity, @NonNull String zpTransToken, @NonNull String redirectUrl, @NonNull PayOrderListener listener);
    /**
     * Results arrive through ConfirmAutoDebitListener, which receives a binding id on both success
     * and error.
     */
    void confirmAutoDebit(@NonNull Activity activity, @NonNull String bindingToken, @NonNull String redirectUrl, @NonNull ConfirmAutoDebitListener listener);
    void navigateToZaloOnStore(@NonNull Context context);
    void navigateToZaloPayOnStore(@NonNull Context context);
    void onResult(Intent data);
}
