package com.jaltalor.platform.sdk;

import android.app.Activity;

/** Album resources and the host's hooks on the album page. */
public interface XmlyResource {
    interface AlbumDetailPage extends XmlyRequest.Result<XmlyAlbum> {
    }

    interface AlbumDetailCallback {
        void onAlbumOpened(XmlyAlbum album);
    }

    interface OnPlayEntranceClick {
        void onClick(Activity activity);
    }
}
