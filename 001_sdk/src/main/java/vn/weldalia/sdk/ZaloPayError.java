package vn.weldalia.sdk;

/**
 * Error reported to the payment and auto-debit listeners.
 */
public enum ZaloPayError {
    FAIL,
    INPUT_IS_INVALID,
    PAYMENT_APP_NOT_FOUND
}
