package com.base.app;

/**
 * App-wide display setting the content pages read: whether the host leaves the status bar's
 * inset to the page (the main screen draws below the status bar, so pages add no inset).
 */
public class AppGlobals {
    public static boolean skipStatusBarInset = false;
}
