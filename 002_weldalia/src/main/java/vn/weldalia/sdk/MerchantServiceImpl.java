/*
 * Holds the app id given at construction and runs one business flow at a time. payOrder and
 * confirmAutoDebit each wrap their arguments in a model, store a new helper in mBusinessHelper and
 * call its execute. onResult later hands the returned Intent's data URI to that stored helper and
 * clears it. Starting another flow before a result arrives replaces the stored helper, so that
 * result then goes to the newer listener.
 */
package vn.weldalia.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import vn.weldalia.sdk.interfaces.BusinessHelper;
import vn.weldalia.sdk.interfaces.MerchantService;
import vn.weldalia.sdk.listeners.ConfirmAutoDebitListener;
import vn.weldalia.sdk.listeners.PayOrderListener;
import vn.weldalia.sdk.models.BaseModel;
import vn.weldalia.sdk.models.ConfirmAutoDebitModel;
import vn.weldalia.sdk.models.PaymentModel;

final class MerchantServiceImpl implements MerchantService {

    private final int mAppId;
    private BusinessHelper mBusinessHelper;

    MerchantServiceImpl(int appId) {
        this.mAppId = appId;
    }

    @Override
    public void onResult(Intent data) {
        if (data == null
                || data.getData() == null
                || mBusinessHelper == null) {
            return;
        }

        mBusinessHelper.onResult(data.getData());
        // Clearing the slot after delivery makes any further result for the same flow a no-op
        // through the null check above.
        mBusinessHelper = null; // Helper was used.
    }

    @Override
    public void payOrder(@NonNull Activity activity,
                         @NonNull String zpTransToken,
                         @NonNull String redirectUrl,
                         @NonNull PayOrderListener listener) {
        BaseModel data = new PaymentModel(mAppId, redirectUrl, zpTransToken);
        mBusinessHelper = new PaymentHelper(listener);
        mBusinessHelper.execute(activity, data);
    }

    @Override
    public void confirmAutoDebit(@NonNull Activity activity,
                                 @NonNull String bindingToken,
                                 @NonNull String redirectUrl,
                                 @NonNull ConfirmAutoDebitListener listener) {
        BaseModel data = new ConfirmAutoDebitModel(mAppId, bindingToken, redirectUrl);
        mBusinessHelper = new ConfirmAutoDebitHelper(listener);
        mBusinessHelper.execute(activity, data);
    }

    @Override
    public void navigateToZaloOnStore(@NonNull Context context) {
        Utils.showZaloOnPlayStore(context);
    }

    @Override
    public void navigateToZaloPayOnStore(@NonNull Context context) {
        Utils.showZaloPayOnPlayStore(context);
    }
}
