/*
 * A fragment that lists recently played radio items under three tabs: all, stations and podcasts.
 * The list and title come from setData before the view exists. onCreateView builds the view once,
 * registers with AlbumInfoManager, then runs initViews, bindListeners and initData in that order.
 * Changing tabs swaps the adapter's data for allItems or a type-filtered copy of it. Tapping a row
 * opens a station or podcast detail fragment, while the adapter's own item-click path loads the
 * item through the presenter and plays it on its own. Play-status messages from the observer
 * redraw the rows.
 */
package com.galsaza.view.pagesmsccontent.radionet.frag;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.pulltolist.pulltorefresh.pullableview.PullableListViewWithControl;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.adapter.content.ContentListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.albuminfo.AlbumInfoManager;
import com.galsaza.model.albuminfo.AlbumInfoMessage;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.callback.ServiceCallback;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.radionet.FragPodcastDetail;
import com.galsaza.view.pagesmsccontent.radionet.FragStationDetail;
import com.galsaza.view.pagesmsccontent.radionet.FragTabRadioNetBase;
import com.galsaza.view.pagesmsccontent.radionet.RadioDataLoader;
import com.galsaza.view.pagesmsccontent.radionet.RadioDataLoader.RadioLoadCallback;
import com.galsaza.view.pagesmsccontent.radionet.items.RadioAdapter;
import com.galsaza.view.pagesmsccontent.radionet.items.RadioItemStore;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioDataTypes;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioItem;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class FragRecentlyPlayed extends FragTabRadioNetBase implements Observer {

    /**
     * Used in the empty-view message and as the header text in initViews, so setData must run
     * before onCreateView for it to appear.
     */
    private String title = "";

    private RadioGroup tabGroup = null;
    private RadioButton radioOne = null;
    private RadioButton radioTwo = null;
    private RadioButton radioThree = null;

    // title view
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;

    private TextView emptyView;

    // presenter
    RadioDataLoader presenter;

    /**
     * Bound to the looper of the thread that constructs the fragment. Runnables posted here run on
     * that thread, where the view changes in onPageLoaded and update are made.
     */
    private Handler handler = new Handler();

    // store all
    private List<RadioItem> allItems = new ArrayList<>();
    // store station
    private List<RadioItem> stationItems = new ArrayList<>();

    PullableListViewWithControl listView;
    private ContentListAdapter listAdapter = null;

    RadioAdapter adapter;
    FragmentActivity activity;


    public FragRecentlyPlayed() {
    }

    /**
     * Built lazily on the first updateTabBackground call and then reused. The one Drawable
     * instance moves to whichever tab is selected.
     */
    Drawable selectedBackground = null;

    @Override
    public void initViews() {
        WAApplication.appInstance.getResources();
        backButton = rootView.findViewById(R.id.vback);
        titleView = rootView.findViewById(R.id.vtitle);
        moreButton = rootView.findViewById(R.id.vmore);

        emptyView = rootView.findViewById(R.id.emtpy_textview);
        // The title is formatted into the message here, so a title set after this point is not
        // reflected.
        emptyView.setText(String.format(SkinResources.getString("radionet_No_stations_available_for__"), title));
        emptyView.setVisibility(View.GONE);

        moreButton.setVisibility(View.VISIBLE);

        initPageView(rootView);
        titleView.setText(title);

        listView = (PullableListViewWithControl) rootView.findViewById(R.id.content_view);
        adapter = new RadioAdapter(activity, 200);

        listView.setAdapter(adapter);

        PullToRefreshLayout rfl = rootView.findViewById(R.id.refresh_view);
        setupRefreshLayout(rootView);

        // With both pull directions switched off, the refresh and load-more listeners bound later
        // are not reached by pulling this list.
        listView.setCanPullDown(false);
        listView.setCanPullUp(false);

        //tabs
        tabGroup = rootView.findViewById(R.id.rg_tab);
        radioOne = rootView.findViewById(R.id.radio_one);
        radioTwo = rootView.findViewById(R.id.radio_two);
        radioThree = rootView.findViewById(R.id.radio_three);

        // Only the adapter item-click path uses the presenter, to load a clicked item before
        // playing it.
        presenter = new RadioDataLoader();

        radioOne.setText(SkinResources.getString("radionet_All"));
        radioTwo.setText(SkinResources.getString("radionet_Stations"));
        radioThree.setText(SkinResources.getString("radionet_Podcasts"));
    }

    private void updateTabs(){
        updateTabTextColor();
        updateTabBackground();
    }

    private void updateTabTextColor(){
        radioOne.setTextColor(SkinResources.getColor(ThemeColors.textColorSelected, ThemeColors.textColorPrimary));
        radioTwo.setTextColor(SkinResources.getColor(ThemeColors.textColorSelected, ThemeColors.textColorPrimary));
        radioThree.setTextColor(SkinResources.getColor(ThemeColors.textColorSelected, ThemeColors.textColorPrimary));
    }

    private void refreshTabs(){
        updateTabs();
    }

    private void updateTabBackground(){
        // The tinted, wrapped drawable is created once and cached in the field, so later tab
        // changes skip resource loading.
        if(selectedBackground == null){
            selectedBackground = SkinResources.wrapDrawable(WAApplication.appInstance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color));
            selectedBackground = SkinResources.tintDrawable(selectedBackground, ThemeColors.textColorPrimary);
        }

        // All three buttons are cleared first so that only the current tab carries the highlight.
        // If the drawable could not be built, every tab stays plain.
        radioOne.setBackground(null);
        radioTwo.setBackground(null);
        radioThree.setBackground(null);

        if(selectedBackground == null){
            return;
        }

        // tabIndex values outside 1 to 3 leave all three tabs without a background.
        if (tabIndex == 1)
            radioOne.setBackground(selectedBackground);
        else if(tabIndex == 2)
            radioTwo.setBackground(selectedBackground);
        else if(tabIndex == 3)
            radioThree.setBackground(selectedBackground);
    }

    // 1: all, 2: stations, 3: podcasts
    int tabIndex = 1;

    /**
     * Only onPageLoaded and onError act. onPageLoaded posts to the handler so that list and view
     * changes happen on the handler's thread.
     */
    RadioLoadCallback radioLoadCallback = new RadioLoadCallback() {
        @Override
        public void onLoaded(String query, int pageNumber, List<RadioItem> items) {

        }

        @Override
        public void onError(Throwable error) {
            WAApplication.appInstance.showLoading(getActivity(), false, null);
        }

        @Override
        public void onPageLoaded(String query, int pageNumber, int listType, final List<RadioItem> items) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    pullToRefreshLayout.loadmoreCompleted();
                    // listType 1 appends to allItems and 2 to stationItems. Any other value
                    // changes neither list but still updates the empty view and hides loading.
                    if (listType == 1) {
                        allItems.addAll(items);
                    } else if (listType == 2) {
                        stationItems.addAll(items);
                    }

                    // The empty view shows only when both lists are empty. For example, 0 items in
                    // allItems and 3 in stationItems hide it, even though the All tab then lists
                    // nothing.
                    if (allItems.size() == 0 && stationItems.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                    WAApplication.appInstance.showLoading(getActivity(), false, null);

                }
            });
        }
    };

    RadioAdapter.AdapterItemClickListener itemListener = new RadioAdapter.AdapterItemClickListener() {
        // The clicked item and its id go to presenter.loadItem. On load, the entry at the same
        // adapterPosition in loadedItems is used, so the loaded list must keep the clicked item at
        // that index.
        public void onItemClick(final int adapterPosition, List<RadioItem> items) {
            presenter.loadItem(items, items.get(adapterPosition), items.get(adapterPosition).id, new RadioLoadCallback() {
                @Override
                public void onLoaded(String query, int pageNumber, List<RadioItem> loadedItems) {
                    // store only the clicked item
                    List extractedItem = new ArrayList<>();
                    // The loaded item is wrapped in a one-element list and played from index 0, so
                    // the play request holds only that item. Both its success and its failure are
                    // ignored.
                    extractedItem.add(loadedItems.get(adapterPosition));
                    RadioItemStore.getInstance(activity).play(extractedItem, 0, new ServiceCallback() {
                        @Override
                        public void onSuccess(Map response) {
                        }

                        @Override
                        public void onFailure(Throwable error) {
                        }
                    });
                }

                @Override
                public void onError(Throwable error) {

                }

                @Override
                public void onPageLoaded(String query, int pageNumber, int listType, List<RadioItem> loadedItems) {
                }
            });
        }
    };

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Buttons are matched by identity, so a view that is neither button does nothing.
            if (v == backButton) {
                FragmentNavigator.goBack(getActivity());
            } else if (v == moreButton) {
                // go to search main
                FragSearchMain frag = new FragSearchMain();
                // The search fragment takes over the vfrag container and this fragment is hidden,
                // not removed, so going back can show it again.
                FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, frag, true);
                FragmentNavigator.hideFragment(getActivity(), FragRecentlyPlayed.this);
            }
        }
    };

    @Override
    public void bindListeners() {

        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id is cast to int and used as an index into the adapter's current data,
                // which for the Stations and Podcasts tabs is the filtered list.
                List<RadioItem> items = adapter.getData();
                int idx = (int) id;
                RadioItem item = items.get(idx);
                // Types match by substring, with STATION checked first. An item whose type
                // contains both strings opens station detail, and one matching neither does
                // nothing.
                if (item.dataType.contains(RadioDataTypes.STATION)) {
                    openStationDetail(idx, adapter.getData());
                } else if (item.dataType.contains(RadioDataTypes.PODCAST)) {
                    openPodcastDetail(idx, adapter.getData());
                }
            }
        });

        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The All tab shows allItems itself. The other tabs get a fresh filter of allItems
                // made at selection time, so items appended to allItems later appear there only
                // after the tab is selected again.
                if (checkedId == radioOne.getId()) {
                    tabIndex = 1;
                    adapter.setData(allItems);
                    adapter.notifyDataSetChanged();
                } else if (checkedId == radioTwo.getId()) {
                    tabIndex = 2;
                    adapter.setData(filterByType(allItems, RadioDataTypes.STATION));
                    adapter.notifyDataSetChanged();
                } else if (checkedId == radioThree.getId()) {
                    tabIndex = 3;
                    adapter.setData(filterByType(allItems, RadioDataTypes.PODCAST));
                    adapter.notifyDataSetChanged();
                }
                // Only the highlight is refreshed on a tab change; text colours are set once
                // through initData.
                updateTabBackground();

            }
        });


        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.loadmoreCompleted();
                if (tabIndex == 1) {
                }
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            }
        });

        // The listener is registered above, so this check runs the same path as a user tap when
        // the checked state changes. The explicit setData covers the case where radioOne was
        // already checked.
        if (tabIndex == 1) {
            tabGroup.check(radioOne.getId());
            adapter.setData(allItems);

            if (allItems.size() != 0)
                adapter.notifyDataSetChanged();
        }

        // Attaches the play-on-click path, separate from the detail-opening row listener above.
        adapter.setItemClickListener(itemListener);

    }

    @Override
    public void initData() {
        super.initData();
        // Runs after bindListeners has chosen the tab, so the first highlight matches tabIndex.
        refreshTabs();
    }

    // inflate view
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Because rootView is kept, a later call returns the same view without registering again
        // or rebuilding the adapter.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_radiode_recently_played, null);
            // Paired with deleteObserver in onDestroy, so update stops once the fragment is
            // destroyed.
            AlbumInfoManager.getInstance().addObserver(this);
            activity = getActivity();
            // Order matters. initViews creates the adapter, presenter and tab buttons,
            // bindListeners wires them and checks the first tab, and initData then styles the
            // tabs.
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
    }

    @Override
    public void onBack() {
        // In the pager activity only the pages are closed; any other host activity is finished.
        if (getActivity() instanceof MusicContentPagersActivity) {
            ((MusicContentPagersActivity) getActivity()).closePages(true);
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void update(Observable arg0, Object arg1) {
        super.update(arg0, arg1);
        // For a fragment-hide message the refresh is posted to the handler and runs only when
        // listAdapter is non-null.
        if (arg1 instanceof MessageMenuObject && ((MessageMenuObject) arg1).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
            if (handler == null) {
                return;
            }
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (listAdapter != null)
                        listAdapter.notifyDataSetChanged();
                }
            });
        }
        if (arg1 instanceof AlbumInfoMessage) {
            if (((AlbumInfoMessage) arg1).getType().equals(MessageAlbumType.TYPE_UPDATE_PLAYSTATUS)) {
                // Uses the activity captured in onCreateView to redraw rows on the UI thread when
                // play status changes.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }


    //// utils
    private void openStationDetail(int position, List<RadioItem> items) {
        FragStationDetail frag = new FragStationDetail();
        // The item is taken at the position from the list passed in, which is the adapter's
        // current, possibly filtered, data.
        frag.setRadioItem(items.get(position), "playlists");
        FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, frag, true);
        FragmentNavigator.hideFragment(getActivity(), FragRecentlyPlayed.this);
    }

    /**
     * Returns a new list of the items whose dataType contains typeFilter, keeping their order. An
     * empty input gives an empty list. For example, station, podcast, station filtered by STATION
     * gives the two stations.
     */
    List<RadioItem> filterByType(List<RadioItem> list, String typeFilter) {
        List<RadioItem> filteredList = new ArrayList<>();
        for (RadioItem radioItem : list) {
            if (radioItem.dataType.contains(typeFilter)) {
                filteredList.add(radioItem);
            }
        }
        return filteredList;
    }

    private void openPodcastDetail(int position, List<RadioItem> items) {
        FragPodcastDetail frag = new FragPodcastDetail();
        frag.setRadioItem(items.get(position), "playlists");
        FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, frag, true);
        // Like the station path, the detail takes over vfrag while this fragment stays hidden
        // behind it.
        FragmentNavigator.hideFragment(getActivity(), FragRecentlyPlayed.this);
    }

    /**
     * Replaces the allItems reference and the title without touching the adapter or views. After
     * bindListeners the adapter keeps whatever list it was given, so call this before
     * onCreateView.
     */
    public void setData(List<RadioItem> data, String title) {
        this.allItems = data;
        this.title = title;
    }
}
