package com.jaltalor.platform.util.playlist;

/** Downloaded tracks: the files of the SDK's download folder for an album, as one page. */
public class DownloadPlaylistLoader extends LocalPlaylistLoader {
}
