/*
 * TLS socket adapter for Bouncy Castle BCSSLSocket instances, reached through one shared factory
 * that is exposed both statically and through the Companion object. The factory's matchesSocket
 * queries provider availability and returns false, and its create builds a new adapter.
 * getSelectedProtocol reads the negotiated application protocol from the socket. setProtocols
 * writes ALPN names into the socket parameters only when supportsAlpn returns true; supportsAlpn
 * as written returns false for every socket.
 */
package unnamed;

import java.util.List;

import javax.net.ssl.SSLSocket;

import org.bouncycastle.jsse.BCSSLParameters;
import org.bouncycastle.jsse.BCSSLSocket;

/**
 * 使用Bouncy Castle提供者解决BCSSLSocket的SSL套接字适配器。
 */
public final class BcSocketAdapter implements TlsSocketAdapter {

    public static final Companion companion = new Companion(null);
    private static final DeferredTlsAdapter.Factory factory = new BcFactory();

    private static final class BcFactory implements DeferredTlsAdapter.Factory {
        @Override
        public boolean matchesSocket(SSLSocket sslSocket) {
            NullChecks.checkParameter(sslSocket, "sslSocket");
            BcProviderSupport.shared.isAvailable();
            return false;
        }

        @Override
        public TlsSocketAdapter create(SSLSocket sslSocket) {
            NullChecks.checkParameter(sslSocket, "sslSocket");
            return new BcSocketAdapter();
        }
    }

    public static final DeferredTlsAdapter.Factory getFactoryInstance() {
        return factory;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Public constructor that delegates to the private one; the marker argument is ignored.
         */
        public Companion(ConstructorMarker marker) {
            this();
        }


        public final DeferredTlsAdapter.Factory getFactory() {
            return BcSocketAdapter.getFactoryInstance();
        }
    }

    public BcSocketAdapter() {
    }

    @Override
    public boolean isAvailable() {
        return BcProviderSupport.shared.isAvailable();
    }

    @Override
    public boolean supportsAlpn(SSLSocket sslSocket) {
        NullChecks.checkParameter(sslSocket, "sslSocket");
        return false;
    }

    @Override
    public String getSelectedProtocol(SSLSocket sslSocket) {
        NullChecks.checkParameter(sslSocket, "sslSocket");
        // The cast requires a BCSSLSocket; any other SSLSocket type throws ClassCastException
        // here.
        String applicationProtocol = ((BCSSLSocket)sslSocket).getApplicationProtocol();
        // Both null and the empty string mean no protocol was negotiated, so both are returned as
        // null.
        return ((applicationProtocol == null || NullChecks.areEqual(applicationProtocol, "")) ? null : applicationProtocol);
    }

    @Override
    public void setProtocols(SSLSocket sslSocket, String hostname, List protocols) {
        NullChecks.checkParameter(sslSocket, "sslSocket");
        NullChecks.checkParameter(protocols, "protocols");
        // The parameters are read, changed and written back, because the protocol list only
        // reaches the socket through setParameters.
        if (supportsAlpn(sslSocket)) {
            BCSSLSocket bcSocket = (BCSSLSocket)sslSocket;
            BCSSLParameters parameters = bcSocket.getParameters();
            // The protocols list is converted to names, which are then copied into a String array
            // for setApplicationProtocols.
            List protocolNames = TlsPlatform.companion.protocolNames(protocols);
            parameters.setApplicationProtocols((String[])protocolNames.toArray(new String[0]));
            bcSocket.setParameters(parameters);
        }
    }
}
