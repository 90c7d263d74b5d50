package com.welderen.ciac.cdzw.util;

import android.content.Context;

/**
 * Strings kept in a named SharedPreferences file.
 */
public class SPUtils {

    public static void putString(Context context, String file, String key, String value) {
        // commit writes synchronously and blocks the caller until the file is saved.
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /**
     * Empty when nothing is kept under the key.
     */
    public static String getString(Context context, String file, String key) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "");
    }
}
