/* Project stand-in for the MMAPI (JSR-135) javax.microedition.media.control.VolumeControl. */
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface VolumeControl extends Control {

	/**
	 * Level from 0 (silent) to 100 (loudest).
	 */
	void setLevel(int level);

	void setMute(boolean mute);
}
