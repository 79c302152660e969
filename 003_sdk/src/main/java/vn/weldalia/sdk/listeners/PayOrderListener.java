/*
 * Callbacks for payOrder that report success, cancellation or an error, each given the transaction
 * token and the merchant transaction id.
 */
package vn.weldalia.sdk.listeners;

import vn.weldalia.sdk.ZaloPayError;

public interface PayOrderListener {

    void onPaymentSucceeded(String transactionId, String transToken, String appTransID);

    void onPaymentCanceled(String zpTranstoken, String appTransID);

    void onPaymentError(ZaloPayError zaloPayErrorCode, String zpTranstoken, String appTransID);
}
