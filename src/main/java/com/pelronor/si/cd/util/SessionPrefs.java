/*
 * Persists a session token and a username in the private SharedPreferences file cdsi.properties,
 * mirroring each in a static field so repeat reads skip storage. It also stores named boolean
 * flags, which are read from preferences each time. The save methods update the cache first and
 * then commit synchronously.
 */
package com.pelronor.si.cd.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class SessionPrefs {
    private static String PREFS_FILE_NAME = "cdsi.properties";
    private static String cachedToken;
    private static String cachedUsername;

    /**
     * 返回缓存在本地的 token
     *
     * @param context
     * @return 如果没有在本地找到 token，则返回空字符串
     */
    public static String getToken(Context context) {
        // The cache counts as empty when null or "", so a token that was never saved, and so comes
        // back as "", is read from preferences again on every call.
        if (!TextUtils.isEmpty(cachedToken)) {
            return cachedToken;
        }
        SharedPreferences prefs = getPrefs(context);
        cachedToken = prefs.getString("sitoken", "");
        return cachedToken;
    }

    /**
     * Save the given token to local storage.
     *
     * @param token   The token to be saved.
     * @param context Application's context.
     * @return true if successfully saved to disk, false otherwise.
     */
    public static boolean saveToken(String token, Context context) {

        // Set before the commit, so even when commit returns false this process keeps returning
        // the new token.
        cachedToken = token;

        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("sitoken", token);
        return editor.commit();
    }

    public static String getUsername(Context context) {
        // Same caching rule as getToken: null or "" falls through to a preferences read.
        if (!TextUtils.isEmpty(cachedUsername)) {
            return cachedUsername;
        }
        SharedPreferences prefs = getPrefs(context);
        cachedUsername = prefs.getString("username", "");
        return cachedUsername;
    }

    public static void saveUsername(String username, Context context) {
        cachedUsername = username;
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("username", username);
        editor.commit();
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Flags only ever become true here; isFlagSet reports false for any name never marked.
     */
    public static void markFlag(String name, Context context) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(name, true);
        editor.commit();
    }

    public static boolean isFlagSet(String name, Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getBoolean(name, false);
    }
}
