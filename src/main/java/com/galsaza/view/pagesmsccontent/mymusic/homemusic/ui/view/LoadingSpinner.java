package com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** The turning wheel the shared-music list shows while it looks for media servers, in one colour. */
public class LoadingSpinner extends ProgressBar {

    public LoadingSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    public void setColor(int color) {
        setIndeterminateTintList(ColorStateList.valueOf(color));
    }
}
