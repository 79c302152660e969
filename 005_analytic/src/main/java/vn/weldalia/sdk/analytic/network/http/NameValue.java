/*
 * Holds one query parameter and renders it URL-encoded as "key=value&", with spaces turned into
 * '+', for HttpRequest.getQuery to concatenate.
 */
package vn.weldalia.sdk.analytic.network.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class NameValue {
    private final String mKey;
    private final String mValue;

    public NameValue(String key, String value) {
        this.mKey = key;
        this.mValue = value;
    }

    public String encode(String encoding) throws UnsupportedEncodingException {
        return URLEncoder.encode(mKey, encoding) + '='
                + URLEncoder.encode(mValue, encoding) + '&';
    }
}
