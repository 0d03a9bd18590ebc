package com.utils.glide;

import android.graphics.Bitmap;

/** Result of GlideMgtUtil.loadBitmap, or of loadStringRes into a view. */
public interface BitmapLoadingListener {
    void onSuccess(Bitmap bitmap);

    void onError();
}
