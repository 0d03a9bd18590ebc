/*
 * Hands each change of scroll position to a single listener, with the change and the new position.
 */
package com.galsaza.view.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** A ScrollView that tells a listener when it scrolls. */
public class ObserveScrollView extends ScrollView {
    public interface ScrollListener {
        void onScroll(int dx, int dy, int x, int y);
    }

    private ScrollListener scrollListener;

    public ObserveScrollView(Context context) {
        super(context);
    }

    public ObserveScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollListener(ScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        // Deltas are new minus old. Scrolling from y 100 to 140 gives dy 40 and y 140, so a
        // positive dy means the content moved up.
        if (scrollListener != null) scrollListener.onScroll(x - oldX, y - oldY, x, y);
    }
}
