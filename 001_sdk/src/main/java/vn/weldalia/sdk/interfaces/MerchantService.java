package vn.weldalia.sdk.interfaces;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import vn.weldalia.sdk.listeners.ConfirmAutoDebitListener;
import vn.weldalia.sdk.listeners.PayOrderListener;

/**
 * Entry points for paying, confirming auto-debit and opening web or store pages. Every argument
 * except onResult's intent is annotated non-null, so callers must not pass null tokens, redirect
 * URLs or listeners.
 */
public interface MerchantService {

    void payOrder(@NonNull Activity activity, @NonNull String zpTransToken, @NonNull String redirectUrl,
                  @NonNull PayOrderListener userListener);

    void confirmAutoDebit(@NonNull Activity activity, @NonNull String bindingToken, @NonNull String redirectUrl,
                          @NonNull ConfirmAutoDebitListener clientListener);

    void onResult(Intent intent);

    void navigateToH5Cashier(@NonNull Context context, @NonNull String zpTransToken);

    void navigateToH5Binding(@NonNull Context context, @NonNull String bindingToken);

    void navigateToZaloOnStore(@NonNull Context context);

    void navigateToZaloPayOnStore(@NonNull Context context);
}
