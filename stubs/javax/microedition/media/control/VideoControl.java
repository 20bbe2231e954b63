/* Project stand-in for the MMAPI (JSR-135) javax.microedition.media.control.VideoControl. */
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface VideoControl extends Control {

	/**
	 * Display mode whose container is a Canvas the video is drawn over.
	 */
	int USE_DIRECT_VIDEO = 1;

	/**
	 * Returns the container given (the Canvas in USE_DIRECT_VIDEO mode).
	 */
	Object initDisplayMode(int mode, Object arg);

	void setDisplayLocation(int x, int y);

	void setDisplaySize(int width, int height);

	void setDisplayFullScreen(boolean fullScreenMode);

	void setVisible(boolean visible);

	int getSourceWidth();

	int getSourceHeight();
}
