package com.galsaza.view.page;

import android.view.View;

import com.galsaza.R;

import config.ThemeColors;

/** Gives a page's root its theme: the page background and the header bar's colour. */
public class PageViewInitializer {
    public void initPageView(View rootView) {
        if (rootView == null) return;
        rootView.setBackgroundColor(ThemeColors.contentBgColor);
        View header = rootView.findViewById(R.id.vheader);
        if (header != null) header.setBackgroundColor(ThemeColors.headerBgColor);
    }
}
