/*
 * Stores and reads values in one private preferences file, choosing the typed putter or getter
 * from the runtime class of the value or of the default.
 */
package com.galrilix.core.util;

import android.content.Context;
import android.content.SharedPreferences;

/** SharedPreferences wrapper typed by the default (get) or the value (put). */
public class SPUtil {

    private static final String FILE_NAME = "galrilix_share_data";

    /**
     * A null value removes the key; other types than the five supported, e.g. Double 1.5, are
     * stored as the string "1.5". apply makes the change visible to readers at once and writes it
     * to disk in the background.
     */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = prefs(context);
        // The default decides the type read back, so a key must be read with a default of the type
        // it was stored as; reading an int key with a String default makes SharedPreferences throw
        // ClassCastException.
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        }
        return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }
}
