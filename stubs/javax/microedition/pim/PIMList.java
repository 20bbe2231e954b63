/* Project stand-in for the JSR-75 javax.microedition.pim.PIMList. */
package javax.microedition.pim;

import java.util.Enumeration;

public interface PIMList {

	Enumeration items();
}
