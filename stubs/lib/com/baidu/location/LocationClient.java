package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK (not served): start() takes the newest last known location
 * of Android's LocationManager, names its city, city code (the postal code) and address with
 * Geocoder, and reports it on the main thread to each registered listener. Without a location the
 * report has no city.
 */
public class LocationClient {
    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private boolean started;
    private static Geocoder geocoder;
    private static Context geocoderContext;

    /** The Geocoder this stand-in asks, one per application; a run may set its answers. */
    public static synchronized Geocoder getGeocoder(Context context) {
        if (geocoder == null || geocoderContext != context.getApplicationContext()) {
            geocoderContext = context.getApplicationContext();
            geocoder = new Geocoder(geocoderContext);
        }
        return geocoder;
    }

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = true;
        final BDLocation location = locate();
        // There is one report per start(), taken from the newest cached fix. The Baidu SDK locates
        // afresh and repeats reports when a scan span is set.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (started) {
                    for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                        listener.onReceiveLocation(location);
                    }
                }
            }
        });
    }

    public void stop() {
        started = false;
    }

    private BDLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : manager.getAllProviders()) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (best == null || last.getTime() > best.getTime())) best = last;
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        if (best == null) {
            return new BDLocation(0, 0, null, null, null);
        }
        String city = null, cityCode = null, addr = null;
        try {
            List<Address> found = getGeocoder(context).getFromLocation(best.getLatitude(), best.getLongitude(), 1);
            if (found != null && !found.isEmpty()) {
                Address address = found.get(0);
                city = address.getLocality();
                cityCode = address.getPostalCode();
                addr = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new BDLocation(best.getLatitude(), best.getLongitude(), city, cityCode, addr);
    }
}
