package com.galsaza.view.pagesmsccontent;

import android.graphics.Bitmap;
import android.widget.ImageView;

/** Puts a loaded picture into an image view. */
public class ImageViewHelper {
    public static void setImageBitmap(ImageView view, Bitmap bitmap, ImageView.ScaleType scaleType) {
        if (view == null || bitmap == null) return;
        view.setScaleType(scaleType);
        view.setImageBitmap(bitmap);
    }
}
