/*
 * Checks AndroidSecurityInfo against a real TLS exchange on the loopback address. keytool makes a
 * self-signed PKCS12 key pair. An SSLServerSocket on a free port answers one HTTP request on a
 * background thread and notes the negotiated suite. An HttpsURLConnection that trusts only that
 * certificate then fetches the page. The SecurityInfo's suite, protocol and certificate fields are
 * compared with what the server and the keystore hold.
 */
package com.evradex.android.io.https;

import static org.junit.Assert.assertEquals;

import com.evradex.MidpTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.microedition.io.SecurityInfo;
import javax.microedition.pki.Certificate;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

@RunWith(MidpTestRunner.class)
public class AndroidSecurityInfoTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void describesTheServersConnection() throws Exception {
        // A self-signed key pair for 127.0.0.1 made by the JDK's keytool.
        File keys = new File(folder.getRoot(), "server.p12");
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-sigalg", "SHA256withRSA", "-validity", "2",
                "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12",
                "-keystore", keys.getPath(), "-storepass", "secret", "-keypass", "secret")
                .inheritIO().start();
        // A nonzero exit status fails the test before the keystore is loaded.
        assertEquals(0, keytool.waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(keys);
        store.load(in, "secret".toCharArray());
        in.close();

        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, "secret".toCharArray());
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(kmf.getKeyManagers(), null, null);
        // Port 0 asks the system for a free port, which is read back with getLocalPort; a backlog
        // of 1 is enough for the single client.
        final SSLServerSocket server = (SSLServerSocket) serverContext.getServerSocketFactory()
                .createServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        // A one-element array lets the anonymous thread hand back the suite, and the join below
        // makes that write visible to the test thread.
        final String[] serverSuite = new String[1];
        Thread serve = new Thread() {
            public void run() {
                try {
                    SSLSocket socket = (SSLSocket) server.accept();
                    InputStream request = socket.getInputStream();
                    // Reads the request up to its blank line, then answers.
                    for (int state = 0; state < 4; ) {
                        int c = request.read();
                        // state counts consecutive CR or LF bytes and any other byte resets it, so
                        // four in a row is the CRLF CRLF that ends the headers.
                        state = (c == '\r' || c == '\n') ? state + 1 : 0;
                    }
                    // The first read completed the handshake, so this is the suite both sides
                    // agreed on.
                    serverSuite[0] = socket.getSession().getCipherSuite();
                    OutputStream out = socket.getOutputStream();
                    // HTTP/1.0 with Content-Length 2, then the socket is closed, so the client
                    // needs no keep-alive handling.
                    out.write("HTTP/1.0 200 OK\r\nContent-Length: 2\r\n\r\nok".getBytes("US-ASCII"));
                    out.flush();
                    socket.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        serve.start();

        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The trust store is the key store itself, so the self-signed certificate is the only one
        // trusted.
        tmf.init(store);
        SSLContext clientContext = SSLContext.getInstance("TLS");
        clientContext.init(null, tmf.getTrustManagers(), null);
        HttpsURLConnection connection = (HttpsURLConnection)
                new URL("https://127.0.0.1:" + server.getLocalPort() + "/").openConnection();
        connection.setSSLSocketFactory(clientContext.getSocketFactory());
        // getResponseCode connects, completes the handshake and reads the status line.
        assertEquals(200, connection.getResponseCode());

        // Asked while the connection is open, before its body is read.
        SecurityInfo info = new AndroidSecurityInfo(connection);
        String cipherSuite = info.getCipherSuite();
        String protocolName = info.getProtocolName();
        Certificate certificate = info.getServerCertificate();
        // The thread is joined before serverSuite is compared.
        serve.join();
        server.close();

        assertEquals(serverSuite[0], cipherSuite);
        assertEquals("https", protocolName);
        X509Certificate serverCertificate = (X509Certificate) store.getCertificate("server");
        assertEquals(serverCertificate.getType(), certificate.getType());
        assertEquals("CN=127.0.0.1", certificate.getSubject());
        assertEquals("CN=127.0.0.1", certificate.getIssuer());
        // The serial is expected as BigInteger.toString(16): lowercase hex without leading zeros.
        assertEquals(serverCertificate.getSerialNumber().toString(16), certificate.getSerialNumber());
        assertEquals(serverCertificate.getNotBefore().getTime(), certificate.getNotBefore());
        assertEquals(serverCertificate.getNotAfter().getTime(), certificate.getNotAfter());
        assertEquals("SHA256withRSA", certificate.getSigAlgName());
        // The certificate carries an extension, so keytool makes it X.509 version 3, reported here
        // as the string "3".
        assertEquals("3", certificate.getVersion());
        connection.disconnect();
    }
}
