/* Project stand-in for the JSR-75 javax.microedition.pim.ContactList. */
package javax.microedition.pim;

public interface ContactList extends PIMList {
}
