/*
 * Holds the URL, method, headers, body, query parameters and timeouts of one HTTP call, filled in
 * through the nested Builder. The request takes the builder's header map and parameter list by
 * reference. Adding to the builder after build() therefore also changes requests already built
 * from it. getQuery renders the parameters in insertion order as a form-encoded string.
 * DefaultHttpClient uses that string either as the GET query or as a form POST body.
 */
package vn.weldalia.sdk.analytic.network.http;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vn.weldalia.sdk.Logger;

public class HttpRequest {
    private final String mUrl;
    private final HttpMethod mMethod;
    private final Map<String, String> mHeaders;
    private final RequestBody mBody;
    private final List<NameValue> mParameters;
    private final int mConnectTimeout;
    private final int mReadTimeout;

    HttpRequest(HttpRequest.Builder builder) {
        this.mMethod = builder.getMethod();
        this.mUrl = builder.getUrl();
        this.mHeaders = builder.getHeaders();
        this.mBody = builder.getBody();
        this.mParameters = builder.getParameters();
        this.mConnectTimeout = builder.getConnectTimeout();
        this.mReadTimeout = builder.getReadTimeout();
    }

    public String getUrl() {
        return mUrl;
    }

    public HttpMethod getMethod() {
        return mMethod;
    }

    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    public RequestBody getBody() {
        return mBody;
    }

    public String getQuery() {
        StringBuilder sb = new StringBuilder();
        // Each pair contributes "key=value&", so parameters a=1 and b="x y" give "a=1&b=x+y&", and
        // no parameters give "".
        for (NameValue parameter : mParameters) {
            sb.append(encode(parameter));
        }
        return sb.toString();
    }

    public int getConnectTimeout() {
        return mConnectTimeout;
    }

    public int getReadTimeout() {
        return mReadTimeout;
    }

    private String encode(NameValue param) {
        // An unsupported charset would make that pair contribute an empty string; UTF-8 never
        // triggers this because every Java platform must support it.
        String result = "";
        try {
            result = param.encode("UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger.e(e.toString());
        }
        return result;
    }

    public static HttpRequest.Builder newBuilder(HttpMethod method, String url) {
        return new HttpRequest.Builder(method, url);
    }

    public static class Builder {
        private final String mUrl;
        private final HttpMethod mMethod;
        /**
         * A HashMap keeps no header order, and setting the same key twice keeps only the last
         * value.
         */
        private final Map<String, String> mHeaders = new HashMap<>();
        private RequestBody mBody;
        /**
         * Duplicate keys are allowed and kept in the order added.
         */
        private final List<NameValue> mParameters = new ArrayList<>();
        /**
         * Both timeouts default to 0, which HttpURLConnection treats as waiting without limit.
         */
        private int mConnectTimeout;
        private int mReadTimeout;

        public Builder(HttpMethod method, String url) {
            this.mMethod = method;
            this.mUrl = url;
        }

        public HttpRequest.Builder setHeader(String key, String value) {
            this.mHeaders.put(key, value);
            return this;
        }

        public String getUrl() {
            return mUrl;
        }

        public HttpMethod getMethod() {
            return mMethod;
        }

        public Map<String, String> getHeaders() {
            return mHeaders;
        }

        public HttpRequest.Builder setHeaders(Map<String, String> headers) {
            // A null map leaves the headers untouched, while a non-null map replaces all of them,
            // including any added earlier with setHeader.
            if (headers != null) {
                mHeaders.clear();
                mHeaders.putAll(headers);
            }
            return this;
        }

        public RequestBody getBody() {
            return mBody;
        }

        public HttpRequest.Builder setBody(RequestBody body) {
            this.mBody = body;
            return this;
        }

        public Builder addParameter(String key, String value) {
            this.mParameters.add(new NameValue(key, value));
            return this;
        }

        public List<NameValue> getParameters() {
            return mParameters;
        }

        public int getConnectTimeout() {
            return mConnectTimeout;
        }

        public HttpRequest.Builder setConnectTimeout(int connectTimeout) {
            this.mConnectTimeout = connectTimeout;
            return this;
        }

        public int getReadTimeout() {
            return mReadTimeout;
        }

        public HttpRequest.Builder setReadTimeout(int readTimeout) {
            this.mReadTimeout = readTimeout;
            return this;
        }

        public HttpRequest build() {
            return new HttpRequest(this);
        }
    }
}
