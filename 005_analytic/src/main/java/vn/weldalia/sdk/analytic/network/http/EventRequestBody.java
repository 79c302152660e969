/*
 * Serializes one TrackingEvent into a UTF-8 JSON body of the form {"events":[{event_id,
 * zalopay_id, tracking_session_id, metadata}]}, so a single event travels inside a one-element
 * array. A null event yields an empty byte array, and a JSON error yields an empty object after
 * being logged.
 */
package vn.weldalia.sdk.analytic.network.http;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.weldalia.sdk.Logger;
import vn.weldalia.sdk.analytic.data.TrackingEvent;
import vn.weldalia.sdk.analytic.utils.Charsets;
import vn.weldalia.sdk.analytic.utils.JsonConverter;

public class EventRequestBody extends RequestBody {

    private final TrackingEvent mEvent;
    private final JsonConverter<TrackingEvent> mConverter;

    public EventRequestBody(TrackingEvent event) {
        this.mEvent = event;
        this.mConverter = new EventConverter();
    }

    @Override
    public byte[] getContent() {
        if (mEvent != null) {
            String content = mConverter.convert(mEvent).toString();
            return content.getBytes(Charsets.UTF_8);
        }
        // A null event sends a zero-length body.
        return new byte[0];
    }

    private static final class EventConverter extends JsonConverter<TrackingEvent> {
        private static final String FIELD_EVENTS = "events";
        private static final String FIELD_EVENT_ID = "event_id";
        private static final String FIELD_ZALOPAY_ID = "zalopay_id";
        private static final String FIELD_TRACKING_SESSION = "tracking_session_id";
        private static final String FIELD_METADATA = "metadata";

        @Override
        public JSONObject convert(TrackingEvent from) {
            JSONObject result = new JSONObject();
            JSONObject json = new JSONObject();
            JSONArray array = new JSONArray();
            // With null input the result is {} with no "events" key.
            if (from != null) {
                try {
                    json.put(FIELD_EVENT_ID, from.getEventId());
                    json.put(FIELD_ZALOPAY_ID, from.getZaloPayId());
                    json.put(FIELD_TRACKING_SESSION, from.getSessionId());
                    // org.json drops a key whose put value is null, so absent event fields vanish
                    // from the object instead of appearing as null.
                    json.put(FIELD_METADATA, from.getMetadata());
                    array.put(json);
                    // If any put throws, the array is never attached and the returned result stays
                    // {}.
                    result.put(FIELD_EVENTS, array);
                } catch (JSONException e) {
                    Logger.e(e.toString());
                }
            }
            return result;
        }
    }
}
