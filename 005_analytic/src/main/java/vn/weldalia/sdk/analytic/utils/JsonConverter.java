package vn.weldalia.sdk.analytic.utils;

import org.json.JSONObject;

/**
 * Turns an object into the JSON that a request body sends.
 */
public abstract class JsonConverter<T> {
    public abstract JSONObject convert(T from);
}
