/*
 * Replacement for the vendor's blur helper (the vendor library is not served): a box blur (three
 * passes, close to a gaussian) for the play views' blurred cover backgrounds.
 */
package com.views.view.blur;

import android.content.Context;
import android.graphics.Bitmap;

public class BitmapBlurHelper {

    static final int DEFAULT_RADIUS = 12;
    /** Covers are blurred at this fraction of their size, which also widens the blur. */
    static final float SCALE = 0.25f;

    /** A blurred, smaller copy of a cover, for a background. */
    public static Bitmap blur(Bitmap source, Context context) {
        if (source == null) return null;
        int w = Math.max(1, Math.round(source.getWidth() * SCALE));
        int h = Math.max(1, Math.round(source.getHeight() * SCALE));
        return blur(Bitmap.createScaledBitmap(source, w, h, true), DEFAULT_RADIUS, true);
    }

    /** The bitmap blurred by radius pixels; in place when canReuse and the bitmap is mutable. */
    public static Bitmap blur(Bitmap source, int radius, boolean canReuse) {
        if (source == null) return null;
        Bitmap out = canReuse && source.isMutable() ? source : source.copy(Bitmap.Config.ARGB_8888, true);
        int w = out.getWidth(), h = out.getHeight();
        int[] pixels = new int[w * h];
        out.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[pixels.length];
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, tmp, w, h, radius, true);
            boxBlur(tmp, pixels, w, h, radius, false);
        }
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /** One box pass along rows (horizontal) or columns, from src into dst. */
    private static void boxBlur(int[] src, int[] dst, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w, len = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < len; i++) {
                long a = 0, red = 0, g = 0, b = 0;
                int n = 0;
                for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
                    int p = src[horizontal ? line * w + k : k * w + line];
                    a += p >>> 24;
                    red += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    n++;
                }
                dst[horizontal ? line * w + i : i * w + line] =
                        (int) (a / n) << 24 | (int) (red / n) << 16 | (int) (g / n) << 8 | (int) (b / n);
            }
        }
    }
}
