/*
 * Caps the scroll view's height by rewriting the height spec before the normal measure.
 */
package com.galsaza.view.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** A scroll view no taller than MAX_SCREEN_FRACTION of the screen (a dialog's list). */
public class MaxHeightScrollView extends ScrollView {

    static final float MAX_SCREEN_FRACTION = 0.6f;

    public MaxHeightScrollView(Context context) {
        super(context);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int max = (int) (getResources().getDisplayMetrics().heightPixels * MAX_SCREEN_FRACTION);
        int size = MeasureSpec.getSize(heightMeasureSpec);
        // An UNSPECIFIED spec, or one above the cap, becomes AT_MOST the cap. On a 2000 px screen
        // the cap is 1200, so EXACTLY 1500 turns into AT_MOST 1200, while EXACTLY 800 is kept.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED || size > max) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
