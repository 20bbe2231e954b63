/* Project stand-in for the MMAPI (JSR-135) javax.microedition.media.protocol.DataSource. */
package javax.microedition.media.protocol;

/**
 * A source of media data; a player reads its content type.
 */
public abstract class DataSource {

	public abstract String getContentType();
}
