package com.galsaza.action.tuneIn;

import android.app.Activity;
import android.location.Location;

import com.zentalia.tuneIn.util.LocationHelper;
import com.zentalia.tuneIn.utils.ItemNavigator;

/** Readies TuneIn before the source menu opens it: the phone's location (its region) is kept for the sign-in. */
public class TuneInHelper {

    public static void init(Activity activity) {
        if (activity == null) return;
        Location location = LocationHelper.getInstance(activity).getLocation();
        if (location != null) {
            ItemNavigator.saveLocation(activity, location);
        }
    }
}
