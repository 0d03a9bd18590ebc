/*
 * RelativeLayout holding the Tidal tracks header layout, which init inflates into this view; all
 * three constructors call init, so the header appears however the view is created, in code or from
 * XML.
 */
package com.zentalia.lpmstidalui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.galsaza.R;

public class TidalMyMusicTracksHeadView extends RelativeLayout {
    public TidalMyMusicTracksHeadView(Context context) {
        super(context);
        init(context);
    }

    public void init(Context context) {
        inflate(context, R.layout.view_new_tidal_tracks_header, this);
    }

    public TidalMyMusicTracksHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TidalMyMusicTracksHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
