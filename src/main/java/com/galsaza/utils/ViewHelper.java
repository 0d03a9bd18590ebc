package com.galsaza.utils;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.galsaza.R;
import com.zalsabex.SkinResources;

import config.ThemeColors;

/** Small view helpers shared by pages. */
public class ViewHelper {

    /** Gives a page's main button the theme's button background and text colour. */
    public static void applyButtonStyle(View rootView, TextView button) {
        if (rootView == null || button == null) return;
        Drawable background = SkinResources.wrapDrawable(rootView.getResources().getDrawable(R.drawable.btn_background));
        background = SkinResources.tintDrawable(background,
                SkinResources.createColorStateList(ThemeColors.buttonGradientStart, ThemeColors.buttonGradientEnd));
        if (background != null) button.setBackground(background);
        button.setTextColor(ThemeColors.buttonTextColor);
    }
}
