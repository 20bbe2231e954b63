/* Project stand-in for the JSR-82 javax.bluetooth.BluetoothStateException. */
package javax.bluetooth;

import java.io.IOException;

public class BluetoothStateException extends IOException {

	public BluetoothStateException(String message) {
		super(message);
	}
}
