package com.jaltalor.platform.sdk.impl;

import com.jaltalor.platform.sdk.XmlyAlbum;
import com.jaltalor.platform.sdk.XmlyRequest;

import java.util.List;

/** Albums related to an album or a track. */
public interface RelativeAlbum {
    interface RelativeAlbumCallback extends XmlyRequest.Result<List<XmlyAlbum>> {
    }
}
