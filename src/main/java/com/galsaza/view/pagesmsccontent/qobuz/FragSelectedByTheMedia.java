/*
 * Shows a paged list of QobuzSelectedByTheMediaItem entries, loaded through
 * QobuzApi.loadSelectedByTheMedia in pages of 50, and opens a FragNewReleaseDetail for a tapped
 * row. Each load goes through showLogoutDialog, which shows a loading indicator and requests the
 * page that starts at pageOffset. The shared loadCallback hides the indicator, then on the
 * handler's thread stores or merges the result into items and gives it to the adapter. onResume
 * and a genre-filter message reset items and pageOffset and load from the start. Pulling past the
 * end of the list sets pageOffset to the current item count to fetch the next page.
 */
package com.galsaza.view.pagesmsccontent.qobuz;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.qobuz.QobuzApi;
import com.galsaza.adapter.qobuz.SelectedByTheMediaAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.QobuzSelectedByTheMediaItem;
import com.galsaza.model.qobuz.observable.MessageType;
import com.galsaza.model.qobuz.observable.QobuzMessage;
import com.galsaza.view.pagesmsccontent.qobuz.newrelease.FragNewReleaseDetail;
import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class FragSelectedByTheMedia extends FragQobuzBase {

    /**
     * Built in the constructor, so it posts to the looper of the thread that created the fragment;
     * the callback applies results through it.
     */
    private Handler handler8;
    private RelativeLayout emptyLayout;
    private TextView emptyText;
    /**
     * Null until a non-empty first page arrives; from then on it is the very list object returned
     * for that page, and later pages are merged into it.
     */
    private List<QobuzBaseItem> items;
    private SelectedByTheMediaAdapter adapter;
    /**
     * Offset sent with each request: 0 for the first page, otherwise the number of items already
     * held.
     */
    private int pageOffset;
    /**
     * One callback serves every request, so first-page and next-page results take the same path
     * and are told apart only by pageOffset.
     */
    QobuzApi.LoadCallback loadCallback;

    public FragSelectedByTheMedia() {
        this.handler8 = new Handler();
        this.emptyLayout = null;
        this.emptyText = null;
        this.items = null;
        this.adapter = null;
        this.pageOffset = 0;
        this.loadCallback = new QobuzApi.LoadCallback() {

            @Override
            public void onError(Throwable error, final int pageSize) {
                FragSelectedByTheMedia.this.handler8.post(new Runnable() {
                    @Override
                    public void run() {
                        if (FragSelectedByTheMedia.this.items != null && FragSelectedByTheMedia.this.items.size() != 0) {
                            FragSelectedByTheMedia.this.setEmptyViewVisible(false);
                            FragSelectedByTheMedia.this.adapter.setItems(FragSelectedByTheMedia.this.items);
                            FragSelectedByTheMedia.this.adapter.notifyDataSetChanged();
                        }
                        FragSelectedByTheMedia.this.listView.onRefreshComplete();
                        if (AppConfig.useCustomDialog) {
                            FragSelectedByTheMedia.this.hideLoading();
                        } else {
                            WAApplication.appInstance.showLoading(FragSelectedByTheMedia.this.getActivity(), false, null);
                        }
                    }
                });
            }

            @Override
            public void onSuccess(final List<QobuzBaseItem> result) {
                // The indicator is hidden before the checks below, so it goes away even when the
                // result is then dropped.
                if (AppConfig.useCustomDialog) {
                    FragSelectedByTheMedia.this.hideLoading();
                } else {
                    WAApplication.appInstance.showLoading(FragSelectedByTheMedia.this.getActivity(), false, null);
                }
                if (FragSelectedByTheMedia.this.handler8 == null) {
                    return;
                }
                // adapter is set only in initViews, so a result that arrives before the view
                // exists is ignored.
                if (FragSelectedByTheMedia.this.adapter == null) {
                    return;
                }
                FragSelectedByTheMedia.this.handler8.post(new Runnable() {
                    @Override
                    public void run() {
                        FragSelectedByTheMedia.this.listView.onRefreshComplete();
                        // A page is used when it has rows or when it answers a next-page request;
                        // an empty first page leaves items untouched.
                        if ((result != null && result.size() != 0) || FragSelectedByTheMedia.this.pageOffset != 0) {
                            FragSelectedByTheMedia.this.setEmptyViewVisible(false);
                            // Example: a first page of 50 rows with items null makes items that
                            // same list; a second page then goes through appendNewItems.
                            if (FragSelectedByTheMedia.this.items == null || FragSelectedByTheMedia.this.items.size() <= 0) {
                                FragSelectedByTheMedia.this.items = result;
                            } else if (result != null) {
                                FragSelectedByTheMedia.this.appendNewItems(result);
                            }
                        }
                        // The adapter is refreshed from items whichever branch above ran.
                        FragSelectedByTheMedia.this.adapter.setItems(FragSelectedByTheMedia.this.items);
                        FragSelectedByTheMedia.this.adapter.notifyDataSetChanged();
                    }
                });
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.useListMode = false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept across calls, so views, listeners and the initial data are set up once
        // per fragment instance and later calls return the same root.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.frag_qobuz_selectedbyqobuz, null);
            initViews();
            bindListeners();
            initData();
        }
        return this.rootView;
    }

    @Override
    public void initViews() {
        WAApplication.appInstance.getResources();
        RelativeLayout container = (RelativeLayout) this.rootView.findViewById(R.id.container);
        this.emptyLayout = (RelativeLayout) this.rootView.findViewById(R.id.emtpy_layout);
        this.emptyText = (TextView) this.rootView.findViewById(R.id.emtpy_textview);
        this.listView = (PTRListView) this.rootView.findViewById(R.id.vlist);
        // Only a pull at the bottom of the list fires onRefresh, which this fragment uses to load
        // the next page.
        this.listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        this.listView.getLoadingLayoutProxy().setLoadingTextColor(ColorStateList.valueOf(ThemeColors.titleColor));
        this.listView.getRefreshableView().setScrollingCacheEnabled(false);
        setEmptyViewVisible(false);
        initPageView(this.rootView);
        // The adapter must exist before bindListeners runs, since the row click listener is set on
        // it.
        this.adapter = new SelectedByTheMediaAdapter(getActivity(), this);
        this.listView.setAdapter(this.adapter);
    }

    @Override
    public void bindListeners() {
        this.listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pulling from the end loads the next page after the items already shown
                if (FragSelectedByTheMedia.this.items != null) {
                    // Example: with 50 items held, the next request is sent with offset 50 and
                    // page size 50; with items null the offset keeps its previous value.
                    FragSelectedByTheMedia.this.pageOffset = FragSelectedByTheMedia.this.items.size();
                }
                FragSelectedByTheMedia.this.showLogoutDialog();
            }
        });
        this.adapter.setItemClickListener(new SelectedByTheMediaAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                FragNewReleaseDetail ff = new FragNewReleaseDetail();
                // position indexes items directly, so the adapter's rows must keep the order of
                // items; coverReleaseItem turns the tapped entry into the album handed to the
                // detail page.
                ff.setAlbum(((QobuzSelectedByTheMediaItem) FragSelectedByTheMedia.this.items.get(position)).coverReleaseItem((QobuzSelectedByTheMediaItem) FragSelectedByTheMedia.this.items.get(position)));
                // The detail page takes the place of the content in the R.id.vfrag container.
                FragQobuzBase.replaceFragment(FragSelectedByTheMedia.this.getActivity(), R.id.vfrag, ff, true);
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume drops the held items and reloads from offset 0, so coming back from the
        // detail page fetches the first page again.
        applyRefreshMode();
        showLogoutDialog();
    }

    // Appends only the items whose id is not already in the list
    private void appendNewItems(List<QobuzBaseItem> srcList) {
        List<QobuzBaseItem> items2Add = new ArrayList<>();
        int N = srcList.size();
        for (int i = 0; i < N; i++) {
            QobuzBaseItem srcItem = srcList.get(i);
            // Entries of any other type in the incoming page are dropped.
            if (srcItem instanceof QobuzSelectedByTheMediaItem) {
                boolean bFound = false;
                // n is read once and new entries go to items2Add, added only after the scan, so an
                // incoming page is checked against held items but not against itself. Example:
                // held ids a, b, c and a page with c, d add only d, giving a, b, c, d.
                int n = this.items.size();
                int j = 0;
                while (true) {
                    if (j >= n) {
                        break;
                    }
                    QobuzBaseItem dstItem = this.items.get(j);
                    // The held item's id is the receiver of equals, so held items need a non-null
                    // id.
                    if ((dstItem instanceof QobuzSelectedByTheMediaItem) && ((QobuzSelectedByTheMediaItem) dstItem).id.equals(((QobuzSelectedByTheMediaItem) srcItem).id)) {
                        bFound = true;
                        break;
                    }
                    j++;
                }
                if (!bFound) {
                    items2Add.add(srcItem);
                }
            }
        }
        this.items.addAll(items2Add);
    }

    private void setEmptyViewVisible(boolean isVisible) {
        if (isVisible) {
            this.emptyLayout.setVisibility(View.VISIBLE);
            // The empty-state text is set every time the layout is shown.
            this.emptyText.setText(SkinResources.getString("qobuz_No_Results"));
            return;
        }
        this.emptyLayout.setVisibility(View.GONE);
    }

    private void applyRefreshMode() {
        // The list is cleared before the reference is dropped, so any other holder of that same
        // list object also sees it empty.
        if (this.items != null) {
            this.items.clear();
            this.items = null;
        }
        // With the offset back at 0, the next successful result replaces items instead of being
        // merged.
        this.pageOffset = 0;
    }

    private void showLogoutDialog() {
        setEmptyViewVisible(false);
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
        // Requests 50 items from pageOffset on; the answer arrives through loadCallback.
        QobuzApi.loadSelectedByTheMedia(this.pageOffset, 50, this.loadCallback);
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        // Only the genre-filter message restarts the list from the first page; other messages are
        // handled by the base class alone.
        if ((data instanceof QobuzMessage) && ((QobuzMessage) data).getType() == MessageType.Type_MainPage_Filter_Genres) {
            applyRefreshMode();
            showLogoutDialog();
        }
    }
}
