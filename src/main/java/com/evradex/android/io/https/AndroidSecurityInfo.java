/*
 * Answers MIDP security queries by reading the HTTPS connection it wraps, so each call reflects
 * that connection's state at that moment.
 */
package com.evradex.android.io.https;

import javax.microedition.io.SecurityInfo;
import javax.microedition.pki.Certificate;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * This implementation of SecurityInfo lets a MIDlet access information about the current security state via the
 * MIDP API.
 */
public class AndroidSecurityInfo implements SecurityInfo {

    private HttpsURLConnection connection;

    public AndroidSecurityInfo(HttpsURLConnection connection) {
        this.connection = connection;
    }

    @Override
    public String getCipherSuite() {
        return connection.getCipherSuite();
    }

    @Override
    public String getProtocolName() {
        // Reports the scheme of the connection's URL, such as "https".
        return connection.getURL().getProtocol();
    }

    @Override
    public String getProtocolVersion() {
        return connection.getURL().getProtocol();
    }

    @Override
    public Certificate getServerCertificate() {
        // Builds a new AndroidCertificate on each call. When the peer is unverified the exception
        // is swallowed and null is returned.
        AndroidCertificate certificate = null;
        try {
            certificate = new AndroidCertificate(connection);
        } catch (SSLPeerUnverifiedException e) {
        }
        return certificate;
    }

}
