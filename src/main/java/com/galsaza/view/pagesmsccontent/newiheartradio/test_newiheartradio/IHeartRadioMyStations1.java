/*
 * Shows the signed-in account's favourite iHeartRadio stations in a grid and plays a tapped one on
 * the speaker, or hands it to the alarm picker. The favourites are fetched when the activity is
 * created and fetched again after a station is deleted. The station's kind, taken from its type
 * and seed type, decides which address is built for it. That address goes either into the alarm
 * item or into a queue source that also carries the account's sign-in state. The play call gets
 * the source and a single empty track.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.pulltorefresh.library.view.PTRGridView;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.iheartradio.IHeartRadioAccountManager;
import com.galsaza.action.iheartradio.api.IHeartRadioApi;
import com.galsaza.action.iheartradio.api.IHeartRadioUrls;
import com.galsaza.adapter.iheartradio.BaseAlbumAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo;
import com.galsaza.model.newiheartradio.model.IHeartRadioFavorite;
import com.galsaza.service.PlayService;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

import java.util.Arrays;
import java.util.List;

/**
 * The main page's "My Stations" tab: the account's favourites (live, custom and podcast
 * stations). A tap plays the station on the speaker, or picks it for the alarm.
 */
public class IHeartRadioMyStations1 extends IHeartRadioBase {

    /**
     * The adapter's title hook shows each favourite by its name.
     */
    private BaseAlbumAdapter<IHeartRadioFavorite> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_niheartradio_listview, null);
            initViews();
            bindListeners();
            initPageView(rootView);
        }
        return rootView;
    }

    @Override
    public void initViews() {
        gridView = (PTRGridView) rootView.findViewById(R.id.vgrid);
        adapter = new BaseAlbumAdapter<IHeartRadioFavorite>(getActivity()) {
            @Override
            protected String title(IHeartRadioFavorite item) {
                return item.name;
            }
        };
        gridView.setAdapter(adapter);
    }

    @Override
    public void bindListeners() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter's current items, so it follows the last data
                // that was set.
                play(adapter.getItems().get(position));
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Each successful load replaces the whole grid with the returned list.
        IHeartRadioApi.loadFavorites(deviceId, 999, 0, false, new IHeartRadioApi.ItemListCallback<IHeartRadioFavorite>() {
            @Override
            public void onSuccess(List<IHeartRadioFavorite> data, boolean pageEnd) {
                adapter.setData(data);
                // Shows the "no results" view when the list is null or empty and hides it
                // otherwise. A failed load leaves the grid as it was and only shows a toast.
                setEmptyView(rootView, data == null || data.isEmpty(), SkinResources.getString("iheartradio_No_results"));
            }

            @Override
            public void onFailure(Throwable err) {
                WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("iheartradio_Fail"));
            }
        });
    }

    @Override
    protected void onDeleteStationSuccess() {
        // Runs the whole load again so the deleted station drops out of the grid.
        onActivityCreated(null);
    }

    /** The address the speaker plays a favourite from: its live station, its seed (custom) or its podcast. */
    private static String searchUrl(IHeartRadioFavorite fav) {
        // The checks are substring matches in this order, so a type that contains "CR" never
        // reaches the "CT" check. For example, type "CR" with seed type "FEATURED" formats the
        // featured URL with seedId.
        if (fav.type.contains("CR")) {
            return String.format(fav.seedType.contains("FEATURED") ? IHeartRadioUrls.getFeaturedSearchUrl() : IHeartRadioUrls.getArtistUrl(), fav.seedId);
        }
        if (fav.type.contains("CT")) {
            // Custom types that are not "CR" are searched by the favourite's own id.
            return String.format(IHeartRadioUrls.getSearchUrl(), fav.id);
        }
        // Every other type, live stations included, uses the live URL with the id.
        return String.format(IHeartRadioUrls.getLiveUrl(), fav.id);
    }

    private void play(IHeartRadioFavorite fav) {
        // In alarm mode the station is only picked for the alarm; nothing plays.
        if (isAlarmMode) {
            IHeartRadioAlbumInfo info = new IHeartRadioAlbumInfo();
            info.title = fav.name;
            info.presetName = fav.name;
            info.presetSearchUrl = searchUrl(fav);
            AlarmContextItem alarmItem = new AlarmContextItem("iHeartRadio", info);
            alarmItem.setName(fav.name);
            ((AlarmMusicSelectActivity) getActivity()).selectAlarmItem(alarmItem);
            return;
        }
        SourceItemBase source = new SourceItemBase();
        source.Name = fav.name;
        source.Source = "iHeartRadio";
        source.SearchUrl = searchUrl(fav);
        // Only types that contain "LR" are marked as radio.
        source.isRadio = fav.type.contains("LR");
        source.Quality = "0";
        // The source carries no track list of its own; the speaker finds what to play from
        // SearchUrl.
        source.hasMedia = false;
        NIHeartRadioGetUserInfoItem userInfo = IHeartRadioAccountManager.getInstance().getUserInfo();
        // Uses the same "Auto_Define" marker the log-in page treats as signed in.
        source.isLogin = "Auto_Define".equals(userInfo.msg) ? 1 : 0;
        source.userID = userInfo.name;
        // A single empty track at index 0 stands for the station.
        PlayService.play(source, Arrays.asList(new AlbumInfo()), 0);
        setLoading(true);
    }
}
