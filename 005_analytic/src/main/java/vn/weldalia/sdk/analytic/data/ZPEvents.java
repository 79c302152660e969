/*
 * Constant event id strings, kept in one place so callers share the same values.
 */
package vn.weldalia.sdk.analytic.data;

public interface ZPEvents {
    public static final String RECEIVE_CALL_FROM_MERCHANT = "03.1000.001";
    public static final String BEFORE_EXECUTE_BUSINESS = "03.1000.002";
    public static final String RECEIVE_RESULT = "03.1000.003";
}
