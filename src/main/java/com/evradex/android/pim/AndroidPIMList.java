/*
 * Reads PIM entries from an Android content provider. A subclass passes its name, resolver, Uri
 * and projection (which convert can build) to the constructor and supplies create. items() then
 * queries every row and has create turn each one into a PIMItem. No cursor is kept between calls,
 * so each items() call runs a fresh query and reflects the provider at that moment.
 */
package com.evradex.android.pim;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.pim.PIMItem;
import javax.microedition.pim.PIMList;

/**
 * Read-only PIMList over the rows of a content Uri. Subclasses turn each row into an item.
 */
public abstract class AndroidPIMList implements PIMList
{
    protected String name;

    protected ContentResolver contentResolver;

    protected Uri uri;

    protected String[] projection;

    /**
     * @param name
     *            list name
     * @param contentResolver
     *            resolver the rows are queried through
     * @param uri
     *            content Uri of the list's rows
     * @param projection
     *            columns read for each row
     */
    public AndroidPIMList(String name, ContentResolver contentResolver, Uri uri,
        String[] projection)
    {
        this.name = name;
        this.contentResolver = contentResolver;
        this.uri = uri;
        this.projection = projection;
    }

    /**
     * Joins the mapped columns and the extra ones into one projection, mapped columns first.
     */
    protected static String[] convert(Collection<String> columns, String[] extraColumns)
    {
        // The array is sized for both parts, so toArray fills the first columns.size() slots in
        // the collection's iteration order and the copy fills the rest; for example, 3 mapped and
        // 2 extra columns give 5 slots, with the extras at 3 and 4.
        String[] result = new String[columns.size() + extraColumns.length];
        columns.toArray(result);
        System.arraycopy(extraColumns, 0, result, columns.size(), extraColumns.length);
        return result;
    }

    /**
     * Wraps the cursor's current row as an item.
     */
    protected abstract PIMItem create(Cursor c);

    /**
     * Queries all rows and creates their items in the provider's order. Items are made while the
     * cursor is on their row; the cursor is closed before the enumeration is returned.
     */
    public Enumeration items()
    {
        Vector<PIMItem> items = new Vector<PIMItem>();
        // With no selection and no sort order, every row comes back in the provider's default
        // order.
        Cursor c = contentResolver.query(uri, projection, null, null, null);
        while (c.moveToNext())
        {
            items.addElement(create(c));
        }
        c.close();
        return items.elements();
    }
}
