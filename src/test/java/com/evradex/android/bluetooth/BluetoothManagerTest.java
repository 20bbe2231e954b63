/*
 * Tests BluetoothManager's btspp URLs against Robolectric's Bluetooth shadows. Two shadows record
 * what the manager asks of the adapter and of remote devices, and the listening one connects a
 * remote peer at once, so acceptAndOpen returns without waiting. Each test uses the process-wide
 * manager, given the default adapter with a fixed local address. The tests check link streams,
 * closing, service records with their channel numbers, and class-of-device bits.
 */
package com.evradex.android.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import com.evradex.MidpTestRunner;
import com.evradex.android.NeoMADMIDletActivity;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.microedition.io.Connection;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothServerSocket;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(MidpTestRunner.class)
@Config(shadows = {BluetoothManagerTest.ShadowListeningAdapter.class, BluetoothManagerTest.ShadowCalledDevice.class})
public class BluetoothManagerTest {

    /**
     * A device connects to every service as soon as it listens.
     */
    @Implements(BluetoothAdapter.class)
    public static class ShadowListeningAdapter extends ShadowBluetoothAdapter {

        /**
         * Static so tests can read what the last listen call received; each listen overwrites
         * them, and the values stay from one test to the next.
         */
        static String name;
        static UUID uuid;
        static BluetoothSocket peer;

        @Implementation
        protected BluetoothServerSocket listenUsingRfcommWithServiceRecord(String name, UUID uuid) throws IOException {
            BluetoothServerSocket server = super.listenUsingRfcommWithServiceRecord(name, uuid);
            ShadowListeningAdapter.name = name;
            ShadowListeningAdapter.uuid = uuid;
            // deviceConnected returns the socket that the server's next accept hands out, so the
            // test can feed its input and read its output through that socket's shadow.
            peer = ((ShadowBluetoothServerSocket) Shadow.extract(server)).deviceConnected(getRemoteDevice("66:55:44:33:22:11"));
            return server;
        }
    }

    /**
     * Notes which device a client socket is made for, and for which service.
     */
    @Implements(BluetoothDevice.class)
    public static class ShadowCalledDevice extends ShadowBluetoothDevice {

        /**
         * Only the last client socket request is remembered.
         */
        static String address;
        static UUID uuid;

        /**
         * Robolectric injects the Android device this shadow belongs to.
         */
        @RealObject
        BluetoothDevice device;

        @Implementation
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            address = device.getAddress();
            ShadowCalledDevice.uuid = uuid;
            return super.createRfcommSocketToServiceRecord(uuid);
        }
    }

    // getInstance gives every test the same manager, so records opened by one test stay for the
    // next; each test uses an address of its own.
    private BluetoothManager manager = BluetoothManager.getInstance();

    @Before
    public void phoneWithBluetooth() {
        // The manager is one for the whole process: it gets this test's adapter.
        manager.adapter = BluetoothAdapter.getDefaultAdapter();
        ((ShadowBluetoothAdapter) Shadow.extract(manager.adapter)).setAddress("00:11:22:AA:BB:CC");
        new NeoMADMIDletActivity() {
        };
    }

    @Test
    public void serverLinkAcceptsAConnectingDeviceAndCarriesBytesBothWays() throws IOException {
        // Port 1101 is placed in the Bluetooth base UUID, giving
        // 00001101-0000-1000-8000-00805F9B34FB, and name=Beat becomes the service name, as the
        // assertions below show.
        StreamConnectionNotifier service = (StreamConnectionNotifier) manager.open("btspp://localhost:1101;name=Beat");
        StreamConnection link = service.acceptAndOpen();
        assertEquals("Beat", ShadowListeningAdapter.name);
        assertEquals(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"), ShadowListeningAdapter.uuid);

        ShadowBluetoothSocket device = Shadow.extract(ShadowListeningAdapter.peer);
        // Bytes written to the feeder appear on the link's input, and bytes the link writes come
        // out of the sink, so both directions are checked on one socket.
        device.getInputStreamFeeder().write(new byte[] {1, 2, 3});
        byte[] received = new byte[3];
        link.openDataInputStream().readFully(received);
        assertArrayEquals(new byte[] {1, 2, 3}, received);
        link.openOutputStream().write(7);
        assertEquals(7, device.getOutputStreamSink().read());
    }

    @Test
    public void closingAServerStopsTheListeningOfItsAccepts() throws IOException {
        StreamConnectionNotifier service = (StreamConnectionNotifier) manager.open("btspp://localhost:1105;name=Beat");
        BluetoothConnection link = (BluetoothConnection) service.acceptAndOpen();
        service.close();
        // The shadow keeps a private closed flag, read by reflection; closing the notifier also
        // closes the server socket behind a connection it has already accepted.
        assertTrue((Boolean) ReflectionHelpers.getField(Shadow.extract(link.serverSocket), "closed"));
    }

    @Test
    public void clientLinkConnectsToTheAddressAndClosesWithTheActivity() throws IOException {
        // A twelve-digit address makes a client link. The address gets colons for Android and the
        // 32-digit UUID gets dashes, as checked below, and acceptAndOpen connects the socket.
        StreamConnectionNotifier service = (StreamConnectionNotifier) manager.open("btspp://0A1B2C3D4E5F:0000110100001000800000805F9B34FB");
        BluetoothConnection link = (BluetoothConnection) service.acceptAndOpen();
        BluetoothSocket socket = link.socket;
        assertTrue(socket.isConnected());
        assertEquals("0A:1B:2C:3D:4E:5F", ShadowCalledDevice.address);
        assertEquals(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"), ShadowCalledDevice.uuid);

        // Discovery is started on the adapter so that closeAll can be seen cancelling it as well
        // as closing the socket.
        BluetoothAdapter.getDefaultAdapter().startDiscovery();
        manager.closeAll();
        assertFalse(socket.isConnected());
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
    }

    @Test
    public void recordsOfOneAddressTakeChannelsInTurnAndAnUnknownChannelIsRefused() throws IOException {
        // Two services on one address take channels in turn; the second one's record URL names
        // channel 2.
        manager.open("btspp://A1B2C3D4E5F6:1101");
        Connection second = manager.open("btspp://A1B2C3D4E5F6:1102");
        // In JSR-82, security value 1 means authenticate without encryption and 2 means
        // authenticate with encryption, which gives encrypt=false and encrypt=true here.
        String url = manager.getRecord(second).getConnectionURL(1, false);
        assertEquals("btspp://A1B2C3D4E5F6:2;master=false;encrypt=false;authenticate=true", url);
        assertEquals("btspp://A1B2C3D4E5F6:2;master=false;encrypt=true;authenticate=true", manager.getRecord(second).getConnectionURL(2, false));
        // Opening the record's own URL finds the existing connection by address and channel
        // instead of making a new one.
        assertSame(second, manager.open(url));
        try {
            // No record at this address holds channel 3, so the URL is refused with
            // IllegalArgumentException.
            manager.open("btspp://A1B2C3D4E5F6:3");
            fail("channel 3 opened");
        } catch (IllegalArgumentException expected) {
        }
        // After removal, the same service is opened again as a new connection.
        manager.remove(second);
        assertNotSame(second, manager.open("btspp://A1B2C3D4E5F6:1102"));
    }

    @Test
    public void everyRecordOfAnAddressTakesAChannelOfItsOwnUpToTwoDigits() throws IOException {
        Set<Long> channels = new HashSet<Long>();
        Connection last = null;
        for (int i = 0; i < 12; i++) {
            // Twelve services, 0x1110 to 0x111B, on one address; each gets a distinct channel, and
            // the last one opens again as channel 12, two digits.
            last = manager.open("btspp://C1C2C3D4E5F6:" + (0x1110 + i));
            channels.add(((ServiceRecordImpl) manager.getRecord(last)).serverChannel);
        }
        assertEquals(12, channels.size());
        assertSame(last, manager.open("btspp://C1C2C3D4E5F6:12"));
    }

    @Test
    public void aRecordGivesTheServiceClassesOfItsDevice() throws IOException {
        // The record's remote device wraps the Android device for this address, and its class is
        // set through the shadow after the record exists.
        ServiceRecordImpl record = (ServiceRecordImpl) manager.getRecord(manager.open("btspp://E1E2E3E4E5F6:1101"));
        ((ShadowBluetoothDevice) Shadow.extract(record.remoteDevice.androidDevice)).setBluetoothClass(
                ReflectionHelpers.callConstructor(BluetoothClass.class, ClassParameter.from(int.class, 0x20020C)));
        // Service classes are bits 13 to 23 of the class of device: 0x20020C masked with 0xFFE000
        // leaves 0x200000, with the major and minor device bits dropped.
        assertEquals(0x200000, record.getDeviceServiceClasses());
    }
}
