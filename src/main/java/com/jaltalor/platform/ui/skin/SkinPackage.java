package com.jaltalor.platform.ui.skin;

/** A colour set for the SDK's pages. */
public class SkinPackage {
    public final int primaryColor;
    public final int textColor;

    public SkinPackage(int primaryColor, int textColor) {
        this.primaryColor = primaryColor;
        this.textColor = textColor;
    }
}
