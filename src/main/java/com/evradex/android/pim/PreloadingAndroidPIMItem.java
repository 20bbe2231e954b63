/*
 * Copies the chosen columns of the cursor's current row into a map when the item is built, so the
 * typed field getters read those copies and not the cursor. Field ids go through the inherited
 * mappings to a column name, then through the value map.
 */
package com.evradex.android.pim;

import android.database.Cursor;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PreloadingAndroidPIMItem extends AndroidPIMItem
{
    private Map<String, Object> valueMappings;

    public PreloadingAndroidPIMItem(Cursor c, Map<Integer, String> mappings,
        Map<String, Class> types)
    {
        super(c, mappings);

        // The map must exist before preload() runs, since preload() fills it.
        valueMappings = new HashMap<String, Object>(types.size());
        preload(types);
    }

    /**
     * {@inheritDoc}
     */
    public long getDate(int field, int index)
    {
        // The column must have been preloaded as Date; a missing value unboxes null and throws
        // NullPointerException.
        return (Long) valueMappings.get(getColumnName(field));
    }

    /**
     * {@inheritDoc}
     */
    public String getString(int field, int index)
    {
        return (String) valueMappings.get(getColumnName(field));
    }

    /**
     * {@inheritDoc}
     */
    public String[] getStringArray(int field, int index)
    {
        return (String[]) valueMappings.get(getColumnName(field));
    }

    /**
     * Preloads values for a set of columns based on their type
     * 
     * @param types
     *            mapping from column name -> class representing column type
     */
    protected void preload(Map<String, Class> types)
    {
        for (String identifier : types.keySet())
        {
            Object value = null;
            Class type = types.get(identifier);
            // Types other than String, String[] and Date store null for their column.
            if (type == String.class)
            {
                value = super.getString(identifier);
            }
            else if (type == String[].class)
            {
                value = super.getStringArray(identifier);
            }
            else if (type == Date.class)
            {
                value = super.getDate(identifier);
            }
            valueMappings.put(identifier, value);
        }
    }
}
