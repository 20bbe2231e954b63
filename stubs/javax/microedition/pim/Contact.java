/* Project stand-in for the JSR-75 javax.microedition.pim.Contact. */
package javax.microedition.pim;

public interface Contact extends PIMItem {

	int getPreferredIndex(int field);
}
