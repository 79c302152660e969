/*
 * Values of the code query parameter that PaymentHelper.onResult tells apart; any other value
 * counts as failure.
 */
package vn.weldalia.sdk;

interface PaymentReturnCode {

    int SUCCESS = 1;
    int CANCEL = 4;
}
