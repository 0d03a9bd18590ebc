/*
 * Binds each search history entry into one row, setting album and singer text and loading the
 * cover image with Glide, which falls back to a local drawable.
 */
package com.galsaza.view.pagesmsccontent.search.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galsaza.R
import com.galsaza.view.pagesmsccontent.searchdata.bean.SearchHistoryItem

class SearchHistoryAdapter(data: MutableList<SearchHistoryItem>)
    : BaseQuickAdapter<SearchHistoryItem, BaseViewHolder>(R.layout.item_search_history, data) {
    override fun convert(holder: BaseViewHolder, item: SearchHistoryItem) {
        holder.setText(R.id.tv_album, item.album)
            .setText(R.id.tv_singer, item.singer)
        val v = holder.getView<ImageView>(R.id.iv_album)
        // If the cover fails to load, Glide shows the global_images drawable in the album view.
        Glide.with(context).load(item.cover).error(R.drawable.global_images).into(v)
    }
}
