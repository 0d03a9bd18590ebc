package com.zentalia.tuneIn.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/** The phone's last known location, which TuneIn's sign-in uses for the region. */
public class LocationHelper {
    private static LocationHelper instance;
    private final LocationManager manager;

    private LocationHelper(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized LocationHelper getInstance(Context context) {
        if (instance == null) instance = new LocationHelper(context);
        return instance;
    }

    public Location getLocation() {
        try {
            for (String provider : manager.getProviders(true)) {
                Location l = manager.getLastKnownLocation(provider);
                if (l != null) return l;
            }
        } catch (SecurityException e) {
            // no location permission: the sign-in goes without a region
        }
        return null;
    }
}
