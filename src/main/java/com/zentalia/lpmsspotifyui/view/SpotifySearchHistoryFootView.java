package com.zentalia.lpmsspotifyui.view;

import android.content.Context;
import android.widget.TextView;

import com.zalsabex.SkinResources;

/** The row below the search history that clears it. */
public class SpotifySearchHistoryFootView extends TextView {
    public SpotifySearchHistoryFootView(Context context) {
        super(context);
        setPadding(24, 24, 24, 24);
        setText(SkinResources.getString("Clear recent searches"));
    }
}
