/*
 * Shows playlists in a grid that loads more when pulled up from the end, and opens a playlist
 * detail fragment for a tapped entry. onCreateView builds the view only once by calling initViews,
 * bindListeners and initData in that order. onResume and a genre-filter message both clear the
 * list through applyRefreshMode, then request the first page through showLogoutDialog. A pull-up
 * sets loadOffset to the item count and asks QobuzApi for 50 more. loadCallback hides the progress
 * indicator and, through handler6, adopts the first page or appends playlists with unseen ids
 * before refreshing the adapter.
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
import com.galsaza.adapter.qobuz.PlaylistListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.QobuzPlaylistItem;
import com.galsaza.model.qobuz.observable.MessageType;
import com.galsaza.model.qobuz.observable.QobuzMessage;
import com.galsaza.view.pagesmsccontent.qobuz.playlist.FragPlaylistDetail;
import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class FragQobuzPlaylist extends FragQobuzBase {
    /**
     * Created with no looper argument, so posted work runs on the looper of the thread that
     * constructs the fragment; onSuccess posts its list changes here.
     */
    private Handler handler6 = new Handler();

    private RelativeLayout emptyLayout = null;
    private TextView emptyTextView = null;

    /**
     * Null until a page is accepted; after that it can be the result list object itself, which
     * appendPlaylists then extends in place.
     */
    private List<QobuzBaseItem> items = null;
    private PlaylistListAdapter adapter = null;

    /**
     * Start position for the next request, where 0 means the first page. After 50 playlists, a
     * pull-up sets it to 50.
     */
    private int loadOffset = 0;

    QobuzApi.LoadCallback loadCallback = new QobuzApi.LoadCallback() {

        @Override
        public void onError(Throwable e, int loadCount) {
            // Runs directly on the calling thread. It redraws existing items when there are any;
            // with no items, the empty view keeps whatever state it already has.
            if (items != null && items.size() != 0) {
                setEmptyViewVisible(false);
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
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
            // The indicator is already hidden at this point, so an early return still leaves no
            // spinner.
            if (handler6 == null)
                return;
            if (adapter == null)
                return;
            handler6.post(new Runnable() {

                @Override
                public void run() {
                    gridView.onRefreshComplete();

                    // An empty result counts as a page once loadOffset is non-zero. For example,
                    // offset 50 with 0 results keeps the current grid, while an empty first page
                    // skips this block and leaves items null.
                    if (result != null && (result.size() != 0 || loadOffset != 0)) {
                        setEmptyViewVisible(false);

                        // Merge into existing data; otherwise the result list becomes items as-is.
                        if (items != null && items.size() > 0) {
                            appendPlaylists(result);
                        } else {
                            items = result;
                        }
                    }

                    // Runs even when the result was rejected, so the adapter can receive null
                    // after an empty first page.
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    };

    /**
     * Depends on emptyLayout and emptyTextView, which initViews assigns.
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
     * With items null and offset 0, the next onSuccess takes the result as the whole list rather
     * than merging it.
     */
    private void applyRefreshMode() {
        if (items != null) {
            items.clear();
            items = null;
        }
        loadOffset = 0;
    }

    /**
     * Shows a progress indicator, then asks QobuzApi for 50 playlists starting at loadOffset;
     * loadCallback hides the indicator again on both success and error.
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
        QobuzApi.getPlaylists(loadOffset, 50, loadCallback);
    }

    @Override
    public void initViews() {
        Resources res = WAApplication.appInstance.getResources();

        RelativeLayout container = (RelativeLayout) rootView.findViewById(R.id.container);

        this.emptyLayout = (RelativeLayout) rootView.findViewById(R.id.emtpy_layout);
        this.emptyTextView = (TextView) rootView.findViewById(R.id.emtpy_textview);

        // Mode and loading-text colour are also set here, so the grid is configured before the
        // first onResume applies them again.
        this.gridView = (PTRGridView) rootView.findViewById(R.id.vgrid);
        gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        gridView.getLoadingLayoutProxy().setLoadingTextColor(ColorStateList.valueOf(ThemeColors.titleColor));

        // Turns off the scrolling drawing cache on the inner GridView returned by
        // getRefreshableView.
        gridView.getRefreshableView().setScrollingCacheEnabled(false);
        setEmptyViewVisible(false);

        initPageView(rootView);

        adapter = new PlaylistListAdapter(getActivity(), this);
        gridView.setAdapter(adapter);
    }

    @Override
    public void bindListeners() {
        // Unlike the other two screens, this one lets the base class bind its listeners first,
        // then adds its own.
        super.bindListeners();

        this.gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // With no page accepted yet, items is null and the offset stays at its current
                // value, which is 0 after a reset.
                if (items != null) {
                    loadOffset = items.size();
                }
                showLogoutDialog();
            }

        });
        this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FragPlaylistDetail fragDetail = new FragPlaylistDetail();
                // position maps directly into items, and every entry is cast to QobuzPlaylistItem;
                // the detail fragment also receives the flag true.
                fragDetail.setPlaylist((QobuzPlaylistItem) items.get(position), true);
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
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Later calls reuse rootView, so views and listeners are created once per fragment
        // instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_qobuz_playlist, null);

            initViews();
            bindListeners();
            initData();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        // Every resume reapplies the grid settings and reloads from the first page, which throws
        // away data loaded with earlier pull-ups.
        super.onResume();
        gridView.setJustScrolling(false);
        gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        gridView.getLoadingLayoutProxy().setLoadingTextColor(ColorStateList.valueOf(ThemeColors.titleColor));
        applyRefreshMode();
        showLogoutDialog();
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        if (data instanceof QobuzMessage) {
            MessageType type = ((QobuzMessage) data).getType();
            // Only the genre-filter message resets and reloads; super.update handles anything
            // else.
            if (type == MessageType.Type_MainPage_Filter_Genres) {

                applyRefreshMode();
                showLogoutDialog();
            }
        }
    }

    // Appends only the playlists whose id is not listed yet.
    private void appendPlaylists(List<QobuzBaseItem> result) {
        List<QobuzBaseItem> appendItems = new ArrayList<>();
        int size = result.size();
        for (int i = 0; i < size; i++) {
            QobuzBaseItem resultItem = result.get(i);
            if (resultItem instanceof QobuzPlaylistItem) {
                boolean isSame = false;
                QobuzPlaylistItem newReleasesItem = (QobuzPlaylistItem) resultItem;
                int size1 = items.size();
                for (int j = 0; j < size1; j++) {
                    QobuzBaseItem item = items.get(j);
                    if (item instanceof QobuzPlaylistItem && ((QobuzPlaylistItem) item).id.equals(newReleasesItem.id)) {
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
