/*
 * Shows one Spotify library collection, such as the user's playlists, albums, artists or tracks,
 * as a paged list with pull-to-refresh and load-more. A refresh fetches the first page from the
 * current item's path; in the playlists view it first fetches the liked-songs count. Load-more
 * follows the stored next link. PageLoadCallback parses each response, replaces or extends
 * musicList, records the next link and calls loadData, which rebuilds the ordered list on the main
 * thread. A local broadcast receiver, registered in initViews and unregistered in onDestroy, and
 * media notifications trigger a refresh or a redraw.
 */
package com.zentalia.lpmsspotifyui.page

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.musicsdk.config.MusicConfig
import com.musicsdk.common.util.JsonConverter
import com.lpms.spotify.SpotifyApiManager
import com.lpms.spotify.callback.SpotifyRequestCallback
import com.musicsdk.spotify.url.SpotifyUrls
import com.galsaza.R
import com.lpms.spotifyui.adapter.SpotifyHomeAdapter
import com.media.spotifyui.listener.SpotifyPickerListener
import com.lpms.spotifyui.holder.SpotifyPlayContentHolderFactory
import com.media.spotifyui.order.SpotifyListBuilder
import com.media.spotifyui.order.SpotifyOrderConfig
import com.zentalia.baseui.BaseFragment
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmdpkit.observer.LPDeviceMediaInfoObservable
import com.zentalia.lpmdpkit.observer.LPNotification
import com.zentalia.lpmdpkit.observer.LPNotificationType
import com.zentalia.lpmsrecyclerview.LPRecyclerView
import com.zentalia.lpmsrecyclerview.adapter.HeaderWrapperAdapter
import com.zentalia.lpmsrecyclerview.listener.LoadMoreListener
import com.zentalia.lpmsrecyclerview.listener.OnRefreshListener
import com.zentalia.lpmsspotify.bean.SpotifyHeader
import com.zentalia.lpmsspotify.bean.SpotifyPlayItem
import com.zentalia.lpmsspotify.bean.SpotifyRequestResult
import com.zentalia.lpmsspotifyui.view.SpotifyCreatePlaylistView
import com.zentalia.lpmsspotifyui.view.SpotifyPlaylistPicker

/**
 * currentItem supplies the first-page path, the header title and whether this is the playlists
 * view; when it is null, loadTracks sends no request.
 */
class FragSpotifyLibrarySearch(private val currentItem: SpotifyPlayItem? = null) : BaseFragment(), LPDeviceMediaInfoObservable {
    private var headerBack: View? = null
    private var filtersView: View? = null
    private var titleView: TextView? = null
    private var hintView: TextView? = null

    private var recyclerView: LPRecyclerView? = null
    /**
     * Next-page link taken from the last response's SpotifyHeader; loadData turns load-more off
     * when it is null or empty.
     */
    private var nextUrl: String? = null
    /**
     * Set by the refresh and load-more listeners before loadTracks runs, then read by loadTracks
     * to pick the URL and by PageLoadCallback to choose between append and replace.
     */
    private var isLoadMore: Boolean = false

    private var adapter: SpotifyHomeAdapter? = null
    private var headerAdapter: HeaderWrapperAdapter? = null
    private val handler: Handler = Handler(Looper.getMainLooper())
    private var stateReceiver: StateChangeReceiver? = null
    /**
     * All pages loaded so far: a refresh replaces it and load-more appends to its list.
     */
    private var musicList: LPPlayMusicList? = null

    /**
     * Liked-songs count shown as "<count> songs" on the Liked Songs entry; if the count request
     * fails, it keeps its previous value.
     */
    private var totalTracks: String = "0"

    override fun getLayoutId(): Int {
        return R.layout.frag_spotify_library_search
    }

    /**
     * Goes through the OnRefreshListener below, so a reload follows the same path as a
     * pull-to-refresh.
     */
    override fun refreshData() {
        recyclerView?.refresh()
    }


    override fun setListeners() {
        headerBack?.setOnClickListener { FragmentNavigator.goBack(hostFragment) }
        recyclerView?.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh() {
                isLoadMore = false
                // The filter button stays disabled while a request is in flight; loadData turns it
                // back on.
                setFilterEnabled(false)
                // The playlists view needs the liked-songs count before the list is built, and
                // loadLikedSongsCount calls loadTracks whether or not the count request succeeds.
                if (currentItem != null && currentItem.isYourLibraryPlaylists) {
                    loadLikedSongsCount()
                } else {
                    loadTracks()
                }
            }
        })
        recyclerView?.setOnLoadMoreListener(object : LoadMoreListener {
            override fun onLoadMore() {
                isLoadMore = true
                setFilterEnabled(false)
                loadTracks()
            }
        })
        hintView?.setOnClickListener {
            // The adapter holds a single element, the whole list built by loadData, and that list
            // is handed to the pop-up search.
            val musicList = adapter?.data?.get(0)
            FragmentNavigator.addFragment(hostFragment, FragSpotifyPopSearch(musicList), true)
        }
        filtersView?.setOnClickListener {
            SpotifyPlaylistPicker.show(hostFragment, getOrderKey(), getSortConfig(), object :
                SpotifyPickerListener {
                override fun onDismissed() {
                    // Rebuilding with loadData applies the order the user just chose in the
                    // picker, with no new request.
                    loadData()
                }

                override fun onCreated(item: SpotifyPlayItem?) {}
                override fun onRemoved(item: SpotifyPlayItem?) {}
                override fun onSelected(musicList: LPPlayMusicList, item: SpotifyPlayItem) {}
            })
        }
    }

    override fun initViews() {
        headerBack = rootView.findViewById(R.id.spotify_header_back)
        titleView = rootView.findViewById(R.id.spotify_header_title)
        hintView = rootView.findViewById(R.id.spotify_library_search_hint)
        filtersView = rootView.findViewById(R.id.spotify_library_search_filters)
        rootView.findViewById<View>(R.id.spotify_header_end_icon)?.visibility = View.GONE
        recyclerView = rootView.findViewById(R.id.spotify_library_search_list)
        setEmptyView(rootView.findViewById(R.id.empty_dec))

        adapter = SpotifyHomeAdapter(SpotifyPlayContentHolderFactory(hostFragment, null), true)
        // The recycler gets the wrapper rather than the plain adapter, so header views sit above
        // the items and redraws are sent through headerAdapter.
        headerAdapter = HeaderWrapperAdapter(adapter!!)
        recyclerView?.layoutManager = LinearLayoutManager(MusicConfig.context)
        recyclerView?.adapter = headerAdapter
        // Runs after the wrapper is attached, because the header is added to headerAdapter; it is
        // added only in the playlists view.
        addCreatePlaylistHeader()
        titleView?.text = currentItem?.trackName

        val filter = IntentFilter()
        filter.addAction("com.zentalia.lpmsspotifyui.StateChange")
        filter.priority = Int.MAX_VALUE
        stateReceiver = StateChangeReceiver()
        stateReceiver?.also {
            LocalBroadcastManager.getInstance(MusicConfig.context).registerReceiver(
                it, filter
            )
        }

    }

    private fun addCreatePlaylistHeader() {
        if (currentItem != null && currentItem.isYourLibraryPlaylists) {
            if (headerAdapter != null) {
                headerAdapter!!.addHeaderView(SpotifyCreatePlaylistView(object : SpotifyCreatePlaylistView.PlaylistListener {
                    override fun onPlaylistCreated(item: SpotifyPlayItem?) {
                        // After a playlist is created, a refresh on the main looper reloads the
                        // list so the new playlist appears.
                        handler.post {
                            if (recyclerView != null) {
                                recyclerView!!.refresh()
                            }
                        }
                    }

                    override fun onFailed(e: Exception?) {}
                }, hostFragment))
            }
        }
    }

    fun loadData() {
        // Posted to the main looper because request callbacks call this method and it updates
        // views.
        handler.post {
            // Orders musicList using the sort saved under getOrderKey; the key is empty when the
            // first item is not a SpotifyPlayItem or its type is unmapped.
            val list = SpotifyListBuilder.buildList(getOrderKey(), musicList)
            recyclerView?.setLoadMoreEnabled(!TextUtils.isEmpty(nextUrl))
            // Changes the built list in place, so Liked Songs is added after sorting and stays
            // first.
            addLikedSongsHeader(list)
            adapter?.data = listOf(list)
            recyclerView?.refreshComplete(adapter?.itemCount ?: 0)
            headerAdapter?.notifyDataSetChanged()

            // When adapter is null the comparison is null == 0, which is false, so the empty view
            // stays hidden.
            if (adapter?.itemCount == 0) {
                showEmptyView(true, MusicConfig.getString(R.string.spotify_NO_Result))
            } else {
                showEmptyView(false, "")
            }
            // Sorting needs at least two items: with 1 loaded item the button is disabled, with 2
            // or more it is enabled.
            setFilterEnabled((musicList?.list?.size ?: 0) > 1)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        stateReceiver?.also { LocalBroadcastManager.getInstance(MusicConfig.context).unregisterReceiver(it) }
    }

    override fun updateMediaInfo(notification: LPNotification) {
        // A queue change redraws only when the media source is ZentaliaSpotify; track-source and
        // metadata changes always redraw, for example to update the playing-item state.
        if (notification.type == LPNotificationType.CURRENT_QUEUE_CHANGED) {
            if ("ZentaliaSpotify".equals(MusicConfig.mediaSource, ignoreCase = true)) {
                handler.post { headerAdapter?.notifyDataSetChanged() }
            }
        } else if (notification.type == LPNotificationType.TRACK_SOURCE_CHANGED
            || notification.type == LPNotificationType.META_DATA_CHANGED
        ) {
            handler.post { headerAdapter?.notifyDataSetChanged() }
        }
    }

    private fun setFilterEnabled(enabled: Boolean) {
        filtersView?.isEnabled = enabled
        filtersView?.alpha = if (enabled) 1.0f else 0.4f
    }

    /**
     * Maps the first loaded item's type to a sort-preference key, for example itemType 2 gives the
     * albums key; type 4, any other type, or an empty list gives "".
     */
    private fun getOrderKey(): String {
        var orderKey = ""
        val firstItem = musicList?.list?.firstOrNull()
        if (firstItem is SpotifyPlayItem) {
            when (firstItem.itemType) {
                1 -> orderKey = "spotify_my_music_playlist_order"
                2 -> orderKey = "spotify_my_music_albums_order"
                3 -> orderKey = "spotify_my_music_artists_order"
                5 -> orderKey = "spotify_my_music_tracks_order"
            }
        }
        return orderKey
    }

    /**
     * Sets to 0 only the sort options that apply to the first item's type, for example type 3 sets
     * name and artists; any other type returns the config unchanged.
     */
    private fun getSortConfig(): SpotifyOrderConfig {
        val config = SpotifyOrderConfig()
        val firstItem = musicList?.list?.firstOrNull()
        if (firstItem is SpotifyPlayItem) {
            when (firstItem.itemType) {
                1, 2 -> {
                    config.name = 0
                    config.date = 0
                    config.albums = 0
                }
                3 -> {
                    config.name = 0
                    config.artists = 0
                }
                5 -> {
                    config.tracks = 0
                    config.added = 0
                    config.duration = 0
                    config.date = 0
                }
            }
        }
        return config
    }

    private fun loadTracks() {
        if (currentItem != null) {
            SpotifyApiManager.requestPath(
                if (isLoadMore) nextUrl ?: "" else currentItem.path,
                PageLoadCallback(this, currentItem)
            )
        }
    }

    /**
     * Writes the fragment's fields directly, so the fragment it holds must be the one whose
     * isLoadMore state started the request.
     */
    private class PageLoadCallback(search: FragSpotifyLibrarySearch, item: SpotifyPlayItem) :
        SpotifyRequestCallback {
        private val item: SpotifyPlayItem = item
        private val search: FragSpotifyLibrarySearch = search
        override fun onError(e: Exception?) {
            // Errors still run loadData, so the refresh or load-more spinner completes and the
            // existing data is shown again.
            search.loadData()
        }

        override fun onSuccess(s: String?) {
            val requestResult = JsonConverter.fromJson(s, SpotifyRequestResult::class.java)
            if (requestResult != null) {
                val musicList = requestResult.getLPPlayMusicList(item)
                if (musicList != null) {
                    if (search.isLoadMore) {
                        // If no first page was ever stored, musicList is null and the appended
                        // page is dropped.
                        search.musicList?.list?.addAll(musicList.list)
                    } else {
                        search.musicList = musicList
                    }
                    // Cleared first, so a response with no SpotifyHeader ends paging rather than
                    // reusing the old link.
                    search.nextUrl = null
                    if (musicList.header != null && musicList.header is SpotifyHeader) {
                        val header = musicList.header as SpotifyHeader
                        search.nextUrl = header.next
                    }
                    search.loadData()
                    return
                }
            }
            // A parse failure or missing list goes through onError, passing the raw response as
            // the message.
            onError(Exception(s))
        }
    }

    private fun loadLikedSongsCount() {
        // Only the response header's totalTracks is used from this request.
        SpotifyApiManager.requestPath(
            SpotifyUrls.getLikedSongsUrl(0, 1),
            object : SpotifyRequestCallback {
                override fun onError(e: Exception?) {
                    loadTracks()
                }

                override fun onSuccess(s: String?) {
                    val requestResult =
                        JsonConverter.fromJson(s, SpotifyRequestResult::class.java)
                    if (requestResult != null) {
                        val musicList =
                            requestResult.getLPPlayMusicList(SpotifyPlayItem())
                        // A missing list, header or count sets the count to "0".
                        totalTracks = musicList?.header?.totalTracks ?: "0"
                        loadTracks()
                        return
                    }
                    // When the response cannot be parsed, control still reaches loadTracks through
                    // onError.
                    onError(null)
                }
            })
    }

    // Puts a "Liked Songs" entry at the top of the user's playlists
    private fun addLikedSongsHeader(musicList: LPPlayMusicList?) {
        // The entry is added only in the playlists view; its path fetches liked songs with
        // getLikedSongsUrl(0, 50), and its itemType 1 matches playlists.
        if (currentItem != null && currentItem.isYourLibraryPlaylists) {
            val item = SpotifyPlayItem()
            item.path = SpotifyUrls.getLikedSongsUrl(0, 50)
            item.trackName = "Liked Songs"
            item.isLikedSongs = true
            item.icon = R.drawable.spotify_liked_songs_img
            item.itemType = 1
            item.subTitle = "$totalTracks songs"
            item.itemLayoutType = "Normal List"
            val list = musicList?.list
            if (list != null) {
                if (list.isEmpty()) {
                    list.add(item)
                } else {
                    val firstItem = list.firstOrNull()
                    // Prevents a duplicate entry on repeated loadData calls; if the first item is
                    // not a SpotifyPlayItem, nothing is inserted.
                    if (firstItem is SpotifyPlayItem && !firstItem.isLikedSongs) {
                        list.add(0, item)
                    }
                }
            }
        }
    }

    inner class StateChangeReceiver : BroadcastReceiver() {
        /**
         * Refreshes only when the broadcast's track id matches a track in the shown list, so
         * changes to other tracks cause no reload.
         */
        override fun onReceive(context: Context, intent: Intent) {
            if ("com.zentalia.lpmsspotifyui.StateChange".equals(
                    intent.action,
                    ignoreCase = true
                ) && containsTrack(intent.getStringExtra("com.zentalia.lpmsspotifyui.StateChangeMessage"))
            ) {
                recyclerView?.refresh()
            }
        }
    }

    /**
     * Scans the single list held by the adapter; TextUtils.equals treats two nulls as equal, so a
     * null id matches a track whose trackId is null.
     */
    fun containsTrack(trackId: String?): Boolean {
        for (track in adapter?.data?.firstOrNull()?.list ?: emptyList()) {
            if (TextUtils.equals(trackId, track.trackId)) return true
        }
        return false
    }

}
