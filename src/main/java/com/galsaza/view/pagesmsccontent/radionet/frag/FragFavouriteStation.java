/*
 * Shows the user's favourite radio stations in one list with pull gestures turned off, an
 * empty-state message when there are none, and header buttons for going back and opening search.
 * onCreateView builds the view once, registers with AlbumInfoManager, then runs initViews,
 * bindListeners and initData in that order. bindListeners starts the favourites load, and its
 * result is appended to the list given earlier through setStations. onResume hands that same list
 * to the adapter. Tapping a row opens the station's detail screen, the adapter's own item callback
 * starts playback, and play-status messages from the observer refresh the rows on the UI thread.
 */
package com.galsaza.view.pagesmsccontent.radionet.frag;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.pulltolist.pulltorefresh.pullableview.PullableListViewWithControl;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.adapter.content.ContentListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.albuminfo.AlbumInfoManager;
import com.galsaza.model.albuminfo.AlbumInfoMessage;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.callback.ServiceCallback;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.radionet.FragStationDetail;
import com.galsaza.view.pagesmsccontent.radionet.FragTabRadioNetBase;
import com.galsaza.view.pagesmsccontent.radionet.RadioDataLoader;
import com.galsaza.view.pagesmsccontent.radionet.items.RadioAdapter;
import com.galsaza.view.pagesmsccontent.radionet.items.RadioItemStore;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioDataTypes;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioItem;

import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Implements Observer so that AlbumInfoManager can deliver menu and play-status messages to
 * update.
 */
public class FragFavouriteStation extends FragTabRadioNetBase implements Observer {
    PullableListViewWithControl stationListView;
    RadioAdapter stationAdapter;
    private String title = "";
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    /**
     * Built with the no-argument Handler constructor, so it posts to the looper of the thread that
     * constructs the fragment; update uses it to run the contentAdapter refresh there.
     */
    private Handler uiHandler = new Handler();
    /**
     * Holds the list passed to setStations by reference. The favourites load appends to it and
     * onResume gives it to stationAdapter, so both read and change the same list.
     */
    private List<RadioItem> stations = null;

    private ContentListAdapter contentAdapter = null;
    private RelativeLayout emptyLayout;
    private TextView emptyTextView;

    FragmentActivity activity;


    /**
     * Plays the whole list starting at pos through RadioItemStore; both callbacks are empty, so
     * neither success nor failure changes this screen.
     */
    RadioAdapter.AdapterItemClickListener itemClickListener = new RadioAdapter.AdapterItemClickListener() {
        @Override
        public void onItemClick(int pos, List<RadioItem> list) {
            RadioItemStore.getInstance(activity).play(list, pos, new ServiceCallback() {
                @Override
                public void onSuccess(Map arg) {
                }

                @Override
                public void onFailure(Throwable arg) {
                }
            });
        }
    };

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                FragmentNavigator.goBack(getActivity());
            }  else if (v == moreButton) {
                FragSearchMain f = new FragSearchMain();

                FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, f, true);
                // Hides this screen under the search screen just pushed.
                FragmentNavigator.hideFragment(getActivity(), FragFavouriteStation.this);
            }
        }
    };


    @Override
    public void initViews() {
        WAApplication.appInstance.getResources();
        backButton = (Button) rootView.findViewById(R.id.vback);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        // Made visible here because in this fragment it opens the search screen.
        moreButton.setVisibility(View.VISIBLE);

        initPageView(rootView);
        titleView.setText(title);

        stationListView = (PullableListViewWithControl) rootView.findViewById(R.id.content_view);
        // No data is bound yet; the adapter first receives stations in onResume, and the load
        // callback refreshes it through notifyDataSetChanged.
        stationAdapter = new RadioAdapter(activity, 200);
        stationListView.setAdapter(stationAdapter);

        PullToRefreshLayout refreshView = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_view);

        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.emtpy_layout);
        emptyTextView = (TextView) rootView.findViewById(R.id.emtpy_textview);
        emptyTextView.setText(SkinResources.getString(("radionet_You_haven_t_added_any_stations_yet_")));

        // Both pull gestures are turned off on the list, so the only data source is the single
        // favourites load started in bindListeners.
        stationListView.setCanPullDown(false);
        stationListView.setCanPullUp(false);
    }


    @Override
    public void bindListeners() {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        // A row tap opens the detail screen for the tapped index of stations; playback goes
        // through the separate adapter callback set below.
        stationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openStationDetail(position, stations);
            }
        });
        stationAdapter.setItemClickListener(itemClickListener);

        // The loading dialog is shown before the request, and both onLoaded and onError close it,
        // so it is dismissed whether or not the load succeeds.
        WAApplication.appInstance.showLoading(activity, true, SkinResources.getString("radionet_Loading____"));
        RadioDataLoader.loadFavourites(activity, RadioDataTypes.STATION, new RadioDataLoader.RadioLoadCallback() {
            @Override
            public void onPageLoaded(String srvResp, int level, int page, List<RadioItem> items) {
            }

            @Override
            public void onLoaded(String srvResp, int level, List<RadioItem> items) {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                // Appends rather than replaces, so stations must already be non-null from
                // setStations. For example, 2 stations passed in plus 3 loaded leaves 5 rows and
                // hides the empty layout.
                stations.addAll(items);
                stationAdapter.notifyDataSetChanged();
                if (stations.size() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable t) {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                // On failure nothing is added, so whether the empty layout shows depends only on
                // what setStations supplied.
                if (stations.size() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                }
            }
        });
    }


    @Override
    public void initData() {
        super.initData();

        onLoadFinished();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView survives across onCreateView calls, so inflation, observer registration and the
        // favourites load happen only the first time; later calls, such as when returning to this
        // screen, reuse the existing views.
        if (null == rootView) {
            int resId =R.layout.frag_radiode_editorspicks_all;
            rootView = inflater.inflate(resId, null);

            // Paired with deleteObserver in onDestroy so the singleton stops calling update once
            // the fragment is destroyed.
            AlbumInfoManager.getInstance().addObserver(this);

            // Captured before initViews because the adapter, the loading dialog and the play
            // callback all use this field.
            activity = getActivity();
            initViews();
            bindListeners();

            initData();
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AlbumInfoManager.getInstance().deleteObserver(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds the adapter to stations on every resume; this is also the first point at which
        // the adapter gets data after initViews.
        stationAdapter.setData(stations);
        stationAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBack() {
        // Inside MusicContentPagersActivity the content pages are closed; any other host activity
        // is finished outright.
        if (getActivity() instanceof MusicContentPagersActivity) {
            ((MusicContentPagersActivity) getActivity()).closePages(true);
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // AlbumInfoManager calls this on whatever thread notifies, so each branch moves its
        // adapter refresh onto the UI thread before touching views.
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            MessageMenuObject menu = (MessageMenuObject) data;
            // On a fragment-hide menu message, contentAdapter is refreshed through uiHandler, and
            // only when it has been set.
            if (menu.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (null == uiHandler) {
                    return;
                }
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (contentAdapter != null) {
                            contentAdapter.notifyDataSetChanged();
                        }
                    }
                };
                uiHandler.post(runnable);
            }
        }

        if (data instanceof AlbumInfoMessage) {
            // After a play-status change the station rows are redrawn on the UI thread, so each
            // row reflects the current playback state.
            if (((AlbumInfoMessage) data).getType().equals(MessageAlbumType.TYPE_UPDATE_PLAYSTATUS)) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stationAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * Opens the detail screen for list.get(pos) with the source label "playlists", then hides this
     * fragment beneath it, the same way the search button does.
     */
    private void openStationDetail(int pos, List<RadioItem> list) {
        FragStationDetail f = new FragStationDetail();
        f.setRadioItem(list.get(pos), "playlists");

        FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, f, true);
        FragmentNavigator.hideFragment(getActivity(), this);
    }

    private void onLoadFinished() {
    }

    /**
     * Stores list itself rather than a copy, and shows songStation as the header text. Call this
     * before the view is created, because initViews reads title only once and the load callback
     * appends to this list.
     */
    public void setStations(List<RadioItem> list, String songStation, String title) {
        stations = list;
        this.title = songStation;
    }
}
