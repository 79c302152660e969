package vn.weldalia.sdk.analytic.network.http;

public enum HttpMethod {
    GET("GET"),
    POST("POST");

    private final String mName;

    HttpMethod(String name) {
        mName = name;
    }

    /**
     * The method name as HttpURLConnection.setRequestMethod takes it.
     */
    public String getName() {
        return mName;
    }
}
