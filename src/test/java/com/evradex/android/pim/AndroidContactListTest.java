/*
 * Serves a fixed set of phone contacts from a ContentProvider and checks how
 * AndroidContactList.items turns them into JSR-75 items. The provider holds three static tables
 * whose first row names the columns. query picks the table from the URI's first path segment and
 * filters on the person column when a selection is given. It then copies only the projected
 * columns. The test registers the provider, sets the activity and builds a MIDlet before reading
 * the list. It then walks four people: a full contact, two sparse ones and one with no name.
 */
package com.evradex.android.pim;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.evradex.MidpTestRunner;

import java.util.Enumeration;

import javax.microedition.midlet.MIDlet;
import javax.microedition.pim.Contact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(MidpTestRunner.class)
public class AndroidContactListTest {

    // JSR-75 Contact fields and attributes.
    private static final int EMAIL = 4, FORMATTED_NAME = 6, NAME = 7, TEL = 15, UID = 17;
    /**
     * Contact attribute bits; the preferred mobile phone expects ATTR_MOBILE | ATTR_PREFERRED,
     * which is 0x90.
     */
    private static final int ATTR_HOME = 8, ATTR_MOBILE = 0x10, ATTR_PREFERRED = 0x80, ATTR_WORK = 0x200;

    /** The phone's contacts: people, their phones and their contact methods. */
    public static class ContactsProvider extends ContentProvider {

        /**
         * primary_phone "11" and primary_email "21" hold _id values from PHONES and
         * CONTACT_METHODS, which is how the preferred phone and the chosen email are found.
         */
        private static final Object[][] PEOPLE = {
                {"_id", "name", "number", "primary_phone", "primary_email"},
                {"1", "Ann Lee", "555-0101", "11", "21"},
                {"2", "Bob", null, null, null},
                {"3", "Cy", null, null, null},
                {"4", null, null, null, null}};
        /**
         * Ann's phone types 1, 2 and 3 are read back as home, mobile and work. The person ids are
         * Strings so that they equal the selection argument.
         */
        private static final Object[][] PHONES = {
                {"_id", "number", "type", "person"},
                {"10", "555-0100", 1, "1"},
                {"11", "555-0101", 2, "1"},
                {"12", "555-0102", 3, "1"}};
        /**
         * kind 1 rows are emails and the kind 2 row is a postal address. Row 22 sits ahead of Cy's
         * email to check that it is skipped.
         */
        private static final Object[][] CONTACT_METHODS = {
                {"_id", "type", "data", "person", "kind"},
                {"20", "1", "ann@home.example", "1", 1},
                {"21", "2", "ann@work.example", "1", 1},
                {"22", "1", "Bletchley Park, Milton Keynes", "3", 2},
                {"23", "1", "cy@home.example", "3", 1}};

        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            String table = uri.getPathSegments().get(0);
            // Any segment other than people or phones falls through to CONTACT_METHODS.
            Object[][] rows = table.equals("people") ? PEOPLE : table.equals("phones") ? PHONES : CONTACT_METHODS;
            // The only selection asked for is "person=?".
            int person = selection == null ? -1 : column(rows, "person");
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int r = 1; r < rows.length; r++) {
                // The match is String.equals against selectionArgs[0]. This works because every
                // person cell is a String, and the null guard is not needed because these tables
                // have no null person.
                if (person >= 0 && !rows[r][person].equals(selectionArgs[0])) {
                    continue;
                }
                // Cells are copied in projection order, each looked up by column name in the
                // header row.
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    row[i] = rows[r][column(rows, projection[i])];
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        /**
         * The name must be in the header row. The loop has no bound, so an unknown name runs past
         * the row and throws ArrayIndexOutOfBoundsException.
         */
        private static int column(Object[][] rows, String name) {
            for (int i = 0; ; i++) {
                if (rows[0][i].equals(name)) {
                    return i;
                }
            }
        }

        /**
         * The provider is read-only: writes change nothing and report no rows or URI.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }

    @Test
    public void itemsReadEachContactFromThePhone() {
        // Registers the provider under the authority "contacts".
        Robolectric.setupContentProvider(ContactsProvider.class, "contacts");
        MIDlet.DEFAULT_ACTIVITY = Robolectric.buildActivity(Activity.class).create().get();
        // The MIDlet is built only after DEFAULT_ACTIVITY is set, and before the list is created.
        new MIDlet() {
            protected void startApp() {}
            protected void pauseApp() {}
            protected void destroyApp(boolean unconditional) {}
        };

        // Items come out in PEOPLE order: Ann, Bob, Cy, then the nameless contact.
        Enumeration items = new AndroidContactList().items();
        AndroidPIMItem ann = (AndroidPIMItem) items.nextElement();
        assertEquals("1", ann.getString(UID, 0));
        assertEquals("Ann Lee", ann.getString(FORMATTED_NAME, 0));
        // "Ann Lee" splits into family name "Lee" and given name "Ann", and the other three of the
        // five name slots stay null.
        assertArrayEquals(new String[] {"Lee", "Ann", null, null, null}, ann.getStringArray(NAME, 0));
        assertEquals(3, ann.countValues(TEL));
        assertEquals("555-0100", ann.getString(TEL, 0));
        assertEquals(ATTR_HOME, ann.getAttributes(TEL, 0));
        assertEquals("555-0101", ann.getString(TEL, 1));
        // Phone _id 11 has type 2 (mobile) and is Ann's primary_phone, so it carries both bits.
        assertEquals(ATTR_MOBILE | ATTR_PREFERRED, ann.getAttributes(TEL, 1));
        assertEquals("555-0102", ann.getString(TEL, 2));
        assertEquals(ATTR_WORK, ann.getAttributes(TEL, 2));
        // The preferred index is 1 because phone 11 is the second of Ann's phones.
        assertEquals(1, ((Contact) ann).getPreferredIndex(TEL));
        // The primary email wins over the one listed first.
        assertEquals("ann@work.example", ann.getString(EMAIL, 0));
        assertEquals(1, ann.getAttributes(EMAIL, 0));

        AndroidPIMItem bob = (AndroidPIMItem) items.nextElement();
        assertEquals("Bob", bob.getString(FORMATTED_NAME, 0));
        assertEquals(0, bob.countValues(TEL));
        assertNull(bob.getString(EMAIL, 0));
        // A missing email gives a null value and 0 attributes.
        assertEquals(0, bob.getAttributes(EMAIL, 0));
        // A contact with no phones has no preferred index and reports -1.
        assertEquals(-1, ((Contact) bob).getPreferredIndex(TEL));

        // A postal address listed before the email is not taken for it.
        AndroidPIMItem cy = (AndroidPIMItem) items.nextElement();
        assertEquals("cy@home.example", cy.getString(EMAIL, 0));
        // A contact stored without a name has an empty name.
        AndroidPIMItem noName = (AndroidPIMItem) items.nextElement();
        assertArrayEquals(new String[5], noName.getStringArray(NAME, 0));
        assertFalse(items.hasMoreElements());
    }
}
