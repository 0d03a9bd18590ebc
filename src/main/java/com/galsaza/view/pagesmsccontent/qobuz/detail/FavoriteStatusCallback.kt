/*
 * Callback used when removing a favorite: on success it broadcasts a MessageItem of the given type
 * to QobuzObervableInstaller observers, and a failure does nothing.
 */
package com.galsaza.view.pagesmsccontent.qobuz.detail

import com.galsaza.action.qobuz.QobuzRequestAction
import com.galsaza.model.qobuz.QobuzBaseItem
import com.galsaza.model.qobuz.observable.MessageItem
import com.galsaza.model.qobuz.observable.MessageType
import com.galsaza.model.qobuz.observable.QobuzObervableInstaller

class FavoriteStatusCallback(private val type: MessageType) : QobuzRequestAction.QobuzListCallback {
    override fun onSuccess(favoriteList: List<QobuzBaseItem>) {
        val messageItem = MessageItem(type)
        QobuzObervableInstaller.me().notifyQobuzStatus(messageItem)
    }

    override fun onFailure(e: Throwable, id: Int) {
    }
}
