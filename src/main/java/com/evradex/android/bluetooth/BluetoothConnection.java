/*
 * Wraps one RFCOMM socket as a JSR-82 stream and L2CAP connection. acceptAndOpen opens it. For a
 * server record it listens under the record's name and UUID and blocks in accept. For a client
 * record it resolves the remote device through the shared BluetoothManager, stops discovery and
 * connects. The data streams are made on first request, opening the socket first if needed, and
 * are cached so repeated calls return the same objects. close releases streams before sockets and
 * clears them, so a later acceptAndOpen can open the connection again from the kept record.
 */
package com.evradex.android.bluetooth;

import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.RemoteDevice;
import javax.microedition.io.StreamConnection;

public class BluetoothConnection implements StreamConnection, L2CAPConnection {

    /**
     * Shared singleton that supplies the adapter and the address-to-device lookup used when
     * opening.
     */
    static BluetoothManager btManager = BluetoothManager.getInstance();

    private DataInputStream in;
    private DataOutputStream out;
    /**
     * Set once a socket has connected or accepted; a client only connects while it is false, so a
     * second acceptAndOpen on a connected client returns at once without a new socket.
     */
    protected boolean connected = false;
    /**
     * True only while close runs, so an accept that fails because close shut its socket rethrows
     * without calling close a second time.
     */
    private boolean closing = false;
    protected ServiceRecordImpl record;
    protected BluetoothServerSocket serverSocket;
    protected BluetoothSocket socket;
    protected String url;

    protected BluetoothConnection() {
    }

    /**
     * Rejects a null url or record; the notifier subclass goes through the empty constructor and
     * so skips this check.
     */
    protected BluetoothConnection(String url, ServiceRecordImpl record) throws IOException {
        this.url = url;
        this.record = record;
        if (url == null || record == null) {
            throw new IOException("Invalid url or service record");
        }
    }

    public synchronized BluetoothConnection acceptAndOpen() throws IOException {
        try {
            if (record.server) {
                UUID uuid = record.uuid.androidUUID;
                // The listening socket is made once and kept, so later calls accept further
                // clients on the same registered service.
                if (serverSocket == null) {
                    serverSocket = btManager.adapter.listenUsingRfcommWithServiceRecord(record.name, uuid);
                }
                // Blocks until a client connects or the server socket is closed.
                socket = serverSocket.accept();
                connected = true;
            } else {
                if (!connected) {
                    socket = btManager.getDevice(record.remoteDevice.getBluetoothAddress()).androidDevice.createRfcommSocketToServiceRecord(record.uuid.androidUUID);
                    // Discovery is cancelled before connecting, because a running inquiry slows or
                    // disturbs RFCOMM connection setup.
                    btManager.adapter.cancelDiscovery();
                    socket.connect();
                    connected = true;
                }
            }
        } catch (IOException inEx) {
            // On failure everything opened so far is released, unless the failure came from a
            // close already in progress.
            if (!closing) {
                close();
            }
            throw inEx;
        }
        return this;
    }

    /**
     * Each close error is swallowed so that every remaining resource is still released: output
     * stream, then input stream, then the sockets under them.
     */
    public void close() throws IOException {
        closing = true;
        connected = false;
        if (out != null) {
            try {
                out.close();
            } catch (Exception outEx) {
            }
            out = null;
        }
        if (in != null) {
            try {
                in.close();
            } catch (Exception inEx) {
            }
            in = null;
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (Exception outEx) {
            }
            socket = null;
        }
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (Exception oex) {
            }
            serverSocket = null;
        }
        closing = false;
    }

    public RemoteDevice getHostDevice() throws IOException {
        if (this.socket == null) {
            throw new IOException("Bluetooth connection is not opened");
        }
        // Device keys are addresses without colons, so the separators are stripped before the
        // lookup.
        return (RemoteDevice) btManager.getDevice(socket.getRemoteDevice().getAddress().replace(":", ""));
    }

    public int getReceiveMTU() throws IOException {
        return record.receiveMTU;
    }

    /**
     * Opens on demand: calling this on an unopened connection runs the full acceptAndOpen, which
     * for a server blocks until a client arrives.
     */
    protected BluetoothSocket getSocket() throws IOException {
        if (socket == null) {
            acceptAndOpen();
        }
        return socket;
    }

    public int getTransmitMTU() throws IOException {
        return record.transmitMTU;
    }

    public boolean isAuthorized() throws IOException {
        return record.authorize;
    }

    public DataInputStream openDataInputStream() throws IOException {
        if (in == null) {
            in = new DataInputStream(getSocket().getInputStream());
        }
        return in;
    }

    public DataOutputStream openDataOutputStream() throws IOException {
        if (out == null) {
            out = new DataOutputStream(getSocket().getOutputStream());
        }
        return out;
    }

    public InputStream openInputStream() throws IOException {
        return openDataInputStream();
    }

    public OutputStream openOutputStream() throws IOException {
        return openDataOutputStream();
    }

    /**
     * True only once both streams have been opened; the socket state is not checked.
     */
    public boolean ready() throws IOException {
        return (in != null && out != null);
    }

    /**
     * Needs openDataInputStream to have run first; reads up to data.length bytes and returns the
     * count, or -1 at end of stream.
     */
    public int receive(byte[] data) throws IOException {
        return in.read(data);
    }

    public void send(byte[] data) throws IOException {
        out.write(data);
    }
}
