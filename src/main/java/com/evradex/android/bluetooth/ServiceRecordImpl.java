/*
 * Implements a JSR-82 service record kept in memory, holding the UUID, device, RFCOMM channel and
 * URL options that BluetoothManager sets. Attribute values live in a map. getAttributeValue fills
 * a missing one through populateRecord, which builds fixed values for a few standard IDs from the
 * UUID and channel, and setAttributeValue stores any others. getConnectionURL turns the protocol,
 * channel and security level back into a URL that BluetoothManager can parse. The record also owns
 * the notifier that opens its connection.
 */
package com.evradex.android.bluetooth;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.bluetooth.DataElement;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;

public class ServiceRecordImpl implements ServiceRecord {

    private static final int ATTR_SERVICE_RECORD_HANDLE = 0;
    private static final int ATTR_SERVICE_CLASS_ID_LIST = 1;
    private static final int ATTR_SERVICE_RECORD_STATE = 2;
    private static final int ATTR_SERVICE_ID = 3;
    private static final int ATTR_PROTOCOL_DESCRIPTOR_LIST = 4;
    private static final int ATTR_BROWSE_GROUP_LIST = 5;
    private static final int ATTR_LANGUAGE_BASED_ATTRIBUTEID_LIST = 6;
    private static final int ATTR_SERVICE_INFO_TME_TO_LIVE = 7;
    private static final int ATTR_SERVICE_AVAILABILITY = 8;
    private static final int ATTR_BLUETOOTH_PROFILE_DESCRIPTOR_LIST = 9;
    private static final int ATTR_DOCUMENTATION_URL = 10;
    private static final int ATTR_CLIENT_EXECUTABLE_URL = 11;
    private static final int ATTR_ICON_URL = 12;
    private static final int ATTR_SERVICE_DATABASE_STATE = 0x201;
    private static final int ATTR_VERSION_NUMBER_LIST = 0x200;
    static final int PROTOCOL_BTL2CAP = 0;
    static final int PROTOCOL_BTSPP = 1;
    static final int PROTOCOL_BTGOEP = 2;
    /**
     * Bits that a service class value may not carry; only bits 14 to 23 may be set.
     */
    private static final int MASK_INCORRECT_CLASS = 0xFF003FFF;
    static final int RETRIEVABLE_MAX = Integer.valueOf(BluetoothManager.Config.MAX_RETRIEVABLE);
    static final int TRANS_MAX = Integer.valueOf(BluetoothManager.Config.MAX_TRANS);
    /**
     * Any bit above the low 16 puts an attribute ID outside the unsigned 16-bit range: 0x10000 is
     * rejected, 0xFFFF passes.
     */
    private static final int MASK_OVERFLOW = 0xFFFF0000;

    UUID uuid;
    Device remoteDevice;
    /**
     * Set by BluetoothManager.open, or on first use by tryConnecting.
     */
    BluetoothConnectionNotifier connection;
    private Map<Integer, DataElement> attributeValues = new HashMap<Integer, DataElement>();
    static BluetoothManager btManager = BluetoothManager.getInstance();
    /**
     * RFCOMM channel taken at construction, unused by any record then stored for the same address.
     */
    long serverChannel;
    int receiveMTU;
    int transmitMTU;
    boolean master;
    boolean encrypt;
    boolean authorize;
    boolean authenticate;
    String name;
    boolean server;
    int protocol = PROTOCOL_BTSPP;

    public ServiceRecordImpl(Device remote, UUID uuid) {
        remoteDevice = remote;
        this.uuid = uuid;
        // This record is not in the manager's table yet, so the channel scan cannot match it.
        serverChannel = btManager.getChannelAvailable(remote.getBluetoothAddress());
    }

    public int[] getAttributeIDs() {
        // IDs come out in the map's iteration order, one per stored value; IDs for which
        // populateRecord built nothing are absent.
        Set<Integer> conSet = attributeValues.keySet();
        int[] attributes = new int[conSet.size()];
        Iterator<Integer> it = conSet.iterator();
        for (int i = 0; i < attributes.length; i++) {
            attributes[i] = it.next().intValue();
        }
        return attributes;
    }

    public DataElement getAttributeValue(int attrID) {
        if ((MASK_OVERFLOW & attrID) != 0) {
            throw new IllegalArgumentException("attrID isn't a 16-bit unsigned integer");
        }
        // A miss runs populateRecord for this ID alone; IDs it does not build still return null.
        DataElement element = attributeValues.get(attrID);
        if (element == null) {
            populateRecord(new int[]{attrID});
            element = attributeValues.get(attrID);
        }
        return element;
    }

    public String getConnectionURL(int security, boolean master) {
        String URLProtocol = null;
        // The scheme is the record's protocol; the security level picks encrypt and authenticate.
        switch (protocol) {
            case PROTOCOL_BTL2CAP:
                URLProtocol = "btl2cap://";
                break;
            case PROTOCOL_BTGOEP:
                URLProtocol = "btgoep://";
                break;
            case PROTOCOL_BTSPP:
                URLProtocol = "btspp://";
                break;
            default:
                System.err.println("Error: wrong protocol list");
                return null;
        }
        String URL = URLProtocol;
        URL += (master ? "localhost" : remoteDevice.getBluetoothAddress()) + ":" + serverChannel;
        URL += ";master=" + master;
        switch (security) {
            case PROTOCOL_BTL2CAP:
                URL += ";encrypt=false;authenticate=false";
                break;
            case PROTOCOL_BTSPP:
                URL += ";encrypt=false;authenticate=true";
                break;
            case PROTOCOL_BTGOEP:
                URL += ";encrypt=true;authenticate=true";
                break;
            default:
                throw new IllegalArgumentException("unsupported security type: " + security);
        }
        return URL;
    }

    public int getDeviceServiceClasses() {
        // A record built without a device fails here.
        if (remoteDevice == null) {
            throw new RuntimeException("This ServiceRecord was created by a call to DiscoveryAgent.searchServices()");
        }
        return remoteDevice.getDeviceClass().getServiceClasses();
    }

    public RemoteDevice getHostDevice() {
        return (RemoteDevice) remoteDevice;
    }

    public boolean populateRecord(int[] attrIDs) {
        for (int n : attrIDs) {
            DataElement data;
            switch (n) {
                case ATTR_SERVICE_RECORD_HANDLE:
                    // Handle, state, time-to-live and database state get a DataElement.U_INT_4 of
                    // 8, and availability a U_INT_1 of 8.
                    data = new DataElement(10, 8L);
                    attributeValues.put(n, data);
                    break;
                case ATTR_SERVICE_RECORD_STATE:
                    data = new DataElement(10, 8L);
                    attributeValues.put(n, data);
                    break;
                case ATTR_SERVICE_INFO_TME_TO_LIVE:
                    data = new DataElement(10, 8L);
                    attributeValues.put(n, data);
                    break;
                case ATTR_SERVICE_AVAILABILITY:
                    data = new DataElement(8, 8L);
                    attributeValues.put(n, data);
                    break;
                case ATTR_SERVICE_DATABASE_STATE:
                    data = new DataElement(10, 8L);
                    attributeValues.put(n, data);
                    break;
                case ATTR_SERVICE_CLASS_ID_LIST:
                    // A DATSEQ holding one UUID element for the record's UUID.
                    DataElement svcClassIDList = new DataElement(48);
                    data = new DataElement(24, uuid);
                    svcClassIDList.addElement(data);
                    attributeValues.put(n, svcClassIDList);
                    break;
                // Attribute is a sequence indicating protocol to be used
                case ATTR_PROTOCOL_DESCRIPTOR_LIST:
                    DataElement protocolDescriptorList = new DataElement(48);
                    DataElement protocol = new DataElement(48);
                    // Both inner elements are INT_4 copies of the server channel, and the same
                    // inner sequence is added twice to the outer list.
                    long channelID = serverChannel;
                    data = new DataElement(18, channelID);
                    protocol.addElement(data);
                    data = new DataElement(18, channelID);
                    protocol.addElement(data);
                    protocolDescriptorList.addElement(protocol);
                    protocolDescriptorList.addElement(protocol);
                    attributeValues.put(n, protocolDescriptorList);
                    break;
                // These IDs are recognized but build nothing, so they stay absent unless set with
                // setAttributeValue.
                case ATTR_BROWSE_GROUP_LIST:
                    break;
                case ATTR_LANGUAGE_BASED_ATTRIBUTEID_LIST:
                    break;
                case ATTR_ICON_URL:
                    break;
                case ATTR_CLIENT_EXECUTABLE_URL:
                    break;
                case ATTR_DOCUMENTATION_URL:
                    break;
                case ATTR_BLUETOOTH_PROFILE_DESCRIPTOR_LIST:
                    break;
                case ATTR_SERVICE_ID:
                    data = new DataElement(24, uuid);
                    attributeValues.put(n, data);
                    break;
            }

        }
        // Returns true whatever was built.
        return true;
    }

    public boolean setAttributeValue(int attrID, DataElement attrValue) {
        if ((MASK_OVERFLOW & attrID) != 0) {
            throw new IllegalArgumentException("attrID does not represent a 16-bit unsigned integer");
        }
        // The handle can only come from populateRecord, never from a caller.
        if (attrID == ATTR_SERVICE_RECORD_HANDLE) {
            throw new IllegalArgumentException("attrID is the value of ServiceRecordHandle (0x0000)");
        }
        attributeValues.put(attrID, attrValue);
        return true;
    }

    public void setDeviceServiceClasses(int classes) {
        // Values with disallowed bits are rejected first; valid ones still throw, with the value's
        // upper 16 bits in the message.
        if ((MASK_INCORRECT_CLASS & classes) != 0) {
            throw new IllegalArgumentException("attempt to set incorrect bits");
        }
        throw new RuntimeException("Cannot set Device services classes into android device (classes=" + (MASK_OVERFLOW & classes) + ")");
    }

    /**
     * Opens the notifier's connection through getSocket, which connects for a client record and
     * blocks in accept for a server record, then closes it again; failures propagate as
     * IOException.
     */
    public void tryConnecting() throws IOException {
        if (connection == null) {
            connection = new BluetoothConnectionNotifier("", this);
        }
        connection.getSocket();
        connection.close();
    }
}
