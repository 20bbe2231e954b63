/* Project stand-in for the JSR-75 javax.microedition.pim.PIMItem. */
package javax.microedition.pim;

public interface PIMItem {
}
