/*
 * Callback used when removing a favorite: on success it broadcasts a MessageItem of the given type
 * to QobuzObervableInstaller observers, and a failure does nothing.
 */
package com.galsaza.view.pagesmsccontent.qobuz.detail

import com.galsaza.action.qobuz.QobuzApi
import com.galsaza.model.qobuz.QobuzBaseItem
import com.galsaza.model.qobuz.observable.QobuzMessage
import com.galsaza.model.qobuz.observable.MessageType
import com.galsaza.model.qobuz.observable.MessageBus

class FavoriteStatusCallback(private val type: MessageType) : QobuzApi.LoadCallback {
    override fun onSuccess(favoriteList: List<QobuzBaseItem>) {
        val messageItem = QobuzMessage(type)
        MessageBus.getInstance().post(messageItem)
    }

    override fun onError(e: Throwable, id: Int) {
    }
}
