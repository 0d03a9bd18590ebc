/*
 * Runs a Spotify search screen with a debounced text field, six type filters, a paged result list
 * and a search-history list that is shown only while the search text is empty. Typing posts a
 * delayed message to a main-looper handler, which starts a pull-refresh on the result list; the
 * refresh listener builds a first-page search URL, and load-more follows the `next` URL taken from
 * the previous response header. `pageIndex`, `loadingMore` and `nextUrl` are shared between
 * requests and responses, so a response that arrives after newer input is dropped and the search
 * is sent again. History changes and player notifications all go through the same handler, so list
 * updates run on the main thread.
 */
package com.zentalia.lpmsspotifyui.page

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.musicsdk.config.MusicConfig
import com.musicsdk.widget.SearchCancelHelper
import com.lpms.spotify.SpotifyApiManager
import com.lpms.spotify.callback.SpotifyRequestCallback
import com.musicsdk.spotify.url.SpotifyUrls
import com.galsaza.R
import com.lpms.spotifyui.adapter.SpotifyHomeAdapter
import com.sdk.spotify.delegate.SpotifyItemDelegate
import com.sdk.spotify.history.SearchHistoryStore
import com.sdk.spotify.listener.SpotifyItemListener
import com.musicsdk.common.util.JsonConverter
import com.zentalia.baseui.BaseFragment
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmdpkit.observer.LPDeviceMediaInfoObservable
import com.zentalia.lpmdpkit.observer.LPNotification
import com.zentalia.lpmdpkit.observer.LPNotificationType
import com.zentalia.lpmsrecyclerview.LPRecyclerView
import com.zentalia.lpmsrecyclerview.adapter.HeaderWrapperAdapter
import com.zentalia.lpmsspotify.bean.SpotifyHeader
import com.zentalia.lpmsspotify.bean.SpotifyPlayItem
import com.zentalia.lpmsspotify.bean.SpotifyRequestResult
import com.zentalia.lpmsspotifyui.view.SpotifySearchHistoryFootView
import com.zentalia.lpmsspotifyui.view.SpotifySearchHistoryHeaderView

class FragSpotifySearch : BaseFragment(), LPDeviceMediaInfoObservable {
    /**
     * Each search page asks for this many items (offset 0 on the first page).
     */
    private val pageSize = 20
    /**
     * Only tags the debounce message, so pending searches can be found and removed.
     */
    private val searchMessageId = 20
    /**
     * Created in `init`, before any listener can post to it, and bound to the main looper so every
     * posted runnable may touch views.
     */
    private lateinit var searchHandler: Handler
    private var resultAdapter: HeaderWrapperAdapter? = null
    private var historyAdapter: HeaderWrapperAdapter? = null
    private var resultDataAdapter: SpotifyHomeAdapter? = null
    private var historyDataAdapter: SpotifyHomeAdapter? = null
    private var resultRecyclerView: LPRecyclerView? = null
    private var historyRecyclerView: LPRecyclerView? = null

    private var loadingMore = false
    private var nextUrl: String? = null
    /**
     * Counts refreshes and load-mores started since the last response; a value above 1 when a
     * response arrives means newer input is waiting.
     */
    private var pageIndex = 0
    private var searchType: String? = null
    private var keyword: String? = null

    private var backView: View? = null
    private var searchEdit: EditText? = null
    private var deleteView: View? = null
    private var filterGroup: RadioGroup? = null
    private var songRadio: RadioButton? = null
    private var artistRadio: RadioButton? = null
    private var playlistRadio: RadioButton? = null
    private var albumRadio: RadioButton? = null
    private var showRadio: RadioButton? = null
    private var episodeRadio: RadioButton? = null

    private var historyFootView: View? = null
    private var emptyView2: View? = null

    init {
        // Each debounce message that survives its 500 ms delay starts one result refresh.
        this.searchHandler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                if (msg.what == searchMessageId) {
                    refreshResults()
                }
            }
        }
    }

    private val mediaListener = object : SpotifyItemListener {
        override fun onRefresh() {
            searchHandler.post { resultRecyclerView?.refresh() }
        }

        override fun onAddHistory(item: SpotifyPlayItem) {
            SearchHistoryStore.addItem(item)
            refreshHistory()
        }

        override fun onPlay(musicList: LPPlayMusicList, item: SpotifyPlayItem) {
            if (MusicConfig.player != null) {
                // Rebases the queue index using the item's position, e.g. index 5 and position 3
                // give 5 + 1 - 3 = 3.
                musicList.index = musicList.index + 1 - item.position
                // In remote mode the list is sent through the host fragment instead of being
                // played locally with a track id.
                if (MusicConfig.isRemoteMode) {
                    MusicConfig.player.playOnRemote(hostFragment, musicList)
                } else {
                    MusicConfig.player.play(hostFragment.activity, musicList, item.trackId)
                }
            }
        }

        override fun onDeleteHistory(item: SpotifyPlayItem) {
            SearchHistoryStore.deleteItem(item)
            refreshHistory()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.frag_spotify_search
    }

    override fun setListeners() {
        backView?.setOnClickListener { view: View? ->
            SearchCancelHelper.setLoading(activity, false, 0, "")
            FragmentNavigator.goBack(hostFragment)
        }
        searchEdit?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                // The argument is true when the field is empty, which hides the delete button.
                setDeleteVisible(charSequence.isEmpty())
            }

            override fun afterTextChanged(editable: Editable) {
                updateKeyword(editable.toString())
            }
        })
        resultRecyclerView?.setOnRefreshListener {
            // A pull-refresh always starts a first page, never a continuation.
            loadingMore = false
            if (TextUtils.isEmpty(keyword)) {
                // With no keyword there is nothing to ask for, so the refresh is just closed with
                // the current item count.
                resultRecyclerView?.refreshComplete(resultDataAdapter?.itemCount?:0)
            } else {
                requestSearch()
            }
        }
        resultRecyclerView?.setOnLoadMoreListener {
            // The flag makes `requestSearch` use `nextUrl`, and `onSearchResult` append instead of
            // replace.
            loadingMore = true
            pageIndex++
            requestSearch()
        }
        filterGroup?.setOnCheckedChangeListener { radioGroup: RadioGroup?, i: Int ->
            updateSearchType(i)
            // A new type resets the layout manager and adapter and clears the old results, so
            // items of the previous type are not mixed with the new ones.
            resultRecyclerView?.layoutManager =
                LinearLayoutManager(context)
            resultRecyclerView?.adapter = resultAdapter
            resultDataAdapter?.setData(null as List<LPPlayMusicList>?)
            resultAdapter?.notifyDataSetChanged()
            // Does nothing when the keyword is empty, so a type change without text only clears
            // the list.
            refreshResults()
        }
        deleteView?.setOnClickListener { view: View? -> searchEdit?.setText("") }
        historyFootView?.setOnClickListener { v: View? ->
            SearchHistoryStore.clear()
            refreshHistory()
        }
    }

    override fun initViews() {
        historyRecyclerView = rootView.findViewById(R.id.frag_spotify_search_history_rv)
        // History and results use separate adapters built on the same listener, so play and
        // history callbacks behave the same in both lists.
        historyDataAdapter = SpotifyHomeAdapter(SpotifyItemDelegate(this.hostFragment, mediaListener), true)
        historyAdapter = HeaderWrapperAdapter(historyDataAdapter)
        historyRecyclerView?.layoutManager =
            LinearLayoutManager(context)
        historyRecyclerView?.adapter = historyAdapter
        historyAdapter?.addHeaderView(
            SpotifySearchHistoryHeaderView(
                MusicConfig.context
            )
        )
        historyFootView = SpotifySearchHistoryFootView(MusicConfig.context)
        // The footer is kept in a field because its click clears all history.
        historyAdapter?.addFooterView(historyFootView)
        // The history list is only redrawn from `refreshHistory`, so pull-to-refresh is turned
        // off.
        historyRecyclerView?.setPullRefreshEnabled(false)
        emptyView2 = rootView.findViewById(R.id.spotify_search_empty)
        resultRecyclerView = rootView.findViewById(R.id.frag_spotify_search_result_rv)
        backView = rootView.findViewById(R.id.spotify_header_back)
        searchEdit = rootView.findViewById(R.id.spotify_search_ed)
        deleteView = rootView.findViewById(R.id.spotify_search_del)
        filterGroup = rootView.findViewById(R.id.spotify_radio_group)
        songRadio = rootView.findViewById(R.id.spotify_radio_one)
        artistRadio = rootView.findViewById(R.id.spotify_radio_two)
        playlistRadio = rootView.findViewById(R.id.spotify_radio_three)
        albumRadio = rootView.findViewById(R.id.spotify_radio_four)
        showRadio = rootView.findViewById(R.id.spotify_radio_five)
        episodeRadio = rootView.findViewById(R.id.spotify_radio_six)
        songRadio?.text = MusicConfig.getString(R.string.spotify_Song)
        artistRadio?.text = MusicConfig.getString(R.string.spotify_Artist)
        playlistRadio?.text = MusicConfig.getString(R.string.spotify_Playlist)
        albumRadio?.text = MusicConfig.getString(R.string.spotify_Album)
        showRadio?.text = MusicConfig.getString(R.string.spotify_Show)
        episodeRadio?.text = MusicConfig.getString(R.string.spotify_Episode)
        setEmptyView(rootView.findViewById<TextView>(R.id.empty_dec))
        // Sets the default type to "track" and checks the song button to match.
        updateSearchType(songRadio?.id)
        songRadio?.let { filterGroup?.check(it.id) }
        resultDataAdapter = SpotifyHomeAdapter(SpotifyItemDelegate(this.hostFragment, mediaListener), true)
        resultAdapter = HeaderWrapperAdapter(resultDataAdapter)
        resultRecyclerView?.layoutManager =
            LinearLayoutManager(context)
        resultRecyclerView?.adapter = resultAdapter
        // Load-more stays off until a response supplies a non-empty next URL.
        resultRecyclerView?.setLoadMoreEnabled(false)

        // History is loaded before the first `refreshHistory` so the first draw shows the stored
        // items.
        SearchHistoryStore.load()
        refreshHistory()
    }

    override fun updateMediaInfo(notification: LPNotification) {
        // Queue changes redraw the lists only while the current source is "ZentaliaSpotify";
        // source and metadata changes always do.
        if (notification.getType() == LPNotificationType.CURRENT_QUEUE_CHANGED) {
            if ("ZentaliaSpotify".equals(MusicConfig.mediaSource, ignoreCase = true)) {
                // Both adapters redraw because either list may show the playing item.
                searchHandler.post(Runnable {
                    historyAdapter?.notifyDataSetChanged()
                    resultAdapter?.notifyDataSetChanged()
                })
            }
        } else if (notification.getType() == LPNotificationType.TRACK_SOURCE_CHANGED || notification.getType() == LPNotificationType.META_DATA_CHANGED) {
            searchHandler.post(Runnable {
                historyAdapter?.notifyDataSetChanged()
                resultAdapter?.notifyDataSetChanged()
            })
        }
    }

    override fun refreshData() {
    }

    private fun createSearchItem(): SpotifyPlayItem {
        // The item's name is the localized search label plus the type, e.g. "…-track", and it is
        // handed to the result parser along with each response.
        val item = SpotifyPlayItem()
        item.setTrackName(
            MusicConfig.getString(R.string.spotify_Search)
                    + "-" + this.searchType
        )
        item.setItemLayoutType("Normal List")
        return item
    }

    private fun updateKeyword(text: String?) {
        // Null, empty or whitespace-only text becomes "" after trimming, so "  " never starts a
        // search.
        keyword = if (TextUtils.isEmpty(text)) "" else text!!.trim()
        // Runs before the search so the history list hides as soon as text appears and shows again
        // when it is cleared.
        refreshHistory()
        if (!TextUtils.isEmpty(keyword)) {
            // Restarting the 500 ms delay on each change means fast typing of "abc" sends one
            // search, 500 ms after the last key.
            if (searchHandler.hasMessages(searchMessageId)) {
                searchHandler.removeMessages(searchMessageId)
            }
            searchHandler.sendEmptyMessageDelayed(searchMessageId, 500)
        }
    }

    /**
     * An id that matches none of the six buttons leaves `searchType` unchanged.
     */
    private fun updateSearchType(group: Int?) {
        if (group == songRadio?.id) {
            searchType = "track"
        } else if (group == artistRadio?.id) {
            searchType = "artist"
        } else if (group == playlistRadio?.id) {
            searchType = "playlist"
        } else if (group == albumRadio?.id) {
            searchType = "album"
        } else if (group == showRadio?.id) {
            searchType = "show"
        } else if (group == episodeRadio?.id) {
            searchType = "episode"
        }
    }

    private fun setDeleteVisible(visible: Boolean) {
        deleteView?.visibility = if (visible) View.GONE else View.VISIBLE
    }

    private fun requestSearch() {
        // A load-more with no saved next URL requests "", while a first page always starts at
        // offset 0 with the current keyword and type.
        val url =
            if (loadingMore) nextUrl ?: "" else SpotifyUrls.buildSearchUrl(
                keyword,
                searchType,
                0,
                pageSize
            )
        SpotifyApiManager.requestPath(url, object : SpotifyRequestCallback {
            override fun onError(e: Exception) {
                // Failures and unparsable bodies both end in `onSearchResult(null)`, so the
                // refresh or load-more spinner is still completed.
                onSearchResult(null)
            }

            override fun onSuccess(data: String) {
                val result = JsonConverter.fromJson(data, SpotifyRequestResult::class.java)
                if (result != null) {
                    val musicList = result.getLPPlayMusicList(this@FragSpotifySearch.createSearchItem())
                    onSearchResult(musicList)
                } else {
                    // The raw body becomes the exception message and goes to the same path as a
                    // network error.
                    onError(Exception(data))
                }
            }
        })
    }

    fun onSearchResult(currentMusicList: LPPlayMusicList?) {
        // Posted to the main handler because the callback thread is not known and this block
        // changes views.
        searchHandler.post(Runnable {
            // More than one refresh or load-more started before this response (e.g. a search at 1
            // and new typing at 2) makes it stale: it is dropped, the counter goes to 1 and a
            // fresh first page is requested with the current keyword.
            if (pageIndex > 1) {
                pageIndex = 1
                loadingMore = false
                requestSearch()
                return@Runnable
            }
            // The counter is cleared once a response is accepted, so the next refresh or load-more
            // starts again from 1.
            pageIndex = 0

            if (!loadingMore) {
                nextUrl = null
            }
            if (currentMusicList != null) {
                val header = currentMusicList.getHeader()
                if (header is SpotifyHeader) {
                    val spotifyHeader = header as SpotifyHeader
                    // A first-page result starts with no next URL; nextUrl is set only when the
                    // header is a SpotifyHeader, and a load-more otherwise keeps the previous value.
                    nextUrl = spotifyHeader.next
                    // Marks the header so later code can tell the list came from a network search.
                    spotifyHeader.setSearchResult(true) //添加标识当前列表是网络搜索出来的
                }
            }

            // An empty or missing next URL turns off load-more, which ends paging on the last
            // page.
            resultRecyclerView?.setLoadMoreEnabled(!TextUtils.isEmpty(nextUrl))

            // Load-more pages are added after the shown ones, while a first page replaces the list
            // with a single entry.
            if (loadingMore) {
                resultDataAdapter?.appendData(currentMusicList)
            } else {
                resultDataAdapter?.setData(listOf(currentMusicList))
            }

            // Closes the spinner of whichever refresh or load-more led to this request.
            resultRecyclerView?.refreshComplete(resultDataAdapter?.itemCount?:0)
            resultAdapter?.notifyDataSetChanged()

            // The empty view is only ever shown here; `refreshResults` hides it before each new
            // search.
            if (resultDataAdapter != null && resultDataAdapter!!.getItemCount() == 0) {
                showEmptyView(true, MusicConfig.getString(R.string.spotify_NO_Result))
            }
        })
    }

    private fun refreshHistory() {
        // Posted so it runs after any pending history or keyword change on the main thread.
        searchHandler.post { // 有关键字时隐藏历史列表，否则按有无历史记录显示或隐藏历史列表
            if (!TextUtils.isEmpty(this.keyword)) {
                historyRecyclerView?.visibility = View.GONE
                return@post
            }
            val historyList = SearchHistoryStore.getHistory()
            // A null history hides the list; otherwise the whole history is set as one entry of
            // the adapter.
            if (historyList != null) {
                historyRecyclerView?.visibility = View.VISIBLE
                historyDataAdapter?.setData(listOf(historyList))
                historyAdapter?.notifyDataSetChanged()
            } else {
                historyRecyclerView?.visibility = View.GONE
            }
        }
    }

    private fun refreshResults() {
        // Guards against a debounced message firing after the text was cleared.
        if (TextUtils.isEmpty(this.keyword)) {
            return
        }
        showEmptyView(false, "")
        resultRecyclerView?.requestLayout()
        emptyView2?.visibility = View.GONE
        // Counted before the refresh; `onSearchResult` uses this count to spot stale responses.
        pageIndex++
        resultRecyclerView?.refresh()
    }
}
