/*
 * Posted by AlbumArtRefreshTask to the fragment's handler once art URIs are set: updates the
 * header, selects the first row and rebinds the adapter to the fragment's albums.
 */
package com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic;

/**
 * Refresh in one rush
 *
 */
class AlbumRefreshRunnable implements Runnable {
	final AlbumArtRefreshTask task;

	AlbumRefreshRunnable(AlbumArtRefreshTask task) {
		this.task = task;
	}
	
	@Override
	public void run() {
		task.fragment.updateHeaderState();
		task.adapter.setSelectedIndex(0);
		task.adapter.setDataList(task.fragment.albums);
		task.adapter.notifyDataSetChanged();
	}
}
