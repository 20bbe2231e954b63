/* Project stand-in for the JSR-82 javax.bluetooth.DataElement. */
package javax.bluetooth;

import java.util.Vector;

public class DataElement {

	private static final int DATSEQ = 0x30;
	private static final int DATALT = 0x38;

	private int valueType;
	private Object value;
	private Vector<DataElement> elements;

	// Sequences (DATSEQ, DATALT) start empty; other types hold no value.
	public DataElement(int valueType) {
		this.valueType = valueType;
		if (valueType == DATSEQ || valueType == DATALT) {
			elements = new Vector<DataElement>();
		}
	}

	public DataElement(int valueType, Object value) {
		this.valueType = valueType;
		this.value = value;
	}

	public void addElement(DataElement elem) {
		elements.addElement(elem);
	}
}
