package vn.weldalia.sdk.responses;

/**
 * Keys must match exactly, including the differing casing of "appTransID" and "transactionId".
 */
public interface PaymentResponse {
    // zalopay token key
    String ZP_TRANSACTION_TOKEN = "zpTransToken";
    // transaction id
    String TRANSACTION_ID = "transactionId";
    // return code from zalopay
    String RETURN_CODE = "code";
    //merchant transaction id
    String APP_TRANS_ID = "appTransID";
}
