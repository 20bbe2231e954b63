package com.evradex.android.io.https;

import javax.microedition.pki.Certificate;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * This implementation of Certificate lets a MIDlet access the Android server certificate.
 */
public class AndroidCertificate implements Certificate {

    private java.security.cert.Certificate androidCertificate;

    private HttpsURLConnection connection;

    public AndroidCertificate(HttpsURLConnection connection) throws SSLPeerUnverifiedException {
        this.connection = connection;
        // Only the first certificate of the server chain is kept. If the peer is not verified,
        // getServerCertificates throws SSLPeerUnverifiedException, and the constructor passes it
        // on.
        androidCertificate = connection.getServerCertificates()[0];
    }

    @Override
    public String getIssuer() {
        return "";
    }

    @Override
    public long getNotAfter() {
        // This is the connection's Expires header value, not a certificate date. It is 0 when the
        // header is absent.
        return connection.getExpiration();
    }

    @Override
    public long getNotBefore() {
        return 0;
    }

    @Override
    public String getSerialNumber() {
        return "";
    }

    @Override
    public String getSigAlgName() {
        // The public key's algorithm is reported as the signature algorithm name.
        return androidCertificate.getPublicKey().getAlgorithm();
    }

    @Override
    public String getSubject() {
        return "";
    }

    @Override
    public String getType() {
        return androidCertificate.getType();
    }

    @Override
    public String getVersion() {
        // The public key's encoding format is reported as the version.
        return androidCertificate.getPublicKey().getFormat();
    }

}
