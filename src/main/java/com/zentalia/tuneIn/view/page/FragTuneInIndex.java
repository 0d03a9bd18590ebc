/*
 * Hosts the home page of the TuneIn feed: a top bar with menu, search, left icon and back, over a
 * feed list filled by an IndexPresenter. It also listens for broadcast strings through update().
 * Account change and logout reload the feed and notify AccountManager.loginHandler. A background
 * notice goes to ItemNavigator. Play-status messages carry JSON that updates the shared
 * TuneInState song id and play status. The adapter then marks the playing song.
 * TuneInState.isReady and the page's source together decide whether the login handler is told
 * about account events.
 */
package com.zentalia.tuneIn.view.page;

import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.galsaza.R;
import com.zentalia.tuneIn.BaseFragment;
import com.zentalia.tuneIn.bean.PageType;
import com.zentalia.tuneIn.bean.callback.BrowseRootCallBack;
import com.zentalia.tuneIn.presenter.IndexPresenter;
import com.zentalia.tuneIn.presenter.TuneInPlayer;
import com.zentalia.tuneIn.custom.FeedRootRecyclerView;
import com.zentalia.tuneIn.utils.AccountManager;
import com.zentalia.tuneIn.utils.ItemNavigator;
import com.zentalia.tuneIn.utils.PageNavigator;
import com.zentalia.tuneIn.utils.TuneInState;
import com.zentalia.tuneIn.ui.adapter.BrowseAdapter;
import com.zentalia.tuneIn.view.page.contract.IndexView;

import java.util.Observable;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class FragTuneInIndex extends BaseFragment implements IndexView {

    private LinearLayout backLayout;
    private ImageView searchView;
    private ImageView listView;
    private ImageView leftIconView;
    private ImageView midIconView;
    private BrowseAdapter adapter;
    private FeedRootRecyclerView feedRecyclerView;
    private IndexPresenter presenter;
    private boolean firstRefresh = true;
    private String lastSongId = "";
    /**
     * Any value other than "other" delays readiness in initView and stops update() from calling
     * the login handler.
     */
    private String source = "other";

    /**
     * Shows the menu, search and left icons and hides the middle icon. These views are the ones
     * initListener later attaches clicks to.
     */
    private void initTopViews() {
        backLayout = (LinearLayout) rootView.findViewById(R.id.top_back_ll);
        searchView = (ImageView) rootView.findViewById(R.id.top_search);
        listView = (ImageView) rootView.findViewById(R.id.top_list);
        leftIconView = (ImageView) rootView.findViewById(R.id.left_icon);
        midIconView = (ImageView) rootView.findViewById(R.id.mid_icon);

        listView.setVisibility(View.VISIBLE);
        searchView.setVisibility(View.VISIBLE);
        leftIconView.setVisibility(View.VISIBLE);
        midIconView.setVisibility(View.GONE);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_index;
    }

    @Override
    protected void initData() {
        // Guards calls from update(), which may arrive before initView has created the presenter.
        if (presenter != null)
            presenter.loadData();
    }

    @Override
    protected void initListener() {

        listView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the menu anchored on the list icon, with PageType.HOME telling
                // ItemNavigator which page asked.
                ItemNavigator.showMenu(getActivity(), listView,pageId, PageType.HOME);
            }
        });


        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                BaseFragment fragment = new FragTuneInSearch();
                fragment.setPageId(pageId);
                PageNavigator.showFragment(getActivity(), pageId, fragment, true);

            }
        });
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back on the home page goes to the login handler rather than
                // PageNavigator.goBack.
                AccountManager.loginHandler.onBackClick(getActivity());
            }
        });

        adapter.setOnMoreClickListener(new BrowseAdapter.OnMoreClickListener() {
            @Override
            public void onMoreClick(String listUrl) {
                // 处理more的点击事件
                FragTuneInMore moreFragment = new FragTuneInMore();
                moreFragment.setPageId(pageId);
                moreFragment.setContentId(listUrl);
                PageNavigator.showFragment(getActivity(), pageId, moreFragment, true);


            }
        });
        adapter.setOnItemClickListener(new BrowseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BrowseRootCallBack.ItemsBean.ChildrenBean childrenBean) {
                // 点击项目跳转
                ItemNavigator.openItem(getActivity(), pageId, childrenBean);
            }
        });
    }

    @Override
    protected void initView() {
        // 非 other 来源时，3 秒后才标记为就绪
        if (source.equals("other"))
            TuneInState.isReady = true;
        else {
            TuneInState.isReady = false;
            // java.util.Timer runs the task on its own thread after 3000 ms. Cancelling inside run
            // ends that thread once isReady is set.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    TuneInState.isReady = true;
                    timer.cancel();
                }
            }, 3000);
        }
        new TuneInPlayer(getActivity(), null);
        adapter = new BrowseAdapter(getActivity());
        adapter.setRootView(rootView);
        presenter = new IndexPresenter(getActivity(), this);
        // The feed view needs a layout manager and the adapter set before data arrives, since
        // showBrowseData only updates the adapter.
        feedRecyclerView = (FeedRootRecyclerView) rootView.findViewById(R.id.frag_tunein_index_rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        feedRecyclerView.setLayoutManager(linearLayoutManager);
        feedRecyclerView.setAdapter(adapter);

        // Called last so that the top-bar views exist before initListener uses them.
        initTopViews();
    }

    @Override
    public void update(Observable o, Object arg) {
        // The checks run in order and the first matching substring wins. A string holding both
        // "TuneIn_Account_Changed" and "TUNEIN_PLAY_STATUS" is treated only as an account change.
        String result = arg.toString();
        if (!TextUtils.isEmpty(result) && result.contains("TuneIn_Account_Changed")) {
            initData();
            // The feed is reloaded in every case. The handler is only told when the page is ready,
            // came from "other", and a handler is registered.
            if (AccountManager.loginHandler != null && TuneInState.isReady && source.equals("other"))
                AccountManager.loginHandler.onAccountChanged(getActivity());
        } else if (!TextUtils.isEmpty(result) && result.contains("TuneIn_Account_Logout")) {
            // Passes a null item with the shared current page id before reloading the feed.
            ItemNavigator.openItem(getActivity(), TuneInState.currentPageId, null);
            initData();
            if (AccountManager.loginHandler != null && TuneInState.isReady && source.equals("other"))
                AccountManager.loginHandler.onAccountLogout(getActivity());
        } else if (!TextUtils.isEmpty(result) && result.contains("backgournd"))
            ItemNavigator.onAppBackground();
        else if (result.contains("TUNEIN_PLAY_STATUS")) {
            // Takes everything after the first colon. For example,
            // "TUNEIN_PLAY_STATUS:{\"songID\":\"a1\",\"playstatus\":\"p\"}" yields the JSON
            // object. With no colon, indexOf gives -1, so the whole string is parsed, and the
            // JSONException is caught below.
            String playInfoStr = result.substring(result.indexOf(":") + 1);
            try {
                JSONObject jsonObject = new JSONObject(playInfoStr);
                String oldSongId = TuneInState.currentSongId;
                // getString throws when "songID" is absent. In that case neither the song id nor
                // the play status is updated.
                String songId = jsonObject.getString("songID");
                if (!TextUtils.isEmpty(songId)) {
                    // 通知刷新当前播放的歌曲
                    Message msgId = new Message();
                    // The new song id is posted through messageHandler instead of being applied
                    // here. The shared TuneInState.currentSongId only changes when the id is
                    // non-empty.
                    msgId.arg1 = 1000;
                    msgId.obj = songId;
                    messageHandler.sendMessage(msgId);
                    TuneInState.currentSongId = songId;
                }

                // Read after the song id is handled. If "playstatus" is missing, the song change
                // has already been posted and stored before the exception.
                TuneInState.playStatus = jsonObject.getString("playstatus");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void showBrowseData(BrowseRootCallBack browseRootCallBack) {
        // Replaces the whole feed with each response, so there is no paging on this page.
        adapter.setData(browseRootCallBack);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onSongChanged(String songID) {
        if (adapter != null) {
            Log.d("FRAG_INDEX", "isFirstRefresh=" + firstRefresh + "  oldSongId=" + lastSongId + "  songID=" + songID);
            // Same rule as the other pages. The first call always redraws, and later calls redraw
            // only when the id differs from the last one seen.
            if (firstRefresh) {
                lastSongId = songID;
                firstRefresh = false;
                adapter.setPlayingSongId(songID);
                adapter.notifyDataSetChanged();
            } else {
                if (!lastSongId.equals(songID)) {
                    lastSongId = songID;
                    adapter.setPlayingSongId(songID);
                    adapter.notifyDataSetChanged();
                }

            }
        }

    }

    @Override
    public void onError(Exception e, int id) {
        if (getActivity() != null)
            showToast(getActivity().getString(com.app.res.Strings.newtuneIn_No_results));
    }

    @Override
    public void showEmptyState() {
        showTimedProgressDialog(null);
    }

    /** Opens the home page in the main screen's content area (R.id.vfrag) of the host's activity. */
    public static void show(androidx.fragment.app.Fragment host) {
        // R.id.vfrag serves as both the page id and the container, so later pages opened from here
        // use that same container.
        FragTuneInIndex page = new FragTuneInIndex();
        page.setPageId(com.galsaza.R.id.vfrag);
        PageNavigator.replaceFragment(host.getActivity(), com.galsaza.R.id.vfrag, page, false);
    }

    /**
     * initView reads the source, so it must be set before the view is built. Otherwise the default
     * "other" applies.
     */
    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public void reload() {
        showProgressDialog();
    }
}
