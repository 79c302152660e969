/*
 * Sends an HttpRequest over HttpsURLConnection and wraps the open connection in an HttpResponse.
 * execute takes one of two paths. The GET path folds the encoded parameters into the URL. The POST
 * path, used for every other method, writes either the parameters or the RequestBody content as
 * the body. Both paths apply headers, timeouts and, when one could be built, the shared TLS socket
 * factory before connecting. Any exception is logged and turned into HttpResponse.EMPTY.
 */
package vn.weldalia.sdk.analytic.network.http;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import vn.weldalia.sdk.Logger;
import vn.weldalia.sdk.analytic.network.tls.SSLSocketFactoryHelper;
import vn.weldalia.sdk.analytic.utils.Charsets;

public class DefaultHttpClient implements HttpClient {

    /**
     * Built once per client instance; it is null when SSLSocketFactoryHelper fails, and then
     * connections keep their default socket factory.
     */
    private final SSLSocketFactory mTlsSocketFactory = SSLSocketFactoryHelper.enableTlsSocketFactory();

    DefaultHttpClient() {
    }

    @Override
    public HttpResponse execute(HttpRequest request) {
        HttpMethod method = request.getMethod();
        // Every method other than GET goes to the POST path, which never calls setRequestMethod;
        // HttpURLConnection sends POST once output is enabled.
        if (method == HttpMethod.GET) {
            return executeGet(request);
        } else {
            return executePost(request);
        }
    }

    private HttpResponse executeGet(HttpRequest request) {
        try {
            String requestMethod = request.getMethod().getName();

            URL url = new URL(getFullUrl(request));
            // The cast limits this path to https URLs; an http URL raises a ClassCastException,
            // which the catch below turns into EMPTY.
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
            setHeaders(conn, request.getHeaders());

            enableTls(conn);

            conn.setRequestMethod(requestMethod);
            conn.setConnectTimeout(request.getConnectTimeout());
            conn.setReadTimeout(request.getReadTimeout());

            conn.setDoInput(true);
            conn.connect();
            // The connection stays open inside the response, so the caller reads the body from it
            // and must close the response to disconnect.
            return new HttpResponse(conn.getResponseCode(), conn.getResponseMessage(), conn.getContentType(), conn);
        } catch (Exception e) {
            Logger.e(e.toString());
            // Callers get code 0, so isSuccessful is false, instead of an exception.
            return HttpResponse.EMPTY;
        }
    }

    private HttpResponse executePost(HttpRequest request) {
        try {
            Map<String, String> headers = request.getHeaders();

            URL url = new URL(request.getUrl());
            HttpsURLConnection conn = (HttpsURLConnection) url
                    .openConnection();

            enableTls(conn);

            setHeaders(conn, headers);

            conn.setConnectTimeout(request.getConnectTimeout());
            conn.setReadTimeout(request.getReadTimeout());

            conn.setDoInput(true);
            conn.setDoOutput(true);

            // Form-encoded requests send the query parameters as body
            if (headers.containsValue("application/x-www-form-urlencoded")) {
                // containsValue matches that value under any header key, not only Content-Type.
                // The query already ends with '&' from NameValue.encode, e.g. "a=1&b=2&".
                setBody(conn, request.getQuery().getBytes(Charsets.UTF_8));
            } else {
                // A request built without a body fails here and comes back as EMPTY through the
                // catch below.
                setBody(conn, request.getBody().getContent());
            }
            conn.connect();
            return new HttpResponse(conn.getResponseCode(), conn.getResponseMessage(), conn.getContentType(), conn);
        } catch (Exception e) {
            Logger.e(e.toString());
            return HttpResponse.EMPTY;
        }
    }

    private String getFullUrl(HttpRequest request) {
        String requestUrl = request.getUrl();
        String requestParams = request.getQuery();
        StringBuilder sb = new StringBuilder(requestUrl);
        if (!requestUrl.contains("?")) {
            sb.append('?');
        } else {
            sb.append('&');
        }
        sb.append(requestParams);
        return sb.toString();
    }

    private void setHeaders(HttpsURLConnection connection, Map<String, String> headers) {
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            connection.setRequestProperty(entry.getKey(), entry.getValue());
        }
    }

    private void setBody(HttpsURLConnection connection, byte[] body) throws IOException {
        // The finally block closes the stream even when write fails, and the IOException still
        // reaches the caller's catch.
        OutputStream os = connection.getOutputStream();
        try {
            os.write(body);
            os.flush();
        } finally {
            os.close();
        }
    }

    private void enableTls(HttpsURLConnection conn) {
        if (mTlsSocketFactory != null) {
            conn.setSSLSocketFactory(mTlsSocketFactory);
        }
    }

    public static final class Factory {
        public static HttpClient create() {
            return new DefaultHttpClient();
        }
    }
}
