/*
 * Declares what a merchant app calls to start a payment or an auto-debit confirmation from an
 * Activity, to pass a returned Intent back through onResult, and to open the store.
 */
package vn.weldalia.sdk.interfaces;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import vn.weldalia.sdk.listeners.ConfirmAutoDebitListener;
import vn.weldalia.sdk.listeners.PayOrderListener;

public interface MerchantService {

    void onResult(Intent data);

    /**
     * Start payment process
     */
    void payOrder(@NonNull final Activity activity,
                  @NonNull final String zpTransToken,
                  @NonNull final String redirectUrl, @NonNull PayOrderListener listener);

    /**
     * Works like payOrder, but takes a binding token instead of a transaction token and reports to
     * a ConfirmAutoDebitListener.
     */
    void confirmAutoDebit(@NonNull final Activity activity, @NonNull final String bindingToken, @NonNull final String redirectUrl, @NonNull final ConfirmAutoDebitListener listener);

    /**
     * Navigate to zalopay store from InApp
     */
    void navigateToStore(@NonNull Context context);

}
