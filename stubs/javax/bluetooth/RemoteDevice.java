/* Project stand-in for the JSR-82 javax.bluetooth.RemoteDevice, over an Android BluetoothDevice. */
package javax.bluetooth;

import android.bluetooth.BluetoothDevice;

import com.evradex.android.bluetooth.Device;

public class RemoteDevice extends Device {

	public RemoteDevice(BluetoothDevice device) {
		super(device);
	}
}
