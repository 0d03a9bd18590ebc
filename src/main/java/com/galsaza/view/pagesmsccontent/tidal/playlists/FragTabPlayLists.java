/*
 * Shows the list of Tidal playlists and opens a track page for whichever one the user taps. When
 * the activity is created, requestPlaylists shows a loading indicator, arms a 15-second timeout
 * that hides it, and asks TidalApi for playlists. playlistsCallback then either wraps the result
 * into one adapter section or shows the empty view. The shared handler carries the UI updates and
 * the timeout; onDestroy clears and nulls it, and the callbacks check for that so a late result
 * only hides the indicator. The header buttons and item taps move forward by adding a page on top
 * and hiding this one.
 */
package com.galsaza.view.pagesmsccontent.tidal.playlists;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.action.tidal.TidalApi;
import com.galsaza.adapter.tidal.PlaylistsAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.model.tidal.TidalWhatsNewMainItem;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.tidal.FragTidalBase;
import com.galsaza.view.pagesmsccontent.tidal.search.FragTiDalSearchMain;

import com.zalsabex.SkinResources;
import config.AppConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class FragTabPlayLists extends FragTidalBase implements Observer {
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    private Handler handler = new Handler();
    /**
     * Pending timeout that hides the loading indicator; it is kept so both result paths can cancel
     * it with removeCallbacks once they finish.
     */
    private Runnable maxWaitRunnable = null;

    /**
     * Raw list from the last non-empty result; item taps index into it by the position the adapter
     * reports.
     */
    private List<TiDalMainBaseItem> playlists = null;

    private ListView playlistsListView = null;
    private PlaylistsAdapter playlistsAdapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView survives across onCreateView calls, so a reused view is detached from its old
        // parent first, since Android refuses to add a view that still has a parent.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.frag_tidal_playlists_main, null);
        else if (rootView.getParent() != null) {
            ((ViewGroup) (rootView.getParent())).removeView(rootView);
        }
        // initViews must run before bindListeners, which attaches listeners to the buttons and to
        // the adapter that initViews creates.
        initViews();
        bindListeners();
        loadData();
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            // Drops the pending timeout and any posted UI updates; nulling the handler afterwards
            // tells late API callbacks that the page is gone.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The playlist request is issued only from here.
        requestPlaylists();
    }

    private void onInitDone() {

    }

    @Override
    public void initViews() {
        WAApplication mWaApp = WAApplication.appInstance;
        mWaApp.getResources();

        backButton = (Button) rootView.findViewById(R.id.vback);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);

        super.initPageView(rootView);

        playlistsListView = (ListView) rootView.findViewById(R.id.vlist);

        titleView.setText(SkinResources.getString("tidal_Playlists"));

        super.initEmptyView(rootView, SkinResources.getString("tidal_NO_Result"));
        // The empty view starts hidden and is shown only once a load ends with nothing to display.
        super.setEmptyVisible(false);

        playlistsAdapter = new PlaylistsAdapter(getActivity());
        playlistsListView.setAdapter(playlistsAdapter);
    }

    @Override
    public void bindListeners() {
        moreButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);

        // pos indexes playlists directly; the new page gets the result of covert2This on that
        // entry, together with the source string the adapter reports.
        playlistsAdapter.setOnItemClickListener(new PlaylistsAdapter.OnItemClickListener2() {
            @Override
            public void onItemClick(int pos,String source) {
                FragTabPlaylistsListViewTracks frag = new FragTabPlaylistsListViewTracks();
                frag.setPlaylist(new TiDalMainBaseItem().covert2This(playlists.get(pos)),source);

                // The next page is added on top and this one is hidden rather than replaced, so it
                // stays in place for goBack.
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
                FragmentNavigator.hideFragment(getActivity(), FragTabPlayLists.this);
            }
        });
    }

    @Override
    public void loadData() {
        onInitDone();
    }

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == backButton) {
                // Any custom progress dialog is dismissed before navigating back.
                if (AppConfig.useCustomDialog) dismissProgress();
                FragmentNavigator.goBack(getActivity());
            } else if (v == moreButton) {
                // The search page is added on top and this one is hidden, the same way a playlist
                // tap opens its tracks.
                FragTiDalSearchMain frag = new FragTiDalSearchMain();
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag,true);
                FragmentNavigator.hideFragment(getActivity(), FragTabPlayLists.this);
            }
        }
    };

    private void requestPlaylists() {
        // AppConfig.useCustomDialog picks between the base class's progress dialog and the
        // application-wide loading indicator; each hide path below makes the same choice.
        if (AppConfig.useCustomDialog) {
            progressItem.cxt = getActivity();
            progressItem.message = "";
            progressItem.visible = true;
            progressItem.bNavigationBackClick = true;
            progressItem.bAutoDefineDialog = true;
            showProgressDialog(progressItem);
        } else
            WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("tidal_Loading____"));

        // Hide the loading indicator after 15 seconds at the latest
        final int defaultMaxWaitTime = 15000;

        // Scheduled 15000 ms out; if nothing has cancelled it by then, it only hides the indicator
        // and leaves the list and the empty view as they are.
        handler.postDelayed(maxWaitRunnable = new Runnable() {
            @Override
            public void run() {
                if (AppConfig.useCustomDialog) dismissProgress();
                else
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
            }
        }, defaultMaxWaitTime);

        setEmptyVisible(false);
        // The API call is posted to the handler rather than made inline, so it runs in a later
        // message on the handler's looper, not inside onActivityCreated.
        handler.post(new Runnable() {
            @Override
            public void run() {
                TidalApi.getPlaylists("320x320", playlistsCallback);
            }
        });
    }

    TidalApi.LoadCallback playlistsCallback = new TidalApi.LoadCallback() {
        @Override
        public void onSuccess(final List<TiDalMainBaseItem> list) {
            // handler is null only after onDestroy; the indicator is still hidden so it does not
            // outlive the page, and the result is dropped.
            if (handler == null) {
                if (AppConfig.useCustomDialog) dismissProgress();
                else
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                return;
            }
            if (list != null && list.size() > 0) {
                setEmptyVisible(false);
                playlists = list;
                // The adapter takes sections, so the whole result becomes one section of type
                // "playlists" with mShowNum set to -1; for example, 12 playlists give one section
                // holding 12 entries in mFeatureList.
                List<TidalWhatsNewMainItem> sections = new ArrayList<>();
                if (playlists != null) {
                    TidalWhatsNewMainItem section = new TidalWhatsNewMainItem();
                    section.mShowNum = -1;
                    section.mTrackType = "playlists";
                    section.mFeatureList.addAll(playlists);
                    sections.add(section);
                }
                // Hiding the indicator and cancelling the timeout happen inside showPlaylists,
                // once the adapter has the data.
                showPlaylists(sections);
            } else {
                // For an empty or null result, the timeout is cancelled and the empty view shown
                // at once, without touching the adapter's current items.
                handler.removeCallbacks(maxWaitRunnable);
                if (AppConfig.useCustomDialog) dismissProgress();
                else
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                setEmptyVisible(true);
            }
        }

        @Override
        public void onFailure(Throwable e) {
            if (handler == null) {
                if (AppConfig.useCustomDialog) dismissProgress();
                else
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                return;
            }
            // The work is posted to the handler, so the adapter is read and the views changed in
            // order with the other posted updates.
            handler.post(new Runnable() {
                public void run() {
                    handler.removeCallbacks(maxWaitRunnable);
                    if (AppConfig.useCustomDialog) dismissProgress();
                    else
                        WAApplication.appInstance.showLoading(getActivity(), false, null);
                    if (playlistsAdapter == null)
                        return;
                    // A failure keeps whatever the adapter already shows; the empty view appears
                    // only if the adapter holds no sections.
                    List<TidalWhatsNewMainItem> featuredSections = playlistsAdapter.getItems();
                    if (featuredSections != null && featuredSections.size() > 0)
                        setEmptyVisible(false);
                    else
                        setEmptyVisible(true);
                }
            });
        }
    };

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
    }

    /**
     * Posts the adapter update and only then cancels the timeout and hides the indicator, so the
     * indicator stays up until the list has been refreshed.
     */
    private void showPlaylists(final List<TidalWhatsNewMainItem> items) {
        if (handler == null)
            return;

        handler.post(new Runnable() {
            @Override
            public void run() {
                playlistsAdapter.setItems(items);
                playlistsAdapter.notifyDataSetChanged();
                handler.removeCallbacks(maxWaitRunnable);
                if (AppConfig.useCustomDialog) dismissProgress();
                else
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
            }
        });
    }

}
