package vn.weldalia.sdk.analytic;

import vn.weldalia.sdk.analytic.data.TrackingEvent;
import vn.weldalia.sdk.analytic.network.http.HttpClient;

/**
 * Sends tracking events. Analytics.initialize() creates the one it uses through Factory.
 */
public interface AnalyticsService {

    void trackEvent(TrackingEvent event);

    final class Factory {
        private Factory() {
        }

        public static AnalyticsService create(HttpClient client, AnalyticsConfig config) {
            return new ZaloPayAnalyticsService(client, config);
        }
    }
}
