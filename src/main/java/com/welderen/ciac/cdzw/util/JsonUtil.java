/*
 * Serializes any object with a default-configured Gson that is built afresh on each call.
 */
package com.welderen.ciac.cdzw.util;

import com.google.gson.GsonBuilder;

public class JsonUtil {

    public static String toJson(Object object) {
        return new GsonBuilder().create().toJson(object);
    }
}
