/*
 * A padded text row carrying the skinned Recent searches label, placed above the search history
 * list.
 */
package com.zentalia.lpmsspotifyui.view;

import android.content.Context;
import android.widget.TextView;

import com.zalsabex.SkinResources;

/** The title above the search history. */
public class SpotifySearchHistoryHeaderView extends TextView {
    public SpotifySearchHistoryHeaderView(Context context) {
        super(context);
        setPadding(24, 24, 24, 24);
        setText(SkinResources.getString("Recent searches"));
    }
}
