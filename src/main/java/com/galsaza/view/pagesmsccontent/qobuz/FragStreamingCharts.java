/*
 * Shows a paged list of QobuzStreamingChartsItem entries, loaded through
 * QobuzApi.loadStreamingCharts 50 at a time, and opens a FragNewReleaseDetail for a tapped row.
 * showLogoutDialog puts up a loading indicator and requests the page that begins at pageOffset.
 * The shared loadCallback takes the indicator down, then on the handler's thread either adopts the
 * result as items or merges it in, and pushes items to the adapter. onResume and a genre-filter
 * message clear items and pageOffset and reload from the start. A pull at the bottom sets
 * pageOffset to the number of items held so the next page follows.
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
import com.galsaza.adapter.qobuz.StreamingChartsAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.QobuzStreamingChartsItem;
import com.galsaza.model.qobuz.observable.MessageType;
import com.galsaza.model.qobuz.observable.QobuzMessage;
import com.galsaza.view.pagesmsccontent.qobuz.newrelease.FragNewReleaseDetail;
import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class FragStreamingCharts extends FragQobuzBase {

    /**
     * Created in the constructor, so its posts run on the looper of the thread that built the
     * fragment; results are applied there.
     */
    private Handler handler9;
    private RelativeLayout emptyLayout;
    private TextView emptyText;
    /**
     * Stays null until a non-empty first page comes in; after that it is the same list object the
     * first page returned, and later pages are added to it.
     */
    private List<QobuzBaseItem> items;
    private StreamingChartsAdapter adapter;
    /**
     * Offset for each request: 0 for the first page, else the count of items already shown.
     */
    private int pageOffset;
    /**
     * One callback handles every request; first and next pages are told apart only by pageOffset.
     */
    QobuzApi.LoadCallback loadCallback;

    public FragStreamingCharts() {
        this.handler9 = new Handler();
        this.emptyLayout = null;
        this.emptyText = null;
        this.items = null;
        this.adapter = null;
        this.pageOffset = 0;
        this.loadCallback = new QobuzApi.LoadCallback() {

            @Override
            public void onError(Throwable error, final int pageSize) {
                FragStreamingCharts.this.handler9.post(new Runnable() {
                    @Override
                    public void run() {
                        if (FragStreamingCharts.this.items != null && FragStreamingCharts.this.items.size() != 0) {
                            FragStreamingCharts.this.setEmptyViewVisible(false);
                            FragStreamingCharts.this.adapter.setItems(FragStreamingCharts.this.items);
                            FragStreamingCharts.this.adapter.notifyDataSetChanged();
                        }
                        FragStreamingCharts.this.listView.onRefreshComplete();
                        if (AppConfig.useCustomDialog) {
                            FragStreamingCharts.this.hideLoading();
                        } else {
                            WAApplication.appInstance.showLoading(FragStreamingCharts.this.getActivity(), false, null);
                        }
                    }
                });
            }

            @Override
            public void onSuccess(final List<QobuzBaseItem> result) {
                // Hiding happens before the checks below, so the indicator goes away even when the
                // result is discarded.
                if (AppConfig.useCustomDialog) {
                    FragStreamingCharts.this.hideLoading();
                } else {
                    WAApplication.appInstance.showLoading(FragStreamingCharts.this.getActivity(), false, null);
                }
                if (FragStreamingCharts.this.handler9 == null) {
                    return;
                }
                // adapter exists only after initViews, so a result that arrives earlier is
                // discarded.
                if (FragStreamingCharts.this.adapter == null) {
                    return;
                }
                FragStreamingCharts.this.handler9.post(new Runnable() {
                    @Override
                    public void run() {
                        FragStreamingCharts.this.listView.onRefreshComplete();
                        // A result is used when it has rows or when it answers a next-page
                        // request; an empty first page leaves items as they are.
                        if ((result != null && result.size() != 0) || FragStreamingCharts.this.pageOffset != 0) {
                            FragStreamingCharts.this.setEmptyViewVisible(false);
                            // Example: with items null, a first page of 50 rows becomes items
                            // itself; a following page is passed to appendNewItems.
                            if (FragStreamingCharts.this.items == null || FragStreamingCharts.this.items.size() <= 0) {
                                FragStreamingCharts.this.items = result;
                            } else if (result != null) {
                                FragStreamingCharts.this.appendNewItems(result);
                            }
                        }
                        // The adapter is synced with items whatever branch above ran.
                        FragStreamingCharts.this.adapter.setItems(FragStreamingCharts.this.items);
                        FragStreamingCharts.this.adapter.notifyDataSetChanged();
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
        // rootView is cached, so setup of views, listeners and initial data happens once per
        // fragment instance and later calls hand back the same root.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.frag_qobuz_streamingcharts, null);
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
        // Only a pull at the bottom fires onRefresh, which here means loading the next page.
        this.listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        this.listView.getLoadingLayoutProxy().setLoadingTextColor(ColorStateList.valueOf(ThemeColors.titleColor));
        this.listView.getRefreshableView().setScrollingCacheEnabled(false);
        initPageView(this.rootView);
        setEmptyViewVisible(false);
        // The adapter has to exist before bindListeners, which attaches the row click listener to
        // it.
        this.adapter = new StreamingChartsAdapter(getActivity(), this);
        this.listView.setAdapter(this.adapter);
    }

    @Override
    public void bindListeners() {
        this.listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pulling from the end loads the next page after the items already shown
                if (FragStreamingCharts.this.items != null) {
                    // Example: holding 100 items, the next request goes out with offset 100 and
                    // page size 50; with items null the offset stays as it was.
                    FragStreamingCharts.this.pageOffset = FragStreamingCharts.this.items.size();
                }
                FragStreamingCharts.this.showLogoutDialog();
            }
        });
        this.adapter.setItemClickListener(new StreamingChartsAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                FragNewReleaseDetail ff = new FragNewReleaseDetail();
                // position indexes items directly, so rows in the adapter must follow the order of
                // items; coverReleaseItem builds the album the detail page receives.
                ff.setAlbum(((QobuzStreamingChartsItem) FragStreamingCharts.this.items.get(position)).coverReleaseItem((QobuzStreamingChartsItem) FragStreamingCharts.this.items.get(position)));
                // The detail page replaces what the R.id.vfrag container shows.
                FragQobuzBase.replaceFragment(FragStreamingCharts.this.getActivity(), R.id.vfrag, ff, true);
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
        // Each resume discards the held items and loads from offset 0 again, including on return
        // from the detail page.
        applyRefreshMode();
        showLogoutDialog();
    }

    // Appends only the items whose id is not already in the list
    private void appendNewItems(List<QobuzBaseItem> srcList) {
        List<QobuzBaseItem> items2Add = new ArrayList<>();
        int N = srcList.size();
        for (int i = 0; i < N; i++) {
            QobuzBaseItem srcItem = srcList.get(i);
            // Incoming entries of any other type are skipped.
            if (srcItem instanceof QobuzStreamingChartsItem) {
                boolean bFound = false;
                // n is fixed before the scan and additions wait in items2Add, so an incoming page
                // is checked against held items only, not against itself. Example: held ids a, b,
                // c and incoming c, d add only d, giving a, b, c, d.
                int n = this.items.size();
                int j = 0;
                while (true) {
                    if (j >= n) {
                        break;
                    }
                    QobuzBaseItem dstItem = this.items.get(j);
                    // equals is called on the held item's id, so held items need a non-null id.
                    if ((dstItem instanceof QobuzStreamingChartsItem) && ((QobuzStreamingChartsItem) dstItem).id.equals(((QobuzStreamingChartsItem) srcItem).id)) {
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
            // The empty-state text is written each time the layout becomes visible.
            this.emptyText.setText(SkinResources.getString("qobuz_No_Results"));
            return;
        }
        this.emptyLayout.setVisibility(View.GONE);
    }

    private void applyRefreshMode() {
        // Clearing before dropping the reference means any other holder of that list object sees
        // it empty as well.
        if (this.items != null) {
            this.items.clear();
            this.items = null;
        }
        // At offset 0 the next successful result replaces items rather than being merged.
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
        // Asks for 50 items from pageOffset onward; the reply comes back through loadCallback.
        QobuzApi.loadStreamingCharts(this.pageOffset, 50, this.loadCallback);
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        // Only the genre-filter message restarts loading from the first page; any other message is
        // left to the base class.
        if ((data instanceof QobuzMessage) && ((QobuzMessage) data).getType() == MessageType.Type_MainPage_Filter_Genres) {
            applyRefreshMode();
            showLogoutDialog();
        }
    }
}
