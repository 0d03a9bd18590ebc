/*
 * Shows a search popup that filters a music list given at construction as the user types. A
 * TextWatcher drives each search: onTextChanged shows or hides the clear button, and
 * afterTextChanged trims the text and runs SearchHelper.search against musicList. The result is
 * handed to SpotifyHomeAdapter as a single list, and the WrapperAdapter is refreshed. An
 * empty-result message appears when the adapter reports no items. As an
 * LPDeviceMediaInfoObservable, the fragment also redraws its rows when playback notifications
 * arrive.
 */
package com.zentalia.lpmsspotifyui.page

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.zentalia.baseui.BaseFragment
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmdpkit.observer.LPDeviceMediaInfoObservable
import com.zentalia.lpmdpkit.observer.LPNotification
import com.zentalia.lpmdpkit.observer.LPNotificationType
import com.zentalia.lpmsrecyclerview.LPRecyclerView
import com.zentalia.lpmsrecyclerview.adapter.WrapperAdapter
import com.musicsdk.config.MusicConfig
import com.galsaza.R
import com.lpms.spotifyui.holder.SpotifyPlayContentHolderFactory
import com.lpms.spotifyui.adapter.SpotifyHomeAdapter
import com.musicsdk.spotifyui.search.SearchHelper
import com.musicsdk.util.UiUtil

/**
 * musicList may be null; it is passed unchanged to SearchHelper.search on every keystroke.
 */
open class FragSpotifyPopSearch(private val musicList: LPPlayMusicList? = null) : BaseFragment(), LPDeviceMediaInfoObservable {
    private var cancelView: View? = null
    private var recyclerView: LPRecyclerView? = null
    private var searchAdapter: SpotifyHomeAdapter? = null
    private var recyclerAdapter: WrapperAdapter? = null
    private var searchEdit: EditText? = null
    private var clearButton: View? = null
    /**
     * Holds the trimmed text of the last search, or an empty string for null or empty input.
     */
    private var searchKeyword: String? = null
    override fun getLayoutId(): Int {
        return R.layout.frag_pop_spotify_search
    }
    override fun refreshData() {

    }
    override fun setListeners() {
        cancelView?.setOnClickListener {
            // The keyboard is hidden before navigating back, so it does not stay over the previous
            // page.
            UiUtil.hideSoftInput(activity)
            FragmentNavigator.goBack(hostFragment)
        }
        clearButton?.setOnClickListener{
            // Clearing the text fires the watcher, which hides this button and reruns the search
            // with an empty keyword.
            searchEdit?.setText("")
        }
        searchEdit?.addTextChangedListener(object: TextWatcher {
            // Each edit reruns the full search; there is no debounce.
            override fun afterTextChanged(editable: Editable) {
                applyKeyword(editable.toString())
            }
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                applyClearVisibility(charSequence.length == 0)
            }
        })
    }

    override fun initViews() {
        cancelView = rootView?.findViewById(R.id.spotify_pop_search_cancel)
        searchEdit = rootView?.findViewById(R.id.spotify_search_ed)
        clearButton = rootView?.findViewById(R.id.spotify_search_del)
        recyclerView = rootView?.findViewById(R.id.spotify_pop_search_list)
        setEmptyView(rootView?.findViewById<TextView>(R.id.empty_dec))
        searchAdapter = SpotifyHomeAdapter(SpotifyPlayContentHolderFactory(hostFragment,null),true)
        recyclerAdapter = WrapperAdapter(searchAdapter)
        recyclerView?.layoutManager = LinearLayoutManager(MusicConfig.context)
        recyclerView?.adapter = recyclerAdapter
        // Both pull-to-refresh and load-more are off, since one SearchHelper call returns all
        // results.
        recyclerView?.setPullRefreshEnabled(false)
        recyclerView?.setLoadMoreEnabled(false)
    }

    /**
     * Notifications may arrive off the UI thread, so adapter refreshes go through runOnUi. Queue
     * changes refresh only when the source is ZentaliaSpotify; source and metadata changes always
     * refresh.
     */
    override fun updateMediaInfo(notification: LPNotification) {
        if (notification.type == LPNotificationType.CURRENT_QUEUE_CHANGED){
            // Queue changes only matter while the Spotify source is playing
            if ("ZentaliaSpotify".equals(MusicConfig.mediaSource, ignoreCase = true))
                UiUtil.runOnUi(Runnable {
                recyclerAdapter?.notifyDataSetChanged()
            })
        }else if (notification.type == LPNotificationType.TRACK_SOURCE_CHANGED||notification.type == LPNotificationType.META_DATA_CHANGED){
            UiUtil.runOnUi(Runnable {
                recyclerAdapter?.notifyDataSetChanged()
            })
        }
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }
    private fun refreshList() {
        // The empty view is hidden first; setResults shows it again only if the new result has no
        // items.
        recyclerView?.requestLayout()
        showEmptyView(false, "")
        setResults(SearchHelper.search(searchKeyword,musicList))
    }
    private fun applyClearVisibility(empty: Boolean) {
        clearButton?.visibility = if (empty) View.GONE else View.VISIBLE
    }

    private fun applyKeyword(rawKeyword: String?) {
        // For example, "  jazz " becomes "jazz", while null or "" becomes an empty string before
        // the search runs.
        searchKeyword = if (TextUtils.isEmpty(rawKeyword)) "" else rawKeyword?.trim()?.toString() ?: ""
        refreshList()
    }

    private fun setResults(musicList: LPPlayMusicList) {
        // The whole result list becomes one element of the adapter's data, not one element per
        // track.
        searchAdapter?.setData(mutableListOf(musicList))
        recyclerAdapter?.notifyDataSetChanged()
        // The empty check uses the adapter's itemCount after setData, so the message depends on
        // how the adapter counts rows.
        if (searchAdapter?.itemCount == 0){
            showEmptyView(true, MusicConfig.getString(R.string.spotify_NO_Result))
        }
    }
}
