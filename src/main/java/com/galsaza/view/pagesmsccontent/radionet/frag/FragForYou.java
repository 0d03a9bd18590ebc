/*
 * Builds a two-section radio screen: a recently played list cut to its first 3 items and a
 * recommended list cut to its first 10. Each section has an empty-state message and a See all link
 * that opens the full, untrimmed list. onCreateView builds everything once and creates the
 * RadioDataLoader before bindListeners starts both loads. The two loads run side by side behind
 * one loading dialog, and pendingLoads counts their callbacks so the dialog closes only after both
 * have answered. Row taps open a station or podcast detail screen, the adapters' own callbacks
 * start playback, and play-status messages from AlbumInfoManager refresh both lists on the UI
 * thread.
 */
package com.galsaza.view.pagesmsccontent.radionet.frag;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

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
import com.galsaza.view.custom_view.ExpendListView;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.radionet.FragEditorsPicksAll;
import com.galsaza.view.pagesmsccontent.radionet.FragPodcastDetail;
import com.galsaza.view.pagesmsccontent.radionet.FragStationDetail;
import com.galsaza.view.pagesmsccontent.radionet.FragTabRadioNetBase;
import com.galsaza.view.pagesmsccontent.radionet.RadioDataLoader;
import com.galsaza.view.pagesmsccontent.radionet.items.RadioAdapter;
import com.galsaza.view.pagesmsccontent.radionet.items.RadioItemStore;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioDataTypes;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Registered with AlbumInfoManager as an Observer from onCreateView until onDestroy.
 */
public class FragForYou extends FragTabRadioNetBase implements Observer {
    RadioDataLoader radioDataLoader;
    // number of loads still running before the loading dialog is dismissed
    int pendingLoads = 2;

    private String title = "";
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;private TextView recentlyTitle;

    /**
     * Built with the no-argument Handler constructor, so posts run on the looper of the thread
     * that constructs the fragment; update uses it for the contentAdapter refresh.
     */
    private Handler uiHandler = new Handler();
    private ExpendListView listview2 = null;
    RadioAdapter adapter1 = null;
    RadioAdapter adapter2 = null;
    /**
     * recentItems and recommendedItems back the two adapters and receive only the first 3 and
     * first 10 loaded items. recentlyPlayedAll and recommendedAll keep every loaded item for the
     * See all screens.
     */
    private List<RadioItem> recentItems = new ArrayList<>();
    private List<RadioItem> recommendedItems = new ArrayList<>();
    private List<RadioItem> recentlyPlayedAll = new ArrayList<>();
    private List<RadioItem> recommendedAll = new ArrayList<>();
    private TextView emptyRecently;
    private TextView emptyRecommended;

    private ContentListAdapter contentAdapter = null;
    private ExpendListView listview1;

    FragmentActivity activity;
    private TextView recommendedTitle;
    private TextView seeAllRecommended;
    private TextView seeAllRecent;

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                FragmentNavigator.goBack(getActivity());
            } else if (v == moreButton) {
                FragSearchMain f = new FragSearchMain();

                FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, f, true);
            } else if (v == seeAllRecent) {
                FragRecentlyPlayed f = new FragRecentlyPlayed();

                f.setData(recentlyPlayedAll, SkinResources.getString("radionet_Recently_played"));
                FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, f, true);
            } else if (v == seeAllRecommended) {
                FragEditorsPicksAll f = new FragEditorsPicksAll();
                // The full recommended list is shown in the editors' picks screen with the STATION
                // data type and the Recommended heading.
                f.setItems(recommendedAll, SkinResources.getString("radionet_Recommended"), RadioDataTypes.STATION);
                FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, f, true);
            }
        }
    };

    @Override
    public void initViews() {
        WAApplication.appInstance.getResources();
        backButton = (Button) rootView.findViewById(R.id.vback);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        recentlyTitle= rootView.findViewById(R.id.grounp_tracks);
        recommendedTitle= rootView.findViewById(R.id.grounp_tracks2);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);

        initPageView(rootView);
        titleView.setText(title);
        emptyRecently = (TextView) rootView.findViewById(R.id.empty_recently);
        emptyRecommended = (TextView) rootView.findViewById(R.id.empty_recommended);
        seeAllRecent= rootView.findViewById(R.id.foryou_seeall1);
        seeAllRecommended= rootView.findViewById(R.id.foryou_seeall2);

        listview1 = (ExpendListView) rootView.findViewById(R.id.listview_station1);
        listview2 = (ExpendListView) rootView.findViewById(R.id.listview_station2);

        // Each adapter is bound to its backing list once, here; the load callbacks only add to
        // those same lists and call notifyDataSetChanged, so no rebinding is needed later.
        adapter1 = new RadioAdapter(activity, -1);
        adapter2 = new RadioAdapter(activity, -1);
        adapter1.setData(recentItems);
        adapter2.setData(recommendedItems);
        listview1.setAdapter(adapter1);
        listview2.setAdapter(adapter2);
        recentlyTitle.setText(SkinResources.getString("radionet_Recently_played"));
        recommendedTitle.setText(SkinResources.getString("radionet_Recommended"));
        seeAllRecent.setText(SkinResources.getString("radionet_See_all__"));
        seeAllRecommended.setText(SkinResources.getString("radionet_See_all__"));
        emptyRecently.setText(SkinResources.getString("radionet_You_haven_t_listened_to_any_stations_yet_"));
        emptyRecommended.setText(SkinResources.getString("radionet_Please_listen_to_some_stations_to_get_recommendations_"));
    }

    @Override
    public void bindListeners() {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        seeAllRecent.setOnClickListener(clickListener);
        seeAllRecommended.setOnClickListener(clickListener);

        listview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id, not the position, is cast and used as the index into recentItems, so
                // the adapter's ids must equal item indexes for the tapped item to be chosen.
                // Items whose type matches neither STATION nor PODCAST do nothing.
                RadioItem it = recentItems.get((int) id);
                if (it.dataType.contains(RadioDataTypes.STATION)) {
                    openStationDetail((int) id, recentItems);
                } else if (it.dataType.contains(RadioDataTypes.PODCAST)) {
                    openPodcastDetail((int) id, recentItems);
                }
            }
        });
        // Plays the adapter's list from pos through RadioItemStore; both callbacks are empty, so
        // the playback result is not shown on this screen.
        adapter1.setItemClickListener(new RadioAdapter.AdapterItemClickListener() {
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
        });
        listview2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Indexes recommendedItems by row id in the same way as the recently played list
                // above.
                RadioItem it = recommendedItems.get((int) id);
                if (it.dataType.contains(RadioDataTypes.STATION)) {
                    openStationDetail((int) id, recommendedItems);
                } else if (it.dataType.contains(RadioDataTypes.PODCAST)) {
                    openPodcastDetail((int) id, recommendedItems);
                }
            }
        });
        adapter2.setItemClickListener(new RadioAdapter.AdapterItemClickListener() {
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
        });

        // Shows the dialog and resets the counter to 2 before either request starts, so a callback
        // cannot run against a stale count.
        beginLoading();
        // radioDataLoader is created in onCreateView before bindListeners runs, so it is non-null
        // here.
        radioDataLoader.loadRecentlyPlayed(activity, RadioDataTypes.STATION, new RadioDataLoader.RadioLoadCallback() {
            @Override
            public void onPageLoaded(String srvResp, int level, int page, List<RadioItem> items) {
            }

            @Override
            public void onLoaded(String srvResp, int level, List<RadioItem> items) {
                // The counter is decremented first, so when this is the second callback the dialog
                // closes just before this section fills in.
                onLoadTaskDone();
                // For example, 7 recently played items put items 0 to 2 into recentItems and all 7
                // into recentlyPlayedAll. With 0 items the empty text shows and See all becomes
                // INVISIBLE, which keeps its space in the layout.
                if (items.size() > 3) {
                    recentItems.addAll(items.subList(0, 3));
                } else {
                    recentItems.addAll(items);
                }
                recentlyPlayedAll.addAll(items);
                adapter1.notifyDataSetChanged();
                if (recentItems.size() == 0) {
                    emptyRecently.setVisibility(View.VISIBLE);
                    seeAllRecent.setVisibility(View.INVISIBLE);
                } else {
                    emptyRecently.setVisibility(View.GONE);
                    seeAllRecent.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Throwable t) {
                // An error still counts toward pendingLoads, so a failed request cannot leave the
                // dialog open. The section's empty text and See all link are left in their layout
                // state.
                onLoadTaskDone();
            }
        });

        RadioDataLoader.loadRecommended(activity, RadioDataTypes.STATION, new RadioDataLoader.RadioLoadCallback() {
            @Override
            public void onPageLoaded(String srvResp, int level, int page, List<RadioItem> items) {
            }

            @Override
            public void onLoaded(String srvResp, int level, List<RadioItem> items) {
                onLoadTaskDone();
                // The same trimming with a limit of 10: 25 recommendations show 10 here, while all
                // 25 go into recommendedAll for See all.
                if (items.size() > 10) {
                    recommendedItems.addAll(items.subList(0, 10));
                } else {
                    recommendedItems.addAll(items);
                }
                recommendedAll.addAll(items);
                adapter2.notifyDataSetChanged();
                if (recommendedItems.size() == 0) {
                    emptyRecommended.setVisibility(View.VISIBLE);
                    seeAllRecommended.setVisibility(View.INVISIBLE);
                } else {
                    emptyRecommended.setVisibility(View.GONE);
                    seeAllRecommended.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Throwable t) {
                onLoadTaskDone();
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept across onCreateView calls, so the loader, views, listeners and both
        // loads are set up only the first time the view is requested.
        if (null == rootView) {
            int resId =R.layout.frag_radiode_for_you;
            rootView = inflater.inflate(resId, null);

            AlbumInfoManager.getInstance().addObserver(this);

            activity = getActivity();
            radioDataLoader = new RadioDataLoader();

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

    /**
     * Nothing is rebound on resume, because both adapters keep the lists they were given in
     * initViews.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBack() {
        // Inside MusicContentPagersActivity the content pages are closed; any other host activity
        // is finished.
        if (getActivity() instanceof MusicContentPagersActivity) {
            ((MusicContentPagersActivity) getActivity()).closePages(true);
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // AlbumInfoManager may call this from any thread, so both branches move their adapter work
        // onto the UI thread.
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            MessageMenuObject menu = (MessageMenuObject) data;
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
            // A play-status change redraws both sections, since the playing item can appear in
            // either list.
            if (((AlbumInfoMessage) data).getType().equals(MessageAlbumType.TYPE_UPDATE_PLAYSTATUS)) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter1.notifyDataSetChanged();
                        adapter2.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * Counts down from the 2 set in beginLoading, and only the call that brings the count to
     * exactly 0 closes the dialog. For example, recent arrives (2 to 1, the dialog stays), then
     * recommended fails (1 to 0, the dialog closes).
     */
    void onLoadTaskDone() {
        pendingLoads = pendingLoads - 1;
        if (pendingLoads == 0) {
            WAApplication.appInstance.showLoading(getActivity(), false, null);
        }
    }

    void beginLoading() {
        WAApplication.appInstance.showLoading(activity, true, SkinResources.getString("radionet_Loading____"));
        // Set after the dialog is shown, so the count always matches the two requests started next
        // in bindListeners.
        pendingLoads = 2;
    }

    /**
     * Must be called before the view is created, because initViews copies title into the header
     * only once.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Pushes the podcast detail for list.get(pos) with the label "playlists" into R.id.vfrag; pos
     * must be a valid index into list.
     */
    private void openPodcastDetail(int pos, List<RadioItem> list) {
        FragPodcastDetail f = new FragPodcastDetail();
        f.setRadioItem(list.get(pos), "playlists");

        FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, f, true);
    }

    /**
     * Pushes the station detail for list.get(pos) into R.id.vfrag; unlike the search and detail
     * actions in the favourites screen, this fragment is not explicitly hidden.
     */
    private void openStationDetail(int pos, List<RadioItem> list) {
        FragStationDetail f = new FragStationDetail();
        f.setRadioItem(list.get(pos), "playlists");

        FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, f, true);
    }
}
