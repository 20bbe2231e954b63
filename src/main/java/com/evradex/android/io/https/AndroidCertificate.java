/*
 * Adapts the server certificate of an HTTPS connection to the MIDP Certificate interface, reading
 * each field from the wrapped X509Certificate on every call.
 */
package com.evradex.android.io.https;

import java.security.cert.X509Certificate;

import javax.microedition.pki.Certificate;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * This implementation of Certificate lets a MIDlet access the Android server certificate.
 */
public class AndroidCertificate implements Certificate {

    private X509Certificate androidCertificate;

    /**
     * Takes element 0 of the server chain, which is the peer's own certificate. It throws
     * SSLPeerUnverifiedException when the peer is not verified, and a ClassCastException if that
     * entry is not X.509.
     */
    public AndroidCertificate(HttpsURLConnection connection) throws SSLPeerUnverifiedException {
        androidCertificate = (X509Certificate) connection.getServerCertificates()[0];
    }

    @Override
    public String getIssuer() {
        return androidCertificate.getIssuerX500Principal().getName();
    }

    @Override
    public long getNotAfter() {
        // Dates are reported as milliseconds since the epoch, as Date.getTime gives them.
        return androidCertificate.getNotAfter().getTime();
    }

    @Override
    public long getNotBefore() {
        return androidCertificate.getNotBefore().getTime();
    }

    @Override
    public String getSerialNumber() {
        // The serial number is given in lowercase hexadecimal with no prefix, e.g. 255 gives "ff".
        return androidCertificate.getSerialNumber().toString(16);
    }

    @Override
    public String getSigAlgName() {
        return androidCertificate.getSigAlgName();
    }

    @Override
    public String getSubject() {
        return androidCertificate.getSubjectX500Principal().getName();
    }

    @Override
    public String getType() {
        return androidCertificate.getType();
    }

    @Override
    public String getVersion() {
        // The numeric version is returned as a decimal string, e.g. 3 gives "3".
        return String.valueOf(androidCertificate.getVersion());
    }

}
