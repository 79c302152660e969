/*
 * String constants for destination app values; the interface only groups them.
 */
package vn.weldalia.sdk.analytic.data;

public interface DestinationApp {

    public static final String ZPA = "ZPA";
    public static final String ZPI = "ZPI";
    public static final String NO_APP = "NoApp";
}
