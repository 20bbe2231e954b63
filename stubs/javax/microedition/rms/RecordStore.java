/* Project stand-in for the MIDP 2 javax.microedition.rms.RecordStore, built on Android. */
package javax.microedition.rms;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

/**
 * One file per store, under a folder named after the application: the number of records, then
 * each record as its length and bytes. Record ids are positions 1..getNumRecords().
 */
public class RecordStore {

	private static String applicationName;

	private final File file;
	private final Vector<byte[]> records = new Vector<byte[]>();
	private boolean changed;

	public static void setApplicationName(String name) {
		applicationName = name;
	}

	private RecordStore(File file) {
		this.file = file;
	}

	public static RecordStore openRecordStore(String name, boolean create) throws RecordStoreException {
		// Each call reads the file into a new object, where MIDP hands back the same RecordStore
		// while it is open; two copies open here overwrite each other's records when closed.
		File dir = new File(MIDlet.DEFAULT_ACTIVITY.getFilesDir(), applicationName);
		RecordStore store = new RecordStore(new File(dir, name));
		if (!store.file.exists()) {
			if (!create) {
				throw new RecordStoreNotFoundException(name);
			}
			dir.mkdirs();
			store.changed = true;
			store.closeRecordStore();
			return store;
		}
		try {
			DataInputStream in = new DataInputStream(new FileInputStream(store.file));
			try {
				for (int n = in.readInt(); n > 0; n--) {
					byte[] data = new byte[in.readInt()];
					in.readFully(data);
					store.records.addElement(data);
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new RecordStoreException(name + ": " + e);
		}
		return store;
	}

	/** Writes the store's file when records were added or set since it was opened. */
	public void closeRecordStore() throws RecordStoreException {
		// After closing, the store still reads and writes, where MIDP throws
		// RecordStoreNotOpenException.
		if (!changed) {
			return;
		}
		try {
			DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
			try {
				out.writeInt(records.size());
				for (int i = 0; i < records.size(); i++) {
					byte[] data = records.elementAt(i);
					out.writeInt(data.length);
					out.write(data);
				}
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// The store's file could not be written out: no room left for it.
			throw new RecordStoreFullException(file.getName() + ": " + e);
		}
		changed = false;
	}

	public int getNumRecords() {
		return records.size();
	}

	/** Returns a copy of the record's bytes, or null when the record is empty. */
	public byte[] getRecord(int id) throws RecordStoreException {
		byte[] data = records.elementAt(index(id));
		return data.length == 0 ? null : data.clone();
	}

	public int addRecord(byte[] data, int offset, int numBytes) throws RecordStoreException {
		records.addElement(copy(data, offset, numBytes));
		changed = true;
		return records.size();
	}

	public void setRecord(int id, byte[] data, int offset, int numBytes) throws RecordStoreException {
		records.setElementAt(copy(data, offset, numBytes), index(id));
		changed = true;
	}

	/** Walks the record ids in order; no caller passes a filter or a comparator. */
	public RecordEnumeration enumerateRecords(Object filter, Object comparator, boolean keepUpdated) {
		return new RecordEnumeration() {
			private int next = 1;

			public boolean hasNextElement() {
				return next <= records.size();
			}

			public int nextRecordId() throws RecordStoreException {
				index(next);
				return next++;
			}
		};
	}

	private int index(int id) throws RecordStoreException {
		if (id < 1 || id > records.size()) {
			// MIDP throws InvalidRecordIDException, a subclass of RecordStoreException, for an id
			// that is not there, nextRecordId past the end included; here it is the base class.
			throw new RecordStoreException("invalid record id " + id);
		}
		return id - 1;
	}

	private static byte[] copy(byte[] data, int offset, int numBytes) {
		byte[] copy = new byte[numBytes];
		if (numBytes > 0) {
			System.arraycopy(data, offset, copy, 0, numBytes);
		}
		return copy;
	}
}
