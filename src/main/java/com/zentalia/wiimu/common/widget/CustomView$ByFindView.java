/*
 * Base for compound views that inflate a subclass layout into this RelativeLayout and then wire
 * it: every constructor funnels into the four-argument one, which inflates, then calls bindViews,
 * then bindListeners, so listeners can rely on the looked-up views.
 */
package com.zentalia.wiimu.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

public abstract class CustomView$ByFindView extends RelativeLayout {

    public CustomView$ByFindView(Context context) {
        this(context, null);
    }

    public CustomView$ByFindView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomView$ByFindView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CustomView$ByFindView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Runs inside construction, before subclass field initializers, so overrides must not
        // depend on them.
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        bindViews();
        bindListeners();
    }

    protected abstract int getLayoutId();

    protected abstract void bindViews();

    protected abstract void bindListeners();

}
