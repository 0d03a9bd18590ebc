package com.galsaza.utils;

import android.app.Activity;

import com.bumptech.glide.Glide;

/** Called as a page of an activity is destroyed: drops the images its lists left in memory. */
public class ActivityCleanupUtil {

    public static void cleanup(Activity activity) {
        if (activity == null) return;
        Glide.get(activity).clearMemory();
    }
}
