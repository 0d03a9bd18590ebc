/*
 * Worker-thread task started after each album page is fetched: it fills in the art URI of every
 * album in the fragment's list, then posts an AlbumRefreshRunnable to the fragment's handler so
 * the header and adapter are refreshed there.
 */
package com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic;

import com.galsaza.adapter.localmusic.LocalAlbumAdapter;
import com.galsaza.view.pagesmsccontent.mymusic.AlbumArtHelper;

/**
 * Refresh with album art
 *
 */
class AlbumArtRefreshTask implements Runnable {
	final FragNormalLocalMusicArtistDetails fragment;
	final LocalAlbumAdapter adapter;
	
	AlbumArtRefreshTask(FragNormalLocalMusicArtistDetails fragment, LocalAlbumAdapter adapter) {
		this.fragment = fragment;
		this.adapter = adapter;
	}
	
	@Override
	public void run() {
		// update album art
		for (int i = 0; i < fragment.albums.size(); i ++) {
			fragment.albums.get(i).albumArtURI = AlbumArtHelper.getAlbumArtUri(fragment.albums.get(i));
		}
		fragment.handler.post(new AlbumRefreshRunnable(this));
	}
}
