/* Project stand-in for the JSR-82 javax.bluetooth.DeviceClass, over Android's BluetoothClass. */
package javax.bluetooth;

import android.bluetooth.BluetoothClass;

public class DeviceClass {

	private BluetoothClass bluetoothClass;

	public DeviceClass(BluetoothClass bluetoothClass) {
		this.bluetoothClass = bluetoothClass;
	}

	// The service classes are bits 13 to 23 of the class of device, as BluetoothClass.Service numbers them.
	public int getServiceClasses() {
		int classes = 0;
		for (int bit = 13; bit <= 23; bit++) {
			if (bluetoothClass.hasService(1 << bit)) {
				classes |= 1 << bit;
			}
		}
		return classes;
	}
}
