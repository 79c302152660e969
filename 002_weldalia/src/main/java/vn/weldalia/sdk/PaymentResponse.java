/*
 * Intent extra keys for reading the wallet app's result; LinkZaloPayHelper.onResult reads
 * RETURN_CODE as an int.
 */
package vn.weldalia.sdk;

interface PaymentResponse {
    String RETURN_CODE = "code";
    String ZP_TRANSACTION_TOKEN = "zpTransToken";
    String TRANSACTION_ID = "transactionId";
}
