/*
 * Passes every SSLSocketFactory method to the socket factory of a TLS SSLContext that is built
 * once from the given trust managers. Any connection that uses this factory has server
 * certificates checked by those managers rather than by the defaults.
 */
package vn.weldalia.sdk.analytic.network.tls;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * Makes TLS sockets from an SSLContext that trusts what the given trust managers trust.
 */
public class TLSSocketFactory extends SSLSocketFactory {
    private final SSLSocketFactory mDelegate;

    public TLSSocketFactory(TrustManager[] trustManagers)
            throws NoSuchAlgorithmException, KeyManagementException {
        SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered, and a null SecureRandom lets
        // JSSE use its default source.
        context.init(null, trustManagers, null);
        // The factory is built once, so every socket made here shares one context and its session
        // cache.
        mDelegate = context.getSocketFactory();
    }

    /**
     * Cipher suite lists pass through unchanged, so the context decides them.
     */
    @Override
    public String[] getDefaultCipherSuites() {
        return mDelegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return mDelegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket() throws IOException {
        return mDelegate.createSocket();
    }

    /**
     * This layered overload wraps a socket that is already connected in TLS; autoClose says
     * whether closing the TLS socket also closes the socket underneath.
     */
    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return mDelegate.createSocket(s, host, port, autoClose);
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return mDelegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return mDelegate.createSocket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return mDelegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return mDelegate.createSocket(address, port, localAddress, localPort);
    }
}
