/*
 * Keeps one location client at a time in a static field, each bound to a new listener that
 * forwards results to the given handler.
 */
package com.welderen.ciac.cdzw.util;

import android.content.Context;
import android.os.Handler;

import com.baidu.location.LocationClient;
import com.welderen.ciac.cdzw.listener.CusLocationListener;

/**
 * Runs the Baidu location client; each result goes through CusLocationListener to the handler.
 */
public class LocationUtil {
    private static LocationClient client;

    public static void startLocation(Context context, Handler handler) {
        // Stops the previous client before the field is overwritten, so two clients never run
        // together.
        stopLocation();
        CusLocationListener listener = new CusLocationListener();
        listener.setHandler(handler);
        client = new LocationClient(context);
        client.registerLocationListener(listener);
        client.start();
    }

    public static void stopLocation() {
        if (client != null) {
            client.stop();
        }
    }
}
