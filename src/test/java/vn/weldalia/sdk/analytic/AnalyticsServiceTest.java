/*
 * Runs the analytics HTTP stack against a real HTTPS server on the loopback address. startServer
 * makes a self-signed key with keytool, serves with it and points the JVM's default trust store at
 * the same file, so DefaultHttpClient accepts the server without custom trust code. The handler
 * saves each request's body and exchange in static fields, which the tests read after the client
 * call returns. Each test therefore relies on its call having finished its round trip first.
 */
package vn.weldalia.sdk.analytic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import vn.weldalia.sdk.analytic.data.TrackingEvent;
import vn.weldalia.sdk.analytic.network.http.DefaultHttpClient;
import vn.weldalia.sdk.analytic.network.http.EventRequestBody;
import vn.weldalia.sdk.analytic.network.http.HttpClient;
import vn.weldalia.sdk.analytic.network.http.HttpMethod;
import vn.weldalia.sdk.analytic.network.http.HttpRequest;
import vn.weldalia.sdk.analytic.network.http.HttpResponse;

/**
 * Tracking events sent over real TLS to an HTTPS server on localhost, whose self-signed key the
 * client trusts through javax.net.ssl.trustStore.
 */
public class AnalyticsServiceTest {
    /**
     * Used for both the key store and the key, and reused by the trust store properties.
     */
    private static final String PASSWORD = "changeit";
    private static HttpsServer sServer;
    private static String sBaseUrl;
    /**
     * volatile because the server's handler thread writes these fields and the test thread reads
     * them.
     */
    private static volatile HttpExchange sExchange;
    private static volatile String sBody;

    @BeforeClass
    public static void startServer() throws Exception {
        File keyStore = File.createTempFile("localhost", ".p12");
        // Only the unique path is wanted; the empty file is deleted so that keytool creates the
        // store itself.
        keyStore.delete();
        // SAN dns:localhost makes the certificate match the host name in sBaseUrl, and one day of
        // validity covers a test run.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                "-genkeypair", "-alias", "localhost", "-keyalg", "RSA", "-keysize", "2048",
                "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-validity", "1",
                "-storetype", "PKCS12", "-keystore", keyStore.getPath(),
                "-storepass", PASSWORD, "-keypass", PASSWORD).inheritIO().start();
        // A non-zero exit from keytool stops the class before any test runs.
        assertEquals(0, keytool.waitFor());
        // JSSE reads these properties only when the default SSL context is first built in this
        // JVM, so they must be set before any client runs. The same file is the trust store, so
        // its one self-signed certificate is trusted.
        System.setProperty("javax.net.ssl.trustStore", keyStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        // The server needs only the key managers; null trust managers let JSSE use its defaults.
        context.init(keyManagers.getKeyManagers(), null, null);

        // Port 0 picks a free port, binding to loopback keeps the server local, and a backlog of 0
        // lets the system choose.
        sServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        sServer.setHttpsConfigurator(new HttpsConfigurator(context));
        sServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Reads until read returns -1 at the end of the body; for a GET this leaves an
                // empty string.
                for (int n; (n = exchange.getRequestBody().read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                sBody = body.toString("UTF-8");
                // Written after sBody, so a reader that sees the new exchange through the volatile
                // field also sees its body.
                sExchange = exchange;
                // Status 200 with a length of -1 sends no response body.
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            }
        });
        sServer.start();
        // The URL uses localhost rather than the loopback IP so that the certificate's host name
        // check passes.
        sBaseUrl = "https://localhost:" + sServer.getAddress().getPort();
    }

    @AfterClass
    public static void stopServer() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        sServer.stop(0);
    }

    @Test
    public void trackEventPostsTheEventAsJson() {
        // Only the base URL is given; the test expects the service to add the /v2/tracking/events
        // path.
        AnalyticsConfig config = AnalyticsConfig.newBuilder()
                .setBaseUrl(sBaseUrl)
                .setRequestTimeoutMillis(5000)
                .build();
        AnalyticsService service = AnalyticsService.Factory.create(DefaultHttpClient.Factory.create(), config);

        // The assertions read the server's fields right after this call, so they rely on
        // trackEvent finishing its POST before it returns.
        service.trackEvent(TrackingEvent.newBuilder()
                .setEventId("03.1000.001")
                .setZaloPayId("zp1")
                .setSessionId("s1")
                .setMetadata("{\"appID\":2553}")
                .build());

        assertEquals("POST", sExchange.getRequestMethod());
        assertEquals("/v2/tracking/events", sExchange.getRequestURI().getPath());
        assertEquals("application/json; utf-8", sExchange.getRequestHeaders().getFirst("Content-Type"));
        assertEquals("application/json", sExchange.getRequestHeaders().getFirst("Accept"));
        assertEquals("NATIVE", sExchange.getRequestHeaders().getFirst("x-platform"));
        assertEquals("ANDROID", sExchange.getRequestHeaders().getFirst("x-device-os"));
        // The body wraps the one event in an events array with snake_case keys, and metadata goes
        // as a JSON string with its quotes escaped, not as a nested object.
        assertEquals("{\"events\":[{\"event_id\":\"03.1000.001\",\"zalopay_id\":\"zp1\","
                + "\"tracking_session_id\":\"s1\",\"metadata\":\"{\\\"appID\\\":2553}\"}]}", sBody);
    }

    @Test
    public void parametersTravelAsTheQueryOfAGetOrTheBodyOfAFormPost() {
        HttpResponse response = DefaultHttpClient.Factory.create().execute(
                HttpRequest.newBuilder(HttpMethod.GET, sBaseUrl + "/ping")
                        .addParameter("a", "1")
                        .addParameter("b", "x y")
                        .setConnectTimeout(5000)
                        .setReadTimeout(5000)
                        .build());

        assertTrue(response.isSuccessful());
        // Closing releases the connection before the next request.
        response.close();
        assertEquals("GET", sExchange.getRequestMethod());
        assertEquals("/ping", sExchange.getRequestURI().getPath());
        // For a GET the parameters become a form-encoded query: the space in "x y" turns into '+',
        // and every pair ends with '&', including the last.
        assertEquals("a=1&b=x+y&", sExchange.getRequestURI().getRawQuery());

        // The same kind of parameter goes into the body when the request is a POST with the form
        // content type.
        response = DefaultHttpClient.Factory.create().execute(
                HttpRequest.newBuilder(HttpMethod.POST, sBaseUrl + "/form")
                        .setHeader("Content-Type", "application/x-www-form-urlencoded")
                        .addParameter("a", "1")
                        .setConnectTimeout(5000)
                        .setReadTimeout(5000)
                        .build());

        assertTrue(response.isSuccessful());
        response.close();
        assertEquals("POST", sExchange.getRequestMethod());
        assertEquals("a=1&", sBody);
    }

    @Test
    public void aRefusedConnectionGivesTheEmptyResponse() throws Exception {
        // Binding and then closing a server socket gives a local port that is most likely unused,
        // so the connection is refused.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        HttpClient client = DefaultHttpClient.Factory.create();

        HttpResponse response = client.execute(
                HttpRequest.newBuilder(HttpMethod.POST, "https://localhost:" + closedPort + "/v2/tracking/events")
                        .setBody(new EventRequestBody(null))
                        .setConnectTimeout(5000)
                        .build());

        // The client returns the shared HttpResponse.EMPTY instead of throwing, and that response
        // counts as unsuccessful.
        assertSame(HttpResponse.EMPTY, response);
        assertFalse(response.isSuccessful());
    }
}
