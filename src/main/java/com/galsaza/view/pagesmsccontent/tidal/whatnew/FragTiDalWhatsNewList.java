/*
 * Shows a list of "What's New" entries loaded through TidalApi and opens a detail fragment when a
 * row is tapped. onCreateView reuses a cached rootView, then initViews binds the items list to a
 * fresh adapter, bindListeners wires the header buttons, pull-to-refresh and row taps, and
 * refreshSkin paints the backgrounds. Each onResume and each pull-down calls loadWhatsNew, which
 * shows a progress indicator and hands dataCallback to TidalApi.getWhatsNew. The callback stops
 * the refresh and loading indicators, then posts the list or empty-view changes to the main-thread
 * handler.
 */
package com.galsaza.view.pagesmsccontent.tidal.whatnew;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.tidal.TidalApi;
import com.galsaza.adapter.tidal.TiDalWhatsNewAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.CusDialogProgItem;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.tidal.FragTidalBase;
import com.galsaza.view.pagesmsccontent.tidal.mymusic.FragTabMyMusicMain;
import com.galsaza.view.pagesmsccontent.tidal.search.FragTiDalSearchMain;

import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class FragTiDalWhatsNewList extends FragTidalBase implements Observer {
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    /**
     * Bound to the main looper, so runnables posted from dataCallback touch views and the adapter
     * on the UI thread, whatever thread TidalApi calls back on.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private TiDalWhatsNewAdapter adapter = null;
    /**
     * The same reference is given to the adapter in initViews. onSuccess changes it in place, and
     * onItemClick reads it by row position.
     */
    private List<TiDalMainBaseItem> items = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView outlives view recreation. A reused view that is still attached to its old
        // parent must be detached first, because Android throws IllegalStateException when a view
        // that already has a parent is added again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_tidal_home, null);
        } else {
            ViewGroup vg = (ViewGroup) rootView.getParent();
            if (vg != null) {
                vg.removeView(rootView);
            }
        }
        // Runs on every view creation, even for a reused rootView, so listeners and the adapter
        // are set up again each time.
        initViews();
        bindListeners();
        refreshSkin();
        return rootView;
    }

    @Override
    public void initViews() {
        backButton = (Button) rootView.findViewById(R.id.vback);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        initPageView(rootView);
        titleView.setText(SkinResources.getString("tidal_What_s_New"));
        setupPullLayout(rootView);
        initEmptyView(rootView, SkinResources.getString("tidal_NO_Result"));

        adapter = new TiDalWhatsNewAdapter(getActivity());
        adapter.setItems(items);
        listView.setAdapter(adapter);

        // Only pull-down refresh is used; onLoadMore just ends the load-more state at once, so its
        // indicator never stays visible.
        listView.setCanPullUp(false);
    }

    @Override
    public void bindListeners() {
        moreButton.setOnClickListener(headerClickListener);
        backButton.setOnClickListener(headerClickListener);

        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.loadmoreCompleted();
            }

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                loadWhatsNew();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                FragTiDalWhatsNewDetail fragDetail = new FragTiDalWhatsNewDetail();
                // Row position i indexes items directly, so each list row is assumed to match one
                // entry with no header offset.
                fragDetail.setMainItem(items.get(i));
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, fragDetail, true);
            }
        });
    }

    /**
     * Buttons are told apart by reference against the fields that initViews fills, so this
     * listener works only after initViews has run.
     */
    View.OnClickListener headerClickListener = view -> {
        if (view == backButton) {
            // Any custom progress dialog is closed before leaving, so it does not stay open over
            // the previous screen.
            if (AppConfig.useCustomDialog) dismissProgress();
            FragmentNavigator.goBack(getActivity());
        } else if (view == moreButton) {
            FragTiDalSearchMain fragSearchMain = new FragTiDalSearchMain();
            FragmentNavigator.addFragment(getActivity(), R.id.vfrag, fragSearchMain, true);
            // Inside a lambda, this refers to the enclosing fragment, so the list fragment is
            // hidden behind the new search fragment.
            FragmentNavigator.hideFragment(getActivity(), this);
        }
    };

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void refreshSkin() {
        // Each lookup is null-checked, so the method does not fail when the layout lacks any of
        // these ids.
        View head_view = rootView.findViewById(R.id.head_view);
        if (head_view != null) {
            head_view.setBackgroundColor(ThemeColors.contentBgColor);
        }

        View loadmore_view = rootView.findViewById(R.id.loadmore_view);
        if (loadmore_view != null) {
            loadmore_view.setBackgroundColor(ThemeColors.contentBgColor);
        }

        View content_view = rootView.findViewById(R.id.content_view);
        if (content_view != null) {
            content_view.setBackgroundColor(ThemeColors.contentBgColor);
        }

        View refresh_view = rootView.findViewById(R.id.refresh_view);
        if (refresh_view != null) {
            refresh_view.setBackgroundColor(ThemeColors.contentBgColor);
        }

        View vprt_list_box = rootView.findViewById(R.id.vprt_list_box);
        if (vprt_list_box != null) {
            vprt_list_box.setBackgroundColor(ThemeColors.contentBgColor);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragMenuContentCT.setFooterHidden(getActivity(), false);
    }

    @Override
    public void onDestroyView() {
        // Clearing these static caches on FragTabMyMusicMain means they must be refilled after
        // this view is destroyed.
        FragTabMyMusicMain.cachedTracks = null;
        FragTabMyMusicMain.cachedAlbums = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list reloads on every resume, including a return from the detail or search screen.
        loadWhatsNew();
    }

    private void loadWhatsNew() {
        if (AppConfig.useCustomDialog) {
            progressItem.cxt = getActivity();
            // item is only another reference to progressItem, so the fields set below change the
            // shared progressItem itself.
            CusDialogProgItem item = progressItem;
            item.message = "";
            item.visible = true;
            item.bNavigationBackClick = true;
            item.bAutoDefineDialog = true;
            showProgressDialog(item);
        } else {
            WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("tidal_Loading____"));
        }
        // The empty view stays hidden while loading; only a failure shows it again.
        setEmptyVisible(false);

        TidalApi.getWhatsNew(dataCallback);
    }

    TidalApi.LoadCallback dataCallback = new TidalApi.LoadCallback() {
        @Override
        public void onFailure(Throwable throwable) {
            // This runs on the thread that delivers the callback, before anything is posted to the
            // handler.
            refreshLayout.refreshCompleted();

            if (AppConfig.useCustomDialog) {
                dismissProgress();
            } else {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
            }

            // The indicator is dismissed again on the main thread, and then the empty view is
            // shown even if items still holds entries from an earlier load.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (AppConfig.useCustomDialog) {
                        dismissProgress();
                    } else {
                        WAApplication.appInstance.showLoading(getActivity(), false, null);
                    }
                    setEmptyVisible(true);
                }
            });
        }

        @Override
        public void onSuccess(final List<TiDalMainBaseItem> d) {
            refreshLayout.refreshCompleted();

            if (AppConfig.useCustomDialog) {
                dismissProgress();
            } else {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A null or empty result leaves items and the list unchanged. For example, a
                    // first load that returns zero entries shows an empty list with the empty view
                    // still hidden by loadWhatsNew.
                    if (d != null && d.size() > 0) {
                        setEmptyVisible(false);

                        Log.e("getWhatsNew", "" + String.valueOf(d));

                        // The entries are replaced in place rather than by a new list, so the
                        // adapter and onItemClick keep seeing the same list object.
                        items.clear();
                        items.addAll(d);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    };

    @Override
    public void update(Observable o, Object arg) {
        // Adds no behaviour of its own and passes every notification to FragTidalBase.
        super.update(o, arg);
    }

}
