/* Project stand-in for the MMAPI (JSR-135) javax.microedition.media.Controllable. */
package javax.microedition.media;

public interface Controllable {

	/**
	 * Returns the control of the given type, or null if there is none.
	 */
	Control getControl(String controlType);

	Control[] getControls();
}
