package com.drarebex.health.relative;

import android.content.Context;

/**
 * Reads a stored setting as the type of its default, whatever number type it was stored as.
 */
public class AppsLocalConfig {
    public static final int TYPE_INT = 1;
    public static final int TYPE_FLOAT = 2;

    /**
     * @param type TYPE_INT or TYPE_FLOAT for a number, otherwise the value as stored
     * @return the stored value, or the default when there is none
     */
    public static Object readConfig(Context context, String name, String key, Object defaultValue, int type) {
        Object value = context.getSharedPreferences(name, Context.MODE_PRIVATE).getAll().get(key);
        if (value == null) {
            return defaultValue;
        }
        if (value instanceof Number && type == TYPE_INT) {
            return Math.round(((Number) value).floatValue());
        }
        if (value instanceof Number && type == TYPE_FLOAT) {
            return ((Number) value).floatValue();
        }
        return value;
    }
}
