/*
 * Receives the result of a playlist update started by FragPlaylistDetail; on success it posts a
 * RenamePlaylistRunnable through the fragment's handler, and errors are ignored.
 */
package com.galsaza.view.pagesmsccontent.qobuz.playlist;

import com.galsaza.action.qobuz.QobuzApi;
import com.galsaza.model.qobuz.QobuzBaseItem;

import java.util.List;

class RenamePlaylistCallback implements QobuzApi.LoadCallback {
	final FragPlaylistDetail detail;
	final String name;
	final boolean collaborative;
	final boolean isPublic;

	/**
	 * Arguments come in the order name, collaborative, isPublic.
	 */
	RenamePlaylistCallback(FragPlaylistDetail detail_,
	    String name_, boolean collaborative_, boolean isPublic_) {
		detail = detail_;
		name = name_;
		collaborative = collaborative_;
		isPublic = isPublic_;
	}

	@Override
	public void onSuccess(List<QobuzBaseItem> results) {
		if (detail.playModeHandler == null) {
			return;
		}

		detail.playModeHandler.post(new RenamePlaylistRunnable(this));
	}

	@Override
	public void onError(Throwable e, int httpCode) {
	}
}
