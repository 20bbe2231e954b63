/* Project stand-in for the MIDP 2 javax.microedition.rms.RecordStoreFullException. */
package javax.microedition.rms;

public class RecordStoreFullException extends RecordStoreException {

	public RecordStoreFullException(String message) {
		super(message);
	}
}
