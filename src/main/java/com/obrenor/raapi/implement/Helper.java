/*
 * Turns the KMC reply, a flat JSON object, into a map from name to string, and reads the
 * application's display label.
 */
package com.obrenor.raapi.implement;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Helper {

    /**
     * The KMC reply certKmcRep1, a JSON object of strings, as a map; empty for "" or null.
     */
    public static HashMap<String, String> initRep(String certKmcRep1) {
        HashMap<String, String> map = new HashMap<String, String>();
        if (TextUtils.isEmpty(certKmcRep1)) {
            return map;
        }
        try {
            JSONObject json = new JSONObject(certKmcRep1);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // getString turns a non-string value into text, so a number 2 is stored as "2".
                map.put(key, json.getString(key));
            }
        } catch (JSONException e) {
            // Malformed JSON is only printed, and the map comes back with whatever was read before
            // the failure.
            e.printStackTrace();
        }
        return map;
    }

    public static String getAppName(Context context) {
        // Returns the label from the manifest, resolved through the package manager.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
