/* Project stand-in for the JSR-82 javax.bluetooth.DiscoveryAgent, over Android's BluetoothAdapter. */
package javax.bluetooth;

import android.bluetooth.BluetoothAdapter;

public class DiscoveryAgent {

	private BluetoothAdapter adapter;

	DiscoveryAgent(BluetoothAdapter adapter) {
		this.adapter = adapter;
	}

	// Ends the adapter's device discovery if one is running.
	public void finish() {
		adapter.cancelDiscovery();
	}
}
