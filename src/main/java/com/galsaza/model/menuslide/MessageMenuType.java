package com.galsaza.model.menuslide;

/** What a MessageMenuObject tells the menu pages. */
public enum MessageMenuType {
    TYPE_FRAGMENT_HIDE,
    TYPE_MDS_CHANGED,
    TYPE_SUPPORT_MENU,
    TYPE_UUID_CHANGED,
    TYPE_SUPPORT_PLM_CHANGED,
    TYPE_LOC_MUSIC_BARS,
    TYPE_INTERNET_CHANGED,
    TYPE_SOURCE_LOGIN,
    TYPE_PLAYQUEUE_CHANGED,
    TYPE_CT_TMPTY_CHANGED
}
