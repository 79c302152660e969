/*
 * Turns one TrackingEvent into a POST to the configured base URL plus a fixed events path and
 * sends it through the injected HttpClient. It then logs whether the response counts as successful
 * and closes the response. Analytics calls trackEvent from its single worker thread, so requests
 * from that path go out one at a time.
 */
package vn.weldalia.sdk.analytic;

import vn.weldalia.sdk.Logger;
import vn.weldalia.sdk.analytic.data.TrackingEvent;
import vn.weldalia.sdk.analytic.network.http.EventRequestBody;
import vn.weldalia.sdk.analytic.network.http.HttpClient;
import vn.weldalia.sdk.analytic.network.http.HttpMethod;
import vn.weldalia.sdk.analytic.network.http.HttpRequest;
import vn.weldalia.sdk.analytic.network.http.HttpResponse;

final class ZaloPayAnalyticsService implements AnalyticsService {

    private final AnalyticsConfig mConfig;
    private final HttpClient mHttpClient;

    ZaloPayAnalyticsService(HttpClient client, AnalyticsConfig config) {
        mHttpClient = client;
        mConfig = config;
    }

    @Override
    public void trackEvent(TrackingEvent event) {
        // No separator is added, so a base URL ending in a slash yields a double slash before the
        // path.
        String url = mConfig.getBaseUrl() + "/v2/tracking/events";
        HttpRequest request = HttpRequest.newBuilder(HttpMethod.POST, url)
                .setHeader("Content-Type", "application/json; utf-8")
                .setHeader("Accept", "application/json")
                .setHeader("x-platform", "NATIVE")
                .setHeader("x-device-os", "ANDROID")
                .setConnectTimeout(mConfig.getRequestTimeoutMillis())
                .setReadTimeout(mConfig.getRequestTimeoutMillis())
                .setBody(new EventRequestBody(event))
                .build();
        HttpResponse response = mHttpClient.execute(request);

        if (response.isSuccessful()) {
            Logger.i("tracked events successfully");
        } else {
            Logger.e("tracked events failed");
        }

        // Placed after the if/else so the response is closed whether it was logged as a success or
        // a failure.
        response.close();

    }

}
