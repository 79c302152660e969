/*
 * Immutable event that Analytics.trackEvent builds on its worker thread from four strings: the
 * event id, the id passed beside it, the current session id and the metadata. The metadata arrives
 * already serialized by JsonUtils from the caller's map, so this class stores it as text and never
 * parses it.
 */
package vn.weldalia.sdk.analytic.data;

public class TrackingEvent {

    private final String mEventId;
    private final String mZaloPayId;
    private final String mSessionId;
    private final String mMetadata;

    /**
     * Copies the builder's current values, so reusing the builder doesn't alter events already
     * built; the service then wraps the result in an EventRequestBody.
     */
    private TrackingEvent(Builder builder) {
        mEventId = builder.getEventId();
        mZaloPayId = builder.getZaloPayID();
        mSessionId = builder.getSessionId();
        mMetadata = builder.getMetadata();
    }

    public String getEventId() {
        return mEventId;
    }

    public String getZaloPayId() {
        return mZaloPayId;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public String getMetadata() {
        return mMetadata;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * No field is required, and any field left unset is null in the built event.
     */
    public static final class Builder {

        private String mEventId;
        private String mZaloPayId;
        private String mSessionId;
        private String mMetadata;

        private Builder() {}

        public String getEventId() {
            return mEventId;
        }

        public Builder setEventId(String eventId) {
            mEventId = eventId;
            return this;
        }

        public String getZaloPayID() {
            return mZaloPayId;
        }

        public Builder setZaloPayId(String zaloPayId) {
            mZaloPayId = zaloPayId;
            return this;
        }

        public String getSessionId() {
            return mSessionId;
        }

        public Builder setSessionId(String sessionId) {
            mSessionId = sessionId;
            return this;
        }

        public String getMetadata() {
            return mMetadata;
        }

        public Builder setMetadata(String metadata) {
            mMetadata = metadata;
            return this;
        }

        public TrackingEvent build() {
            return new TrackingEvent(this);
        }

    }

}
