/*
 * Lists the artists that match a search keyword and loads more of them when the user pulls up past
 * the bottom of the list. After the enter animation, applyRefreshMode asks for up to 500 artists
 * starting at offset 0. Each later pull sets offset to the number of artists already held and asks
 * again. A single callback adds each page to items on the handler's thread, rebinds the adapter
 * and shows or hides the no-results hint. Tapping an artist opens that artist's page.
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
import com.galsaza.adapter.qobuz.QobuzArtistsAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.search.SearchArtistsData;
import com.galsaza.model.qobuz.search.SearchArtistsItem;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzBase;
import com.galsaza.view.pagesmsccontent.qobuz.artist.FragQobuzSeeArtist;

import com.zalsabex.SkinResources;
import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

public class FragSeeAllArtists extends FragQobuzBase
{
    /**
     * Bound to the thread that creates the fragment. Callback results are posted through it so
     * that the list and the hint change only on that thread.
     */
    private Handler mHandler = new Handler();
    private TextView titleView = null;
    private Button backButton = null;
    private Button moreButton = null;

    private RelativeLayout emptyLayout = null;
    private TextView emptyHintView = null;


    /**
     * Holds all artists loaded so far, across pages. It stays null until a successful response
     * arrives.
     */
    private List<QobuzBaseItem> items = null;
    private QobuzArtistsAdapter adapter = null;
    /**
     * Start index for the next request. It is 0 at first and is then set to how many artists are
     * already held.
     */
    private int offset = 0;
    private String keyword = "";

    public void setKeyword(String keyword)
    {
        this.keyword = keyword;
    }

    /**
     * Either shows the no-results layout with its localized text or removes it with GONE so the
     * list is visible.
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
            dialogItem.message = SkinResources.getString("");
            dialogItem.visible = true;
            dialogItem.bNavigationBackClick = true;
            dialogItem.bAutoDefineDialog = true;
            showProgressDialog(dialogItem);
        } else {
            WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("qobuz_Loading____"));
        }
        // Requests up to 500 artists starting at offset. The callback below closes the indicator
        // and the pull animation when the request ends.
        QobuzApi.searchArtists(keyword, offset, 500, callback);
    }

    QobuzApi.LoadCallback callback = new QobuzApi.LoadCallback() {
        @Override
        public void onError(Throwable error, int nFlag) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // On failure nothing is added. The artists already shown stay in place, and
                    // the hint appears only when nothing has ever loaded.
                    if (items == null || items.size() == 0) {
                        showEmptyHint(true);
                    } else {
                        showEmptyHint(false);
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                    }
                    // Ends the pull animation after a failure too, so a new pull can retry the
                    // same offset.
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
            // Closes the indicator straight away on the callback's thread, before the guards, so
            // it closes even when the update below is skipped.
            if (AppConfig.useCustomDialog) {
                hideLoading();
            } else {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
            }
            if (mHandler == null)
                return;
            // Without an adapter the results are thrown away, but the indicator is already gone.
            if (adapter == null)
                return;

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete();
                    // Only data.get(0) is used, cast to SearchArtistsData, and its artist list is
                    // added after earlier pages. For example, 500 held plus 120 new gives 620
                    // rows.
                    if (data != null && data.size() > 0) {
                        SearchArtistsData artistData = (SearchArtistsData) data.get(0);
                        List<SearchArtistsItem> list = artistData.mArtistsItemList;
                        // items is created lazily here, so until the first success the refresh
                        // listener leaves offset at 0.
                        if (items == null)
                            items = new ArrayList<QobuzBaseItem>();

                        if (list != null && list.size() > 0) {
                            items.addAll(list);
                        }
                    }
                    // The adapter always receives the full accumulated list, not only the latest
                    // page.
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
        // Refreshes by pulling past the last row, and each such pull requests the next page.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.getLoadingLayoutProxy().setLoadingTextColor(ColorStateList.valueOf(ThemeColors.titleColor));
        listView.getRefreshableView().setScrollingCacheEnabled(false);
        initPageView(rootView);

        // The title is the search keyword, so setKeyword has to come before the view is built. A
        // null keyword shows as empty text.
        titleView.setText(keyword == null ? "" : keyword);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // INVISIBLE hides the more button but keeps its space in the title bar.
        moreButton.setVisibility(View.INVISIBLE);
        moreButton.setBackgroundResource(R.drawable.select_icon_more);

        // Hidden until the first response shows whether any artists were found.
        showEmptyHint(false);
        adapter = new QobuzArtistsAdapter(getActivity(), this);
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
                    // The next request starts after the rows already held. With 500 artists
                    // loaded, offset becomes 500.
                    offset = items.size();
                }
                applyRefreshMode();
            }
        };
        listView.setOnRefreshListener(refreshListener);
        adapter.setOnItemClickListener(new QobuzArtistsAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int index) {
                FragQobuzSeeArtist searchArtistsTracksFrag = new FragQobuzSeeArtist();
                // index refers to items, the list given to the adapter, and it only holds
                // SearchArtistsItem objects added by onSuccess.
                SearchArtistsItem artistsItem = (SearchArtistsItem) items.get(index);
                searchArtistsTracksFrag.setReleaseItem(artistsItem.coverReleaseItem(artistsItem));
                FragQobuzBase.replaceFragment(getActivity(), R.id.vfrag, searchArtistsTracksFrag, true);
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
        // Builds the page only once and keeps it in rootView. When the view is needed again, the
        // views, adapter and loaded artists are reused.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_qobuz_see_all_albums, null);
            initViews();
            // Has to follow initViews, which creates the list, the buttons and the adapter these
            // listeners attach to.
            bindListeners();
            initData();
        }
        return rootView;
    }


    @Override
    protected void onEnterAnimationEnd() {
        // Loads the first page 100 ms after the enter animation ends, through mHandler.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                applyRefreshMode();
            }
        }, 100);
    }
}
