package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK (not served): the map calls of this folder need no set-up.
 */
public class SDKInitializer {
    /**
     * This is empty here, while the Baidu SDK needs this call before its map classes will work.
     */
    public static void initialize(Context context) {
    }
}
