/*
 * Serves as the object that BluetoothManager.open hands out for a URL, acting both as a connection
 * notifier and as a connection. For a server record, each acceptAndOpen makes a fresh
 * BluetoothConnection, keeps it in accepts and blocks on it until a client arrives, so each client
 * gets its own object. For a client record it delegates to one connection made on first use. All
 * the stream and I/O methods forward to that same cached connection.
 */
package com.evradex.android.bluetooth;

import android.bluetooth.BluetoothSocket;

import com.evradex.android.NeoMADMIDletActivity;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.bluetooth.L2CAPConnectionNotifier;
import javax.bluetooth.RemoteDevice;
import javax.microedition.io.StreamConnectionNotifier;

public class BluetoothConnectionNotifier extends BluetoothConnection implements StreamConnectionNotifier, L2CAPConnectionNotifier {

    /**
     * Cached connection used for client opens and the forwarded stream calls; created on first
     * getConnection.
     */
    protected BluetoothConnection connection;
    // The connections made by server accepts, each with its own listening socket.
    protected Vector<BluetoothConnection> accepts = new Vector<BluetoothConnection>();

    /**
     * Uses the empty superclass constructor, so a null url or record is not rejected here;
     * tryConnecting passes an empty url.
     */
    public BluetoothConnectionNotifier(String URL, ServiceRecordImpl record) throws IOException {
        this.url = URL;
        this.record = record;
    }

    @Override
    public synchronized BluetoothConnection acceptAndOpen() throws IOException {
        // Returns null, opening nothing, once the default activity is no longer alive.
        if (!NeoMADMIDletActivity.DEFAULT_ACTIVITY.alive) {
            return null;
        }
        if (record.server) {
            // Stored before blocking, so close can reach this connection's listening socket and
            // end the wait.
            accepts.add(new BluetoothConnection(url, record));
            return accepts.lastElement().acceptAndOpen();
        }
        // Client records reuse one connection; a repeat call on an already connected one returns
        // it without reconnecting.
        return getConnection().acceptAndOpen();
    }

    /**
     * Closes the cached client connection and the listening sockets of server accepts, which ends
     * a blocked accept. Connections returned by server accepts must be closed by their holders.
     */
    @Override
    public void close() throws IOException {
        if (connection != null) {
            connection.close();
        }
        for (int i = 0; i < accepts.size(); i++) {
            // Only the listening socket is closed; the accepted socket and streams stay open and
            // the entry stays in accepts.
            if (accepts.get(i).serverSocket != null) {
                accepts.get(i).serverSocket.close();
            }
        }
    }

    public BluetoothConnection getConnection() throws IOException {
        // Made on first use from the notifier's url and record, so the constructor's null check
        // applies at this point.
        return connection == null ? connection = new BluetoothConnection(url, record) : connection;
    }

    @Override
    public RemoteDevice getHostDevice() throws IOException {
        return getConnection().getHostDevice();
    }

    @Override
    public int getReceiveMTU() throws IOException {
        return getConnection().getReceiveMTU();
    }

    @Override
    protected BluetoothSocket getSocket() throws IOException {
        // Delegating means a call here opens the cached connection, with a blocking accept for
        // server records.
        return getConnection().getSocket();
    }

    @Override
    public int getTransmitMTU() throws IOException {
        return getConnection().getTransmitMTU();
    }

    @Override
    public synchronized DataInputStream openDataInputStream() throws IOException {
        return getConnection().openDataInputStream();
    }

    @Override
    public synchronized DataOutputStream openDataOutputStream() throws IOException {
        return getConnection().openDataOutputStream();
    }

    @Override
    public synchronized InputStream openInputStream() throws IOException {
        return getConnection().openInputStream();
    }

    @Override
    public synchronized OutputStream openOutputStream() throws IOException {
        return getConnection().openOutputStream();
    }

    @Override
    public boolean ready() throws IOException {
        return getConnection().ready();
    }

    @Override
    public int receive(byte[] data) throws IOException {
        return getConnection().receive(data);
    }

    @Override
    public void send(byte[] data) throws IOException {
        getConnection().send(data);
    }
}
