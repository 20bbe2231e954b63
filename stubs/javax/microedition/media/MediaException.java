/* Project stand-in for the MMAPI (JSR-135) javax.microedition.media.MediaException. */
package javax.microedition.media;

public class MediaException extends Exception {

	public MediaException(String reason) {
		super(reason);
	}

	/**
	 * Wraps the Android error that stopped a player.
	 */
	public MediaException(Throwable cause) {
		// JSR-135 has only the no-argument and String constructors; this one is extra.
		super(cause);
	}
}
