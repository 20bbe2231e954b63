/*
 * Presents the People contacts provider as a JSR-75 contact list for reading. The constructor asks
 * for the mapped UID, formatted-name and telephone columns, plus the primary email and phone id
 * columns. create() wraps the cursor's current row in an AndroidContact. That item preloads the
 * mapped columns, then runs two more queries keyed by the row's id, one on contact methods and one
 * on phones. Telephone, email and split-name reads are answered from those results; other fields
 * fall back to the preloaded values.
 */
package com.evradex.android.pim;

import android.database.Cursor;
import android.provider.Contacts;
import android.provider.Contacts.ContactMethods;
import android.provider.Contacts.People;
import android.provider.Contacts.Phones;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.midlet.MIDlet;
import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIMItem;

public class AndroidContactList extends AndroidPIMList implements ContactList
{
    /** Default column mappings from JSR-75 fields to Android columns */
    private static final Map<Integer, String> DEFAULT_COLUMN_MAPPINGS = new HashMap<Integer, String>();

    /**
     * Column name to value class, used by preloading; every entry is String, so each mapped column
     * is read once as a string when an item is built.
     */
    private static final Map<String, Class> DEFAULT_COLUMN_TYPES = new HashMap<String, Class>();

    static
    {
        // 17: UID
        DEFAULT_COLUMN_MAPPINGS.put(17, People._ID);
        DEFAULT_COLUMN_TYPES.put(People._ID, String.class);

        // 6: formatted name
        DEFAULT_COLUMN_MAPPINGS.put(6, People.NAME);
        DEFAULT_COLUMN_TYPES.put(People.NAME, String.class);

        // 15: telephone
        DEFAULT_COLUMN_MAPPINGS.put(15, People.NUMBER);
        DEFAULT_COLUMN_TYPES.put(People.NUMBER, String.class);
    }

    /**
     * Constructor. Use default column mappings
     */
    public AndroidContactList()
    {
        // The extra primary email and phone id columns are not in the mappings, but AndroidContact
        // reads them straight from the cursor, so they must be part of the projection handed to
        // the superclass.
        super("Contacts", MIDlet.DEFAULT_MIDLET.getActivity().getContentResolver(),
            People.CONTENT_URI, convert(DEFAULT_COLUMN_MAPPINGS.values(),
                new String[] {
                        People.PRIMARY_EMAIL_ID, People.PRIMARY_PHONE_ID
                }));
    }

    /**
     * The returned item takes its values from the row the cursor is on when this is called. It
     * also runs two queries of its own, so each created contact costs two extra provider round
     * trips.
     */
    protected PIMItem create(Cursor c)
    {
        return new AndroidContact(c);
    }

    /**
     * A contact whose email and phone list are fixed in the constructor. Fields 15 and 4, and
     * field 7 in getStringArray, are served from those; every other field goes to the preloaded
     * values.
     */
    private class AndroidContact extends PreloadingAndroidPIMItem implements Contact
    {

        private String emailAddress;

        private ArrayList<PhoneNumber> phoneNumbers;

        /**
         * Creates a wrapper for the contact pointed at by the given cursor
         * 
         * @param c
         *            cursor pointing to a set of contacts
         */
        public AndroidContact(Cursor c)
        {
            // The superclass constructor preloads the mapped columns first, so getString(17, 0)
            // below already finds the row's id.
            super(c, DEFAULT_COLUMN_MAPPINGS, DEFAULT_COLUMN_TYPES);
            String id = getString(17, 0);
            // These two reads use the String overload, which goes to the cursor directly, so the
            // cursor must still be on this contact's row.
            String primaryPhoneId = getString(People.PRIMARY_PHONE_ID);
            String primaryEmailId = getString(People.PRIMARY_EMAIL_ID);

            // find the email address
            Cursor cursor = contentResolver.query(ContactMethods.CONTENT_URI, new String[] {
                    ContactMethods._ID, ContactMethods.TYPE, ContactMethods.DATA, ContactMethods.KIND
            }, ContactMethods.PERSON_ID + "=?", new String[] {
                id
            }, null);
            // The first row is kept as a fallback, and a row of the email kind replaces it.
            // The row whose id equals the primary email id wins and ends the loop. With no rows
            // the email stays null.
            String validemailAddress = null;
            // Indexes come from the projection of this query; the type column is requested but
            // never read.
            int addressIndex = cursor.getColumnIndex(ContactMethods.DATA);
            int idIndex = cursor.getColumnIndex(ContactMethods._ID);
            int kindIndex = cursor.getColumnIndex(ContactMethods.KIND);

            while (cursor.moveToNext())
            {
                String address = cursor.getString(addressIndex);
                int kind = cursor.getInt(kindIndex);
                String emailId = cursor.getString(idIndex);

                if (validemailAddress == null)
                {
                    validemailAddress = address;
                }

                // A later email-kind row replaces an earlier one. For example, rows postal A,
                // email B, email C with no primary match end with C.
                if (kind == Contacts.KIND_EMAIL)
                {
                    validemailAddress = address;
                }
                if (emailId != null && emailId.equals(primaryEmailId))
                {
                    validemailAddress = address;
                    break;
                }
            }
            // The cursor is closed before the variable is reused for the phone query.
            cursor.close();
            emailAddress = validemailAddress;

            // find the phone numbers
            cursor = contentResolver.query(Phones.CONTENT_URI, new String[] {
                    Phones._ID, Phones.NUMBER, Phones.TYPE, Phones.PERSON_ID
            }, Phones.PERSON_ID + "=?", new String[] {
                id
            }, null);

            // Phone ids are matched against the primary phone id read from the contact row to flag
            // the preferred number.
            int numberIdx = cursor.getColumnIndex(Phones.NUMBER);
            int typeIndex = cursor.getColumnIndex(Phones.TYPE);
            idIndex = cursor.getColumnIndex(Phones._ID);

            // TODO handle custom types
            ArrayList<PhoneNumber> phoneNumbers = new ArrayList<PhoneNumber>();
            // Every phone row is kept in query order, and its position becomes the index used by
            // countValues, getAttributes and getString for field 15.
            while (cursor.moveToNext())
            {
                String number = cursor.getString(numberIdx);
                int type = cursor.getInt(typeIndex);
                String phoneId = cursor.getString(idIndex);

                // Mask type
                int jsr75Type = 0;
                // Each check compares the whole type for equality, so at most one of the home,
                // work or mobile bits is set; any other type keeps 0 before the preferred bit.
                if (type == Phones.TYPE_HOME)
                {
                    // home
                    jsr75Type |= 8;
                }
                if (type == Phones.TYPE_WORK)
                {
                    // work
                    jsr75Type |= 0x200;
                }
                if (type == Phones.TYPE_MOBILE)
                {
                    // mobile
                    jsr75Type |= 0x10;
                }

                // Set preferred attribute
                if (phoneId != null && phoneId.equals(primaryPhoneId))
                {
                    // For example, a mobile number that is also the primary phone gets 0x10 | 0x80
                    // = 0x90.
                    jsr75Type |= 0x80;
                }

                phoneNumbers.add(new PhoneNumber(number, jsr75Type));
            }
            cursor.close();

            this.phoneNumbers = phoneNumbers;
        }

        /**
         * Telephone counts come from the phone query, not from the single preloaded number column;
         * all other fields take the superclass count of 1.
         */
        @Override
        public int countValues(int field)
        {
            switch (field)
            {
                // telephone
                case 15:
                    return phoneNumbers.size();
            }
            return super.countValues(field);
        }

        /**
         * For field 15 the index must be below countValues(15), or the list lookup throws. For
         * field 4 the index is ignored and the result is 1 only when an address was found.
         */
        @Override
        public int getAttributes(int field, int index)
        {
            switch (field)
            {
                // telephone
                case 15:
                    return phoneNumbers.get(index).getAttributes();
                // email
                case 4:
                    return emailAddress != null ? 1 : 0;
            }
            return super.getAttributes(field, index);
        }

        /**
         * Returns the first number carrying the preferred bit, so if several rows match the
         * primary id, the earliest wins.
         */
        @Override
        public int getPreferredIndex(int field)
        {
            // The telephone marked preferred; -1 when none is, and for other fields
            for (int i = 0; field == 15 && i < phoneNumbers.size(); i++)
            {
                if ((phoneNumbers.get(i).getAttributes() & 0x80) != 0)
                {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Field 4 returns the one chosen address for any index, and may be null when the contact
         * has no contact-method rows.
         */
        @Override
        public String getString(int field, int index)
        {
            switch (field)
            {
                // telephone
                case 15:
                    return phoneNumbers.get(index).getNumber();

                // email
                case 4:
                    return emailAddress;
            }
            return super.getString(field, index);
        }

        @Override
        public String[] getStringArray(int field, int index)
        {
            String[] result;
            switch (field)
            {
                // name, split from the formatted name
                case 7:
                {
                    // Splits at the first space only: "Ann Marie Lee" puts "Ann" in the given slot
                    // (1) and "Marie Lee" in the family slot (0). With no space, slot 1 is null. A
                    // null formatted name leaves both slots null.
                    String formattedName = getString(6, 0);
                    // Checking for null first keeps indexOf from being called on a contact with no
                    // name.
                    int spaceIndex = formattedName == null ? -1 : formattedName.indexOf(' ');
                    // Field 16 has no entry in the default mappings, so the preloaded lookup finds
                    // no column and slot 2 receives null.
                    String nickName = getString(16, 0);

                    String family;
                    String given;

                    if (spaceIndex >= 0)
                    {
                        given = formattedName.substring(0, spaceIndex);
                        family = formattedName.substring(spaceIndex + 1);
                    }
                    else
                    {
                        family = formattedName;
                        given = null;
                    }
                    // Five slots: family at 0, given at 1, slot 2 from field 16, and 3 and 4
                    // always null.
                    result = new String[5];
                    result[0] = family;
                    result[1] = given;
                    result[2] = nickName;
                    result[3] = null; // prefix;
                    result[4] = null; // suffix;
                    break;
                }

                default:
                    // Other fields go to the preloaded value, which is null here because no column
                    // is preloaded as String[].
                    result = super.getStringArray(field, index);
            }
            return result;
        }

    }

    /**
     * <p>
     * Wrapper for a single phone number including attributes
     * </p>
     */
    private static class PhoneNumber
    {

        /** Phone number */
        private String number;

        /** JSR-75 attributes */
        private int attributes;

        /**
         * Attributes are the JSR-75 bit mask built in the contact constructor, including the
         * preferred bit.
         */
        public PhoneNumber(String number, int attributes)
        {
            this.number = number;
            this.attributes = attributes;
        }

        /**
         * Returns the attributes
         * 
         * @return attributes
         */
        public int getAttributes()
        {
            return attributes;
        }

        /**
         * Returns the phone number
         * 
         * @return phone number
         */
        public String getNumber()
        {
            return number;
        }
    }

    /**
     * {@inheritDoc}
     */
    public Contact createContact()
    {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public int[] getSupportedFields()
    {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isSupportedField(int field)
    {
        // True only for the keys of the default mappings, 17, 6 and 15.
        return DEFAULT_COLUMN_MAPPINGS.containsKey(field);
    }

    /**
     * {@inheritDoc}
     */
    public Contact importContact(Contact mContact)
    {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public void removeContact(Contact mContact)
    {

    }

    /**
     * {@inheritDoc}
     */
    public int stringArraySize(int stringArrayField)
    {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    public int maxValues(int field)
    {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    public String getFieldLabel(int field)
    {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public int getFieldDataType(int field)
    {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    public String[] getCategories()
    {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isCategory(String category)
    {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public void addCategory(String category)
    {

    }

    /**
     * {@inheritDoc}
     */
    public void deleteCategory(String category, boolean bDeleteContacts)
    {

    }

    /**
     * {@inheritDoc}
     */
    public void renameCategory(String currentCategory, String newCategory)
    {

    }

    /**
     * {@inheritDoc}
     */
    public int maxCategories()
    {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    public Enumeration itemsByCategory(String category)
    {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public Enumeration items(String matchValue)
    {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public Enumeration items(PIMItem matchitem)
    {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public int[] getSupportedAttributes(int field)
    {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isSupportedAttribute(int field, int attribute)
    {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public int[] getSupportedArrayElements(int stringArrayField)
    {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public String getArrayElementLabel(int stringArrayField, int arrayElement)
    {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public String getAttributeLabel(int attribute)
    {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isSupportedArrayElement(int stringArrayField, int arrayElement)
    {
        return false;
    }
}
