/* Project stand-in for the MMAPI (JSR-135) javax.microedition.media.control.ToneControl. */
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface ToneControl extends Control {

	void setSequence(byte[] sequence);
}
