/* Project stand-in for the MIDP 2 javax.microedition.rms.RecordEnumeration. */
package javax.microedition.rms;

public interface RecordEnumeration {

	boolean hasNextElement();

	int nextRecordId() throws RecordStoreException;
}
