/*
 * Outcome callbacks for an order payment; each one carries appTransId so the merchant can match
 * the result to its own transaction.
 */
package vn.weldalia.listeners;

import vn.weldalia.sdk.ZaloPayError;

@SuppressWarnings({"unused", "WeakerAccess"})
public interface PayOrderListener extends ZPAbstractListener {
    void onPaymentSucceeded(String transactionId, String appTransId);

    void onPaymentCanceled(String appTransId);

    void onPaymentError(ZaloPayError errorCode, String appTransId);
}
