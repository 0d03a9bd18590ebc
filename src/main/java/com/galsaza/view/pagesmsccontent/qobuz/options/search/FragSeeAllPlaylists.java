/*
 * Lists the playlists that match a search keyword and fetches more of them when the user pulls up
 * past the end of the list. When the enter animation ends, applyRefreshMode asks for up to 500
 * playlists starting at offset 0. Each later pull moves offset to the count already held and asks
 * again. A shared callback adds every page to items on the handler's thread, rebinds the adapter
 * and shows or hides the empty hint. Tapping a playlist opens its detail page.
 */
package com.galsaza.view.pagesmsccontent.qobuz.options.search;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.galsaza.R;
import com.galsaza.action.qobuz.QobuzApi;
import com.galsaza.adapter.qobuz.QobuzPlaylistsAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.search.SearchPlaylistsData;
import com.galsaza.model.qobuz.search.SearchPlaylistsItem;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzBase;
import com.galsaza.view.pagesmsccontent.qobuz.playlist.FragPlaylistDetail;

import com.zalsabex.SkinResources;
import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

public class FragSeeAllPlaylists extends FragQobuzBase
{
    /**
     * Bound to the thread that creates the fragment. Callback work is posted through it so that
     * the list and hint views change only on that thread.
     */
    private Handler mHandler = new Handler();
    private TextView titleView = null;
    private Button backButton = null;
    private Button moreButton = null;

    private RelativeLayout emptyLayout = null;
    private TextView emptyHintView = null;

    /**
     * Holds all playlists loaded so far, across pages. It stays null until the first successful
     * response.
     */
    private List<QobuzBaseItem> items = null;
    private QobuzPlaylistsAdapter adapter = null;
    /**
     * Start index passed with each request. It is 0 for the first page and then equals the number
     * of playlists held.
     */
    private int offset = 0;
    private String keyword = "";

    public void setKeyword(String keyword)
    {
        this.keyword = keyword;
    }

    /**
     * Shows the no-results layout with its localized text, or hides it with GONE so the list fills
     * the space.
     */
    private void showEmptyHint(boolean isShow) {
        if (isShow) {
            emptyLayout.setVisibility(View.VISIBLE);
            String titleString = SkinResources.getString("qobuz_No_Results");
            emptyHintView.setText(titleString);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    // Shows the loading indicator and requests the next page of results from the current offset.
    private void applyRefreshMode() {
        if (AppConfig.useCustomDialog) {
            dialogItem.cxt = getActivity();
            // The custom dialog shows the same localized loading text as the application-wide
            // indicator in the else branch.
            dialogItem.message = SkinResources.getString("qobuz_Loading____");
            dialogItem.visible = true;
            dialogItem.bNavigationBackClick = true;
            dialogItem.bAutoDefineDialog = true;
            showProgressDialog(dialogItem);
        } else {
            WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("qobuz_Loading____"));
        }
        // Requests up to 500 playlists starting at offset. The callback below ends the indicator
        // and the pull animation.
        QobuzApi.searchPlaylists(keyword, offset, 500, callback);
    }

    QobuzApi.LoadCallback callback = new QobuzApi.LoadCallback() {
        @Override
        public void onError(Throwable error, int nFlag) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A failed request adds nothing. Earlier pages stay visible, and the empty
                    // hint shows only when no page has ever loaded.
                    if (items == null || items.size() == 0) {
                        showEmptyHint(true);
                    } else {
                        showEmptyHint(false);
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                    }
                    // Stops the pull animation on failure as well, so pulling again retries from
                    // the same offset.
                    listView.onRefreshComplete();
                    if (AppConfig.useCustomDialog) {
                        hideLoading();
                    } else {
                        WAApplication.appInstance.showLoading(getActivity(), false, null);
                    }
                }
            });
        }

        @Override
        public void onSuccess(final List<QobuzBaseItem> data) {
            // The indicator is hidden immediately on the callback's thread, before the guards, so
            // it closes even if the update is skipped.
            if (AppConfig.useCustomDialog) {
                hideLoading();
            } else {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
            }
            if (mHandler == null)
                return;
            // Results are discarded if the adapter has not been created, although the indicator
            // has already closed.
            if (adapter == null)
                return;

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete();
                    // Uses only the first element of data, cast to SearchPlaylistsData, and adds
                    // its playlist list after earlier ones. For example, 500 held plus 40 new
                    // gives 540 rows.
                    if (data != null && data.size() > 0) {
                        SearchPlaylistsData playlistsData = (SearchPlaylistsData) data.get(0);
                        List<SearchPlaylistsItem> list = playlistsData.mPlaylistsItemsList;
                        if (items == null)
                            items = new ArrayList<QobuzBaseItem>();
                        if (list != null && list.size() > 0) {
                            items.addAll(list);
                        }
                    }
                    // The full accumulated list is handed to the adapter after every response, not
                    // just the new page.
                    if (items == null || items.size() == 0) {
                        showEmptyHint(true);
                    } else {
                        showEmptyHint(false);
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    };


    @Override
    public void initViews() {
        WAApplication.appInstance.getResources();
        RelativeLayout container = (RelativeLayout) rootView.findViewById(R.id.container);

        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.vinfolayout);
        emptyHintView = (TextView) rootView.findViewById(R.id.vemptyHint);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        backButton = (Button) rootView.findViewById(R.id.vback);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        listView = (PTRListView) rootView.findViewById(R.id.vlist);
        // A pull past the last row starts a refresh, which the listener turns into a request for
        // the next page.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.getLoadingLayoutProxy().setLoadingTextColor(ColorStateList.valueOf(ThemeColors.titleColor));
        listView.getRefreshableView().setScrollingCacheEnabled(false);
        initPageView(rootView);

        moreButton.setVisibility(View.INVISIBLE);
        moreButton.setBackgroundResource(R.drawable.select_icon_more);
        // The title shows the search keyword, so setKeyword has to be called before the view is
        // built. A null keyword shows as empty text.
        titleView.setText(keyword == null ? "" : keyword);
        titleView.setEllipsize(TextUtils.TruncateAt.END);


        // Hidden until the first response decides whether any playlists were found.
        showEmptyHint(false);

        adapter = new QobuzPlaylistsAdapter(getActivity(), this);
        listView.setAdapter(adapter);
    }

    @Override
    public void bindListeners() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppConfig.useCustomDialog) {
                    hideLoading();
                }
                FragmentNavigator.goBack(getActivity());
            }
        };
        backButton.setOnClickListener(listener);

        PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (items != null) {
                    // The next page begins after the rows already held. With 500 playlists loaded,
                    // offset becomes 500. While items is null, offset stays 0.
                    offset = items.size();
                }
                applyRefreshMode();
            }
        };
        listView.setOnRefreshListener(refreshListener);

        adapter.setOnItemClickListener(new QobuzPlaylistsAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int index) {
                FragPlaylistDetail playlistDetail = new FragPlaylistDetail();
                SearchPlaylistsItem playlistsItem = new SearchPlaylistsItem();
                // index is a position in items, the list the adapter shows, and onSuccess only
                // adds SearchPlaylistsItem objects to it.
                playlistsItem = (SearchPlaylistsItem) items.get(index);
                playlistDetail.setPlaylist(playlistsItem.covert(playlistsItem), true);


                FragQobuzBase.replaceFragment(getActivity(), R.id.vfrag, playlistDetail, true);
            }
        });
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        useListMode = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the page once and keeps it in rootView. When the view is requested again, the
        // same views, adapter and loaded playlists are returned.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_qobuz_see_all_playlist, null);
            initViews();
            // Must follow initViews, which creates the list, the buttons and the adapter these
            // listeners are attached to.
            bindListeners();
            initData();
        }
        return rootView;
    }


    @Override
    protected void onEnterAnimationEnd() {
        // Requests the first page 100 ms after the enter animation finishes, posted through
        // mHandler.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                applyRefreshMode();
            }
        }, 100);
    }
}
