/*
 * Keeps the search history in memory, loading it lazily from JSON storage through
 * ContentQueueHelper, and writes the whole list back as JSON after each removal.
 */
package com.galsaza.view.pagesmsccontent.search.viewModel

import androidx.lifecycle.ViewModel
import com.blankj.utilcode.util.GsonUtils
import com.galsaza.view.pagesmsccontent.searchdata.bean.SearchHistoryItem
import com.galsaza.view.pagesmsccontent.searchdata.storage.local.ContentQueueHelper

class SearchViewModel : ViewModel() {

    private var historyItems = mutableListOf<SearchHistoryItem>()

    fun removeSearchHistory(historyItem: SearchHistoryItem) {
        val items = getSearchHistory()
        // This edits the cached list directly because getSearchHistory returns that same list, so
        // memory and storage stay in step.
        items.removeAll { it.id == historyItem.id }
        ContentQueueHelper.saveSearchHistory(GsonUtils.toJson(items))
    }
    fun getSearchHistory(): MutableList<SearchHistoryItem> {
        // Loaded from the stored JSON only while the cached list is empty
        if (historyItems.isEmpty()) {
            val searchHistoryJson = ContentQueueHelper.loadSearchHistory()
            if (searchHistoryJson.isNotEmpty()) {
                historyItems = GsonUtils.fromJson(searchHistoryJson, GsonUtils.getListType(SearchHistoryItem::class.java))
            }
        }
        return historyItems
    }

}
