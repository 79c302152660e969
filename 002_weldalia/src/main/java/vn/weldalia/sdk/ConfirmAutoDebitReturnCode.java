/*
 * Integer values of the status query parameter that ConfirmAutoDebitHelper.onResult parses and
 * checks against SUCCESS.
 */
package vn.weldalia.sdk;

interface ConfirmAutoDebitReturnCode {
    int ERROR = 0;
    int SUCCESS = 1;
}
