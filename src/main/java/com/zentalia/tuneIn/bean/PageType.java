package com.zentalia.tuneIn.bean;

/** The TuneIn page a page menu is opened from. */
public enum PageType {
    HOME, BROWSE, FAVORITE
}
