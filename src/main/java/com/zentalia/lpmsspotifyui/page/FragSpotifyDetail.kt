/*
 * Shows the contents of one selected Spotify item (a list of tracks, a podcast show or a single
 * episode) in a pull-to-refresh list with a header view on top. The refresh and load-more
 * listeners set isLoadingMore and call loadDetail, which picks one of three requests. The
 * callbacks store the parsed page in musicList and nextUrl, then buildMusicList orders it and
 * showMusicList pushes it into the adapters on the main thread. HeaderSetupTask builds the header
 * and wires its more, play and sort buttons. A local broadcast receiver registered in initViews
 * and removed in onDestroy, plus media notifications, trigger redraws of the list.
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
import com.media.spotify.callback.ListCallback
import com.lpms.spotify.callback.SpotifyRequestCallback
import com.galsaza.R
import com.lpms.spotifyui.adapter.SpotifyHomeAdapter
import com.sdk.spotify.listener.SpotifyItemListener
import com.sdk.spotify.delegate.SpotifyItemDelegate
import com.media.spotifyui.options.ItemMenuOptions
import com.media.spotifyui.order.SpotifyListBuilder
import com.media.spotifyui.order.SpotifyOrderConfig
import com.zentalia.baseui.BaseFragment
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import com.zentalia.lpmdpkit.bean.LPPlayItem
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmdpkit.observer.LPDeviceMediaInfoObservable
import com.zentalia.lpmdpkit.observer.LPNotification
import com.zentalia.lpmdpkit.observer.LPNotificationType
import com.zentalia.lpmsrecyclerview.LPRecyclerView
import com.zentalia.lpmsrecyclerview.adapter.HeaderWrapperAdapter
import com.zentalia.lpmsrecyclerview.listener.LoadMoreListener
import com.zentalia.lpmsrecyclerview.listener.OnRefreshListener
import com.zentalia.lpmsspotify.bean.AddToPlaylistTracksBean
import com.zentalia.lpmsspotify.bean.ItemBean
import com.zentalia.lpmsspotify.bean.SpotifyHeader
import com.zentalia.lpmsspotify.bean.SpotifyPlayItem
import com.zentalia.lpmsspotify.bean.SpotifyRequestResult
import com.zentalia.lpmsspotifyui.view.SpotifyDetailHeaderView
import com.zentalia.lpmsspotifyui.view.SpotifyMoreMenu
import com.zentalia.lpmsspotifyui.view.SpotifyPlaylistPicker
import com.media.spotifyui.listener.SpotifyPickerListener

/**
 * currentItem may be null; loadDetail and setupHeader then do nothing, and EpisodeLoadCallback can
 * replace it with a fuller item.
 */
class FragSpotifyDetail(private var currentItem: SpotifyPlayItem? = null) :
    BaseFragment(), LPDeviceMediaInfoObservable {
    private val mainHandler = Handler(Looper.getMainLooper())
    private var wrapperAdapter: HeaderWrapperAdapter? = null
    private var recyclerView: LPRecyclerView? = null
    private var headerView: SpotifyDetailHeaderView? = null
    private var musicList: LPPlayMusicList? = null
    private var adapter: SpotifyHomeAdapter? = null
    private var backView: View? = null
    private var titleView: TextView? = null
    /**
     * Next-page URL taken from the last response's SpotifyHeader; when it is null or empty,
     * showMusicList turns load-more off.
     */
    private var nextUrl: String? = null
    /**
     * Set to false by the refresh listener and to true by the load-more listener before each
     * loadDetail call. It makes loadDetail request nextUrl instead of the item path, and it makes
     * PlaylistLoadCallback append the page instead of replacing musicList.
     */
    private var isLoadingMore: Boolean = false
    private var endIcon: View? = null
    private var stateReceiver: StateChangeReceiver? = null
    /**
     * Handed to the item delegate and the more menu; onRefresh only reorders and redisplays the
     * stored musicList, without any network request.
     */
    private val listener: SpotifyItemListener = object : SpotifyItemListener {
        override fun onRefresh() {
            buildMusicList()
        }

        override fun onPlay(
            musicList: LPPlayMusicList,
            item: SpotifyPlayItem
        ) {
            if (MusicConfig.player != null) {
                // Worked example: with musicList.index 5 and item.position 2, the list index
                // becomes 5 + 1 - 2 = 4 before playback starts.
                val newListIndex = musicList.index + 1 - item.position
                musicList.setIndex(newListIndex)
                // Remote mode hands the whole list to playOnRemote; local playback also passes the
                // tapped trackId.
                if (MusicConfig.isRemoteMode) {
                    MusicConfig.player!!.playOnRemote(hostFragment, musicList)
                } else {
                    MusicConfig.player!!.play(
                        hostFragment.activity, musicList, item.trackId
                    )
                }
            }
        }

        override fun onAddHistory(item: SpotifyPlayItem) {

        }

        override fun onDeleteHistory(item: SpotifyPlayItem) {

        }
    }
    /** The sort picker's closing rebuilds the list in the order chosen. */
    private val sortListener: SpotifyPickerListener = object : SpotifyPickerListener {
        override fun onDismissed() {
            listener.onRefresh()
        }

        override fun onCreated(item: SpotifyPlayItem) {
        }

        override fun onRemoved(item: SpotifyPlayItem) {
        }

        override fun onSelected(musicList: LPPlayMusicList, item: SpotifyPlayItem) {
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.frag_spotify_detail
    }

    /**
     * Starts the list's own refresh, the same path a pull-down takes.
     */
    override fun refreshData() {
         recyclerView?.refresh()
    }

    override fun setListeners() {
        backView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // When isNavigationEnabled() is true, the player handles back navigation and
                // FragmentNavigator is not used.
                if (isNavigationEnabled()) {
                    MusicConfig.player?.goBack(hostFragment)
                    return
                }
                FragmentNavigator.goBack(hostFragment)
            }
        })
        recyclerView?.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh() {
                // Reset so the next response replaces musicList and the first page is requested
                // from the item path.
                isLoadingMore = false
                loadDetail()
            }
        })
        recyclerView?.setOnLoadMoreListener(object : LoadMoreListener {
            override fun onLoadMore() {
                // Marks the request as a further page; PlaylistLoadCallback then appends to the
                // current musicList.
                isLoadingMore = true
                loadDetail()
            }
        })
        endIcon?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                FragmentNavigator.addFragment(hostFragment, FragSpotifySearch(), true)
            }
        })
    }

    /**
     * The adapter must exist before the wrapper that holds it. Load-more stays off until a
     * response supplies a nextUrl.
     */
    override fun initViews() {
        backView = rootView.findViewById(R.id.spotify_header_back)
        titleView = rootView.findViewById(R.id.spotify_header_title)
        endIcon = rootView.findViewById(R.id.spotify_header_end_icon)
        recyclerView = rootView.findViewById(R.id.spotify_detail_list)
        setEmptyView(rootView.findViewById(R.id.empty_dec))
        // The second argument is false only for items that isPlaylistItem accepts.
        adapter = SpotifyHomeAdapter(
            SpotifyItemDelegate(
                hostFragment, listener
            ), !isPlaylistItem()
        )
        wrapperAdapter = HeaderWrapperAdapter(adapter)
        recyclerView?.layoutManager = LinearLayoutManager(MusicConfig.context)
        recyclerView?.adapter = wrapperAdapter
        recyclerView?.setLoadMoreEnabled(false)
        // Podcast episodes get no header here; EpisodeLoadCallback builds it after the full
        // episode has been fetched.
        if (currentItem != null && !currentItem!!.isPodcastEpisode) {
            setupHeader()
        }
        // Must stay paired with the unregister in onDestroy, or the receiver outlives the
        // fragment.
        val mScreenFilter = IntentFilter()
        mScreenFilter.addAction("com.zentalia.lpmsspotifyui.StateChange")
        mScreenFilter.priority = Int.MAX_VALUE
        stateReceiver = StateChangeReceiver()
        stateReceiver?.let {
            LocalBroadcastManager.getInstance(MusicConfig.context)
                .registerReceiver(it, mScreenFilter)
        }
    }

    /**
     * True only when currentItem's itemType equals 3; a null currentItem gives false.
     */
    private fun isPlaylistItem(): Boolean {
        return currentItem?.itemType == 3
    }

    /**
     * Posting to the main handler lets the request callbacks call this safely while the header
     * views are created on the main thread.
     */
    private fun setupHeader() {
        currentItem?.let {
            val headerSetupTask = HeaderSetupTask(it, this)
            mainHandler.post(headerSetupTask)
        }
    }

    /**
     * The ordering key "spotify_show_episodes_order" is used only for podcast shows; other items
     * pass an empty key. The result is wrapped as the single list that isTrackInList and the
     * header's more menu read through firstOrNull.
     */
    private fun buildMusicList() {
        val sourceList = SpotifyListBuilder.buildList(
            if (currentItem?.isPodcastShow == true) "spotify_show_episodes_order" else "",
            musicList
        )
        showMusicList(mutableListOf(sourceList))
    }

    /**
     * Episodes fetch their full item from href. List-type items get their lists from
     * loadMusicLists and show them directly, without touching musicList or nextUrl. All other
     * items request the item path, or nextUrl when loading more, and disable sort and play until
     * the response is shown.
     */
    private fun loadDetail() {
        currentItem?.let {
            if (it.isPodcastEpisode) {
                SpotifyApiManager.requestPath(
                    it.href, EpisodeLoadCallback(it, this)
                )
                return
            } else if (isPlaylistItem()) {
                SpotifyApiManager.loadMusicLists(
                    it, object : ListCallback {
                        override fun onSuccess(list: List<LPPlayMusicList?>?) {
                            showMusicList(list)
                        }
                    }
                )
            } else {
                headerView?.setSortEnable(false)
                headerView?.setPlayEnable(false)
                SpotifyApiManager.requestPath(
                    if (isLoadingMore) (nextUrl ?: "") else it.path,
                    PlaylistLoadCallback(it, this)
                )
            }
        }
    }

    /**
     * Parses a page of results into musicList and nextUrl, then redisplays. Any failure, including
     * unparsable JSON, goes through onError, which redisplays the previous musicList so the
     * refresh indicator still ends.
     */
    class PlaylistLoadCallback(private val item: SpotifyPlayItem, private val detail: FragSpotifyDetail) :
        SpotifyRequestCallback {
        override fun onError(e: Exception?) {
            detail.buildMusicList()
        }

        override fun onSuccess(s: String?) {
            val result = JsonConverter.fromJson<SpotifyRequestResult>(s, SpotifyRequestResult::class.java)
            if (result != null) {
                val mList = result.getLPPlayMusicList(item)
                if (mList != null) {
                    if (detail.isLoadingMore) {
                        // The new page is appended to the existing list; when musicList is still
                        // null, nothing is appended.
                        detail.musicList?.getList()?.addAll(mList.list)
                    } else {
                        detail.musicList = mList
                    }
                    when {
                        item.isRecentlyPlayed -> {
                            SpotifyApiManager.prepareMusicList(detail.musicList, true)
                        }
                        item.fatherItem.itemType == 3 -> {
                            SpotifyApiManager.prepareMusicList(detail.musicList, false)
                        }
                    }
                    // Cleared first so that a last page without a SpotifyHeader next link turns
                    // load-more off in showMusicList.
                    detail.nextUrl = null
                    mList.header?.let {
                        if (it is SpotifyHeader) {
                            detail.nextUrl = it.next
                        }
                    }
                    detail.buildMusicList()
                    return
                }
            }
            // Reached when the response is non-null but yields no result or no list.
            onError(Exception(s))
        }
    }

    /**
     * Replaces currentItem with the fully parsed episode, keeping the parent, position, search
     * URL, layout type and playUris of the original item. Pull-to-refresh is switched off and the
     * header is built on success and on error alike; on error the original item is used.
     */
    class EpisodeLoadCallback(private val item: SpotifyPlayItem, private val detail: FragSpotifyDetail) :
        SpotifyRequestCallback {
        override fun onError(e: Exception?) {
            detail.recyclerView?.setPullRefreshEnabled(false)
            detail.setupHeader()
        }

        override fun onSuccess(s: String?) {
            val bean = JsonConverter.fromJson<ItemBean>(s, ItemBean::class.java)
            if (bean != null) {
                detail.currentItem = bean.createPlayItem(
                    item.fatherItem, item.position, item.currentSearchUrl,
                    item.itemLayoutType
                )
                detail.currentItem?.playUris = item.playUris
                detail.recyclerView?.setPullRefreshEnabled(false)
                detail.setupHeader()
            } else {
                onError(Exception(s))
            }
        }
    }

    /**
     * Returns false at once only when both flags are explicitly false. A null currentItem makes
     * both comparisons false, so the scan still runs. The scan compares trackId against every item
     * of the adapter's first list, and a null list gives false.
     */
    fun isTrackInList(trackId: String?): Boolean {
        if (currentItem?.isMyPlaylist == false && currentItem?.isYourLibraryEpisode == false) {
            return false
        }
        adapter?.getData()?.firstOrNull()?.getList()?.forEach {
            if (TextUtils.equals(trackId, it.trackId)) return true
        }
        return false
    }

    fun getCurrentItem(): SpotifyPlayItem? = currentItem

    /**
     * Only replaces the field; views and loaded data are not refreshed.
     */
    fun setCurrentItem(item: SpotifyPlayItem?) {
        currentItem = item
    }

    override fun onDestroy() {
        super.onDestroy()
        stateReceiver?.let {
            LocalBroadcastManager.getInstance(MusicConfig.context).unregisterReceiver(it)
        }
    }

    /**
     * A queue change redraws only when the media source equals "ZentaliaSpotify", ignoring case.
     * Track source and metadata changes always redraw. The redraw is posted to the main thread
     * because notifications may arrive on any thread.
     */
    override fun updateMediaInfo(notification: LPNotification) {
        if (notification.type === LPNotificationType.CURRENT_QUEUE_CHANGED) {
            if ("ZentaliaSpotify".equals(MusicConfig.mediaSource, ignoreCase = true)) {
                mainHandler.post(object : Runnable {
                    override fun run() {
                        if (wrapperAdapter != null) wrapperAdapter!!.notifyDataSetChanged()
                    }
                })
            }
        } else if (notification.type === LPNotificationType.TRACK_SOURCE_CHANGED || notification.type === LPNotificationType.META_DATA_CHANGED) {
            mainHandler.post(object : Runnable {
                override fun run() {
                    if (wrapperAdapter != null) wrapperAdapter!!.notifyDataSetChanged()
                }
            })
        }
    }

    // Refreshes the list when a state change broadcast names a track shown in it.
    inner class StateChangeReceiver : BroadcastReceiver() {
        /**
         * The extra is treated as a track id, and the list reloads only if that id is currently
         * shown.
         */
        override fun onReceive(context: Context, intent: Intent) {
            if ("com.zentalia.lpmsspotifyui.StateChange".equals(intent.action, ignoreCase = true)) {
                val extra = intent
                    .getStringExtra("com.zentalia.lpmsspotifyui.StateChangeMessage")
                if (isTrackInList(extra)) {
                    recyclerView?.refresh()
                }
            }
        }
    }

    /**
     * Runs on the main thread through mainHandler. Detail-type items get a header view with more,
     * play and sort handlers; any other item only sets the title text.
     */
    class HeaderSetupTask(private val item: SpotifyPlayItem, private val detail: FragSpotifyDetail) :
        Runnable {
        override fun run() {
            val isDetailItem = item.isYourLibraryEpisode || item.isPodcastShow
                    || item.isPodcastEpisode || item.itemType == 1 || item.itemType == 2 || item.itemType == 3
            if (isDetailItem) {
                if (item.isPodcastEpisode) {
                    // Episodes never reach showMusicList, which is what normally ends the refresh
                    // indicator, so it is ended here with a count of 0.
                    detail.recyclerView?.refreshComplete(0)
                }
                if (item.isYourLibraryEpisode) {
                    detail.titleView?.text = item.trackName
                }
                detail.headerView = SpotifyDetailHeaderView(item, detail.hostFragment)
                detail.wrapperAdapter?.addHeaderView(detail.headerView)
                detail.headerView?.setOnMoreClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // For episodes and itemType 1 or 2, a menu opens with share hidden. Type 2
                        // also hides remove and like, and attaches the uris of every
                        // SpotifyPlayItem in the first list as the add-to-playlist payload.
                        // Episodes hide remove and add-to-playlist. Every other item toggles like
                        // instead.
                        if (item.isPodcastEpisode || item.itemType == 1 || item.itemType == 2) {
                            var mOptions = ItemMenuOptions().apply { showShare = 0 }
                            if (item.itemType == 2) {
                                mOptions.apply { showRemove = 0; showLike = 0 }
                                val bean = AddToPlaylistTracksBean()
                                val uris = arrayListOf<String>()
                                detail.adapter?.getData()?.firstOrNull()?.getList()?.forEach { track ->
                                    if (track is SpotifyPlayItem) uris.add(track.uri)
                                }
                                bean.setUris(uris)
                                item.setAddToPlaylistItems(bean)
                            } else if (item.isPodcastEpisode) {
                                mOptions.apply { showRemove = 0; showAddToPlaylist = 0 }
                            }
                            SpotifyMoreMenu.show(
                                detail.hostFragment, item, mOptions, detail.listener
                            )
                            return
                        }
                        detail.headerView?.likeOrUnlike()
                    }
                })
                detail.headerView?.setOnPlayClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        val playList = LPPlayMusicList().apply {
                            account = SpotifyApiManager.getAccount()
                            // Starts from cloneHeader() of the adapter's header when that is a
                            // SpotifyHeader, otherwise from a new SpotifyHeader, and then
                            // overwrites the title, source, id and type with the item's values.
                            val header = detail.adapter?.getHeader()?.let { h ->
                                if (h is SpotifyHeader) h.cloneHeader() else SpotifyHeader()
                            } ?: SpotifyHeader()
                            header.headTitle = item.trackName
                            header.mediaSource = "ZentaliaSpotify"
                            header.headId = item.trackId
                            header.headType = item.itemType
                            setHeader(header)
                            // Saved episodes start at 1, episodes opened from a qualifying parent at their own position.
                            setIndex(
                                when {
                                    // Example: an episode at position 4 whose parent is a podcast
                                    // show gets index 4; with any other parent it gets 1;
                                    // non-episode items get -1.
                                    item.isYourLibraryEpisode -> 1
                                    item.isPodcastEpisode -> if (item.fatherItem.isYourLibraryEpisode
                                        || item.fatherItem.isPodcastShow
                                        || item.fatherItem.itemType == 1
                                    ) item.position else 1
                                    else -> -1
                                }
                            )
                            // The list holds exactly one entry: the episode itself, or the
                            // adapter's first item, which may be null.
                            setList(arrayListOf<LPPlayItem?>().apply {
                                add(if (item.isPodcastEpisode) item else detail.adapter?.getFirstItem())
                            })
                        }
                        // A track id is passed only for saved library episodes; all other cases
                        // pass an empty string.
                        MusicConfig.player?.play(
                            detail.activity, playList, if (item.isYourLibraryEpisode) detail.adapter?.getFirstItem()?.trackId else ""
                        )
                    }
                })
                detail.headerView?.setOnSortClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // Opens the episode-order picker with name and date set to 0; dismissing
                        // it rebuilds the list through sortListener.
                        SpotifyPlaylistPicker.show(
                            detail.hostFragment, "spotify_show_episodes_order",
                            SpotifyOrderConfig().apply {
                                name = 0
                                date = 0
                            }, detail.sortListener
                        )
                    }
                })
            } else {
                detail.titleView?.text = item.trackName
            }
        }
    }

    /**
     * Every step is posted to the main thread, so callers on any thread can use it.
     */
    fun showMusicList(musicLists: List<LPPlayMusicList?>?) {
        mainHandler.post(object : Runnable {
            override fun run() {
                if (recyclerView != null) {
                    // The count passed is the adapter's size before the new data is set.
                    recyclerView!!.refreshComplete(if (null != adapter) adapter!!.itemCount else 0)
                }
                if (recyclerView != null) {
                    // Load-more stays enabled only while a next-page URL exists.
                    recyclerView!!.setLoadMoreEnabled(!TextUtils.isEmpty(nextUrl))
                }
                if (adapter != null) {
                    adapter!!.setData(musicLists)
                }
                if (wrapperAdapter != null) {
                    wrapperAdapter!!.notifyDataSetChanged()
                }
                // An empty adapter after the update shows the "no result" text; otherwise the
                // empty view is hidden.
                if (adapter != null && adapter!!.getItemCount() == 0) {
                    showEmptyView(
                        true,
                        MusicConfig.getString(R.string.spotify_NO_Result)
                    )
                } else {
                    showEmptyView(false, "")
                }
                if (headerView != null) {
                    // Sorting is enabled only when musicList, not the adapter, holds more than one
                    // entry; for example, a 1-track list disables it.
                    val childCount = if (musicList != null && musicList!!.list != null) musicList!!.list.size else 0
                    headerView!!.setSortEnable(childCount > 1)
                }
                if (headerView != null) {
                    // Play is enabled only when the adapter has a first item.
                    headerView!!.setPlayEnable(adapter?.getFirstItem() != null)
                }
            }
        })
    }
}
