/*
 * Applies a successful playlist update to the open detail page: it renames the item, retitles the
 * page, notifies observers with Type_Edit_Playlist_Name and redraws the visibility subtitle. The
 * new values come from the constructor, not from the response, and a failure changes nothing.
 */
package com.galsaza.view.pagesmsccontent.qobuz.detail

import com.kit.utils.ThreadUtils
import com.galsaza.R
import com.galsaza.action.qobuz.QobuzApi
import com.galsaza.model.qobuz.QobuzBaseItem
import com.galsaza.model.qobuz.observable.QobuzMessage
import com.galsaza.model.qobuz.observable.MessageType
import com.galsaza.model.qobuz.observable.MessageBus
import com.galsaza.view.pagesmsccontent.mymusic.sortcharacters.SortModel
import com.zalsabex.SkinResources

class PlaylistRenameCallback(
    private val item: QobuzBaseItem,
    private val detail: FragQobuzDetail,
    private val name: String,
    private val isPublic: Boolean,
    private val isCollaborative: Boolean
) : QobuzApi.LoadCallback {
    /**
     * All changes run on the UI thread because they touch the detail page's views.
     */
    override fun onSuccess(favoriteList: List<QobuzBaseItem>) {
        //success
        ThreadUtils.runOnMainThread {
            (item as SortModel).name = name
            detail.detailView?.setTitle(name)

            val messageItem = QobuzMessage(MessageType.Type_Edit_Playlist_Name)
            MessageBus.getInstance().post(messageItem)

            // Uses the same order as the header: collaborative over public over private, so
            // (public true, collaborative true) shows Collaborative.
            val visibility = if (isCollaborative) {
                SkinResources.getString("qobuz_Collaborative")
            } else if (isPublic) {
                SkinResources.getString("qobuz_Public")
            } else {
                SkinResources.getString("qobuz_Private")
            }
            detail.detailView?.setSubTitle2(visibility, R.drawable.sourcemanage_qobue_017_default)
        }
    }

    override fun onError(e: Throwable, id: Int) {
    }
}
