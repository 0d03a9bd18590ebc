/*
 * RelativeLayout that inflates the create-new-playlist layout into itself; every constructor calls
 * init, so the view gets its content both when built in code and when inflated from XML.
 */
package com.zentalia.lpmstidalui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.galsaza.R;

public class TidalCreatePlaylistView extends RelativeLayout {
    public TidalCreatePlaylistView(Context context) {
        super(context);
        init(context);
    }

    public void init(Context context) {
        inflate(context, R.layout.view_new_tidal_create_new_playlist, this);
    }

    public TidalCreatePlaylistView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TidalCreatePlaylistView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
