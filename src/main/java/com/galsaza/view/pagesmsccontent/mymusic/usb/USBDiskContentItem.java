package com.galsaza.view.pagesmsccontent.mymusic.usb;

import com.galsaza.model.AlbumInfo;

import java.io.Serializable;

/**
 * An entry of the speaker's USB disk: a folder (by its path on the disk) or a track (isMedia, with
 * the track as the speaker lists it).
 */
public class USBDiskContentItem implements Serializable {
    public String name = "";
    /** The entry's path on the disk, without a leading or trailing slash. */
    public String path = "";
    public boolean isMedia;
    public AlbumInfo albumInfo = new AlbumInfo();
}
