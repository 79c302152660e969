package vn.weldalia.sdk.analytic.network.http;

public enum HttpMethod {
    GET,
    POST;

    /**
     * The method name as HttpURLConnection.setRequestMethod takes it.
     */
    public String getName() {
        return name();
    }
}
