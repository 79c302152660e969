/*
 * Immutable record of one payment-related tracking entry, built the same way as the binding record
 * but with ten values. Three transaction fields (zpTransToken, transactionId, appTransId) take the
 * place of the binding record's two binding fields. newBuilder() returns a fresh Builder whose
 * setters chain, and build() snapshots the values into final fields that the getters read. Ten
 * public key strings, one per field, give each value a name.
 */
package vn.weldalia.sdk.analytic.data;

public class TrackingPaymentData {

    /**
     * Keys are literal strings, not derived from field names: FIELD_ZP_TRANS_TOKEN is all lower
     * case, and FIELD_APP_SESSION_ID maps to ZTSClickID.
     */
    public static String FIELD_APP_ID = "appID";
    public static String FIELD_ZP_TRANS_TOKEN = "zptranstoken";
    public static String FIELD_USER_AGENT = "userAgent";
    public static String FIELD_TIME_STAMP = "timeStamp";
    public static String FIELD_SDK_VERSION = "sdkVersion";
    public static String FIELD_DESTINATION_APP = "destApp";
    public static String FIELD_TRANSACTION_ID = "transactionId";
    public static String FIELD_APP_TRANS_ID = "appTransId";
    public static String FIELD_STATUS_CODE = "statusCode";
    public static String FIELD_APP_SESSION_ID = "ZTSClickID";

    private final int mAppId;
    private final String mZpTransToken;
    private final String mUserAgent;
    private final long mTimeStamp;
    private final String mSdkVersion;
    private final String mDestinationApp;
    private final String mTransactionId;
    private final String mAppTransId;
    private final int mStatusCode;
    private final String mAppSessionId;

    /**
     * Copies every builder value through its getter, so the built object is unaffected by later
     * changes to the same builder.
     */
    private TrackingPaymentData(Builder builder) {
        mAppId = builder.getAppId();
        mZpTransToken = builder.getZpTransToken();
        mUserAgent = builder.getUserAgent();
        mTimeStamp = builder.getTimeStamp();
        mSdkVersion = builder.getSdkVersion();
        mDestinationApp = builder.getDestinationApp();
        mTransactionId = builder.getTransactionId();
        mAppTransId = builder.getAppTransId();
        mStatusCode = builder.getStatusCode();
        mAppSessionId = builder.getAppSessionId();
    }

    public int getAppId() {
        return mAppId;
    }

    public String getZpTransToken() {
        return mZpTransToken;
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

    public String getTransactionId() {
        return mTransactionId;
    }

    public String getAppTransId() {
        return mAppTransId;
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
     * Starts with Java defaults, 0 for the two ints and the long and null for the seven strings,
     * and applies no checks before build.
     */
    public static final class Builder {

        private int mAppId;
        private String mZpTransToken;
        private String mUserAgent;
        private long mTimeStamp;
        private String mSdkVersion;
        private String mDestinationApp;
        private String mTransactionId;
        private String mAppTransId;
        private int mStatusCode;
        private String mAppSessionId;

        private Builder() {}

        /**
         * The private constructor reads these getters to copy each value into the built record.
         */
        public int getAppId() {
            return mAppId;
        }

        public Builder setAppId(int appId) {
            mAppId = appId;
            return this;
        }

        public String getZpTransToken() {
            return mZpTransToken;
        }

        public Builder setZpTransToken(String zpTransToken) {
            mZpTransToken = zpTransToken;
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

        /**
         * Takes any string; the DestinationApp constants are one source of values, but nothing
         * here restricts input to them.
         */
        public Builder setDestinationApp(String destinationApp) {
            mDestinationApp = destinationApp;
            return this;
        }

        public String getTransactionId() {
            return mTransactionId;
        }

        public Builder setTransactionId(String transactionId) {
            mTransactionId = transactionId;
            return this;
        }

        public String getAppTransId() {
            return mAppTransId;
        }

        public Builder setAppTransId(String appTransId) {
            mAppTransId = appTransId;
            return this;
        }

        public int getStatusCode() {
            return mStatusCode;
        }

        /**
         * Stored as an int just as given, and left at 0 when unset, so a built record can't tell
         * an unset code from an explicit 0.
         */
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
         * Each call creates a new object from the current builder state: after
         * setStatusCode(1).build() and then setStatusCode(2).build(), the two results report 1 and
         * 2.
         */
        public TrackingPaymentData build() {
            return new TrackingPaymentData(this);
        }

    }

}
