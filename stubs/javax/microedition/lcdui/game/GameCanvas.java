/* Project stand-in for the MIDP 2 javax.microedition.lcdui.game.GameCanvas, built on Android. */
package javax.microedition.lcdui.game;

import javax.microedition.lcdui.Canvas;

/**
 * A Canvas for games. Key events always reach keyPressed and keyReleased, whatever
 * suppressKeyEvents says, since key states are not polled here.
 */
public abstract class GameCanvas extends Canvas {

    protected GameCanvas(boolean suppressKeyEvents) {
    }
}
