package com.galsaza.view.pagesmsccontent.cover;

import android.content.Context;
import android.widget.ImageView;

import com.utils.glide.GlideMgtUtil;

/**
 * Shows a drawable resource (a default cover or background) in an image view. It goes through
 * Glide like the covers loaded from URLs, so a cover still loading into the view cannot replace
 * it afterwards.
 */
public class CoverLoader {

    public static void load(ImageView view, Context context, int resId) {
        GlideMgtUtil.loadResource(context, view, resId, GlideMgtUtil.defConfig, null);
    }
}
