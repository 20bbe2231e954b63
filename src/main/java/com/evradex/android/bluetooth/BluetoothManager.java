/*
 * Holds the process-wide Bluetooth state in one eagerly created instance: the default adapter, a
 * table of service records, a table of devices keyed by colon-free address, and fixed JSR-82
 * properties. open parses a connection URL into a record, creating and caching it on first use. It
 * attaches a single notifier to that record, so repeat opens of the same URL return the same
 * object. Records take their RFCOMM channel from getChannelAvailable, and remove and closeAll
 * close the notifiers that open created.
 */
package com.evradex.android.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connection;

public class BluetoothManager {

    private static BluetoothManager instance = new BluetoothManager();
    /**
     * Service records keyed by "address:uuid" text; entries are added by the getServiceRecord
     * methods and dropped only by remove.
     */
    private HashMap<String, ServiceRecordImpl> connections = new HashMap<String, ServiceRecordImpl>();
    /**
     * Devices by address without colons; the local device is also stored under "localhost".
     */
    private HashMap<String, Device> devices = new HashMap<String, Device>();
    LocalDevice local = null;
    private HashMap<Long, UUID> uuids = new HashMap<Long, UUID>();
    public BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private HashMap<String, String> properties = new HashMap<String, String>();

    // Inserts ':' between each pair of hex digits of a raw address
    private String formatAddress(String s) {
        // For "0011AB" the loop gives "00:11:AB": no colon follows the last character, and an
        // odd-length input such as "001" gives "00:1".
        String realAddress = "";
        for (int i = 0; i < s.length(); i++) {
            realAddress += "" + s.charAt(i);
            if (i % 2 == 1 && i != s.length() - 1) {
                realAddress += ":";
            }
        }
        return realAddress;
    }

    public static BluetoothManager getInstance() {
        return instance;
    }

    private BluetoothManager() {
        properties.put("bluetooth.api.version", Config.BLUETOOTH_VERSION);
        properties.put("obex.api.version", Config.OBEX_VERSION);
        properties.put("bluetooth.master.switch", Config.MASTER_SWITCH);
        properties.put("bluetooth.sd.attr.retrievable.max", Config.MAX_RETRIEVABLE);
        properties.put("bluetooth.connected.devices.max", Config.MAX_DEVICES);
        properties.put("bluetooth.l2cap.receiveMTU.max", Config.RECEIVE_MTU);
        properties.put("bluetooth.sd.trans.max", Config.MAX_TRANS);
        properties.put("bluetooth.connected.inquiry.scan", Config.CONNECTED_INQUIRY_SCAN);
        properties.put("bluetooth.connected.page.scan", Config.CONNECTED_PAGE_SCAN);
        properties.put("bluetooth.connected.inquiry", Config.CONNECTED_INQUIRY);
        properties.put("bluetooth.connected.page", Config.CONNECTED_PAGE);
    }

    private static String subURL(String URL, String prefix, String postfix) {
        String result = null;
        int i1, i2;
        i1 = URL.indexOf(prefix);
        if (i1 != -1) {
            result = URL.substring(i1 + prefix.length());
            i2 = result.indexOf(postfix);
            if (i2 != -1) {
                result = result.substring(0, i2);
            }
        }
        return result;
    }

    /**
     * Values published through getProperty; ServiceRecordImpl also parses MAX_RETRIEVABLE and
     * MAX_TRANS as limits.
     */
    public static final class Config {

        public static final String MAX_DEVICES = "7";
        public static final String BLUETOOTH_VERSION = "1.1";
        public static final String OBEX_VERSION = "1.1";
        public static final String MASTER_SWITCH = "false";
        public static final String MAX_RETRIEVABLE = "10";
        public static final String RECEIVE_MTU = "512";
        public static final String MAX_TRANS = "5";
        public static final String CONNECTED_INQUIRY_SCAN = "false";
        public static final String CONNECTED_PAGE_SCAN = "false";
        public static final String CONNECTED_INQUIRY = "false";
        public static final String CONNECTED_PAGE = "false";
    }

    /**
     * Closes each record's notifier, ignoring failures so one bad connection does not stop the
     * rest, then ends discovery through the local device; the records stay in the table.
     */
    public void closeAll() {
        for (ServiceRecordImpl record : connections.values()) {
            try {
                if (record.connection != null) {
                    record.connection.close();
                }
            } catch (Exception e) {
            }
        }
        try {
            LocalDevice.getLocalDevice().getDiscoveryAgent().finish();
        } catch (BluetoothStateException ex) {
        }
    }

    /**
     * Starts at 1 and scans records whose key starts with the address. Each record already using
     * the candidate bumps it by one and starts the scan again, so the candidate returned is used
     * by none. Candidates stop at 30, the highest RFCOMM channel.
     */
    public long getChannelAvailable(String address) {
        // Example: with records on the address using channels 1 and 2, the scan finds 1, moves to
        // 2 and restarts, finds 2, moves to 3, and returns 3 after a pass with no match.
        long chan = 1;
        Iterator<String> it = connections.keySet().iterator();
        while (it.hasNext()) {
            String url = it.next();
            if (url.startsWith(address)) {
                if (connections.get(url).serverChannel == chan) {
                    if (chan >= 30) {
                        throw new IllegalArgumentException("No channel availables for this bluetooth adress");
                    }
                    chan++;
                    it = connections.keySet().iterator();
                }
            }
        }
        return chan;
    }

    Device getDevice(String address) {
        // The local device is registered on the first lookup, under its own address and
        // "localhost"; if that throws, the next call tries again.
        if (local == null) {
            try {
                local = LocalDevice.getLocalDevice();
                devices.put(local.getBluetoothAddress(), local);
                devices.put("localhost", local);
            } catch (BluetoothStateException ex) {
            }
        }
        Device device = devices.get(address);
        if (device == null) {
            // Unknown addresses get colons for the adapter and are registered, so later lookups
            // find them in the table.
            device = registerDevice(adapter.getRemoteDevice(formatAddress(address)));
        }
        return device;
    }

    public String getProperty(String property) {
        // Keys are trimmed first; an unknown key gives null.
        return properties.get(property.trim());
    }

    public ServiceRecord getRecord(Connection con) {
        // Throws ClassCastException for a connection that is not a BluetoothConnection.
        return ((BluetoothConnection) con).record;
    }

    public ServiceRecordImpl getServiceRecord(Device remote, UUID uuid) {
        ServiceRecordImpl record = null;
        String conName = remote.getBluetoothAddress() + ":" + uuid.toString();
        if (connections.containsKey(conName)) {
            record = connections.get(conName);
        } else {
            record = new ServiceRecordImpl(remote, uuid);
            connections.put(conName, record);
        }
        return record;
    }

    public ServiceRecordImpl getServiceRecord(String url) {
        ServiceRecordImpl record = null;
        UUID uuid = null;
        String sub = subURL(url, "://", ";");
        String addr = sub.split(":")[0];
        String chan = sub.split(":")[1];
        // RFCOMM channels (1 to 30) have one or two digits.
        if (chan.length() <= 2) {
            // A channel number only finds a record already stored under a key starting with the
            // address and using that channel; the last match in iteration order wins, and none is
            // ever created.
            int n = new Integer(chan).intValue();
            for (String key : connections.keySet()) {
                if (key.startsWith(addr)) {
                    if (connections.get(key).serverChannel == n) {
                        record = connections.get(key);
                    }
                }
            }
            if (record == null) {
                throw new IllegalArgumentException("Cannot use channel parameter with android devices");
            }
        } else if (connections.containsKey(sub)) {
            record = connections.get(sub);
        } else {
            // Longer values are read as a UUID, passing true when the text is under 32 characters.
            uuid = new UUID(chan, chan.length() < 32);
            Device remote = getDevice(addr);
            record = new ServiceRecordImpl(remote, uuid);
            record.name = subURL(url, "name=", ";");
            // Only the literal host "localhost" makes a server record.
            record.server = "localhost".equals(addr);
            record.master = "true".equals(subURL(url, "master=", ";"));
            record.encrypt = "true".equals(subURL(url, "encrypt=", ";"));
            record.authorize = "true".equals(subURL(url, "authorize=", ";"));
            record.authenticate = "true".equals(subURL(url, "authenticate=", ";"));
            // Any scheme other than btl2cap: and btgoep:, including btspp:, falls back to serial
            // port.
            record.protocol = url.startsWith("btl2cap:") ? ServiceRecordImpl.PROTOCOL_BTL2CAP : url.startsWith("btgoep:") ? ServiceRecordImpl.PROTOCOL_BTGOEP : ServiceRecordImpl.PROTOCOL_BTSPP;
            try {
                // A missing parameter gives null, and parseInt(null) throws NumberFormatException,
                // so an absent MTU leaves the field at 0.
                record.receiveMTU = Integer.parseInt(subURL(url, "receiveMTU=", ";"));
            } catch (NumberFormatException ex) {
            }
            try {
                record.transmitMTU = Integer.parseInt(subURL(url, "transmitMTU=", ";"));
            } catch (NumberFormatException ex) {
            }
            // Cached under "address:uuid", so the same address and UUID later hit the containsKey
            // branch above even if the other parameters differ.
            connections.put(sub, record);
        }
        return record;
    }

    public Connection open(String url) throws IOException {
        ServiceRecordImpl record = getServiceRecord(url);
        if (record == null) {
            throw new IOException("Cannot retrieve service record");
        }

        // One notifier per record: repeat opens share it and its cached connection.
        return record.connection != null ? record.connection : (record.connection = new BluetoothConnectionNotifier(url, record));
    }

    public RemoteDevice registerDevice(BluetoothDevice dev) {
        String addr = dev.getAddress().replace(":", "");
        RemoteDevice device;
        if (!devices.containsKey(addr)) {
            device = new RemoteDevice(dev);
            devices.put(addr, device);
        } else {
            device = (RemoteDevice) getDevice(addr);
        }
        return device;
    }

    public void remove(Connection connection) {
        // Finds the key whose record holds this exact notifier, closes it, deletes that single
        // entry and stops.
        if (connections.containsValue(getRecord(connection))) {
            Iterator<String> it = connections.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                ServiceRecordImpl record = connections.get(key);
                if (record != null && record.connection == connection) {
                    try {
                        record.connection.close();
                    } catch (Exception ex) {
                    }
                    connections.remove(key);
                    return;
                }
            }
        }
    }
}
