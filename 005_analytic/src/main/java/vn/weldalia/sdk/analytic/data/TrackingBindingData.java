/*
 * Immutable record of one binding-related tracking entry, filled through its nested Builder.
 * Callers chain setters on newBuilder(), then build() copies every builder value into final
 * fields, and the getters on the result only read those copies. Nine public key strings sit beside
 * the nine fields, one per field, for callers that need a name for each value.
 */
package vn.weldalia.sdk.analytic.data;

public class TrackingBindingData {

    /**
     * These keys are literal strings, not derived from the field names; FIELD_APP_SESSION_ID pairs
     * the app session id with the key ZTSClickID.
     */
    public static String FIELD_APP_ID = "appID";
    public static String FIELD_BINDING_TOKEN = "bindingToken";
    public static String FIELD_USER_AGENT = "userAgent";
    public static String FIELD_TIME_STAMP = "timeStamp";
    public static String FIELD_SDK_VERSION = "sdkVersion";
    public static String FIELD_DESTINATION_APP = "destApp";
    public static String FIELD_BINDING_ID = "bindingId";
    public static String FIELD_STATUS_CODE = "statusCode";
    public static String FIELD_APP_SESSION_ID = "ZTSClickID";

    private final int mAppId;
    private final String mBindingToken;
    private final String mUserAgent;
    private final long mTimeStamp;
    private final String mSdkVersion;
    private final String mDestinationApp;
    private final String mBindingId;
    private final int mStatusCode;
    private final String mAppSessionId;

    /**
     * Reads each value through the builder's getters, so the new object holds a snapshot and later
     * setter calls on the same builder don't change it.
     */
    private TrackingBindingData(Builder builder) {
        mAppId = builder.getAppId();
        mBindingToken = builder.getBindingToken();
        mUserAgent = builder.getUserAgent();
        mTimeStamp = builder.getTimeStamp();
        mSdkVersion = builder.getSdkVersion();
        mDestinationApp = builder.getDestinationApp();
        mBindingId = builder.getBindingId();
        mStatusCode = builder.getStatusCode();
        mAppSessionId = builder.getAppSessionId();
    }

    public int getAppId() {
        return mAppId;
    }

    public String getBindingToken() {
        return mBindingToken;
    }

    public String getUserAgent() {
        return mUserAgent;
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    public String getSdkVersion() {
        return mSdkVersion;
    }

    public String getDestinationApp() {
        return mDestinationApp;
    }

    public String getBindingId() {
        return mBindingId;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public String getAppSessionId() {
        return mAppSessionId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Mutable and unvalidated: any field left unset keeps its Java default, 0 for mAppId,
     * mTimeStamp and mStatusCode and null for the six strings, and build accepts that as it is.
     */
    public static final class Builder {

        private int mAppId;
        private String mBindingToken;
        private String mUserAgent;
        private long mTimeStamp;
        private String mSdkVersion;
        private String mDestinationApp;
        private String mBindingId;
        private int mStatusCode;
        private String mAppSessionId;

        private Builder() {}

        /**
         * The builder getters let the private constructor copy values, and each returns whatever
         * was last set.
         */
        public int getAppId() {
            return mAppId;
        }

        public Builder setAppId(int appId) {
            mAppId = appId;
            return this;
        }

        public String getBindingToken() {
            return mBindingToken;
        }

        public Builder setBindingToken(String bindingToken) {
            mBindingToken = bindingToken;
            return this;
        }

        public String getUserAgent() {
            return mUserAgent;
        }

        public Builder setUserAgent(String userAgent) {
            mUserAgent = userAgent;
            return this;
        }

        public long getTimeStamp() {
            return mTimeStamp;
        }

        /**
         * Stored as given, with no unit or range checked.
         */
        public Builder setTimeStamp(long timeStamp) {
            mTimeStamp = timeStamp;
            return this;
        }

        public String getSdkVersion() {
            return mSdkVersion;
        }

        public Builder setSdkVersion(String sdkVersion) {
            mSdkVersion = sdkVersion;
            return this;
        }

        public String getDestinationApp() {
            return mDestinationApp;
        }

        public Builder setDestinationApp(String destinationApp) {
            mDestinationApp = destinationApp;
            return this;
        }

        public String getBindingId() {
            return mBindingId;
        }

        public Builder setBindingId(String bindingId) {
            mBindingId = bindingId;
            return this;
        }

        public int getStatusCode() {
            return mStatusCode;
        }

        public Builder setStatusCode(int statusCode) {
            mStatusCode = statusCode;
            return this;
        }

        public String getAppSessionId() {
            return mAppSessionId;
        }

        public Builder setAppSessionId(String appSessionId) {
            mAppSessionId = appSessionId;
            return this;
        }

        /**
         * Can be called repeatedly: setAppId(5).build() then setAppId(7).build() on one builder
         * gives two objects holding 5 and 7, with every other field equal.
         */
        public TrackingBindingData build() {
            return new TrackingBindingData(this);
        }

    }

}
