/*
 * Shows curated items in a list that loads more on pull-up, and opens an album detail built from a
 * tapped entry. onCreateView builds the view only once by calling initViews, bindListeners and
 * initData in that order. onResume and a genre-filter message both clear the list through
 * applyRefreshMode, then request the first page through showLogoutDialog. A refresh gesture sets
 * loadOffset to the item count and asks QobuzApi for 50 more. Both callback paths post their UI
 * work through handler7, where items are adopted or merged by id before the adapter is refreshed.
 */
package com.galsaza.view.pagesmsccontent.qobuz;

import android.content.res.ColorStateList;
import android.content.res.Resources;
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
import com.galsaza.adapter.qobuz.SelectedByQobuzListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.QobuzSelectedByQobuzItem;
import com.galsaza.model.qobuz.observable.MessageType;
import com.galsaza.model.qobuz.observable.QobuzMessage;
import com.galsaza.view.pagesmsccontent.qobuz.newrelease.FragNewReleaseDetail;
import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class FragSelectedByQobuz extends FragQobuzBase {

    /**
     * Created with no looper argument, so posted work runs on the looper of the thread that
     * constructs the fragment; onError and onSuccess both post through it.
     */
    private Handler handler7 = new Handler();

    private RelativeLayout emptyLayout = null;
    private TextView emptyTextView = null;

    /**
     * Null until a page is accepted. After that it can be the result list object itself, which
     * appendSelectedItems then grows in place.
     */
    private List<QobuzBaseItem> items = null;
    private SelectedByQobuzListAdapter adapter = null;

    /**
     * Start position for the next request, where 0 means the first page. After 50 entries, a
     * refresh sets it to 50.
     */
    private int loadOffset = 0;

    QobuzApi.LoadCallback loadCallback = new QobuzApi.LoadCallback() {

        @Override
        public void onError(Throwable e, int loadCount) {

            // Unlike onSuccess, the whole error path is posted, including hiding the indicator.
            // Existing items are redrawn, and an empty list leaves the empty view unchanged.
            handler7.post(new Runnable() {

                @Override
                public void run() {
                    if (items != null && items.size() != 0) {
                        setEmptyViewVisible(false);
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                    }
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
        public void onSuccess(final List<QobuzBaseItem> result) {
            // Hidden before the handler and adapter checks, so the indicator is cleared even on an
            // early return.
            if (AppConfig.useCustomDialog) {
                hideLoading();
            } else {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
            }
            if (handler7 == null)
                return;
            if (adapter == null)
                return;
            handler7.post(new Runnable() {

                @Override
                public void run() {
                    listView.onRefreshComplete();

                    // An empty result is still accepted once loadOffset is non-zero. For example,
                    // offset 50 with 0 results keeps the list, while an empty first page skips
                    // this block and leaves items null.
                    if (result != null && (result.size() != 0 || loadOffset != 0)) {
                        setEmptyViewVisible(false);

                        // Merge into existing data; otherwise adopt the result list directly.
                        if (items != null && items.size() > 0) {
                            appendSelectedItems(result);
                        } else {
                            items = result;
                        }
                    }

                    // Runs whether or not the result was accepted, so the adapter may receive null
                    // after an empty first page.
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    };

    private void setEmptyViewVisible(boolean visible) {
        if (visible) {
            emptyLayout.setVisibility(View.VISIBLE);
            String no_results = SkinResources.getString("qobuz_No_Results");
            emptyTextView.setText(no_results);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * After this, items is null and offset is 0, so the next accepted page replaces the list
     * instead of merging into it.
     */
    private void applyRefreshMode() {
        if (items != null) {
            items.clear();
            items = null;
        }
        loadOffset = 0;
    }

    /**
     * Shows a progress indicator, then requests 50 entries starting at loadOffset; loadCallback
     * hides the indicator again.
     */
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

        QobuzApi.getSelectedItems(loadOffset, 50, loadCallback);
    }

    @Override
    public void initViews() {
        Resources res = WAApplication.appInstance.getResources();

        RelativeLayout container = (RelativeLayout) rootView.findViewById(R.id.container);

        this.emptyLayout = (RelativeLayout) rootView.findViewById(R.id.emtpy_layout);
        this.emptyTextView = (TextView) rootView.findViewById(R.id.emtpy_textview);

        // Mode and text colour are set only here; onResume does not reapply them on this screen.
        this.listView = (PTRListView) rootView.findViewById(R.id.vlist);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.getLoadingLayoutProxy().setLoadingTextColor(ColorStateList.valueOf(ThemeColors.titleColor));
        // Turns off the scrolling drawing cache on the inner ListView returned by
        // getRefreshableView.
        listView.getRefreshableView().setScrollingCacheEnabled(false);
        setEmptyViewVisible(false);

        initPageView(rootView);

        adapter = new SelectedByQobuzListAdapter(getActivity(), this);
        listView.setAdapter(adapter);
    }

    @Override
    public void bindListeners() {
        // A single-direction listener; with PULL_FROM_END it fires only on a pull-up at the end of
        // the list.
        this.listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (items != null) {
                    loadOffset = items.size();
                }
                showLogoutDialog();
            }
        });
        // Taps arrive through the adapter's callback rather than a list item listener, so the
        // adapter must exist first, which initViews ensures.
        adapter.setItemClickCallback(new SelectedByQobuzListAdapter.ItemClickCallback() {
            @Override
            public void onItemClick(int position) {
                FragNewReleaseDetail fragDetail = new FragNewReleaseDetail();
                // position indexes items directly, and every entry is cast to
                // QobuzSelectedByQobuzItem before coverReleaseItem turns it into the album passed
                // to FragNewReleaseDetail.
                QobuzSelectedByQobuzItem selectedItem = (QobuzSelectedByQobuzItem) items.get(position);
                fragDetail.setAlbum(selectedItem.coverReleaseItem(selectedItem));
                FragQobuzBase.replaceFragment(getActivity(), R.id.vfrag, fragDetail, true);
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, so this value is the one that holds once creation finishes.
        this.useListMode = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Later calls return the same rootView, so initialization happens once per fragment
        // instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_qobuz_selectedbyqobuz, null);

            initViews();
            bindListeners();
            initData();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume discards the list and reloads page one, including a return from the detail
        // fragment.
        applyRefreshMode();
        showLogoutDialog();
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        if (data instanceof QobuzMessage) {
            MessageType type = ((QobuzMessage) data).getType();
            // Other message types are handled only by super.update.
            if (type == MessageType.Type_MainPage_Filter_Genres) {

                applyRefreshMode();
                showLogoutDialog();
            }
        }
    }

    // Appends only the selected items whose id is not listed yet.
    private void appendSelectedItems(List<QobuzBaseItem> result) {
        List<QobuzBaseItem> appendItems = new ArrayList<>();
        int size = result.size();
        for (int i = 0; i < size; i++) {
            QobuzBaseItem resultItem = result.get(i);
            if (resultItem instanceof QobuzSelectedByQobuzItem) {
                boolean isSame = false;
                QobuzSelectedByQobuzItem selectedItem = (QobuzSelectedByQobuzItem) resultItem;
                int size1 = items.size();
                for (int j = 0; j < size1; j++) {
                    QobuzBaseItem item = items.get(j);
                    if (item instanceof QobuzSelectedByQobuzItem && ((QobuzSelectedByQobuzItem) item).id.equals(selectedItem.id)) {
                        isSame = true;
                        break;
                    }
                }
                if (!isSame) {
                    appendItems.add(resultItem);
                }
            }
        }
        items.addAll(appendItems);
    }
}
