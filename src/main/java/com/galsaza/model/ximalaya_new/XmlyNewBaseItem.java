package com.galsaza.model.ximalaya_new;

/** An entry of a Ximalaya list (category, tag, album, track, province, station, announcer). */
public class XmlyNewBaseItem {
}
