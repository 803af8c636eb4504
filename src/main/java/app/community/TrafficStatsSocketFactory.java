/*
 * Wraps another SSLSocketFactory so that each socket it creates is created under a fixed
 * traffic-stats thread tag. Each createSocket overload first tags the calling thread through
 * TrafficStats, then passes its arguments unchanged to the delegate. Cipher suite queries go
 * straight through to the delegate. The tag is not cleared afterwards, so it stays on the thread
 * after the call returns.
 */
package app.community;

import android.net.TrafficStats;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocketFactory;

public final class TrafficStatsSocketFactory extends SSLSocketFactory {

    /**
     * All socket creation and cipher suite answers come from this factory; the wrapper adds only
     * the thread tag.
     */
    public final SSLSocketFactory delegate;

    /**
     * Sets the tag for the current thread only, so it must run on the same thread that then
     * creates the socket.
     */
    private static void setTrafficStatsTag() {
        int TRAFFIC_STATS_THREAD_TAG = 1;
        TrafficStats.setThreadStatsTag(TRAFFIC_STATS_THREAD_TAG);
    }

    public TrafficStatsSocketFactory(SSLSocketFactory factory) {
        this.delegate = factory;
    }

    @Override
    public final String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public final String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public final Socket createSocket(Socket s, String host, int port, boolean autoClose)
            throws IOException {
        // The tag is set before the delegate call, because TrafficStats attributes sockets that
        // are tagged while the thread tag is in place.
        setTrafficStatsTag();
        Socket securedSocket = this.delegate.createSocket(s, host, port, autoClose);
        return securedSocket;
    }

    @Override
    public final Socket createSocket(String host, int port)
            throws IOException {
        setTrafficStatsTag();
        Socket securedSocket = this.delegate.createSocket(host, port);
        return securedSocket;
    }

    @Override
    public final Socket createSocket(
            String host, int port, InetAddress localHost, int localPort)
            throws IOException {
        setTrafficStatsTag();
        Socket securedSocket = this.delegate.createSocket(host, port, localHost, localPort);
        return securedSocket;
    }

    @Override
    public final Socket createSocket(InetAddress host, int port)
            throws IOException {
        setTrafficStatsTag();
        Socket securedSocket = this.delegate.createSocket(host, port);
        return securedSocket;
    }

    @Override
    public final Socket createSocket(InetAddress address,
            int port, InetAddress localAddress, int localPort) throws IOException {
        setTrafficStatsTag();
        Socket securedSocket = this.delegate.createSocket(address, port, localAddress, localPort);
        return securedSocket;
    }
}
