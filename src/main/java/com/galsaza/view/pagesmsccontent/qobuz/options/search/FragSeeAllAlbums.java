/*
 * Lists the albums that match a search keyword and loads more of them when the user pulls up past
 * the bottom of the list. Once the enter animation ends, applyRefreshMode requests up to 500
 * albums starting at offset 0. Each later pull sets offset to the number of albums already held
 * and requests again. The shared callback adds each page to items on the handler's thread, rebinds
 * the adapter and shows or hides the empty hint. Tapping a row opens that album's detail page.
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
import com.galsaza.adapter.qobuz.QobuzAlbumsAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.search.SearchAlbumsData;
import com.galsaza.model.qobuz.search.SearchAlbumsItem;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzBase;
import com.galsaza.view.pagesmsccontent.qobuz.newrelease.FragNewReleaseDetail;

import com.zalsabex.SkinResources;
import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

public class FragSeeAllAlbums extends FragQobuzBase
{
    /**
     * Bound to the thread that creates the fragment. Results from the callback are posted through
     * it so that list and view updates run on that thread.
     */
    private Handler mHandler = new Handler();
    private TextView titleView = null;
    private Button backButton = null;
    private Button moreButton = null;

    private RelativeLayout emptyLayout = null;
    private TextView emptyHintView = null;


    /**
     * Holds every album loaded so far, across all pages. It stays null until the first successful
     * response arrives.
     */
    private List<QobuzBaseItem> items = null;
    private QobuzAlbumsAdapter adapter = null;
    /**
     * Start index sent with each request. It is 0 for the first page and is then set to the number
     * of items already held.
     */
    private int offset = 0;
    private String keyword = "";

    public void setKeyword(String keyword)
    {
        this.keyword = keyword;
    }

    /**
     * Shows the shared no-results layout with its localized text, or hides it completely with GONE
     * so the list takes its place.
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

        // Asks for up to 500 albums starting at offset. The result goes to the callback below,
        // which ends the loading indicator and the pull animation.
        QobuzApi.searchAlbums(keyword, offset, 500, callback);
    }

    QobuzApi.LoadCallback callback = new QobuzApi.LoadCallback() {
        @Override
        public void onError(Throwable error, int nFlag) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A failure adds nothing. Pages that loaded earlier stay on screen, and the
                    // empty hint shows only if no page ever succeeded.
                    if (items == null || items.size() == 0) {
                        showEmptyHint(true);
                    } else {
                        showEmptyHint(false);
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                    }
                    // Ends the pull animation even when the request fails, so the user can pull
                    // again to retry from the same offset.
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
            // Hides the indicator right away, on the callback's thread and before the guards
            // below, so it closes even if the list update is skipped.
            if (AppConfig.useCustomDialog) {
                hideLoading();
            } else {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
            }
            if (mHandler == null)
                return;
            // If the adapter does not exist yet, the results are dropped, although the indicator
            // has already been hidden.
            if (adapter == null)
                return;

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete();
                    // Reads only the first element of data, cast to SearchAlbumsData. Its album
                    // list is added after earlier pages: with 500 albums held and 230 new ones,
                    // the list grows to 730 rows.
                    if (data != null && data.size() > 0) {
                        SearchAlbumsData artistData = (SearchAlbumsData) data.get(0);
                        List<SearchAlbumsItem> list = artistData.mAlbumItemsList;
                        if (items == null)
                            items = new ArrayList<QobuzBaseItem>();

                        if (list != null && list.size() > 0) {
                            items.addAll(list);
                        }
                    }
                    // Rebinds the whole accumulated list each time, not just the new page.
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
        // PULL_FROM_END starts a refresh when the user pulls past the last row, and the listener
        // treats that as a request for the next page.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.getLoadingLayoutProxy().setLoadingTextColor(ColorStateList.valueOf(ThemeColors.titleColor));
        listView.getRefreshableView().setScrollingCacheEnabled(false);
        initPageView(rootView);

        // Shows the search keyword as the title, so setKeyword has to be called before the view is
        // built. A null keyword shows as empty text.
        titleView.setText(keyword == null ? "" : keyword);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        moreButton.setVisibility(View.INVISIBLE);
        moreButton.setBackgroundResource(R.drawable.select_icon_more);

        // Stays hidden until the first response shows whether there are any results.
        showEmptyHint(false);
        adapter = new QobuzAlbumsAdapter(getActivity(), this);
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
                    // The next page starts right after the rows already held. With 500 albums
                    // loaded, offset becomes 500. While items is null, offset stays at 0.
                    offset = items.size();
                }
                applyRefreshMode();
            }
        };
        listView.setOnRefreshListener(refreshListener);

        adapter.setOnItemClickListener(new QobuzAlbumsAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int index) {
                // index is a position in items, the same list given to the adapter, and onSuccess
                // only ever adds SearchAlbumsItem objects to it.
                SearchAlbumsItem albumsItem = (SearchAlbumsItem) items.get(index);
                FragNewReleaseDetail detail = new FragNewReleaseDetail();
                detail.setAlbum(albumsItem.coverReleaseItem(albumsItem));
                FragQobuzBase.replaceFragment(getActivity(), R.id.vfrag, detail, true);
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
        // The page is built once and kept in rootView. When the view is asked for again, the same
        // views, adapter and loaded items are reused.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_qobuz_see_all_artists, null);
            initViews();
            // Must follow initViews, which creates the list, the buttons and the adapter that
            // these listeners are attached to.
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
