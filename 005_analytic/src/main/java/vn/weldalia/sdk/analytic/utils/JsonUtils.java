/*
 * Turns a map into a JSON object string. A JSONException is logged, and the entries added before
 * it are kept while the rest are skipped, so a partial object is returned.
 */
package vn.weldalia.sdk.analytic.utils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import vn.weldalia.sdk.Logger;

public class JsonUtils {
    private JsonUtils() {
        throw new UnsupportedOperationException("Not allowed instantiate object");
    }

    public static String convertMapToJsonString(Map<String, Object> from) {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, Object> entry : from.entrySet())
                json.put(entry.getKey(), entry.getValue());
        } catch (JSONException e) {
            Logger.e(e.toString());
        }
        return json.toString();
    }
}
