/*
 * Lets the user type a stream URL, plays it as a one-item custom radio queue, and keeps a
 * persisted list of played URLs that can be replayed or deleted. onCreateView inflates the layout
 * once, registers with the EventBus, then runs initView, bindSlots and initUtils in that order,
 * because each step uses the views and adapter the one before it created. The streams list is
 * shared by the adapter, RadioNetStorage and the play and delete handlers. Each change is saved
 * with saveStreams and pushed to the adapter with setStreams. An EditStreamEvent reloads the list
 * from storage.
 */
package com.galsaza.view.pagesmsccontent

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalsabex.SkinResources
import com.galsaza.R
import com.galsaza.adapter.OpenNetWorkStreamAdapter
import com.galsaza.app.WAApplication
import com.galsaza.model.AlbumInfo
import com.galsaza.model.OpenNetWorkStream
import com.galsaza.service.PlayService
import com.galsaza.utils.theme.ThemeUtils
import com.galsaza.view.dlg.StreamPopupWindow
import com.galsaza.view.pagesmsccontent.radionet.storage.RadioNetStorage
import config.AppConfig
import config.ThemeColors
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase

class FragOpenNetWorkStream : Fragment() {
    private var rootView: View? = null

    private var headerView: View? = null

    private var backButton: Button? = null

    private var titleView: TextView? = null

    private var urlLabelView: TextView? = null

    private var shareHintView: TextView? = null

    private var myStreamsLabel: TextView? = null

    private var editToggle: TextView? = null

    private var recyclerView: RecyclerView? = null

    private var urlEditText: EditText? = null

    private var openButton: TextView? = null

    private var listLayout: RelativeLayout? = null

    private var adapter: OpenNetWorkStreamAdapter? = null

    /**
     * Starts null, becomes an empty list in initView, then may be replaced by the stored list in
     * initUtils or when an EditStreamEvent arrives; playCustomRadio only appends while it is
     * non-null.
     */
    private var streams: ArrayList<OpenNetWorkStream>? = null

    fun hideKeyboard(context: Activity) {
        // Uses the URL field's window token, so the keyboard opened for that field is the one
        // dismissed.
        val systemService = context.getSystemService("input_method")
        (systemService as InputMethodManager).hideSoftInputFromWindow(urlEditText?.windowToken, 0)
    }

    fun playCustomRadio(playUri: String?, title: String?) {
        // A null or empty URL ends the call here, so nothing is played or stored.
        playUri?: return
        if (TextUtils.isEmpty(playUri)) {
            return
        }
        // Without a title, fall back to the last path segment of the URL
        val radioTitle: String = if (TextUtils.isEmpty(title)) {
            if (!TextUtils.isEmpty(playUri) && playUri.contains("/")) {
                playUri.substring(playUri.lastIndexOf("/") + 1)
            } else {
                "Custom Radio"
            }
        } else {
            title!!
        }
        if (!TextUtils.isEmpty(playUri)) {
            val item = SourceItemBase().apply {
                // The timestamp suffix gives each call a different item name, even when the same
                // URL is replayed.
                Name = "Custom Radio${System.currentTimeMillis()}"
                Source = "CustomRadio"
                SearchUrl = ""
                isRadio = true
            }
            val array = mutableListOf<AlbumInfo>()
            val albumInfo = AlbumInfo().apply {
                this.title = radioTitle
                album = radioTitle
                this.playUri = playUri
                sourceType = "CustomRadio"
            }
            array.add(albumInfo)
            // Replaces playback with a queue holding just this one album entry, starting at index
            // 0.
            PlayService.play(item, array, 0)
            val openStream = OpenNetWorkStream().apply {
                this.title = radioTitle
                url = playUri
            }
            streams?.let {
                // Only store the stream if its URL is not saved yet
                if (it.none { stream -> stream.url == playUri }) {
                    streams?.add(openStream)
                    adapter?.setStreams(streams)
                    RadioNetStorage.saveStreams(activity, streams)
                }
                // The list is shown even when the URL was already saved, because playing a stream
                // means there is at least one entry.
                listLayout?.visibility = View.VISIBLE
                recyclerView?.visibility = View.VISIBLE
            }
        } else {
            WAApplication.appInstance.showToast(activity, true, "fail")
        }
    }

    fun bindSlots() {
        backButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Inside MusicContentPagersActivity the page is popped with goBack, plus
                // FragmentNavigator.goBack when AppConfig.handleBackEnabled is set; any other host
                // activity is simply finished.
                if (activity is MusicContentPagersActivity) {
                    val activity = activity as MusicContentPagersActivity?
                    activity!!.goBack(true)
                    if (AppConfig.handleBackEnabled) {
                        FragmentNavigator.goBack(this@FragOpenNetWorkStream.activity)
                    }
                } else {
                    activity?.finish()
                }
            }
        })

        openButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Plays whatever the field holds with no title, so the title is derived from the
                // URL in playCustomRadio.
                var url = urlEditText?.text.toString()
                playCustomRadio(url, null)
            }
        })

        editToggle?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Edit mode 1 means editing; each tap flips both the adapter mode and the label
                // between Edit and Done.
                if (adapter?.getEditMode() == 1) {
                    editToggle?.setText(SkinResources.getString("mymusic_Edit"))
                    adapter?.setEditMode(0)
                } else {
                    editToggle?.setText(SkinResources.getString("alarm_Done"))
                    adapter?.setEditMode(1)
                }
            }
        })

        // Must run after initView, which creates the adapter; otherwise these callbacks would be
        // attached to nothing.
        adapter?.setOnStreamActionListener(object : OpenNetWorkStreamAdapter.OnStreamActionListener {
            override fun onMoreClick(stream: OpenNetWorkStream?) {
                // The popup gets this fragment so it can call back into it, and it is anchored at
                // the bottom centre of the root view.
                val window = StreamPopupWindow(activity, stream, this@FragOpenNetWorkStream)
                window.showAtLocation(rootView, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
                activity?.let { hideKeyboard(it) }
            }

            override fun onDelete(stream: OpenNetWorkStream?) {
                if (stream != null) {
                    streams?.remove(stream)
                }
                // The list is saved and refreshed even if the stream was null, so storage always
                // matches the list in memory.
                RadioNetStorage.saveStreams(activity, streams)
                adapter?.setStreams(streams)
                // Hides the list section once the last entry is removed.
                if (streams!!.size < 1) {
                    listLayout?.visibility = View.GONE
                    recyclerView?.visibility = View.GONE
                }
            }

            override fun onPlay(stream: OpenNetWorkStream?) {
                val title: String? = stream?.title
                val url: String? = stream?.url
                playCustomRadio(url, title)
            }
        })
    }

    fun initUtils() {
        ThemeUtils.applyTheme(rootView, true)
        updateTheme()
        // If storage returns null, the empty list from initView stays and the visibility of the
        // list views is left unchanged.
        if (RadioNetStorage.loadStreams(activity) != null) {
            val streams = RadioNetStorage.loadStreams(activity) as ArrayList<OpenNetWorkStream>
            this.streams = streams
            if (streams.size > 0) {
                listLayout?.visibility = View.VISIBLE
                recyclerView?.visibility = View.VISIBLE
            } else {
                listLayout?.visibility = View.GONE
                recyclerView?.visibility = View.GONE
            }
            adapter?.setStreams(this.streams)
        }
    }

    @SuppressLint("WrongConstant")
    fun initView() {
        // A fresh list is created on every onCreateView, so earlier in-memory entries are dropped
        // until initUtils reloads them.
        streams = ArrayList<OpenNetWorkStream>()
        headerView = rootView?.findViewById(R.id.vheader)
        backButton = headerView?.findViewById(R.id.vback)
        titleView = headerView?.findViewById(R.id.vtitle)
        titleView?.setText(SkinResources.getString("NewContent_Open_Network_Stream"))

        //Layout
        listLayout = rootView?.findViewById(R.id.vlayout)

        urlLabelView = rootView?.findViewById(R.id.vtv1)
        urlLabelView?.setText(SkinResources.getString("NewContent_Stream_URL"))
        shareHintView = rootView?.findViewById(R.id.vtv2)
        shareHintView?.setText(SkinResources.getString("NewContent_Share_any_http_or_https_links_to_open_stream_directly_"))
        myStreamsLabel = rootView?.findViewById(R.id.vtv3)
        myStreamsLabel?.setText(SkinResources.getString("NewContent_My_Network_Streams"))
        editToggle = rootView?.findViewById(R.id.vtv4)
        editToggle?.setText(SkinResources.getString("mymusic_Edit"))
        recyclerView = rootView?.findViewById(R.id.vrv)
        urlEditText = rootView?.findViewById(R.id.ved1)
        urlEditText?.hint = SkinResources.getString("https://radio.com")
        openButton = rootView?.findViewById(R.id.vbtn1)
        openButton?.setText(SkinResources.getString("NewContent_Open_stream"))

        adapter = OpenNetWorkStreamAdapter()
        // Vertical linear layout, one stream per row.
        var manager: LinearLayoutManager? = LinearLayoutManager(activity)
        manager!!.orientation = LinearLayoutManager.VERTICAL
        recyclerView?.layoutManager = manager
        recyclerView?.adapter = adapter
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // rootView survives across onCreateView calls, so the layout is inflated only once, but
        // the views are found again and a new adapter is built each time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_open_network_stream, null)
        }
        // The guard prevents double registration when onCreateView runs again; unregistering
        // happens only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        initView()
        bindSlots()
        initUtils()
        return rootView
    }

    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDevSleepTimerItemEvent(item: FragEditNetWorkStream.EditStreamEvent) { // item 没用，仅用来触发
        // Posting to the main looper defers the reload until the current message finishes, even
        // though the subscriber already runs on the main thread. The visibility of the list views
        // is not updated here.
        Handler(Looper.getMainLooper()).post(object : Runnable {
            override fun run() {
                this@FragOpenNetWorkStream.streams =
                    (RadioNetStorage.loadStreams(activity) ?: return) as ArrayList<OpenNetWorkStream>
                adapter?.setStreams(streams)
            }
        })
    }

    /**
     * Colours the header, title and edit toggle from ThemeColors, then builds a tinted background
     * for the open button.
     */
    fun updateTheme() {
        headerView?.setBackgroundColor(ThemeColors.headerBgColor)
        titleView?.setTextColor(ThemeColors.titleColor)
        editToggle?.setTextColor(ThemeColors.textColorSelected)

        val colors = SkinResources.createColorStateList(
            ThemeColors.buttonGradientStart,
            ThemeColors.buttonGradientEnd
        )
        var draw: Drawable? = SkinResources.wrapDrawable(resources.getDrawable(R.drawable.btn_background))
        // The drawable is tinted with the normal and pressed colours only when a colour list was
        // created; otherwise the untinted wrapped drawable is used.
        if (colors != null) {
            draw = SkinResources.tintDrawable(draw, colors)
        }
        if (draw != null && openButton != null) {
            // Bounds are set to the drawable's minimum size before it is assigned as the button
            // background.
            draw.setBounds(0, 0, draw.minimumWidth, draw.minimumHeight)
            openButton!!.background = draw
            openButton!!.setTextColor(ThemeColors.buttonTextColor)
        }
    }
}
