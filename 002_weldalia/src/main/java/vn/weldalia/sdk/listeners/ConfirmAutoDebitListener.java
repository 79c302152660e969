package vn.weldalia.sdk.listeners;

import vn.weldalia.sdk.ZaloPayError;

public interface ConfirmAutoDebitListener {
    void onConfirmSucceeded(String transactionId);
    /**
     * An error reports both a ZaloPayError and a separate status string.
     */
    void onConfirmError(ZaloPayError zaloPayError, String status);
}
