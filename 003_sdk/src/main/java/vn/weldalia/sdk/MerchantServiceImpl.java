/*
 * Service returned by ZaloPaySDK that starts payments and auto-debit confirmations and routes the
 * app's returning intent to the helper started last. Each start replaces the stored helper, so
 * only the most recent request can receive a result. onResult clears the helper after one
 * delivery.
 */
package vn.weldalia.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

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
   * Null until a request starts, and null again once a result has been delivered.
   */
  private BusinessHelper mBusinessHelper;

  MerchantServiceImpl(int appId) {
    this.mAppId = appId;
  }

  @Override
  public void onResult(Intent intent) {
    if (intent == null || intent.getData() == null || mBusinessHelper == null) {
      return;
    }

    mBusinessHelper.onResult(intent.getData());
    // Clearing the helper makes any repeated or late result intent a no-op until the next request
    // starts.
    mBusinessHelper = null;
  }

  @Override
  public void payOrder(
      @NonNull final Activity activity, @NonNull String zpTransToken, @NonNull String redirectUrl,
      @NonNull PayOrderListener listener) {
    // The model takes app id, redirect URL, then token, which is not the order payOrder receives
    // them in.
    BaseModel data = new PaymentModel(mAppId, redirectUrl, zpTransToken);
    mBusinessHelper = new PaymentHelper(listener);
    mBusinessHelper.execute(activity, data);
  }

  @Override
  public void confirmAutoDebit(
      @NonNull final Activity activity, @NonNull String bindingToken, @NonNull String redirectUrl,
      @NonNull ConfirmAutoDebitListener listener) {
    BaseModel data = new ConfirmAutoDebitModel(mAppId, bindingToken, redirectUrl);
    mBusinessHelper = new ConfirmAutoDebitHelper(listener);
    mBusinessHelper.execute(activity, data);
  }

  @Override
  public void navigateToStore(@NonNull Context context) {
    Utils.showZaloPayOnPlayStore(context);
  }
}
