package com.galsaza.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsaza.R;
import com.zalsabex.SkinResources;

/** Styles a page's header in the app's skin: the title in the title style, the back button tinted. */
public class ViewUtils2 {

    public static void applyFont(ViewGroup root) {
        if (root == null) return;
        View title = root.findViewById(R.id.vtitle);
        if (title instanceof TextView) SkinResources.applyTitleStyle((TextView) title);
        View back = root.findViewById(R.id.vback);
        if (back != null) SkinResources.tintBackButton(back);
    }
}
