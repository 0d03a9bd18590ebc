/*
 * Lists the stations of one genre and lets the user play a station, pick it as an alarm sound, or
 * open its options popup. A caller sets the station list and the Genre through setStations and
 * setTagInfo before the view exists. onCreateView builds the views and listeners once.
 * onActivityCreated then shows the preset list, or, when none was given, fetches the stations of
 * the genre's first sub-genre through StationsCallback, which refills the shared stations field
 * and the adapter. A tapped row becomes a NapsterSourceItem whose SearchUrl is the station-tracks
 * URL for that station id; the item goes either to the alarm activity or to PlayService.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.rhapsody.ApiUrls;
import com.galsaza.action.rhapsody.ListCallback;
import com.galsaza.action.rhapsody.NapsterApi;
import com.galsaza.action.rhapsody.RhapsodyAccountManager;
import com.galsaza.adapter.rhapsody.StationsAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.rhapsody.Genre;
import com.galsaza.model.rhapsody.NapsterSourceItem;
import com.galsaza.model.rhapsody.RhapsodyAlbumInfo;
import com.galsaza.model.rhapsody.RhapsodyGetUserInfoItem;
import com.galsaza.model.rhapsody.Station;
import com.galsaza.service.PlayService;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.model.a;

/**
*
* <p>Description: napster天线电台</p> 
* 
*/
public class FragRhapsodyStations extends FragRhapsodyBase {
    private Button backButton, moreButton;
    private TextView titleView;
    private List<Station> stations = null;
    private Genre tagInfo = null;
    private StationsAdapter adapter;
    View headerView;

    /**
     * Receives the row position and the adapter's whole station list. It converts every station,
     * so the options popup holds the full list with position marking the chosen one.
     */
    StationsAdapter.OnMoreClickListener adapterListener = new StationsAdapter.OnMoreClickListener() {

        @Override
        public void onMoreClick(int position, List<Station> list) {
            // Returning here on a null or empty list means list.get(position) below never runs on
            // an empty list.
            if (list == null || list.size() == 0)
                return;

            List<RhapsodyAlbumInfo> infos = new ArrayList<RhapsodyAlbumInfo>();

            for (Station station : list) {
                RhapsodyAlbumInfo info = RhapsodyAlbumInfo.convert(station);
                infos.add(info);
            }
            // The album list must be set before the menu is updated for the chosen station and its
            // state is loaded. The popup is anchored to rootView.
            setAlbumList(infos, position);
            updateStationMenu(list.get(position));
            loadStationState(list.get(position));
            showOptionsPopup(rootView);
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == backButton) {
                FragmentNavigator.goBack(getActivity());
            }

            else if (v == moreButton) {
                FragRhapsodySearch frag = new FragRhapsodySearch();
                addFragment(getActivity(), R.id.vfrag, frag, true);
            }
        }

    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A preset list from setStations is used with no network call. Otherwise the "no stations"
        // text is shown first and is replaced only if StationsCallback succeeds.
        if (stations != null && stations.size() != 0) {
            showEmptyView(rootView, false, null);
            adapter.setData(stations);

        } else {
            String info = SkinResources.getString(WAApplication.appInstance, 0, "napster_No_stations_are_available_for_this_genre_");
            showEmptyView(rootView, true, info);

            // With no genre there is nothing to fetch, so the empty text stays.
            if (tagInfo == null)
                return;

            // Only the first entry of tagInfo.genres is used. With genres [g1, g2], only g1's
            // stations are fetched.
            if (tagInfo.genres != null && tagInfo.genres.size() > 0) {
                // The callback object is reused so that its failureCount lasts across retries.
                if (stationsCallback == null)
                    stationsCallback = new StationsCallback();

                NapsterApi.getGenreStations(tagInfo.genres.get(0).id, stationsCallback);
            }

        }

    }

    @Override
    public void initViews() {
        headerView = rootView.findViewById(R.id.vheader);
        headerView.setVisibility(View.VISIBLE);

        backButton = (Button) rootView.findViewById(R.id.vback);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);

        initPageView(rootView);

        // listView is inherited from the base class. The divider is set on the inner ListView that
        // the pull-to-refresh wrapper exposes through getRefreshableView.
        listView = (PTRListView) rootView.findViewById(R.id.vlist);
        adapter = new StationsAdapter(this);
        adapter.setAlarmMode(alarmMode);
        adapter.setOnMoreClickListener(adapterListener);
        listView.setAdapter(adapter);
        listView.getRefreshableView().setDivider(new ColorDrawable(resources.getColor(R.color.percent_40_white)));
        listView.getRefreshableView().setDividerHeight(2);

        // The title is the genre name followed by the localized stations word. With no genre, the
        // layout's own title text is left.
        if (tagInfo != null)
            titleView.setText(tagInfo.name + " " + SkinResources.getString(WAApplication.appInstance, 0, "napster_Stations"));
    }

    @Override
    public void bindListeners() {
        super.bindListeners();

        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isPlaybackBlocked())
                    return;
                // offset for the list header row
                int index = position - 1;
                // Row 0 is the list header. Tapping position 3 therefore picks stations index 2,
                // and taps on the header or past the end of the list are ignored.
                if (index < 0 || index >= stations.size())
                    return;

                Station station = stations.get(index);

                NapsterSourceItem item = new NapsterSourceItem();
                item.Name = station.name + " Station";
                item.Source = getSourceName();
                // The user name comes from the account lookup keyed by pageTag and the source
                // name.
                item.loginUserName = RhapsodyAccountManager.getInstance().getUserInfo(pageTag, getSourceName()).username;
                String pattern = ApiUrls.getStationTracksUrl();
                // String.format fills the station id into the station-tracks URL pattern.
                item.SearchUrl = String.format(pattern, station.id);
                item.isRadio = false;
                // In alarm mode the method returns before the login fields are set and before
                // playback starts. The alarm entry carries only the name and the search URL.
                if (alarmMode) {
                    addToAlarm(item);
                    return;
                }
                RhapsodyGetUserInfoItem userItem = RhapsodyAccountManager.getInstance().getUserInfo(getSourceName());
                // isLogin is 1 and userID is set only when an account exists and its msg equals
                // "Auto_Define". Any other msg, or no account, gives 0.
                if (userItem != null && userItem.msg != null && userItem.msg.equals("Auto_Define")) {
                    item.isLogin = 1;
                    item.userID = userItem.username;
                } else
                    item.isLogin = 0;

                List<AlbumInfo> songs = Arrays.asList(new AlbumInfo());
                // Playback starts with the source item, a one-element list holding an empty
                // AlbumInfo, and start index 0.
                PlayService.play(item, songs, 0);

                showLoading(true);
            }
        });

    }

    /**
     * Copies the item's SearchUrl onto a new a object. It wraps that object with the source name
     * and the item name in an AlarmContextItem and hands it to the hosting activity. The cast
     * throws ClassCastException if the host is not an AlarmMusicSelectActivity.
     */
    private void addToAlarm(SourceItemBase item) {
        a station = new a();
        station.c = item.SearchUrl;
        AlarmContextItem rhapsodyStation = new AlarmContextItem(getSourceName(), station);
        rhapsodyStation.setName(item.Name);
        AlarmMusicSelectActivity act = (AlarmMusicSelectActivity) this.getActivity();
        act.selectAlarmItem(rhapsodyStation);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept once inflated. When the fragment returns from the back stack, it reuses
        // the same list, adapter and listeners instead of building them again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_rhapsody_listview, null);
            initViews();
            bindListeners();
            initData();
        }
        return rootView;
    }

    @Override
    public void initData() {
        super.initData();
        onDataReady();
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        if (!(data instanceof MessageMenuObject))
            return;

        MessageMenuObject messageObj = ((MessageMenuObject) data);

        // On a fragment-hide message, the adapter is refreshed through the handler. Nothing
        // happens if the handler is null.
        if (messageObj.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
            if (handler == null)
                return;

            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Takes effect only if called before onActivityCreated, which is where the preset list is
     * checked.
     */
    public void setStations(List<Station> stations) {
        this.stations = stations;
    }

    public void setTagInfo(Genre info) {
        this.tagInfo = info;
    }

    StationsCallback stationsCallback = null;

    class StationsCallback implements ListCallback {

        private int failureCount = 0;

        @Override
        public void onSuccess(List list) {
            failureCount = 0;
            // On a null or empty result the empty text is shown, but stations and the adapter are
            // still replaced with that result.
            if (list == null || list.size() == 0) {
                String info = SkinResources.getString(WAApplication.appInstance, 0, "napster_No_stations_are_available_for_this_genre_");
                showEmptyView(rootView, true, info);

            } else
                showEmptyView(rootView, false, null);

            stations = list;
            adapter.setData(stations);
        }

        @Override
        public void onFailure(Throwable error) {
            // retry the request up to three times
            failureCount++;
            // The count is 1 or 2 before this check, so only those errors send a new request. The
            // third error stops, which gives at most three requests in all, and starts the count
            // over for a later fetch.
            if (failureCount >= 3) {
                failureCount = 0;
                return;
            }

            if (stationsCallback == null) {
                stationsCallback = new StationsCallback();

            }
            // Each retry asks again for the same first sub-genre id as the first request.
            NapsterApi.getGenreStations(tagInfo.genres.get(0).id, stationsCallback);
        }

    }

    private void onDataReady() {

    }

}
