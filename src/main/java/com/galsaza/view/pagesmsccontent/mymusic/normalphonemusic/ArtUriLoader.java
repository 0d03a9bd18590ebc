/*
 * Worker task that resolves the album art URI of every entry in the fragment's album list through
 * AlbumArtHelper, writing each result back into the entry. It then posts an ArtUriRefreshTask to
 * the fragment's UI handler, so the header and list redraw with the resolved art.
 */
package com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic;

import com.galsaza.adapter.localmusic.LocalAlbumAdapter;
import com.galsaza.view.pagesmsccontent.mymusic.AlbumArtHelper;

class ArtUriLoader implements Runnable {
    final FragNormalLocalMusicAlbumDetails details;
    final LocalAlbumAdapter adapter;

    ArtUriLoader(FragNormalLocalMusicAlbumDetails details, LocalAlbumAdapter adapter) {
        this.details = details;
        this.adapter = adapter;
    }

    @Override
    public void run() {
        for (int i = 0; i < details.albumList.size(); i++) {
            details.albumList.get(i).albumArtURI = AlbumArtHelper.getAlbumArtUri(details.albumList.get(i));
        }

        // The refresh is posted rather than run here because it touches the header and list views,
        // which belong to the UI thread.
        details.uiHandler.post(new ArtUriRefreshTask(this));
    }
}
