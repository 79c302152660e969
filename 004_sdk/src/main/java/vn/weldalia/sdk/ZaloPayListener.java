package vn.weldalia.sdk;

/**
 * Called at most once per handled payment, because the SDK clears its stored listener after
 * delivering a result.
 */
public interface ZaloPayListener {
    /**
     * payment is susscess
     * @param transactionId
     * @param transToken is transtoken in request createOrder
     */
    void onPaymentSucceeded(String transactionId, String transToken);
    /**
     * payment has error
     * @param zpErrorCode is defined in ZaloPayErrorCode.class
     * @param httpStatus code returned by ZaloPay for a failed payment. When it is zero that means ignoring
     */
    void onPaymentError(ZaloPayErrorCode zpErrorCode, int httpStatus);
}
