package com.zentalia.amazonmusic_library.utils;

/** Whether a list loads afresh or appends its next page. */
public enum LoadType {
    Refresh, LoadMore
}
