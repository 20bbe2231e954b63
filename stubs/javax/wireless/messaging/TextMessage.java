/* Project stand-in for the JSR-120 javax.wireless.messaging.TextMessage. */
package javax.wireless.messaging;

public interface TextMessage extends Message {

	String getPayloadText();

	void setPayloadText(String data);
}
