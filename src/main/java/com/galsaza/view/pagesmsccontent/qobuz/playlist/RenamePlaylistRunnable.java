/*
 * Applies a successful playlist update to FragPlaylistDetail through its handler: it renames the
 * stored playlist, refreshes the title, announces the change on the message bus and rewrites the
 * privacy label.
 */
package com.galsaza.view.pagesmsccontent.qobuz.playlist;

import com.zalsabex.SkinResources;
import com.galsaza.model.qobuz.observable.MessageBus;
import com.galsaza.model.qobuz.observable.MessageType;
import com.galsaza.model.qobuz.observable.QobuzMessage;
import com.galsaza.view.pagesmsccontent.mymusic.sortcharacters.SortModel;

class RenamePlaylistRunnable implements Runnable {
	final RenamePlaylistCallback callback;

	RenamePlaylistRunnable(RenamePlaylistCallback callback_) {
		callback = callback_;
	}

	@Override
	public void run() {
		SortModel sm = (SortModel)callback.detail.playlist;
		// Writes to the playlist object the fragment stored in setPlaylist, so later menus and
		// dialogs use the new name.
		sm.name = callback.name;
		callback.detail.titleView.setText(
		    ((SortModel)callback.detail.playlist).name);
		QobuzMessage message = new QobuzMessage(MessageType.Type_Edit_Playlist_Name);
		MessageBus.getInstance().post(message);

		// Collaborative takes precedence over public, matching how the header first labels
		// privacy.
		if (callback.collaborative) {
			callback.detail.privacyText.setText(SkinResources.getString("qobuz_Collaborative"));
		}
		else if (callback.isPublic) {
			callback.detail.privacyText.setText(SkinResources.getString("qobuz_Public"));
		}
		else {
			callback.detail.privacyText.setText(SkinResources.getString("qobuz_Private"));
		}
	}
}
