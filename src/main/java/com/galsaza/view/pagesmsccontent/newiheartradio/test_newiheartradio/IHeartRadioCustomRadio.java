/*
 * Shows iHeartRadio custom-radio stations: a drop-down picks one station, and that station's items
 * fill a grid whose two adapter listeners either play an item (or hand it to the alarm picker) or
 * open an options dialog with favourite buttons. loadCustomRadioStations takes the station list
 * from the API cache or requests it. Either path ends in selectStation, which records
 * selectedIndex and requests that station's items. SearchResultCallback accepts a reply only if it
 * is for the station still selected, then stores it in items and the adapter. Artist names are
 * first filled from a cache, then fetched per item, and ArtistNameCallback patches each one into
 * items.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRGridView;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.iheartradio.IHeartRadioAccountManager;
import com.galsaza.action.iheartradio.api.IHeartRadioApi;
import com.galsaza.action.iheartradio.api.IHeartRadioUrls;
import com.galsaza.adapter.iheartradio.BaseAlbumAdapter;
import com.galsaza.adapter.iheartradio.IHeartRadioAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo;
import com.galsaza.model.newiheartradio.model.IHeartRadioFavorite;
import com.galsaza.model.newiheartradio.model.IHeartRadioItem;
import com.galsaza.model.newiheartradio.model.IHeartRadioStation;
import com.galsaza.service.PlayService;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.dialog.SongOptionsDialog;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.rhapsody.popup.GenrePopupWindow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * Fragment page for one list of custom stations; the fields below are shared by the UI listeners
 * and by the asynchronous API callbacks.
 */
public class IHeartRadioCustomRadio extends IHeartRadioBase {

    private Button backButton = null;

    private Button moreButton = null;
    private TextView titleView = null;

    private RelativeLayout pullDownLayout = null;
    private TextView typeText = null;
    private ImageView arrowImage = null;
    private GenrePopupWindow genrePopup = null;
    private RelativeLayout contentLayout = null;
    private IHeartRadioAdapter adapter = null;


    /**
     * Index into stations of the station whose items are shown; the search callbacks compare reply
     * ids against this entry to drop stale replies.
     */
    private int selectedIndex;

    /**
     * Items of the selected station, changed in place when artist names arrive; set to null when a
     * station has no items or its request fails.
     */
    private List<IHeartRadioItem> items;
    /**
     * Labels for the header text and the drop-down popup, built from stations by toNameList.
     */
    private List<String> stationNames = null;
    private List<IHeartRadioStation> stations = null;

    /**
     * Callbacks are created lazily on first use and then reused for every later request.
     */
    CustomRadioListCallback customRadioListCallback = null;
    SearchResultCallback searchResultCallback = null;
    ArtistNameCallback artistNameCallback = null;

    /**
     * Overlay shown while the station popup is open and hidden when it closes.
     */
    View foregroundView;
    ItemPlayCallback itemPlayCallback = null;
    ItemClickCallback itemClickCallback = null;

    /**
     * Adds the station behind the options dialog's selected entry as a custom station, if the base
     * class allows the operation.
     */
    @Override
    public void addItem() {
        if (!isOperationAllowed()) {
            return;
        }
        SongOptionsDialog songOptDialog = optionsDialog;
        // The selected entry comes from the album list that ItemClickCallback passed to
        // setAlbumList.
        AlbumInfo album = songOptDialog.albumList.get(songOptDialog.selectedIndex);
        if (album == null || !(album instanceof IHeartRadioAlbumInfo)) {
            return;
        }

        String s = "iheartradio_Adding____";
        // Shows a loading indicator, with a 5000 ms timeout, before the request is sent.
        showLoadingWithDelay(SkinResources.getString(WAApplication.appInstance, 0, s), true, 5000);
        IHeartRadioAlbumInfo item = (IHeartRadioAlbumInfo) album;
        // Without a CustomRadioItem there is no id to send, so the indicator just shown is hidden
        // and nothing is requested.
        if (null == item.CustomRadioItem) {
            WAApplication.appInstance.showLoading(itemInfo.getFragmentActivity(), false, null);
            return;
        }

        if (addRequestCallback == null) {
            addRequestCallback = new IHeartRadioBase.AddRequestCallback();
        }

        // Only the item's id is passed; the two other arguments are null.
        IHeartRadioApi.addCustomStation(item.CustomRadioItem.id, null, null, addRequestCallback);
    }


    /**
     * Deletes the selected entry from favourites with type "CR", using the same guards and loading
     * indicator as addItem.
     */
    @Override
    public void removeItem() {
        if (!isOperationAllowed()) {
            return;
        }

        SongOptionsDialog songOptDialog = optionsDialog;
        AlbumInfo album = songOptDialog.albumList.get(songOptDialog.selectedIndex);
        if (album == null || !(album instanceof IHeartRadioAlbumInfo)) {
            return;
        }

        String s = "iheartradio_Deleting____";
        showLoadingWithDelay(SkinResources.getString(WAApplication.appInstance, 0, s), true, 5000);
        IHeartRadioAlbumInfo item = (IHeartRadioAlbumInfo) album;
        if (null == item.CustomRadioItem) {
            WAApplication.appInstance.showLoading(itemInfo.getFragmentActivity(), false, null);
            return;
        }

        // The item's id is passed through getArtistIdByName, and the value it returns is the id
        // sent to deleteFavorite.
        String firstArtistId = getArtistIdByName(item.CustomRadioItem.id);
        if (deleteStationCallback == null) {
            deleteStationCallback = new IHeartRadioBase.DeleteStationCallback();
        }
        IHeartRadioApi.deleteFavorite("CR", firstArtistId, deleteStationCallback);
    }

    @Override
    public void initViews() {
        this.rootView.findViewById(R.id.vheader);

        this.backButton = (Button) this.rootView.findViewById(R.id.vback);

        this.titleView = (TextView) this.rootView.findViewById(R.id.vtitle);

        this.titleView.setText(SkinResources.getString("iheartradio_Custom_Radio"));

        this.moreButton = (Button) this.rootView.findViewById(R.id.vmore);
        this.moreButton.setVisibility(View.VISIBLE);
        this.moreButton.setBackgroundResource(R.drawable.select_icon_navigation_search);

        // gridView is a base-class field; it gets a 20-width horizontal padding, no vertical
        // spacing and the same 20-width horizontal spacing.
        this.gridView = (PTRGridView) this.rootView.findViewById(R.id.vgrid);
        int padding = this.resources.getDimensionPixelSize(R.dimen.width_20);
        this.gridView.setPadding(padding, 0, padding, 0);
        this.gridView.getRefreshableView().setVerticalSpacing(0);
        this.gridView.getRefreshableView().setHorizontalSpacing(this.resources.getDimensionPixelSize(R.dimen.width_20));

        this.pullDownLayout = (RelativeLayout) this.rootView.findViewById(R.id.pull_down);
        this.typeText = (TextView) this.rootView.findViewById(R.id.type);
        this.typeText.setTextColor(Color.WHITE);
        this.arrowImage = (ImageView) this.rootView.findViewById(R.id.iv_arrow);
        this.contentLayout = (RelativeLayout) this.rootView.findViewById(R.id.layout_content);
        foregroundView = this.rootView.findViewById(R.id.view_forground);
        foregroundView.setVisibility(View.GONE);
        // The adapter is told about alarm mode before it is attached, so the grid is built for the
        // current mode from the start.
        adapter = new IHeartRadioAdapter(this);
        adapter.setAlarmMode(isAlarmMode);
        this.gridView.setAdapter(adapter);

        // Must run last: selectStation writes to typeText and the search callback fills the
        // adapter, and both are set up above.
        loadCustomRadioStations();
    }

    /**
     * Uses the cached station list when it is not empty; otherwise it requests the list, and
     * CustomRadioListCallback then runs the same steps as the lines below.
     */
    private void loadCustomRadioStations() {
        stations = IHeartRadioApi.getCachedStations();
        if (stations == null || stations.size() == 0) {
            if (customRadioListCallback == null) {
                customRadioListCallback = new CustomRadioListCallback();
            }
            IHeartRadioApi.getStations(false, customRadioListCallback);
            return;
        }

        stationNames = toNameList(stations);
        this.typeText.setText(stationNames.get(0));
        // The first station is always shown first.
        selectStation(0);
    }

    @Override
    public void initData() {
        super.initData();
    }

    /**
     * Wires the header buttons, the two grid listeners and the station drop-down.
     */
    @Override
    public void bindListeners() {
        this.moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The search button replaces this page with a new IHeartRadioSearch page in the
                // same fragment container.
                IHeartRadioBase f = new IHeartRadioSearch();
                f.setItemInfo(itemInfo);
                replaceFragment(itemInfo.getFragmentActivity(), itemInfo.getFragId(), f, true);
            }
        });

        this.backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentNavigator.goBack(itemInfo.getFragmentActivity());
            }
        });

        if (itemPlayCallback == null) {
            itemPlayCallback = new ItemPlayCallback();
        }

        // The adapter has two listener slots: this one plays an item and the one below opens the
        // options dialog.
        this.adapter.setOnItemClickListener(itemPlayCallback);

        if ((itemClickCallback == null)) {

            itemClickCallback = new ItemClickCallback();
        }
        adapter.setItemClickListener(itemClickCallback);


        this.pullDownLayout.setOnClickListener(new View.OnClickListener() {

            @TargetApi(Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View view) {
                final int x = pullDownLayout.getLeft();
                // The popup is as wide as the drop-down row and 5/6 of the content area's height
                // tall, e.g. 600 px of content gives 500 px.
                final int popWidth = contentLayout.getHeight() * 5 / 6;
                int[] location = new int[2];
                pullDownLayout.getLocationOnScreen(location);
                final int y = location[1] + pullDownLayout.getHeight();
                if (view == pullDownLayout) {
                    // The popup is built once on the first tap and reused; its listeners read the
                    // fields, so they always see the current station list.
                    if (genrePopup == null) {
                        genrePopup = new GenrePopupWindow(itemInfo.getFragmentActivity(), pullDownLayout.getWidth(), contentLayout.getHeight() * 5 / 6);
                        // Whenever the popup closes, by a pick or outside, the row background,
                        // overlay and arrow return to their closed state.
                        genrePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                            @Override
                            public void onDismiss() {
                                pullDownLayout.setBackgroundResource(R.drawable.icon_libg_f);
                                foregroundView.setVisibility(View.GONE);
                                rotateArrow(false);
                            }
                        });
                        genrePopup.setItems(stationNames);
                        genrePopup.setSelectedIndex(0);

                        genrePopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // list positions are one ahead of the station indexes
                                int index = position - 1;
                                // Picking the station already shown only closes the popup and
                                // sends no request.
                                if (selectedIndex == index) {
                                    genrePopup.setSelectedIndex(index);
                                    genrePopup.dismiss();
                                    return;
                                }

                                // Positions that map outside stations, such as position 0 giving
                                // index -1, are ignored and the popup stays open.
                                if (index < 0 || index >= stations.size()) {
                                    return;
                                }

                                genrePopup.setSelectedIndex(index);
                                genrePopup.dismiss();

                                selectStation(index);
                            }
                        });
                    }
                    // Each tap toggles the popup; items and selection are set again before it
                    // shows, because CustomRadioListCallback can replace stationNames after the
                    // popup was built.
                    if (!genrePopup.isShowing()) {
                        foregroundView.setVisibility(View.VISIBLE);
                        genrePopup.setItems(stationNames);
                        genrePopup.setSelectedIndex(selectedIndex);
                        // This four-argument showAsDropDown with a gravity is the Android API 19
                        // form, which is why onClick carries the KITKAT target annotation.
                        genrePopup.showAsDropDown(pullDownLayout, 0, 0, 0);
                        pullDownLayout.setBackgroundResource(R.drawable.sourcemanage_iheartliveradio_002);
                        rotateArrow(true);
                    } else {
                        foregroundView.setVisibility(View.GONE);
                        genrePopup.dismiss();
                    }
                }
            }
        });
    }

    /**
     * The root view is inflated once and kept; later calls return the same view without running
     * setup again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(
                    R.layout.frag_niheartradio_liveradio, null);
            // Order matters: listeners need the views found in initViews, and initViews also
            // starts the station load.
            initViews();
            bindListeners();
            initData();
            initPageView(rootView);
        }

        return rootView;
    }

    /**
     * After the base handling, only a fragment-hide menu message has an effect: it posts a grid
     * refresh through handler.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            MessageMenuObject menuMessage = (MessageMenuObject) data;
            if (menuMessage.getType() != MessageMenuType.TYPE_FRAGMENT_HIDE)
                return;

            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Turns the arrow 0→180 degrees when the popup opens and 180→360 when it closes, about its
     * centre in 100 ms; setFillAfter keeps the final angle.
     */
    private void rotateArrow(boolean collapse) {
        RotateAnimation rotateAnim;

        if (collapse) {
            rotateAnim = new RotateAnimation(0, 180,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
        } else {
            rotateAnim = new RotateAnimation(180, 360,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
        }

        rotateAnim.setDuration(100);
        rotateAnim.setFillAfter(true);

        arrowImage.startAnimation(rotateAnim);
    }

    /**
     * Reloads the device's favourites and, once they arrive, recomputes the favourite buttons and
     * shows the options popup again.
     */
    private void loadItemsAndShow(final IHeartRadioItem item) {
        IHeartRadioApi.loadFavorites(deviceId, 999, 0, false, new IHeartRadioApi.ItemListCallback() {
            @Override
            public void onSuccess(List list, boolean bCache) {
                // If the dialog exists but was closed while loading, the reply does not reopen it.
                if (optionsDialog != null && !optionsDialog.isShowing()) {
                    return;
                }

                updateFavoriteButtons(item);
                showOptionsPopup(contentLayout);
            }

            // A failure is ignored, so the dialog keeps the buttons computed from the earlier
            // favourites.
            @Override
            public void onFailure(Throwable t) {

            }
        });
    }

    /**
     * Shows the station at index and requests its items; empty lists and out-of-range indexes do
     * nothing.
     */
    private void selectStation(int index) {
        if (stations == null || stations.size() == 0) {
            return;
        }

        if (index < 0 || index >= stations.size()) {
            return;
        }

        // selectedIndex is updated before the request so SearchResultCallback accepts only this
        // station's reply.
        selectedIndex = index;
        typeText.setText(stationNames.get(index));


        String s = "iheartradio_Loading____";
        // The loading indicator here has a 10000 ms timeout, twice that of add and delete.
        showLoadingWithDelay(SkinResources.getString(WAApplication.appInstance, 0, s), true, 10000);

        if (searchResultCallback == null) {
            searchResultCallback = new SearchResultCallback();
        }
        IHeartRadioApi.getStationItems(stations.get(index).id, true, searchResultCallback);
    }

    /**
     * Returns null for a null or empty list; null stations are skipped, so the result can be
     * shorter than the input.
     */
    private List<String> toNameList(List<IHeartRadioStation> stations) {
        if (stations == null || stations.size() == 0) {
            return null;
        }

        List<String> nameList = new ArrayList<String>();
        for (int i = 0; i < stations.size(); i++) {
            IHeartRadioStation station = stations.get(i);
            if (station == null) {
                continue;
            }
            nameList.add(station.name);
        }
        return nameList;
    }

    /**
     * Opens the options dialog for the item at position: the whole list is converted to album
     * infos, with position as the selected index.
     */
    class ItemClickCallback implements BaseAlbumAdapter.ItemClickListener<IHeartRadioItem> {
        @Override
        public void onItemClick(final int position, List<IHeartRadioItem> items) {
            List playInfos = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                playInfos.add(IHeartRadioAlbumInfo.convert(items.get(i)));
            }
            setAlbumList(playInfos, position);

            IHeartRadioItem info = items.get(position);
            // Buttons are first set from the favourites already held, so the popup can open at
            // once.
            updateFavoriteButtons(info);

            // This request runs asynchronously; its reply sets the buttons again and re-shows the
            // popup after the call below has shown it.
            loadItemsAndShow(info);
            updateExplicitTabVisibility();

            showOptionsPopup(contentLayout);
        }
    }

    /**
     * Plays the tapped item, or in alarm mode hands it to the alarm picker instead.
     */
    class ItemPlayCallback implements BaseAlbumAdapter.OnItemClickListener2<IHeartRadioItem> {

        @Override
        public void onItemClick(final int position, List<IHeartRadioItem> items) {
            IHeartRadioItem info = items.get(position);
            if (info == null) {
                return;
            }

            if (isAlarmMode) {
                addAlarm(info);
                return;
            }

            NIHeartRadioGetUserInfoItem userInfo = IHeartRadioAccountManager.getInstance().getUserInfo();
            if (userInfo != null) {
                // A user whose customRadio value is "0" gets the explicit-content dialog instead
                // of playback; with no user info this check is skipped.
                if (userInfo.customRadio.equals("0")) {
                    showExplicitContentDialog();
                    return;
                }
            }

            // Tapping the station that is already playing only clears the loading state.
            if (isCurrentStation(info.id)) {
                setLoading(false);
                return;
            }

            // Only items whose type contains "ARTIST" (in any case) are played; any other type
            // does nothing here.
            if (info.type.toUpperCase().contains("ARTIST")) {
                SourceItemBase item = new SourceItemBase();
                item.Name = info.name;
                item.Source = "iHeartRadio";
                item.SearchUrl = String.format(IHeartRadioUrls.getArtistUrl(), info.id);
                item.isRadio = false;
                item.Quality = "0";
                item.hasMedia = false;
                NIHeartRadioGetUserInfoItem user = IHeartRadioAccountManager.getInstance().getUserInfo();
                // A user whose msg is "Auto_Define" is marked logged in with their name as the
                // user id; any other or missing user info gives isLogin 0.
                if (user != null && user.msg != null) {
                    if (user.msg.equals("Auto_Define")) {
                        item.isLogin = 1;
                        item.userID = user.name;
                    } else {
                        item.isLogin = 0;
                    }
                } else {
                    item.isLogin = 0;
                }

                // Playback gets the source item plus a one-entry list holding a blank AlbumInfo,
                // starting at index 0.
                PlayService.play(item, Arrays.asList(new AlbumInfo()), 0);
                setLoading(true);
            }

        }

    }

    /**
     * Patches a fetched artist name into items; empty names and failures change nothing.
     */
    class ArtistNameCallback implements IHeartRadioApi.ArtistInfoCallback<String> {

        @Override
        public void onSuccess(String id, String name, boolean bCache) {
            if (StringUtils.isEmpty(name)) return;
            updateItemArtist(id, name);
        }

        @Override
        public void onFailure(Throwable t, String id) {

        }
    }

    /**
     * Receives the station list: an empty list or a failure hides the drop-down and shows the
     * empty view, and a failure also shows a toast.
     */
    class CustomRadioListCallback implements IHeartRadioApi.ItemListCallback<IHeartRadioStation> {

        @Override
        public void onSuccess(List<IHeartRadioStation> stations, boolean bCache) {
            if (stations == null || stations.size() == 0) {
                pullDownLayout.setVisibility(View.GONE);
                setEmptyView(rootView, true, SkinResources.getString(WAApplication.appInstance, 0, "iheartradio_No_results"));
                return;
            }

            pullDownLayout.setVisibility(View.VISIBLE);

            setEmptyView(rootView, false, null);
            // The new list replaces the field, and names and the first station's items follow from
            // it, as in loadCustomRadioStations.
            IHeartRadioCustomRadio.this.stations = stations;
            stationNames = toNameList(IHeartRadioCustomRadio.this.stations);
            typeText.setText(stationNames.get(0));
            selectStation(0);
        }

        @Override
        public void onFailure(Throwable t) {
            pullDownLayout.setVisibility(View.GONE);
            setEmptyView(rootView, true, SkinResources.getString(WAApplication.appInstance, 0, "iheartradio_No_results"));
            WAApplication.appInstance.showToast(itemInfo.getFragmentActivity(), true, SkinResources.getString(WAApplication.appInstance, 0, "iheartradio_Fail"));
        }
    }

    /**
     * Fills the grid with a station's items, or clears it on an empty reply or an error.
     */
    class SearchResultCallback implements IHeartRadioApi.PagedCallback<IHeartRadioItem, String> {

        @Override
        public void onResults(String id, List<IHeartRadioItem> result, boolean isCache) {

            // Replies for a station no longer selected are dropped, e.g. a reply for station 0
            // that arrives after the user switched to station 1.
            if (!id.equals(stations.get(selectedIndex).id)) {
                return;
            }

            if (result == null || result.size() == 0) {
                adapter.setData((List<IHeartRadioItem>) null);
                items = null;
                setEmptyView(rootView, true, SkinResources.getString(WAApplication.appInstance, 0, "iheartradio_No_results"));
                WAApplication.appInstance.showLoading(itemInfo.getFragmentActivity(), false, null);
                return;
            }

            items = result;

            // Cached names are filled in before setData so the first render already shows them.
            fillArtistIds();

            adapter.setData(items);
            // Names are fetched over the network only for fresh results, not for results served
            // from the cache.
            if (!isCache)
                fetchArtistNames();
            setEmptyView(rootView, false, null);
            WAApplication.appInstance.showLoading(itemInfo.getFragmentActivity(), false, null);
        }

        @Override
        public void onError(String id, Throwable t) {

            if (!id.equals(stations.get(selectedIndex).id)) {
                return;
            }

            adapter.setData((List<IHeartRadioItem>) null);
            items = null;
            setEmptyView(rootView, true, SkinResources.getString(WAApplication.appInstance, 0, "iheartradio_No_results"));
            WAApplication.appInstance.showLoading(itemInfo.getFragmentActivity(), false, null);

            WAApplication.appInstance.showToast(itemInfo.getFragmentActivity(), true, SkinResources.getString(WAApplication.appInstance, 0, "iheartradio_Fail"));
        }
    }

    /**
     * Sends one artist-info request for each ARTIST item that still has no artist name; each reply
     * arrives through ArtistNameCallback.
     */
    private void fetchArtistNames() {
        if (items == null || items.size() <= 0) {
            return;
        }

        for (int i = 0; i < items.size(); i++) {
            IHeartRadioItem item = items.get(i);
            if (!item.type.toUpperCase().contains("ARTIST")) {
                continue;
            }

            if (item.artistName != null && item.artistName.length() > 0) {
                continue;
            }


            if (artistNameCallback == null) {
                artistNameCallback = new ArtistNameCallback();
            }
            IHeartRadioApi.loadArtistInfo(item.id, false, artistNameCallback);
        }
    }

    /**
     * Copies artist names from the API's cache into ARTIST items that lack one, leaving items with
     * no cached name unchanged.
     */
    private void fillArtistIds() {
        if (items == null || items.size() <= 0) {
            return;
        }

        for (int i = 0; i < items.size(); i++) {
            IHeartRadioItem item = items.get(i);
            if (!item.type.toUpperCase().contains("ARTIST")) {
                continue;
            }

            if (item.artistName != null && item.artistName.length() > 0) {
                continue;
            }

            String artistId = IHeartRadioApi.getCachedArtistName(item.id);
            if (StringUtils.isEmpty(artistId)) {
                continue;
            }

            // The value from getCachedArtistName is stored as the item's artistName.
            item.artistName = artistId;
            items.set(i, item);
        }
    }

    /**
     * Precondition: in alarm mode the hosting activity must be an AlarmMusicSelectActivity,
     * because of the cast below.
     */
    private void addAlarm(IHeartRadioItem info) {
        AlbumInfo album = IHeartRadioAlbumInfo.convert(info);
        AlarmContextItem item = new AlarmContextItem("iHeartRadio", album);
        item.setName(((IHeartRadioAlbumInfo) album).presetName);
        ((AlarmMusicSelectActivity) itemInfo.getFragmentActivity()).selectAlarmItem(item);
    }

    /**
     * Sets the name on every item with a matching id, then hands the whole list to the adapter
     * again to redraw it.
     */
    private void updateItemArtist(String id, String artistName) {
        if (items == null || items.size() == 0) {
            return;
        }

        for (int i = 0; i < items.size(); i++) {
            IHeartRadioItem item = items.get(i);
            if (item.id.equals(id)) {
                item.artistName = artistName;
                items.set(i, item);
            }
        }
        adapter.setData(items);
    }

    /**
     * isAdded is true only when both the item and a favourite have a type containing "ARTIST" and
     * their ids are equal. For example, an artist item with id x and an artist favourite with id x
     * show view 0 and hide view 1; with no match it is the reverse.
     */
    private void updateFavoriteButtons(IHeartRadioItem info) {
        List<IHeartRadioFavorite> favorites = IHeartRadioApi.getFavorites(deviceId);
        boolean isAdded = true;
        if (favorites == null || favorites.size() == 0) {
            isAdded = false;
        } else {
            isAdded = false;
            for (int i = 0; i < favorites.size(); i++) {
                IHeartRadioFavorite favorite = favorites.get(i);
                if (!info.type.toUpperCase().contains("ARTIST") || !favorite.type.toUpperCase().contains("ARTIST")) {
                    continue;
                }

                if (info.id.equals(favorite.id)) {
                    isAdded = true;
                    break;
                }
            }
        }

        setViewsVisible(isAdded, 0);
        setViewsVisible(!isAdded, 1);
    }

}
