/* Project stand-in for the JSR-82 javax.bluetooth.LocalDevice, over Android's default BluetoothAdapter. */
package javax.bluetooth;

import android.bluetooth.BluetoothAdapter;

import com.evradex.android.bluetooth.Device;

public class LocalDevice extends Device {

	private BluetoothAdapter adapter;

	// No Android BluetoothDevice stands for the phone itself: the adapter answers for it.
	private LocalDevice(BluetoothAdapter adapter) {
		super(null);
		this.adapter = adapter;
	}

	public static LocalDevice getLocalDevice() throws BluetoothStateException {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) {
			throw new BluetoothStateException("Bluetooth is not supported on this device");
		}
		return new LocalDevice(adapter);
	}

	public String getBluetoothAddress() {
		return adapter.getAddress().replace(":", "");
	}

	public DiscoveryAgent getDiscoveryAgent() {
		return new DiscoveryAgent(adapter);
	}
}
