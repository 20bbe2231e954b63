/* Project stand-in for the MIDP 2 javax.microedition.io.StreamConnection. */
package javax.microedition.io;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface StreamConnection extends Connection {

	InputStream openInputStream() throws IOException;

	DataInputStream openDataInputStream() throws IOException;

	OutputStream openOutputStream() throws IOException;

	DataOutputStream openDataOutputStream() throws IOException;
}
