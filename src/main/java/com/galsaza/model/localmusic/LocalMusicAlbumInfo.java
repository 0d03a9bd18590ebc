package com.galsaza.model.localmusic;

import com.galsaza.model.AlbumInfo;

/** A phone song as the folder view sees it: its file, the folder it sits in and the folder's song count. */
public class LocalMusicAlbumInfo extends AlbumInfo {
    public long fileId;
    public String filePath = "";
    /** The directory holding the file. */
    public String firDir = "";
    public String folderName = "";
    /** The file's directories from the storage root down, first one first. */
    public String[] currDirArr;
    public boolean isFolder;
    public int songNum;
}
