package vn.weldalia.sdk.listeners;

import vn.weldalia.sdk.ZaloPayError;

public interface ConfirmAutoDebitListener {
    void onConfirmSucceeded(String bindingId);
    /**
     * An error reports a ZaloPayError and the binding id that came back, or "" when there is none.
     */
    void onConfirmError(ZaloPayError zaloPayError, String bindingId);
}
