/*
 * Shows a Qobuz album, artist or playlist detail page: a header filled from baseItem, a paged
 * track list, and an options sheet whose entries and actions depend on the item type, artistMode
 * and whether the user owns the playlist. Track requests go through QobuzRequestAction into
 * dataCallback, which feeds updateDetailList and updateHeaderView on the main thread. The more
 * button first fetches favorite or subscription state, stores it in isFavorite, and only then
 * builds and shows the sheet, gated by bShowDlg. setBaseItem and setArtistMode must be called
 * before initViews, because the adapter mode, the load-more switch and the header are set from them
 * there.
 */
package com.galsaza.view.pagesmsccontent.qobuz.detail

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.base.app.AppGlobals
import com.kit.utils.ThreadUtils
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import com.zentalia.lpmdpkit.bean.LPPlayHeader
import com.zentalia.lpmdpkit.bean.LPPlayItem
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.galsaza.view.iotaccountcontrol.util.JsonUtil
import com.zentalia.lpmsrecyclerview.LPRecyclerView
import com.zentalia.lpmsrecyclerview.adapter.WrapperAdapter
import com.zentalia.lpmsrecyclerview.listener.LoadMoreListener
import com.zentalia.lpmsrecyclerview.listener.OnRefreshListener
import com.zentalia.wiedgt.CustomDetailView
import com.zalsabex.SkinResources
import com.galsaza.R
import com.galsaza.action.media.PlayLastHelper
import com.galsaza.action.media.source.qobuz.QobuzPlayConfig
import com.galsaza.action.qobuz.QobuzApi
import com.galsaza.action.qobuz.AccountManager
import com.galsaza.action.qobuz.QobuzUrlBuilder
import com.galsaza.action.recent.RecentPlayedStore
import com.galsaza.action.recent.converter.RecentItemConverter
import com.galsaza.app.WAApplication
import config.AppConfig
import config.ThemeColors
import com.galsaza.model.AlbumInfo
import com.galsaza.model.PresetModeItem
import com.galsaza.model.SongOptionItem
import com.galsaza.model.menuslide.MessageMenuObject
import com.galsaza.model.menuslide.MessageMenuType
import com.galsaza.model.qobuz.QobuzBaseItem
import com.galsaza.model.qobuz.QobuzPlaylistItem
import com.galsaza.model.qobuz.newrelease.NewReleaseDetailTracks
import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem
import com.galsaza.model.qobuz.observable.QobuzMessage
import com.galsaza.model.qobuz.observable.MessageType
import com.galsaza.model.qobuz.observable.MessageBus
import com.galsaza.model.qobuz.playlist.PlaylistDetailItem
import com.galsaza.service.PlayService
import com.galsaza.utils.SsidUtils
import com.galsaza.utils.StringUtils
import com.galsaza.utils.DateFormatUtils
import com.galsaza.view.dialog.OptionDialog
import com.galsaza.view.dialog.ConfirmDialog
import com.galsaza.view.dialog.InputDialog
import com.galsaza.view.dialog.SongOptionsDialog
import com.galsaza.view.pagesmsccontent.FragTabBackBase
import com.galsaza.view.pagesmsccontent.mymusic.sortcharacters.SortModel
import com.galsaza.view.pagesmsccontent.qobuz.BiographyActivity
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzBase
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzDescription
import com.galsaza.view.pagesmsccontent.qobuz.TabQobuzMgtActivity
import java.util.ArrayList
import java.util.Locale
import java.util.Observable
import java.util.Random
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase

class FragQobuzDetail : FragQobuzBase(), View.OnTouchListener {
    /**
     * The album, artist source or playlist this page shows; its concrete type selects nearly every
     * branch below.
     */
    private var baseItem: QobuzBaseItem? = null
    /**
     * True when the first loaded row is a track; it controls the play, shuffle and preset buttons
     * and whether the play-last option is offered.
     */
    private var hasTracks = false

    /**
     * When false, a successful delete or unsubscribe neither notifies observers nor leaves the
     * page.
     */
    private var canDelete = false
    /** Whether the album, artist or playlist is a favourite (or subscribed), as the lookup before the sheet found. */
    private var isFavorite = false
    /** Whether the options sheet is still wanted when a favourite lookup answers. */
    private var bShowDlg = false
    var deleteDialog: ConfirmDialog? = null
        private set
    var newPlaylistDialog: InputDialog? = null
        private set
    /**
     * Zero-based page number for playlist paging at 100 tracks per page; refresh resets it and
     * load more increments it.
     */
    private var pageIndex = 0
    /**
     * Internal so PlaylistRenameCallback can retitle the header after an edit.
     */
    internal var detailView: CustomDetailView? = null

    private var recyclerView: LPRecyclerView? = null
    /**
     * adapter holds the data sections; wrapperAdapter wraps it for LPRecyclerView's refresh and
     * load-more and is the one notified of changes.
     */
    private var adapter: QobuzDetailAdapter? = null
    private var wrapperAdapter: WrapperAdapter? = null
    /**
     * Makes updateDetailList append the next result (load more) instead of replacing the list
     * (refresh).
     */
    private var loadingMore = false

    /**
     * In artist mode a QobuzNewReleasesItem stands for its artist: the header, the request and the
     * options all switch to the artist.
     */
    private var artistMode = false
    /**
     * Once a non-empty cover has been shown, later header updates do not set it again.
     */
    private var coverLoaded = false
    /**
     * List and empty-view updates are posted here so they run on the main thread whichever thread
     * the request callback uses.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * On failure null is passed, so refreshComplete still runs and the empty view appears; the
     * header is redrawn only on success.
     */
    private val dataCallback =  object : QobuzApi.LoadCallback {
        override fun onSuccess(dataList: List<QobuzBaseItem>) {
            updateDetailList(adapter?.sections(dataList))
            mainHandler.post { updateHeaderView() }
        }

        override fun onError(e: Throwable, httpCode: Int) {
            updateDetailList(null)
        }
    }

    /**
     * Only the toolbar's home button pops this fragment, but every item is reported as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            FragmentNavigator.goBack(this)
        }
        return true
    }

    override fun getLayoutResId(): Int = R.layout.frag_qobuz_detail

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!AppGlobals.skipStatusBarInset) {
            view.setPadding(0, 0, 0, 0)
        }
        view.requestLayout()
        // The root view swallows all touches through onTouch below.
        view.setOnTouchListener(this)
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        return true //不穿透RecyclerView
    }

    fun setBaseItem(baseItem: QobuzBaseItem?) {
        this.baseItem = baseItem
    }

    fun setCanDelete(canDelete: Boolean) {
        this.canDelete = canDelete
    }

    fun setArtistMode(artistMode: Boolean) {
        this.artistMode = artistMode
    }

    fun isArtistMode(): Boolean = artistMode

    fun refreshItem(position: Int) {
        adapter?.refreshItem(position)
    }

    /**
     * refresh fires the OnRefreshListener set in bindListeners, which restarts loading from page 0.
     */
    fun refreshList() {
        recyclerView?.refresh()
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun bindListeners() {
        // Refresh restarts from the first page and replaces the list.
        recyclerView?.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh() {
                loadingMore = false
                pageIndex = 0
                loadTracks()
            }
        })
        // Load more asks for the next page of 100; with pageIndex 2 the offset sent is 200.
        recyclerView?.setOnLoadMoreListener(object : LoadMoreListener {
            override fun onLoadMore() {
                loadingMore = true
                pageIndex++
                loadTracks()
            }
        })

        detailView?.setOnMenuItemClickListener(object : CustomDetailView.OnMenuItemClickListener {
            override fun onPlayClick() {
                // Play starts at the first track with shuffle off.
                setShuffle(false)
                playTrack(0)
            }

            override fun onShuffleClick() {
                // 随机播放
                val total = adapter?.data?.firstOrNull()?.data?.size ?: 0
                // No tracks are loaded yet, so there is nothing to shuffle.
                if (total <= 0) {
                    return
                }
                setShuffle(true)
                // Starts at a random index from 0 until total, e.g. 0 to 11 for 12 tracks, with
                // shuffle on.
                playTrack(Random().nextInt(total))
            }

            override fun onTitleClick() {
            }

            override fun onPresetClick() {
                playAlbumList()
            }

            override fun onCoverClick() {
            }

            override fun onMoreClick() {
                // Repeat taps within 1000 ms are ignored so only one favorite lookup and one sheet
                // are started.
                if (ThreadUtils.isFastClick(1000)) {
                    return
                }
                loadDetailData()
            }
        })
    }

    override fun initViews() {
        with(rootView) {
            detailView = findViewById<View>(R.id.qobuz_detail) as CustomDetailView?
            recyclerView = detailView?.recyclerView
            adapter = QobuzDetailAdapter(this@FragQobuzDetail)
            // Playlists use the "Normal List" mode and paging; albums and artists use "Reveal"
            // with load more off until a full page arrives.
            adapter?.setMode(if (baseItem is QobuzPlaylistItem) "Normal List" else "Reveal")
            adapter?.setParentItem(baseItem)
            wrapperAdapter = WrapperAdapter(adapter)
            recyclerView?.layoutManager = LinearLayoutManager(WAApplication.appInstance)
            recyclerView?.adapter = wrapperAdapter
            recyclerView?.setLoadMoreEnabled(baseItem is QobuzPlaylistItem)

            // Menu one is the preset button; updateDetailList hides it again until tracks exist.
            detailView?.setMenuOneVisible(!AppConfig.hidePreset)
            detailView?.setMenuOneImage(R.drawable.select_lpms_detail_header_preset)
            detailView?.setMenuTwoVisible(true)
            detailView?.setMenuTwoImage(R.drawable.select_lpms_detail_header_more)
            // The toolbar becomes the action bar only when the host is an AppCompatActivity;
            // unless status bar insets are skipped, its top margin is set to the status bar
            // height.
            val activity = getHostActivity()
            if (activity != null && activity is AppCompatActivity) {
                activity.setSupportActionBar(detailView?.toolbar)
                setHasOptionsMenu(true)
                if (!AppGlobals.skipStatusBarInset) {
                    val params = detailView?.toolbar?.layoutParams
                    if (params is ViewGroup.MarginLayoutParams) {
                        params.setMargins(0, ThreadUtils.getStatusBarHeight(), 0, 0)
                        detailView?.toolbar?.requestLayout()
                    }
                }

                activity.supportActionBar?.setHomeAsUpIndicator(R.drawable.select_lpms_header_back)
                activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
            }
            initPageView(this)
            updateHeaderView()
        }
    }

    /**
     * Runs at setup and after every successful load, so every value is rewritten each time; only
     * the new-release cover is guarded.
     */
    fun updateHeaderView() {
        detailView?.setSubTitleVisible(true)
        baseItem?.let {
            when (it) {
                is QobuzPlaylistItem -> {
                    detailView?.setTitle(it.name ?: "")
                    detailView?.setCover(it.image_large)

                    // A tracks_count that is not numeric shows 0 tracks.
                    val total = if (StringUtils.isNumeric(it.tracks_count)) {
                        it.tracks_count?.toInt()
                    } else {
                        0
                    } ?: 0
                    detailView?.setSubTitle(
                        total.toString() + " " + SkinResources.getString("qobuz_Tracks"),
                        R.drawable.sourcemanage_qobuz_015_default
                    )
                    detailView?.setSubTitle1(
                        DateFormatUtils.formatDuration(it.duration),
                        R.drawable.sourcemanage_qobuz_016_default
                    )

                    // Collaborative takes precedence over public, and public over private;
                    // PlaylistRenameCallback applies the same order after an edit.
                    val visibility = if (it.is_collaborative) {
                        SkinResources.getString("qobuz_Collaborative")
                    } else if (it.is_public) {
                        SkinResources.getString("qobuz_Public")
                    } else {
                        SkinResources.getString("qobuz_Private")
                    }
                    detailView?.setSubTitle2(visibility, R.drawable.sourcemanage_qobue_017_default)
                }
                is QobuzNewReleasesItem -> {
                    // An empty image_large, as set by the See Artist action, leaves the cover
                    // untouched.
                    if (!it.image_large.isNullOrEmpty() && !coverLoaded) {
                        detailView?.setCover(it.image_large)
                        coverLoaded = true
                    }

                    if (artistMode) {
                        detailView?.setTitle(it.artist_name ?: "")
                        val artistAlbums = it.artist_albums_count
                        detailView?.setSubTitle(
                            artistAlbums.toString() + " " + if (artistAlbums <= 1) {
                                SkinResources.getString("qobuz_album")
                            } else {
                                SkinResources.getString("qobuz_Albums").lowercase(Locale.ROOT)
                            }, R.drawable.sourcemanage_qobuz_026_default
                        )
                    } else {
                        // The detail line is the genre and the release year joined by a middle
                        // dot; either part may be missing, and with no genre only the year is
                        // shown.
                        val detailStr = StringBuilder()
                        detailStr.append(it.genre_name ?: "")
                        val releaser = it.release_date_original
                        if (releaser != null) {
                            // The year is the text before the first "-" of release_date_original;
                            // an empty first part adds nothing.
                            val split = releaser.split("-")
                            val year = split[0]
                            if (year.isNotEmpty()) {
                                if (detailStr.isEmpty()) {
                                    detailStr.append(year)
                                } else {
                                    detailStr.append(" \u00B7 ")
                                    detailStr.append(year)
                                }
                            }
                        }
                        detailView?.setDetailInfoVisible(true)
                        detailView?.setDetailInfo(detailStr.toString())
                        detailView?.setTitle(it.title ?: "")

                        detailView?.setSubTitle(
                            it.media_count.toString() + " " + SkinResources.getString("qobuz_Disc"),
                            R.drawable.sourcemanage_qobuz_026_default
                        )
                        detailView?.setSubTitle1(
                            it.tracks_count.toString() + " " + SkinResources.getString("qobuz_Tracks"),
                            R.drawable.sourcemanage_qobuz_015_default
                        )
                        detailView?.setSubTitle2(
                            DateFormatUtils.formatDuration(it.duration),
                            R.drawable.sourcemanage_qobuz_016_default
                        )
                    }
                }
                else -> {
                }
            }
        }
    }


    fun initOptionList() {
        // Builds nothing when the base class reports that no options sheet is used.
        if (!hasMoreDialog()) return
        if (optionItems == null) {
            optionItems = java.util.ArrayList()
        }
        // The list is rebuilt each time the sheet opens, so the favorite labels follow the latest
        // isFavorite.
        optionItems.clear()
        // The order matters here: handleOptionClick picks artist actions by position, 0 for
        // favorite and 1 for biography.
        if (artistMode) {
            val dFavorite = SongOptionItem()
            dFavorite.bVisible = true
            dFavorite.bEnable = true
            dFavorite.option_Type = 3.toByte()
            if (isFavorite) {
                dFavorite.icon_ID = R.drawable.icon_option0
                dFavorite.strTitle = SkinResources.getString("qobuz_Delete_from_Favorites")
            } else {
                dFavorite.icon_ID = R.drawable.icon_option1
                dFavorite.strTitle = SkinResources.getString("qobuz_Add_to_Favorites")
            }
            optionItems.add(dFavorite)

            // biography
            val artistBiography = SongOptionItem()
            artistBiography.bVisible = true
            artistBiography.bEnable = true
            artistBiography.option_Type = 4.toByte()
            artistBiography.icon_ID = R.drawable.icon_option10
            artistBiography.strTitle = SkinResources.getString("qobuz_Biography")
            optionItems.add(artistBiography)

        } else {
            val baseItem = baseItem

            // option_Type codes mean different actions in each branch, and handleOptionClick
            // dispatches on the same codes; for albums 3 is favorite, 4 add to playlists, 6 see
            // artist and 7 description.
            if (baseItem is QobuzNewReleasesItem) {
                // Add to favorites
                val dFavorite = SongOptionItem()
                dFavorite.bVisible = true
                dFavorite.bEnable = true
                dFavorite.option_Type = 3.toByte()
                if (isFavorite) {
                    dFavorite.icon_ID = R.drawable.icon_option0
                    dFavorite.strTitle = SkinResources.getString("qobuz_Delete_from_Favorites")
                } else {
                    dFavorite.icon_ID = R.drawable.icon_option1
                    dFavorite.strTitle = SkinResources.getString("qobuz_Add_to_Favorites")
                }
                optionItems.add(dFavorite)

                val dAddList = SongOptionItem()
                dAddList.bVisible = true
                dAddList.bEnable = true
                dAddList.option_Type = 4.toByte()
                dAddList.icon_ID = R.drawable.icon_option2
                dAddList.strTitle = SkinResources.getString("qobuz_Add_to_Playlists")
                optionItems.add(dAddList)

                val seeArtist = SongOptionItem()
                seeArtist.bVisible = true
                seeArtist.bEnable = true
                seeArtist.option_Type = 6.toByte()
                seeArtist.icon_ID = R.drawable.icon_option4_an
                seeArtist.strTitle = SkinResources.getString("qobuz_See_Artist")
                optionItems.add(seeArtist)

                val descOption = SongOptionItem()
                descOption.bVisible = true
                descOption.bEnable = true
                descOption.option_Type = 7.toByte()
                descOption.icon_ID = R.drawable.intercome_intercomhome_006
                descOption.strTitle = SkinResources.getString("qobuz_Description")
                optionItems.add(descOption)

            } else if (baseItem is QobuzPlaylistItem) {
                // The owner gets rename (3), privacy (4) and delete (5); anyone else gets a single
                // subscribe or unsubscribe entry (3) chosen by isFavorite, which
                // loadPlaylistTracks set.
                if (isPlaylistOwner()) {
                    // 编辑歌单名
                    val item = SongOptionItem()
                    item.bVisible = true
                    item.bEnable = true
                    item.option_Type = 3.toByte()
                    item.icon_ID = R.drawable.sourcemanage_qobue_031_selected
                    item.strTitle = SkinResources.getString("qobuz_Edit_name_of_playlist")
                    optionItems.add(item)

                    // 编辑私有状态
                    val item1 = SongOptionItem()
                    item1.bVisible = true
                    item1.bEnable = true
                    item1.option_Type = 4.toByte()
                    item1.icon_ID = R.drawable.sourcemanage_qobue_032_selected
                    item1.strTitle = SkinResources.getString("qobuz_Edit_confidentiality")
                    optionItems.add(item1)

                    // 删除歌单
                    val item2 = SongOptionItem()
                    item2.bVisible = true
                    item2.bEnable = true
                    item2.option_Type = 5.toByte()
                    item2.icon_ID = R.drawable.sourcemanage_qobue_033_selected
                    item2.strTitle = SkinResources.getString("qobuz_Delete")
                    optionItems.add(item2)

                } else {
                    val subscribeOption = SongOptionItem()
                    subscribeOption.bVisible = true
                    subscribeOption.bEnable = true
                    subscribeOption.option_Type = 3.toByte()
                    if (isFavorite) {
                        subscribeOption.icon_ID = R.drawable.intercome_intercomhome_007a
                        subscribeOption.strTitle = SkinResources.getString("qobuz_Unsubscribe")
                    } else {
                        subscribeOption.icon_ID = R.drawable.intercome_intercomhome_008a
                        subscribeOption.strTitle = SkinResources.getString("qobuz_Subscribe")
                    }
                    optionItems.add(subscribeOption)
                }
            }
        }
        // Play last (10) is appended at the end, only outside alarm mode, when it is enabled, when
        // tracks are loaded and when the helper supports Qobuz.
        if (!bAlarmMode && QobuzPlayConfig.isPlayLastEnabled() && hasTracks) {
            if (PlayLastHelper.getInstance().isSupported("Qobuz")) {
                // add to last
                val dSubcribe = SongOptionItem()
                dSubcribe.bVisible = true
                dSubcribe.bEnable = true
                dSubcribe.option_Type = 10.toByte()
                dSubcribe.icon_ID = R.drawable.icon_option9
                dSubcribe.strTitle = WAApplication.appInstance.getString(R.string.lpms_play_last)
                optionItems.add(dSubcribe)
            }
        }
    }

    /**
     * Waits 100 ms on the main handler before triggering a refresh.
     */
    fun refreshListDelayed() {
        mainHandler.postDelayed({
            refreshList()
        }, 100)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun updateDetailList(dataList: List<QobuzDetailAdapter.QobuzDetailData>?) {
        mainHandler.post {
            // refreshComplete receives the item count from before this result is applied.
            recyclerView?.refreshComplete(adapter?.itemCount ?: 0)
            if (loadingMore) {
                // Load more appends only the first section of the result; a refresh replaces all
                // sections.
                adapter?.addData(dataList?.firstOrNull())
            } else {
                adapter?.setNewData(dataList?.toList())
            }

            recyclerView?.let {
                val track = dataList?.firstOrNull()?.data
                val total = track?.size ?: 0
                // Another page is offered only when this response held a full page: 100 tracks
                // enable load more and 99 disable it. This applies to every item type once data
                // arrives.
                it.setLoadMoreEnabled(total >= 100)
            }

            // This checks the whole adapter, so hasTracks stays true after an empty load-more page
            // when earlier tracks exist.
            val first = adapter?.data?.firstOrNull()?.data?.firstOrNull()
            hasTracks = first is NewReleaseDetailTracks || first is PlaylistDetailItem
            detailView?.setMenuOneVisible(hasTracks && !AppConfig.hidePreset)
            detailView?.setMenuPlayVisible(hasTracks)
            detailView?.setMenuShuffleVisible(hasTracks)
            wrapperAdapter?.notifyDataSetChanged()
            updateEmptyView()
        }
    }

    /**
     * Shows the no-results text when the adapter has no items and hides it otherwise.
     */
    private fun updateEmptyView() {
        mainHandler.post {
            if ((adapter?.itemCount ?: 0) > 0) {
                detailView?.emptyView?.visibility = View.GONE
            } else {
                detailView?.emptyView?.text = SkinResources.getString("qobuz_No_Results")
                detailView?.emptyView?.visibility = View.VISIBLE
            }
        }
    }


    /**
     * Starts the favorite or subscription lookup behind a loading indicator; each path ends by
     * hiding the indicator and, if bShowDlg is still true, opening the sheet. An item of any other
     * type only hides the indicator.
     */
    private fun loadDetailData() {
        // Set before any request so the async callbacks know the sheet is still wanted; closing
        // the sheet or picking an option clears it.
        bShowDlg = true
        if (AppConfig.useCustomDialog) {
            dialogItem.cxt = getHostActivity()
            dialogItem.message = SkinResources.getString("")
            dialogItem.visible = true
            dialogItem.bNavigationBackClick = true
            dialogItem.bAutoDefineDialog = true
            showProgressDialog(dialogItem)
        } else {
            WAApplication.appInstance.showLoading(getHostActivity(), true, null)
        }

        baseItem?.let {
            when (it) {
                is QobuzPlaylistItem -> {
                    loadPlaylistTracks()
                }

                is QobuzNewReleasesItem -> {
                    // Artist mode checks the artist's favorite state by artist_id; otherwise the
                    // album's state is checked by id.
                    if (artistMode) {
                        loadCollectionInfo("artist", it.artist_id)
                    } else {
                        loadCollectionInfo("album", it.id)
                    }
                }

                else -> {
                    if (AppConfig.useCustomDialog) {
                        dismissProgress()
                    } else {
                        hideLoading()
                    }
                }
            }
        }
    }

    /**
     * Fetches content for the current baseItem into dataCallback. Playlists and artist albums are
     * paged, with offset pageIndex*100 and limit 100; other item types request nothing.
     */
    private fun loadTracks() {
        baseItem?.let {
            when (it) {
                is QobuzNewReleasesItem -> {
                    if (artistMode) {
                        QobuzApi.getArtistAlbums(it.artist_id, "albums", pageIndex * 100, 100, dataCallback)
                    } else {
                        QobuzApi.getAlbumDetail(it.id, dataCallback)
                    }
                }

                is QobuzPlaylistItem -> {
                    QobuzApi.getPlaylist("tracks", it.id, pageIndex * 100, 100, dataCallback)
                }
            }
        }
    }

    fun playTrack(track: Int) {
        // Only the first adapter section is treated as the track list; an index at or beyond its
        // size does nothing.
        val tracks = adapter?.data?.firstOrNull()?.data
        tracks?.let {
            if (it.size > track) {
                val baseItem = it[track]

                val sourceItem = SourceItemBase()

                // The playback source points at the whole parent album or playlist (for playlists,
                // tracks 0 to 500), not at the single track; LastPlayIndex chooses where playback
                // starts.
                var title: String? = ""
                this.baseItem?.let {
                    when (it) {
                        is QobuzNewReleasesItem -> {
                            title = it.title
                            sourceItem.SearchUrl = QobuzUrlBuilder.albumUrl(it.id)
                        }

                        is QobuzPlaylistItem -> {
                            title = it.name
                            sourceItem.SearchUrl =
                                QobuzUrlBuilder.playlistUrl(0, 500, it.id, "tracks")
                        }
                    }
                }
                sourceItem.PicUrl = baseItem.getImageUrl()
                val playQueueName = "$title-${baseItem.title}"
                // When the rights holders have not allowed streaming a track, a toast formatted
                // with its title is shown and playback stops here.
                if (!baseItem.displayable()) {
                    val displayableDesc =
                        SkinResources.getString("qobuz_Playing_____n_The_rights_holders_have_not_made_the_streaming_of_this_track_possible_n_The_righ")
                    val onlyDesc = String.format(displayableDesc, baseItem.title)
                    WAApplication.appInstance.showToast(getHostActivity(), true, onlyDesc)
                    return
                }
                sourceItem.Source = "Qobuz"
                sourceItem.Name = title
                // Quality is the stored preference, and requestQuality comes from QobuzPlayConfig.
                sourceItem.Quality = "" + AccountManager.getInstance().getQuality()
                sourceItem.requestQuality = QobuzPlayConfig.getRequestQuality()
                sourceItem.isLogin = 0
                val item = AccountManager.getInstance().getUserInfo()
                item?.let {
                    sourceItem.userID = it.username
                    // isLogin becomes 1 only when the stored user info's msg is "Auto_Define";
                    // otherwise it stays 0.
                    if ("Auto_Define" == it.msg) {
                        sourceItem.isLogin = 1
                    }
                }
                sourceItem.sourceVersion = "1.0"
                // LastPlayIndex is one-based: track 0 is sent as "1".
                sourceItem.LastPlayIndex = "${track + 1}" // 播放的哪首歌


                // Alarm mode stores the source as the alarm, named "parent title-track title",
                // instead of playing it.
                if (bAlarmMode) {
                    sourceItem.Name = playQueueName
                    setAlarmSource(sourceItem)
                    return
                }
                // One AlbumInfo is added per track, so this list has the same length as the track
                // list.
                val albumInfos = ArrayList<AlbumInfo>()
                for (i in 0 until it.size) {
                    albumInfos.add(AlbumInfo().apply { })
                }
                // Records the parent item in recently played before handing the queue to the
                // device.
                RecentPlayedStore.getInstance().save(
                    "Recently played",
                    "favorite",
                    RecentItemConverter.convert(this.baseItem, sourceItem.SearchUrl)
                )
                PlayService.play(
                    sourceItem,
                    albumInfos,
                    track
                )
                ThreadUtils.showLoading(getHostActivity(), 3000)
            }
        }
    }

    /**
     * Checks whether the album or artist is a favorite, hides the loading indicator and opens the
     * sheet with that state. A missing id skips the request, and both a missing id and a failed
     * request open the sheet as not favorite.
     */
    private fun loadCollectionInfo(type: String, id: String?) {
        if (id.isNullOrEmpty()) {
            if (AppConfig.useCustomDialog) {
                dismissProgress()
            } else {
                hideLoading()
            }
            if (!bShowDlg) return
            isFavorite = false
            showDlg(rootView)
            return
        }

        QobuzApi.checkFavorite(
            type,
            id,
            object : QobuzApi.QobuzPlaylistCallback {
                override fun onResult(favorite: Boolean) {
                    if (AppConfig.useCustomDialog) {
                        dismissProgress()
                    } else {
                        hideLoading()
                    }
                    // If the sheet was closed or an option was picked while waiting, the result is
                    // dropped.
                    if (!bShowDlg) return
                    ThreadUtils.runOnMainThread {
                        isFavorite = favorite
                        showDlg(rootView)
                    }
                }

                override fun onFailure(e: Exception) {
                    if (AppConfig.useCustomDialog) {
                        dismissProgress()
                    } else {
                        hideLoading()
                    }
                    if (!bShowDlg) return
                    ThreadUtils.runOnMainThread {
                        isFavorite = false
                        showDlg(rootView)
                    }
                }
            })
    }

    /**
     * Fetches the user's playlists rather than tracks; isFavorite becomes true when the current
     * playlist's id is among them, which selects the unsubscribe label.
     */
    private fun loadPlaylistTracks() {
        QobuzApi.getUserPlaylists(
            false,
            object : QobuzApi.LoadCallback {
                override fun onSuccess(playlistList: List<QobuzBaseItem>) {
                    ThreadUtils.runOnMainThread {
                        if (AppConfig.useCustomDialog) {
                            dismissProgress()
                        } else {
                            hideLoading()
                        }
                        if (!bShowDlg) return@runOnMainThread
                        isFavorite = containsCurrentPlaylist(playlistList)
                        showDlg(rootView)
                    }
                }

                override fun onError(e: Throwable, id: Int) {
                    ThreadUtils.runOnMainThread {
                        if (AppConfig.useCustomDialog) {
                            dismissProgress()
                        } else {
                            hideLoading()
                        }
                        if (!bShowDlg) return@runOnMainThread
                        isFavorite = false
                        showDlg(rootView)
                    }
                }
            })
    }

    /**
     * Matches by id only among QobuzPlaylistItem entries and stops at the first hit; a null or
     * empty list gives false.
     */
    private fun containsCurrentPlaylist(playlistList: List<QobuzBaseItem>?): Boolean {
        var exited = false
        playlistList?.let { list ->
            for (item in list) {
                if (item is QobuzPlaylistItem) {
                    if (item.id == baseItem?.id) {
                        exited = true
                        break
                    }
                }
            }
        }
        return exited
    }

    /**
     * Ownership is an exact match: the username or login equals a non-empty owner_name, or the
     * account id equals a non-empty owner_id. A non-playlist item or missing user info gives false.
     */
    private fun isPlaylistOwner(): Boolean {
        val playlist = baseItem as? QobuzPlaylistItem
        playlist?.let {
            val token = AccountManager.getInstance().getUserInfo()
            token?.let {
                return (!playlist.owner_name.isNullOrEmpty() && (it.username == playlist.owner_name || it.login == playlist.owner_name)) ||
                    (!playlist.owner_id.isNullOrEmpty() && it.id == playlist.owner_id)
            }
        }
        return false
    }

    /**
     * Saves the loaded tracks as a preset. Each track becomes an AlbumInfo carrying album and
     * artist details from baseItem, and the preset's searchUrl is the parent album or playlist URL
     * built for the current device. Nothing happens when no tracks are loaded.
     */
    private fun playAlbumList() {
        val trackList = adapter?.data?.firstOrNull()?.data
        if (trackList != null && trackList.isNotEmpty()) {
            val list = arrayListOf<AlbumInfo>()
            trackList.forEach {
                when (it) {
                    is NewReleaseDetailTracks -> {
                        var albumId: String? = ""
                        var artistName: String? = ""
                        var artistId: String? = ""
                        baseItem?.let { t0 ->
                            if (t0 is QobuzNewReleasesItem) {
                                albumId = t0.id
                                artistName = t0.artist_name
                                artistId = t0.artist_id
                            }
                        }
                        val albumInfo = it.convertAlbums(it, baseItem?.getImageUrl(), baseItem?.title, albumId, artistName, artistId)
                        list.add(albumInfo)
                    }

                    is PlaylistDetailItem -> {
                        // Playlist tracks are converted on their own, and a null conversion result
                        // is skipped.
                        val albumInfo = (it as PlaylistDetailItem).convertAlbums(it)
                        albumInfo?.let { info ->
                            baseItem?.let { t0 ->
                                if (t0 is QobuzPlaylistItem) {
                                    info.album = t0.name
                                    if (SsidUtils.isValid(t0.id))
                                        info.AlbumId = t0.id
                                }
                            }
                            list.add(info)
                        }
                    }
                }
            }
            // The paging fields are zeroed and Url is empty; playback is described by searchUrl
            // and albumlist.
            val presetItem = PresetModeItem().apply {
                activity = getHostActivity()
                parent = rootView
                search_id = 0
                Url = ""
                search_page = 0
                page_count = 0
                albumlist = list
                sourceType = "Qobuz"
                Metadata = null
                isRadio = false
                baseItem?.let {
                    when (baseItem) {
                        is QobuzNewReleasesItem -> {
                            title = (baseItem as QobuzNewReleasesItem).title
                            queueName = (baseItem as QobuzNewReleasesItem).title
                            searchUrl =
                                QobuzPlayConfig.buildSearchUrl(WAApplication.appInstance.currentDevice,
                                    QobuzUrlBuilder.albumUrl((baseItem as QobuzNewReleasesItem).id)
                                )

                        }

                        is QobuzPlaylistItem -> {
                            title = (baseItem as QobuzPlaylistItem).name
                            queueName = (baseItem as QobuzPlaylistItem).name
                            searchUrl =
                                QobuzPlayConfig.buildSearchUrl(
                                    WAApplication.appInstance.currentDevice,
                                    QobuzUrlBuilder.playlistUrl(
                                        0,
                                        500,
                                        (baseItem as QobuzPlaylistItem).id,
                                        "tracks"
                                    )
                                )
                        }
                    }
                }
            }

            presetItem.strImgUrl = baseItem?.getImageUrl()
            showPresetDialog(presetItem)
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun update(observable: Observable?, data: Any?) {
        // After the base class has handled the message, a TYPE_FRAGMENT_HIDE message redraws the
        // list on the main thread.
        super.update(observable, data)
        if (data is MessageMenuObject) {
            if (data.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                mainHandler.post {
                    if (null != wrapperAdapter) {
                        wrapperAdapter?.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    /**
     * Fills the sheet header with a single AlbumInfo (only the artist name in artist mode, "By"
     * plus the owner for playlists), rebuilds the options and shows the sheet at the bottom.
     * Closing the sheet and choosing an option both clear bShowDlg, so a late favorite lookup does
     * not reopen it.
     */
    fun showDlg(v: View) {
        if (baseItem != null) {
            val list: java.util.ArrayList<AlbumInfo> = java.util.ArrayList<AlbumInfo>()
            val info = AlbumInfo()

            when (val item = baseItem!!) {
                is QobuzNewReleasesItem -> {
                    if (artistMode) {
                        info.title = item.artist_name
                        info.albumArtURI = item.image_large
                    } else {
                        info.title = item.title
                        info.artist = item.artist_name
                        info.albumArtURI = item.image_large
                    }
                }

                is QobuzPlaylistItem -> {
                    info.title = item.name
                    info.artist = "By " + (item as QobuzPlaylistItem).owner_name
                    // Playlist art is the first entry of image_large.
                    info.albumArtURI = (item as QobuzPlaylistItem).image_large?.get(0)
                }
            }
            list.add(info)
            setAlbumList(list, 0)
            initOptionList()
            optionsDialog.setOptions(optionItems)
            optionsDialog.showAtLocation(v, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
            optionsDialog.setDismissListener(object : SongOptionsDialog.DismissListener {
                override fun onDismiss() {
                    bShowDlg = false
                    optionsDialog.dismiss()
                }
            })
            optionsDialog.setOnOptionSelectedListener(object : SongOptionsDialog.OnOptionSelectedListener {
                override fun onOptionSelected(position: Int, mDialogList: List<SongOptionItem?>?) {
                    bShowDlg = false
                    val nSize: Int = if (mDialogList != null) mDialogList.size else 0
                    // A position outside the option list is ignored, but the sheet is still
                    // dismissed.
                    if (nSize > position) {
                        handleOptionClick(position, mDialogList!![position]!!)
                    }
                    optionsDialog.dismiss()
                }
            })
        }
    }

    /**
     * Play last (10) is handled the same way for every item type. Everything else is dispatched by
     * item type and option_Type, except in artist mode, where the sheet position sel is used.
     */
    private fun handleOptionClick(sel: Int, item: SongOptionItem) {
        val baseItem = baseItem ?: return
        val optionType = item.option_Type.toInt()
        if (optionType == 10) {
            val playMusicList = LPPlayMusicList()
            playMusicList.account = QobuzApi.getAccount()
            // The header quality falls back to the stored preference quality when the request
            // quality is empty.
            val header = LPPlayHeader().apply {
                mediaSource = "Qobuz"
                headType = 5
                var name: String? = ""
                if (baseItem is QobuzNewReleasesItem) {
                    name = (baseItem as QobuzNewReleasesItem).title
                } else if (baseItem is QobuzPlaylistItem) {
                    name = (baseItem as QobuzPlaylistItem).name
                }
                headTitle = name
                quality = QobuzPlayConfig.getRequestQuality()
                if (TextUtils.isEmpty(quality)) {
                    quality = "" + AccountManager.getInstance().getQuality()
                }
            }
            playMusicList.header = header
            val list = mutableListOf<LPPlayItem>()
            var albumId: String? = ""
            var artistName: String? = ""
            var artistId: String? = ""
            // Album tracks get the album's cover, title and artist ids; playlist tracks convert on
            // their own, and other row types are skipped.
            baseItem.let {
                if (it is QobuzNewReleasesItem) {
                    albumId = it.id
                    artistName = it.artist_name
                    artistId = it.artist_id
                }
                adapter?.data?.firstOrNull()?.data?.forEach { track ->
                    when (track) {
                        is NewReleaseDetailTracks -> {
                            list.add(
                                (track as NewReleaseDetailTracks).covert2PlayItem(
                                    it.getImageUrl(),
                                    artistName,
                                    artistId,
                                    it.title,
                                    albumId
                                )
                            )
                        }

                        is PlaylistDetailItem -> {
                            list.add((track as PlaylistDetailItem).covert2PlayItem())
                        }
                    }
                }
            }
            playMusicList.list = list as MutableList<LPPlayItem>?
            PlayLastHelper.getInstance().playLast(getHostActivity(), playMusicList)
            return
        }

        if (baseItem is QobuzNewReleasesItem) {
            if (artistMode) {
                // Positions follow initOptionList's artist order: 1 is biography and 0 is
                // favorite. The play-last entry was already caught by option 10 above.
                if (sel == 1) {
                    val intent = Intent(getHostActivity(), BiographyActivity::class.java)
                    intent.putExtra(
                        "BiographyActivity",
                        baseItem.biography_content
                    )
                    startActivity(intent)
                } else if (sel == 0) { // favorite this artist
                    // Whether to add or remove depends on isFavorite from the lookup done before
                    // the sheet opened.
                    if (isFavorite) {
                        removeFromFavorites(
                            "artist_ids",
                            baseItem.artist_id,
                            MessageType.Type_Delete_Artist
                        )
                    } else {
                        addToFavorites(
                            "artist_ids",
                            baseItem.artist_id,
                            baseItem.artist_name,
                            MessageType.Type_Add_Artist
                        )
                    }
                }
            } else if (optionType == 3) {
                if (isFavorite) {
                    removeFromFavorites(
                        "album_ids",
                        baseItem.id,
                        MessageType.Type_Delete_Albums
                    )
                } else {
                    addToFavorites(
                        "album_ids",
                        baseItem.id,
                        baseItem.title,
                        MessageType.Type_Add_Albums
                    )
                }
            } else if (optionType == 4) {
                // Passes the album and a copy of the loaded tracks to the playlist management
                // screen.
                val intent = Intent(getHostActivity(), TabQobuzMgtActivity::class.java)
                intent.putExtra("TabQobuzMgtActivity_data_item", baseItem)
                val tracks = adapter?.data?.firstOrNull()?.data
                if (tracks != null) {
                    val newList = ArrayList<QobuzBaseItem>()
                    newList.addAll(tracks)
                    intent.putExtra("TabQobuzMgtActivity_tracks", newList)
                }
                startActivity(intent)
            } else if (optionType == 6) {
                // Opens a new detail page for the same item in artist mode. The JSON round trip
                // gives it its own copy, and clearing image_large keeps updateHeaderView from
                // setting a cover there.
                val album = FragQobuzDetail()
                val data = JsonUtil.toJson(baseItem)
                val base = JsonUtil.fromJson(data, QobuzNewReleasesItem::class.java)
                if (base != null) {
                    base.image_large = ""
                    album.setBaseItem(base)
                }
                album.setArtistMode(true)
                // Inside a parent fragment the page is added there; otherwise it replaces the host
                // activity's R.id.vfrag container.
                if (parentFragment != null) {
                    FragmentNavigator.addFragment(parentFragment, album, true)
                } else {
                    FragQobuzBase.replaceFragment(getHostActivity(), R.id.vfrag, album, true)
                }
            } else if (optionType == 7) {
                val description = FragQobuzDescription()
                description.setReleaseItem(baseItem)
                if (parentFragment != null) {
                    FragmentNavigator.addFragment(parentFragment, description, true)
                } else {
                    FragQobuzBase.replaceFragment(getHostActivity(), R.id.vfrag, description, true)
                }
            }
        } else if (baseItem is QobuzPlaylistItem) {
            // Owner codes are 3 rename, 4 privacy and 5 delete. A non-owner's single entry
            // unsubscribes through the delete dialog when already subscribed, and subscribes
            // otherwise.
            if (isPlaylistOwner()) {
                when (item.option_Type.toInt()) {
                    3 -> showNewPlaylistDialog()
                    4 -> showPrivacyDialog()
                    5 -> showDeleteDialog()
                }
            } else if (isFavorite) {
                showDeleteDialog()
            } else {
                subscribeToPlaylist()
            }
        }
    }

    /**
     * Each entry resends the current name with a flag pair (isPublic, isCollaborative): private
     * (false, false), public (true, false), collaborative (false, true).
     */
    private fun showPrivacyDialog() {
        val builder = OptionDialog(getHostActivity())
        builder.initView()
        builder.setShowCancel(true)
        builder.setCancelTextColor(WAApplication.appInstance.resources.getColor(R.color.color_44a1dc))
        builder.setTitleText("")
        builder.setCancelText(SkinResources.getString("qobuz_Cancel"))
        builder.addOption(SkinResources.getString("qobuz_Private")
            , WAApplication.appInstance.resources.getColor(R.color.color_44a1dc)
        ) {
            // 私有歌单
            val ob = baseItem as? SortModel
            val playlistName = ob?.name ?: ""

            updatePlaylistInfo(playlistName, false, false)

        }

        builder.addOption(
            SkinResources.getString("qobuz_Public"),
            WAApplication.appInstance.resources.getColor(R.color.color_44a1dc)
        ) {
            // 公开
            val ob = baseItem as? SortModel
            val playlistName = ob?.name ?: ""

            updatePlaylistInfo(
                playlistName,
                true,
                false
            )
        }
        builder.addOption(SkinResources.getString("qobuz_Collaborative")
            , WAApplication.appInstance.resources.getColor(R.color.color_44a1dc)
        ) {
            // 合作
            val ob = baseItem as? SortModel
            val playlistName = ob?.name ?: ""
            /*
            * @param name 歌单名
             * @param isPublic 是否公开
             * @param isCollaborative 是否合作
            * */

            updatePlaylistInfo(
                playlistName,
                false,
                true
            )
        }
        builder.showDialog()
    }


    /**
     * Renames the current playlist. The input starts empty, blank input only closes the dialog,
     * and the current public and collaborative flags are kept.
     */
    private fun showNewPlaylistDialog() {
        newPlaylistDialog = InputDialog(getHostActivity(), R.style.CustomDialog)
        newPlaylistDialog!!.setTitle(SkinResources.getString("qobuz_New_playlist"))
        newPlaylistDialog!!.setInputHint(SkinResources.getString("qobuz_Enter_a_name_for_this_playlist"))
        newPlaylistDialog!!.setInputText("")
        newPlaylistDialog!!.setCancelButton(SkinResources.getString("qobuz_Cancel"), ThemeColors.accentColor)
        newPlaylistDialog!!.setConfirmButton(SkinResources.getString("qobuz_Save"), ThemeColors.accentColor)
        newPlaylistDialog!!.setShowCancel(true)
        newPlaylistDialog!!.setListener(object : InputDialog.InputDialogListener {
            override fun onConfirm(value: String?) {
                newPlaylistDialog?.dismiss()
                if (StringUtils.isEmpty(value)) {
                    return
                }
                if (baseItem is QobuzPlaylistItem) {
                    val playlist = (baseItem as QobuzPlaylistItem)
                    updatePlaylistInfo(
                        value!!,
                        playlist.is_public,
                        playlist.is_collaborative
                    )
                }
            }

            override fun onCancel() {
                newPlaylistDialog?.dismiss()
            }
        })
        newPlaylistDialog!!.show()
    }

    private fun showDeleteDialog() {
        // A delete dialog that is still showing is dismissed first, so only one exists; the new
        // one is shown before its texts are set.
        if (deleteDialog != null && deleteDialog!!.isShowing) {
            deleteDialog!!.dismiss()
            deleteDialog = null
        }
        val style = ThemeColors.accentColor
        deleteDialog = ConfirmDialog(getHostActivity())
        deleteDialog?.show()
        deleteDialog?.setTitle(SkinResources.getString("qobuz_Please_note"))
        deleteDialog?.setMessage(SkinResources.getString("qobuz_Are_you_sure_want_to_delete_this_playlist_"))
        deleteDialog?.setCancelButton(SkinResources.getString("qobuz_Cancel"), style)
        deleteDialog?.setConfirmButton(SkinResources.getString("qobuz_Delete"), style)
        deleteDialog?.setShowCancel(true)
        deleteDialog?.setCanceledOnTouchOutside(false)
        deleteDialog?.setListener(object : ConfirmDialog.ConfirmListener {
            override fun onConfirm(dialog: android.app.Dialog) {
                deleteDialog?.dismiss()
                // Owners delete the playlist itself; others only unsubscribe from it.
                if (isPlaylistOwner()) {
                    deleteAlbumPlaylist()
                } else {
                    deletePlaylist()
                }
            }

            override fun onCancel(dialog: android.app.Dialog) {
                deleteDialog?.dismiss()
            }
        })
    }

    /**
     * On success FavoriteStatusCallback notifies observers with messageType; a failure shows
     * nothing.
     */
    private fun removeFromFavorites(type: String, id: String, messageType: MessageType) {
        QobuzApi.deleteFavorite(type, id, FavoriteStatusCallback(messageType))
    }

    /**
     * On success it notifies observers with messageType and toasts the title followed by the
     * lowercased "added to favorites" text; on failure it toasts the title with the failure text.
     * Both run on the UI thread.
     */
    private fun addToFavorites(type: String, id: String, title: String, messageType: MessageType) {
        QobuzApi.addFavorite(type, id, object : QobuzApi.LoadCallback {
            override fun onSuccess(favoriteList: List<QobuzBaseItem>) {
                ThreadUtils.runOnMainThread {
                    val messageItem = QobuzMessage(messageType)
                    MessageBus.getInstance().post(messageItem)
                    WAApplication.appInstance.showToast(
                        getHostActivity(),
                        true,
                        "$title ${SkinResources.getString("qobuz_added_to_favorites").lowercase(Locale.ROOT)}"
                    )
                }
            }

            override fun onError(e: Throwable, id: Int) {
                ThreadUtils.runOnMainThread {
                    WAApplication.appInstance.showToast(
                        getHostActivity(),
                        true,
                        "$title ${SkinResources.getString("qobuz_Added_failed").lowercase(Locale.ROOT)}"
                    )
                }
            }
        })
    }

    /**
     * Deletes the user's own playlist. Observers are notified and the page is closed only when
     * canDelete is set, and failures are ignored.
     */
    private fun deleteAlbumPlaylist() {
        baseItem.let {
            QobuzApi.deletePlaylist(
                it?.id,
                object : QobuzApi.LoadCallback {
                    override fun onSuccess(playlistList: List<QobuzBaseItem>) {
                        if (canDelete) {
                            val messageItem = QobuzMessage(MessageType.Type_Delete_Playlist)
                            MessageBus.getInstance().post(messageItem)
                            if (AppConfig.useCustomDialog) {
                                dismissProgress()
                            }
                            // Pops the parent fragment when nested; otherwise it navigates back in
                            // the host activity.
                            if (parentFragment != null) {
                                FragmentNavigator.goBack(parentFragment)
                            } else {
                                FragmentNavigator.goBack(getHostActivity())
                            }
                        }
                    }

                    override fun onError(e: Throwable, id: Int) {
                    }
                })
        }
    }

    /**
     * Subscribes to another user's playlist and toasts its name on success; a failure shows
     * nothing.
     */
    private fun subscribeToPlaylist() {
        QobuzApi.subscribePlaylist(
            baseItem?.id,
            object : QobuzApi.LoadCallback {
                override fun onSuccess(playlistList: List<QobuzBaseItem>) {
                    ThreadUtils.runOnMainThread {
                        WAApplication.appInstance.showToast(
                            getHostActivity(),
                            true,
                            "${(baseItem as? SortModel)?.name} ${SkinResources.getString("qobuz_has_been_subscription")}"
                        )
                    }
                }

                override fun onError(e: Throwable, id: Int) {

                }
            })
    }

    /**
     * Unsubscribes from a playlist owned by someone else; on success it behaves like
     * deleteAlbumPlaylist.
     */
    private fun deletePlaylist() {
        QobuzApi.unsubscribePlaylist(
            baseItem?.id,
            object : QobuzApi.LoadCallback {
                override fun onSuccess(playlistList: List<QobuzBaseItem>) {
                    if (canDelete) {
                        val messageItem = QobuzMessage(MessageType.Type_Delete_Playlist)
                        MessageBus.getInstance().post(messageItem)
                        if (AppConfig.useCustomDialog) {
                            dismissProgress()
                        }
                        if (parentFragment != null) {
                            FragmentNavigator.goBack(parentFragment)
                        } else {
                            FragmentNavigator.goBack(getHostActivity())
                        }
                    }
                }

                override fun onError(e: Throwable, id: Int) {
                }
            })
    }

    /**
     * Only playlists are updated; on success PlaylistRenameCallback applies the new name and
     * visibility to this page.
     */
    private fun updatePlaylistInfo(name: String, isPublic: Boolean, isCollaborative: Boolean) {
        baseItem?.let {
            if (it is QobuzPlaylistItem) {
                QobuzApi.updatePlaylist(
                    it.id,
                    name,
                    isPublic,
                    isCollaborative,
                    PlaylistRenameCallback(it, this, name, isPublic, isCollaborative)
                )
            }
        }
    }

    /**
     * Returns the playlist id only when the account userId equals owner_id exactly, and an empty
     * string in every other case; unlike isPlaylistOwner, it does not accept a name match.
     */
    fun getOwnerPlaylistId(): String {
        var playlistId = ""
        if (baseItem is QobuzPlaylistItem) {
            val playlist = baseItem as QobuzPlaylistItem
            val userInfo = QobuzApi.getAccount()
            if (userInfo.userId == playlist.owner_id) {
                playlistId = playlist.id;
            }
        }
        return playlistId
    }
}
