/*
 * Holds the base URL and request timeout that the service reads when it builds each request; the
 * values are fixed once build copies them out of the mutable builder.
 */
package vn.weldalia.sdk.analytic;

public final class AnalyticsConfig {

    private static final int DEFAULT_REQUEST_TIMEOUT_MILLIS = 15000;

    private final String mBaseUrl;
    private final int mRequestTimeoutMillis;

    private AnalyticsConfig(Builder builder) {
        mBaseUrl = builder.mBaseUrl;
        mRequestTimeoutMillis = builder.mRequestTimeoutMillis;
    }

    public String getBaseUrl() {
        return mBaseUrl;
    }

    public int getRequestTimeoutMillis() {
        return mRequestTimeoutMillis;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {

        private String mBaseUrl;
        private int mRequestTimeoutMillis;

        private Builder() {}

        public Builder setBaseUrl(String baseUrl) {
            mBaseUrl = baseUrl;
            return this;
        }

        public Builder setRequestTimeoutMillis(int millis) {
            // Zero or negative input falls back to 15000, so setRequestTimeoutMillis(-1) stores
            // 15000; if this setter is never called, the field keeps its default of 0.
            mRequestTimeoutMillis = millis > 0 ? millis : DEFAULT_REQUEST_TIMEOUT_MILLIS;
            return this;
        }

        public AnalyticsConfig build() {
            return new AnalyticsConfig(this);
        }

    }

}
