/*
 * Reads the phone's position on demand, without listening for updates: each getter asks the
 * LocationManager for the last fix, trying GPS first and then the network.
 */
package com.example.iaq.Utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Latitude and longitude of the phone's last known location, 0 while none is known or allowed.
 */
public class GpsTracker {
    private final LocationManager locationManager;

    public GpsTracker(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private Location getLocation() {
        try {
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // A network fix is used only when GPS has none.
            return location != null ? location : locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) {
            e.printStackTrace();
            return null;
        }
    }

    public double getLatitude() {
        Location location = getLocation();
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude() {
        Location location = getLocation();
        return location == null ? 0 : location.getLongitude();
    }
}
