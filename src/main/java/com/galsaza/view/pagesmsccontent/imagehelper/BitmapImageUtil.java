package com.galsaza.view.pagesmsccontent.imagehelper;

import android.graphics.Bitmap;
import android.widget.ImageView;

/** Shows a loaded bitmap in an image view. */
public class BitmapImageUtil {

    public static void setBitmap(ImageView view, Bitmap bitmap, ImageView.ScaleType scaleType) {
        if (view == null || bitmap == null) return;
        view.setScaleType(scaleType);
        view.setImageBitmap(bitmap);
    }

    /** A header background: the bitmap fills the view. */
    public static void setBitmap(ImageView view, Bitmap bitmap) {
        setBitmap(view, bitmap, ImageView.ScaleType.CENTER_CROP);
    }
}
