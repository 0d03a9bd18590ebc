/*
 * RelativeLayout that inflates the Tidal detail header layout as its own child, and each of its
 * constructors calls init, so code and XML inflation give the same content.
 */
package com.zentalia.lpmstidalui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.galsaza.R;

public class TidalDetailHeadView extends RelativeLayout {
    public TidalDetailHeadView(Context context) {
        super(context);
        init(context);
    }

    public void init(Context context) {
        inflate(context, R.layout.view_new_tidal_detail_header, this);
    }

    public TidalDetailHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TidalDetailHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
