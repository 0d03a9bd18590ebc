/*
 * Shows new-release albums in a grid that loads more when pulled up from the end, and opens a
 * detail fragment for a tapped album. onCreateView builds the view only once by calling initViews,
 * bindListeners and initData in that order. onResume and a genre-filter message both reset the
 * list through applyRefreshMode, then request the first page through showLogoutDialog. A pull-up
 * sets loadOffset to the current item count and requests the next page of 50. loadCallback hides
 * the progress indicator and, through handler5, either adopts the first page as the list or
 * appends entries with unseen ids, then hands the list to the adapter.
 */
package com.galsaza.view.pagesmsccontent.qobuz;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRGridView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.qobuz.QobuzApi;
import com.galsaza.adapter.qobuz.NewReleaseListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;
import com.galsaza.model.qobuz.observable.MessageType;
import com.galsaza.model.qobuz.observable.QobuzMessage;
import com.galsaza.view.pagesmsccontent.qobuz.newrelease.FragNewReleaseDetail;
import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class FragQobuzNewRelease extends FragQobuzBase {

    /**
     * Created with no looper argument, so it runs posted work on the looper of the thread that
     * constructs the fragment; onSuccess uses it to change items and the adapter on that thread.
     */
    private Handler handler5 = new Handler();

    private RelativeLayout emptyLayout = null;
    private TextView emptyTextView = null;

    /**
     * Null until a page is accepted, and set back to null by applyRefreshMode. When the first page
     * arrives, this field takes the result list object itself, so later appends change that list
     * in place.
     */
    private List<QobuzBaseItem> items = null;
    /**
     * Start position for the next request, where 0 means the first page. For example, after one
     * page of 50 items a pull-up sets it to 50.
     */
    private int loadOffset = 0;

    private NewReleaseListAdapter adapter = null;

    /**
     * Needs initViews to have run first, since emptyLayout and emptyTextView are only assigned
     * there.
     */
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
     * Returns to the first-page state: with items null and offset 0, the next onSuccess adopts the
     * result instead of merging it.
     */
    private void applyRefreshMode() {
        if (items != null) {
            items.clear();
            items = null;
        }
        loadOffset = 0;
    }

    /**
     * Each call starts one request for up to 50 items at loadOffset; loadCallback later hides the
     * indicator shown here, in both the success and error paths.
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

        QobuzApi.getNewReleases(50, loadOffset, loadCallback);
    }

    @Override
    public void initViews() {
        // Views are looked up on rootView, so this must run after onCreateView has inflated it.
        RelativeLayout container = (RelativeLayout) rootView.findViewById(R.id.container);
        this.emptyLayout = (RelativeLayout) rootView.findViewById(R.id.emtpy_layout);
        this.emptyTextView = (TextView) rootView.findViewById(R.id.emtpy_textview);

        this.gridView = (PTRGridView) rootView.findViewById(R.id.vgrid);

        initPageView(rootView);

        setEmptyViewVisible(false);

        // The adapter and gridView must both be set before bindListeners, which registers
        // listeners on gridView.
        adapter = new NewReleaseListAdapter(getActivity(), this);
        gridView.setAdapter(adapter);
    }

    @Override
    public void bindListeners() {
        // Only pull-up from the end loads data; onResume sets PULL_FROM_END, and the pull-down
        // handler does nothing.
        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // If no page has been accepted yet, items is null and the offset keeps its value,
                // which is 0 after a reset.
                if (items != null) {
                    loadOffset = items.size();
                }
                showLogoutDialog();
            }

        });


        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FragNewReleaseDetail fragDetail = new FragNewReleaseDetail();
                // position indexes items directly, so the grid must show items in the same order;
                // every entry is cast to QobuzNewReleasesItem.
                fragDetail.setAlbum((QobuzNewReleasesItem) items.get(position));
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
        Resources res = WAApplication.appInstance.getResources();

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Later calls return the same rootView, so views, listeners and the adapter are kept when
        // the view is recreated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_qobuz_new_releases, null);

            initViews();
            bindListeners();
            initData();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Mode and loading text colour are applied again on every resume before the list restarts
        // from the first page.
        gridView.setJustScrolling(false);
        gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        gridView.getLoadingLayoutProxy().setLoadingTextColor(ColorStateList.valueOf(ThemeColors.titleColor));
        // Every resume, including a return from the detail fragment, discards the list and loads
        // page one again.
        applyRefreshMode();
        showLogoutDialog();
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        if (data instanceof QobuzMessage) {
            MessageType type = ((QobuzMessage) data).getType();
            // Other message types are left to super.update; only the genre filter triggers a full
            // reload.
            if (type == MessageType.Type_MainPage_Filter_Genres) {
                applyRefreshMode();
                showLogoutDialog();
            }
        }
    }

    QobuzApi.LoadCallback loadCallback = new QobuzApi.LoadCallback() {

        @Override
        public void onError(Throwable e, int loadCount) {
            // Not posted through handler5, so it runs on whichever thread QobuzApi calls it from.
            // Items already shown stay visible; with none, the no-results view appears.
            if (items != null && items.size() != 0) {
                setEmptyViewVisible(false);
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
            } else {
                setEmptyViewVisible(true);
            }
            gridView.onRefreshComplete();

            if (AppConfig.useCustomDialog) {
                hideLoading();
            } else {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
            }
        }

        @Override
        public void onSuccess(final List<QobuzBaseItem> result) {
            if (AppConfig.useCustomDialog) {
                hideLoading();
            } else {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
            }
            if (handler5 == null)
                return;
            if (adapter == null)
                return;
            handler5.post(new Runnable() {

                @Override
                public void run() {
                    gridView.onRefreshComplete();

                    // An empty result is still accepted once loadOffset is non-zero. For example,
                    // a second page at offset 50 that returns 0 items keeps the grid and hides the
                    // empty view, while an empty first page at offset 0 falls through to the else
                    // branch.
                    if (result != null && (result.size() != 0 || loadOffset != 0)) {
                        setEmptyViewVisible(false);

                        if (items != null && items.size() > 0) {
                            appendNewReleases(result);
                        } else {
                            items = result;
                        }
                    } else if (items == null || items.size() == 0) {
                        setEmptyViewVisible(true);
                    }

                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    };

    // Appends only the new releases whose id is not listed yet.
    private void appendNewReleases(List<QobuzBaseItem> result) {
        List<QobuzBaseItem> appendItems = new ArrayList<>();
        int size = result.size();
        for (int i = 0; i < size; i++) {
            QobuzBaseItem resultItem = result.get(i);
            if (resultItem instanceof QobuzNewReleasesItem) {
                boolean isSame = false;
                QobuzNewReleasesItem newReleasesItem = (QobuzNewReleasesItem) resultItem;
                int size1 = items.size();
                for (int j = 0; j < size1; j++) {
                    QobuzBaseItem item = items.get(j);
                    if (item instanceof QobuzNewReleasesItem && ((QobuzNewReleasesItem) item).id.equals(newReleasesItem.id)) {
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
