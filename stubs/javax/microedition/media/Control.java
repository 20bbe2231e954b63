/* Project stand-in for the MMAPI (JSR-135) javax.microedition.media.Control. */
package javax.microedition.media;

/**
 * Marks an object that controls some part of a player (volume, video, tone).
 */
public interface Control {
}
