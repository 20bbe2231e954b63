/* Project stand-in for the MMAPI (JSR-135) javax.microedition.media.PlayerListener. */
package javax.microedition.media;

public interface PlayerListener {

	String STARTED = "started";
	String STOPPED = "stopped";
	String END_OF_MEDIA = "endOfMedia";

	void playerUpdate(Player player, String event, Object eventData);
}
