/* Project stand-in for the JSR-120 javax.wireless.messaging.MessageConnection. */
package javax.wireless.messaging;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {

	String TEXT_MESSAGE = "text";

	String BINARY_MESSAGE = "binary";
}
