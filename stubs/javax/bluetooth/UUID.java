/* Project stand-in for the JSR-82 javax.bluetooth.UUID, over java.util.UUID. */
package javax.bluetooth;

public class UUID {

	// Short UUIDs sit in the top 32 bits of the Bluetooth base UUID 00000000-0000-1000-8000-00805F9B34FB.
	private static final long BASE_HIGH = 0x1000L;
	private static final long BASE_LOW = 0x800000805F9B34FBL;

	public java.util.UUID androidUUID;
	private String text;

	// The text is hex digits: up to 8 for a short UUID, else 32.
	public UUID(String uuidValue, boolean shortUUID) {
		text = uuidValue;
		if (shortUUID) {
			androidUUID = new java.util.UUID((Long.parseLong(uuidValue, 16) << 32) | BASE_HIGH, BASE_LOW);
		} else {
			androidUUID = java.util.UUID.fromString(uuidValue.substring(0, 8) + "-" + uuidValue.substring(8, 12) + "-"
					+ uuidValue.substring(12, 16) + "-" + uuidValue.substring(16, 20) + "-" + uuidValue.substring(20));
		}
	}

	// The text it was built from, as the service record keys and connection URLs write it.
	public String toString() {
		return text;
	}
}
