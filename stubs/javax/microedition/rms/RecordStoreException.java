/* Project stand-in for the MIDP 2 javax.microedition.rms.RecordStoreException. */
package javax.microedition.rms;

public class RecordStoreException extends Exception {

	public RecordStoreException(String message) {
		super(message);
	}
}
