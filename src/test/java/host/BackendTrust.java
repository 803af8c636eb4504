package host;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * The device trusts the backend stand-in's https listener (its self-signed key, made on this machine:
 * backend.BackendServer.tlsKeyStore()), as a device with that certificate installed would. The app
 * asks for images over https only.
 */
final class BackendTrust {

    private static boolean installed;

    private BackendTrust() {
    }

    static synchronized void install() throws Exception {
        if (installed) {
            return;
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(backend.BackendServer.tlsKeyStore())) {
            keys.load(in, backend.BackendServer.TLS_PASSWORD);
        }
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        trusted.setCertificateEntry("backend", keys.getCertificate("backend"));
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, tmf.getTrustManagers(), null);
        SSLContext.setDefault(context);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        installed = true;
    }
}
