/*
 * RelativeLayout that inflates the Tidal search layout into itself, with init called from every
 * constructor so both code and XML creation fill the view.
 */
package com.zentalia.lpmstidalui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.galsaza.R;

public class TidalSearchView extends RelativeLayout {
    public TidalSearchView(Context context) {
        super(context);
        init(context);
    }

    public void init(Context context) {
        inflate(context, R.layout.view_new_tidal_search, this);
    }

    public TidalSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TidalSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
