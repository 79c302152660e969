/*
 * Holds the SDK-wide choice between two environments in a static field that starts as PRODUCTION;
 * apply() swaps it, and getZaloPayAppPackageName and isProduction read whichever constant is
 * current.
 */
package vn.weldalia.sdk;

public enum Environment {
    PRODUCTION(EnvironmentVariables.ofProduction()),
    SANDBOX(EnvironmentVariables.ofSandBox());

    /**
     * Shared by all callers; a change made through apply affects every later lookup, including
     * which URI builder ConfirmAutoDebitHelper picks.
     */
    private static Environment ENVIRONMENT = PRODUCTION;

    private final String mZaloPayAppPackageName;

    static String getZaloPayAppPackageName() {
        return ENVIRONMENT.mZaloPayAppPackageName;
    }

    public static boolean isProduction() {
        return ENVIRONMENT == PRODUCTION;
    }

    Environment(EnvironmentVariables variables) {
        mZaloPayAppPackageName = variables.zaloPayAppPackageName;
    }

    void apply() {
        ENVIRONMENT = this;
    }

    private static class EnvironmentVariables {
        private String zaloPayAppPackageName;

        private static EnvironmentVariables ofProduction() {
            EnvironmentVariables variables = new EnvironmentVariables();
            variables.zaloPayAppPackageName = Constants.ZALOPAY_PACKAGE_NAME;

            return variables;
        }

        private static EnvironmentVariables ofSandBox() {
            EnvironmentVariables variables = new EnvironmentVariables();
            variables.zaloPayAppPackageName = "vn.com.vng.zalopay.sb1";

            return variables;
        }
    }
}
