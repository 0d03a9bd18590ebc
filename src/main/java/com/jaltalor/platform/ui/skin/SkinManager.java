package com.jaltalor.platform.ui.skin;

/** The skin the SDK's pages use; null keeps their own colours. */
public class SkinManager {
    private static volatile SkinPackage current;

    public static void apply(SkinPackage skinPackage) {
        current = skinPackage;
    }

    public static SkinPackage current() {
        return current;
    }
}
