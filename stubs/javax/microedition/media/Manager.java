/* Project stand-in for the MMAPI (JSR-135) javax.microedition.media.Manager, over the bridge's MediaPlayer. */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

public final class Manager {

	private Manager() {
	}

	/**
	 * The player plays the stream through android.media.MediaPlayer (see the bridge's MediaPlayer).
	 */
	public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
		return new com.evradex.android.media.MediaPlayer(stream, type);
	}
}
