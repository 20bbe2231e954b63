package com.evradex.android.pim;

import android.database.Cursor;

import java.util.Map;

import javax.microedition.pim.PIMItem;
import javax.microedition.pim.PIMList;

/**
 * Read-only PIMItem over a cursor row. Every set, add and remove call is a no-op, and commit()
 * writes nothing. Values are read at call time, so they follow the cursor if it moves.
 */
public class AndroidPIMItem implements PIMItem
{
    private Cursor cursor;

    private Map<Integer, String> columnMappings;

    /**
     * Creates a wrapper for the item pointed at by the given cursor
     * 
     * @param c
     *            cursor pointing to a set of items
     * @param mappings
     *            mapping from field -> column name
     */
    public AndroidPIMItem(Cursor c, Map<Integer, String> mappings)
    {
        cursor = c;
        columnMappings = mappings;
    }

    /**
     * Returns the column index corresponding to the given field.
     * 
     * @param field
     * @return column index, or -1 if column does not exist in the cursor
     * @throws NullPointerException
     *             if mapping is not defined for a field
     */
    protected int getColumnIndex(int field)
    {
        // Turns a missing mapping into a NullPointerException that names the field, instead of
        // passing null to the cursor.
        String columnName = getColumnName(field);
        if (columnName == null)
        {
            throw new NullPointerException("no column name for field " + field);
        }

        return cursor.getColumnIndex(columnName);
    }

    /**
     * Returns the column name corresponding to the given field.
     * 
     * @param field
     * @return column name, or null if not defined for the field
     */
    protected String getColumnName(int field)
    {
        return columnMappings.get(field);
    }

    /**
     * {@inheritDoc} Attributes are always 0.
     */
    public int getAttributes(int field, int index)
    {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    public long getDate(int field, int index)
    {
        // Unlike getColumnIndex(), an unmapped field passes a null column name on without a check.
        return getDate(getColumnName(field));
    }

    public long getDate(String identifier)
    {
        // Reads from the cursor's current position. The column must be in the projection, because
        // a -1 index goes straight to the cursor.
        return cursor.getLong(cursor.getColumnIndex(identifier));
    }

    /**
     * {@inheritDoc}
     */
    public String getString(int field, int index)
    {
        return getString(getColumnName(field));
    }

    public String getString(String columnName)
    {
        return cursor.getString(cursor.getColumnIndex(columnName));
    }

    /**
     * {@inheritDoc}
     */
    public String[] getStringArray(int field, int index)
    {
        return getStringArray(getColumnName(field));
    }

    public String[] getStringArray(String columnName)
    {
        // Wraps the single column value in a one-element array; the value is not split.
        return new String[] {
            getString(columnName)
        };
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
    public void addToCategory(String category)
    {

    }

    /**
     * {@inheritDoc}
     */
    public void removeFromCategory(String category)
    {

    }

    /**
     * {@inheritDoc}
     */
    public boolean isModified()
    {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public int countValues(int field)
    {
        // Every field reports exactly one value here, including unmapped fields; subclasses
        // override this per field.
        return 1;
    }

    /**
     * {@inheritDoc}
     */
    public void setBoolean(int field, int index, int attributes, boolean value)
    {

    }

    /**
     * {@inheritDoc}
     */
    public void setString(int field, int index, int attributes, String value)
    {

    }

    /**
     * {@inheritDoc}
     */
    public void setInt(int field, int index, int attributes, int value)
    {

    }

    /**
     * {@inheritDoc}
     */
    public void setDate(int field, int index, int attributes, long value)
    {

    }

    /**
     * {@inheritDoc}
     */
    public void setBinary(int field, int index, int attributes, byte[] value,
        int offset, int length)
    {

    }

    /**
     * {@inheritDoc}
     */
    public void setStringArray(int field, int index, int attributes,
        String[] value)
    {

    }

    /**
     * {@inheritDoc}
     */
    public void addBoolean(int field, int attributes, boolean value)
    {

    }

    /**
     * {@inheritDoc}
     */
    public void addString(int field, int attributes, String value)
    {

    }

    /**
     * {@inheritDoc}
     */
    public void addInt(int field, int attributes, int value)
    {

    }

    /**
     * {@inheritDoc}
     */
    public void addDate(int field, int attributes, long value)
    {

    }

    /**
     * {@inheritDoc}
     */
    public void addBinary(int field, int attributes, byte[] value, int offset,
        int length)
    {

    }

    /**
     * {@inheritDoc}
     */
    public void addStringArray(int field, int attributes, String[] value)
    {

    }

    /**
     * {@inheritDoc}
     */
    public boolean getBoolean(int field, int index)
    {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public int getInt(int field, int index)
    {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    public byte[] getBinary(int field, int index)
    {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public void removeValue(int field, int index)
    {

    }

    /**
     * {@inheritDoc}
     */
    public void commit()
    {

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
    public PIMList getPIMList()
    {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public int[] getFields()
    {
        return null;
    }
}
