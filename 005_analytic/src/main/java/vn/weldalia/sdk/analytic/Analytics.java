/*
 * Sends tracking events to a remote endpoint from one background thread. initialize builds the
 * service from a fixed host and a 15000 ms timeout. trackEvent queues a task that assembles a
 * TrackingEvent and hands it to that service, so initialize has to run before the first queued
 * task executes, or mService is still null.
 */
package vn.weldalia.sdk.analytic;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import vn.weldalia.sdk.analytic.data.TrackingEvent;
import vn.weldalia.sdk.analytic.network.http.DefaultHttpClient;
import vn.weldalia.sdk.analytic.utils.AutoHandleExceptionThreadFactory;
import vn.weldalia.sdk.analytic.utils.JsonUtils;

public final class Analytics {

    private static final String THREAD_NAME = "sdk-analytics-executor";
    /**
     * A single worker runs queued tasks one at a time in submission order, so events are sent in
     * sequence and a slow request delays every later one.
     */
    private static final ExecutorService mExecutor
            = Executors.newSingleThreadExecutor(new AutoHandleExceptionThreadFactory(THREAD_NAME));

    private static final int REQUEST_TIMEOUT = 15000;
    private static final String TRACKING_HOST = "https://tracking.example";

    private static AnalyticsService mService;

    /**
     * Empty, not null, until newSessionId runs, so events sent before that carry an empty session
     * id.
     */
    private static String mSessionId = "";

    private Analytics() {
        throw new UnsupportedOperationException("Not allowed instantiate object");
    }

    public static void initialize() {
        final AnalyticsConfig config = AnalyticsConfig.newBuilder()
                .setBaseUrl(TRACKING_HOST)
                .setRequestTimeoutMillis(REQUEST_TIMEOUT)
                .build();
        // Calling initialize again replaces mService, and tasks already queued use whichever
        // service is set when they run.
        mService = AnalyticsService.Factory.create(DefaultHttpClient.Factory.create(), config);
    }

    public static void trackEvent(final String eventId, final String zaloPayId,
                                  final Map<String, Object> metadata) {

        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // The session id is read when the task runs, not when trackEvent is called, so a
                // newSessionId call in between tags this event with the new id.
                TrackingEvent event = TrackingEvent.newBuilder()
                        .setEventId(eventId)
                        .setZaloPayId(zaloPayId)
                        .setSessionId(mSessionId)
                        .setMetadata(JsonUtils.convertMapToJsonString(metadata))
                        .build();

                mService.trackEvent(event);
            }
        });
    }

    public static void newSessionId() {
        mSessionId = UUID.randomUUID().toString();
    }

    public static String getCurrentSessionId() {
        return mSessionId;
    }

}
