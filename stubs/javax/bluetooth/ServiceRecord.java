/* Project stand-in for the JSR-82 javax.bluetooth.ServiceRecord. */
package javax.bluetooth;

import java.io.IOException;

public interface ServiceRecord {

	DataElement getAttributeValue(int attrID);

	RemoteDevice getHostDevice();

	int[] getAttributeIDs();

	boolean populateRecord(int[] attrIDs) throws IOException;

	String getConnectionURL(int requiredSecurity, boolean mustBeMaster);

	void setDeviceServiceClasses(int classes);

	boolean setAttributeValue(int attrID, DataElement attrValue);
}
