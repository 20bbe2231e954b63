/* Project stand-in for the JSR-82 javax.bluetooth.L2CAPConnection. */
package javax.bluetooth;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface L2CAPConnection extends Connection {

	int getReceiveMTU() throws IOException;

	int getTransmitMTU() throws IOException;

	boolean ready() throws IOException;

	int receive(byte[] inBuf) throws IOException;

	void send(byte[] data) throws IOException;
}
