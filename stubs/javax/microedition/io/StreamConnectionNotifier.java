/* Project stand-in for the MIDP 2 javax.microedition.io.StreamConnectionNotifier. */
package javax.microedition.io;

import java.io.IOException;

public interface StreamConnectionNotifier extends Connection {

	StreamConnection acceptAndOpen() throws IOException;
}
