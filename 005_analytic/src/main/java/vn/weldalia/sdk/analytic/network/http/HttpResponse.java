/*
 * Carries the status code, message and content type of a finished call, plus the live connection
 * whose stream the caller reads. close disconnects at most once, because the AtomicBoolean lets
 * only the first of repeated or concurrent calls through. EMPTY stands for a failed call and
 * reports code 0.
 */
package vn.weldalia.sdk.analytic.network.http;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicBoolean;

public class HttpResponse implements Closeable {
    private final int mCode;
    private final String mMessage;
    private final String mContentType;
    private final HttpURLConnection mConnection;
    private final AtomicBoolean mIsClosed = new AtomicBoolean(false);
    /**
     * EMPTY is one shared instance with no connection, so closing it does nothing.
     */
    public static final HttpResponse EMPTY = new HttpResponse(0, "", "", null);

    public HttpResponse(int code, String message, String contentType, HttpURLConnection connection) {
        this.mCode = code;
        this.mMessage = message;
        this.mContentType = contentType;
        this.mConnection = connection;
    }

    public boolean isSuccessful() {
        // Any 2xx code counts, e.g. 204 succeeds, while 304 and the 0 of EMPTY do not.
        return 200 <= mCode && mCode <= 299;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getContentType() {
        return mContentType;
    }

    public InputStream getInputStream() throws IOException {
        return mConnection.getInputStream();
    }

    @Override
    public void close() {
        if (mIsClosed.compareAndSet(false, true)) {
            if (mConnection != null)
                mConnection.disconnect();
        }
    }
}
