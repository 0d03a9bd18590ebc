/*
 * Lists Spotify menus or content in a pull-to-refresh list, with the constructor's playItem
 * choosing what the page is. setListeners connects the list's refresh listener to loadItems, and
 * refreshData calls refresh on the list. loadItems takes its items either from SpotifyLocalMenu or
 * from a SpotifyApiManager request. Every outcome, error paths included, goes through showItems,
 * which posts the update to the main thread. An empty result there switches on the empty view.
 * launch places the top-level page with no playItem inside a RootFragment.
 */
package com.zentalia.lpmsspotifyui.page

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.musicsdk.config.MusicConfig
import com.musicsdk.common.util.JsonConverter
import com.lpms.spotify.SpotifyApiManager
import com.lpms.spotify.callback.SpotifyRequestCallback
import com.galsaza.R
import com.lpms.spotifyui.adapter.SpotifyHomeAdapter
import com.lpms.spotifyui.data.SpotifyLocalMenu
import com.lpms.spotifyui.holder.SpotifyPlayContentHolderFactory
import com.zentalia.baseui.BaseFragment
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import com.zentalia.baseui.RootFragment
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmsrecyclerview.LPRecyclerView
import com.zentalia.lpmsrecyclerview.listener.OnRefreshListener
import com.zentalia.lpmsrecyclerview.adapter.WrapperAdapter
import com.zentalia.lpmsspotify.bean.SpotifyPlayItem
import com.zentalia.lpmsspotify.bean.SpotifyRequestResult

import java.util.Arrays

/**
 * playItem picks the mode: null gives the top-level home, isYourLibrary gives the local library
 * menu, and any other item loads the content at its path; isBrowseAll switches to a three-column
 * grid.
 */
open class FragSpotifyHome(private val playItem: SpotifyPlayItem? = null) : BaseFragment() {
    private val handler = Handler(Looper.getMainLooper())
    private var headerBack: View? = null
    private var headerTitle: TextView? = null
    private var headerEndIcon: View? = null

    private var recyclerView: LPRecyclerView? = null

    private var listAdapter: SpotifyHomeAdapter? = null
    private var wrapperAdapter: WrapperAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.frag_spotify_home
    }
    override fun refreshData() {
        // Non-null assertion: this throws unless initViews has already found the list.
        recyclerView!!.refresh()
    }


    override fun setListeners() {

        headerBack?.setOnClickListener {
            // A nested page (playItem set) pops back within FragmentNavigator, while the top-level
            // page made by launch leaves going back to the player.
            if(playItem!=null){ FragmentNavigator.goBack(hostFragment) }else{ MusicConfig.player?.goBack(hostFragment) }
        }

        recyclerView?.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh() {
                loadItems()
            }
        })
        headerEndIcon?.setOnClickListener {
            FragmentNavigator.addFragment(hostFragment, FragSpotifySearch(), true)
        }

    }

    override fun initViews() {
        headerBack = rootView.findViewById(R.id.spotify_header_back)
        headerTitle = rootView.findViewById(R.id.spotify_header_title)
        headerEndIcon = rootView.findViewById(R.id.spotify_header_end_icon)
        recyclerView = rootView.findViewById(R.id.spotify_home_list)
        setEmptyView(rootView.findViewById<TextView>(R.id.empty_dec))

        // The second argument is true on every page except Your Library: playItem is null or is
        // not the library.
        listAdapter = SpotifyHomeAdapter(
            SpotifyPlayContentHolderFactory(
                hostFragment,
                null
            ), (playItem == null) || (!playItem.isYourLibrary)
        )
        // The list is given the wrapper, so showItems sets data on listAdapter but notifies
        // wrapperAdapter.
        wrapperAdapter = WrapperAdapter(listAdapter)

        if(playItem!=null&&playItem.isBrowseAll) {
            recyclerView?.layoutManager = GridLayoutManager(MusicConfig.context, 3)
        }else{
            recyclerView?.layoutManager = LinearLayoutManager(MusicConfig.context)
        }

        recyclerView?.adapter = wrapperAdapter

        // The top-level page is titled "Spotify"; a nested page uses its item's trackName.
        val headerName = playItem?.trackName ?: "Spotify"
        headerTitle?.text = headerName

        recyclerView?.setLoadMoreEnabled(false)
    }

    fun showItems(items: List<LPPlayMusicList>?) {
        // Posting to the main looper lets request callbacks update views whatever thread they
        // arrive on.
        handler.post(Runnable {
            listAdapter?.setData(items)
            // refreshComplete gets the new item count, or 0 if the adapter is null.
            recyclerView?.refreshComplete(listAdapter?.itemCount ?: 0)
            wrapperAdapter?.notifyDataSetChanged()

            // An item count of 0 shows the no-result text, and error paths reach this by passing
            // null; any other count hides the empty view.
            if(listAdapter!=null&&listAdapter!!.itemCount==0){
                showEmptyView(true, MusicConfig.getString(R.string.spotify_NO_Result))
            }else{
                showEmptyView(false, MusicConfig.getString(R.string.spotify_NO_Result))
            }
        })
    }

    /**
     * 加载数据
     */
    private fun loadItems() {
        if(playItem == null) {
            // The top-level page only checks the token and ignores the response body: its menu
            // comes from SpotifyLocalMenu. A failed check shows the empty view.
            SpotifyApiManager.checkToken(object : SpotifyRequestCallback {
                override fun onError(e: Exception) {
                    e.printStackTrace()
                    showItems(null)
                }

                override fun onSuccess(sr: String?) {
                    // 设置不支持下拉刷新
                    recyclerView?.setPullRefreshEnabled(false)
                    showItems(SpotifyLocalMenu.getHomeList())
                }

            })

        }else if(playItem.isYourLibrary){

            // 设置不支持下拉刷新
            recyclerView?.setPullRefreshEnabled(false)
            showItems(SpotifyLocalMenu.getYourLibraryList())

        }else{
            // Any other page fetches playItem.path and parses the reply as SpotifyRequestResult.
            // The whole result becomes a single LPPlayMusicList, so the list receives exactly one
            // entry.
            SpotifyApiManager.requestPath(playItem.path, object : SpotifyRequestCallback {
                override fun onError(exception: java.lang.Exception?) {
                    showItems(null)
                }

                override fun onSuccess(sr: String?) {
                    var result = JsonConverter.fromJson(sr, SpotifyRequestResult::class.java)
                    if(result!=null){
                        showItems(Arrays.asList(result.getLPPlayMusicList(playItem) ) )
                    }else{
                        // A reply that does not parse is handled like a failed request, which
                        // shows the empty view.
                        onError(null)
                    }
                }
            })
        }
    }

    companion object {
        @JvmStatic
        fun launch(rootActivity: FragmentActivity, rootFragment: RootFragment, requestCode: Int) {
            val fragment = FragSpotifyHome(null)
            fragment.setNavigationEnabled(true)
            rootFragment.setContent(fragment)
            FragmentNavigator.replaceFragment(rootActivity, requestCode, rootFragment, false)
        }
    }
}
