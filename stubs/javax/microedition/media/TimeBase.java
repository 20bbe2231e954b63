/* Project stand-in for the MMAPI (JSR-135) javax.microedition.media.TimeBase. */
package javax.microedition.media;

/**
 * The clock a player runs on; the players keep and hand it back only.
 */
public interface TimeBase {
}
