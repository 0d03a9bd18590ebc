package com.galsaza.model.ximalaya_new;

import com.galsaza.model.AlbumInfo;

/** A show of an audio source (QQ FM's shows use it) as the speaker plays it. */
public class XmlyNewAlbumInfo extends AlbumInfo {
}
