/*
 * Shows iHeartRadio live stations by category in a grid. Creating the view loads the category
 * list, from the API cache when it has entries or else from the network, then selects the first
 * category. That request fills the adapter through StationsCallback. A dropdown under the category
 * bar switches categories. A plain tap on a station either hands it to the alarm picker or starts
 * playback, while the adapter's other item click opens an options popup whose add and remove
 * actions edit the favorites. selectedIndex, categoryNames and categoryList are read together by
 * the popup, the loader and the station callback.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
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
import com.galsaza.adapter.iheartradio.LiveRadioAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo;
import com.galsaza.model.newiheartradio.model.IHeartRadioFavorite;
import com.galsaza.model.newiheartradio.model.LiveRadioCategory;
import com.galsaza.model.newiheartradio.model.LiveRadioStation;
import com.galsaza.service.PlayService;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.dialog.SongOptionsDialog;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.rhapsody.popup.GenrePopupWindow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class IHeartRadioLiveRadio extends IHeartRadioBase {
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    private RelativeLayout pullDownLayout = null;
    private TextView typeView = null;
    private ImageView arrowImage = null;
    private GenrePopupWindow categoryPopup = null;
    private RelativeLayout contentLayout = null;

    View foregroundView;

    /**
     * Display names built from categoryList by extractCategoryNames; StationsCallback reads the
     * entry at selectedIndex to recognise replies.
     */
    private List<String> categoryNames = null;
    /**
     * Index of the category whose stations were last requested; starts at 0 and changes only in
     * selectCategory, after its bounds check.
     */
    private int selectedIndex;

    private List<LiveRadioCategory> categoryList = null;
    /**
     * Stations of the selected category from the last non-empty reply, or null after an empty
     * reply or an error.
     */
    private List<LiveRadioStation> stationList = null;

    private LiveRadioAdapter stationAdapter = null;
    OnItemClickHandler itemClickListener = null;
    ItemSelectHandler itemSelectListener = null;
    CategoriesCallback categoriesCallback = null;
    StationsCallback stationsCallback = null;

    /**
     * Handles a plain tap on a station tile.
     */
    class OnItemClickHandler implements BaseAlbumAdapter.OnItemClickListener2<LiveRadioStation> {

        @Override
        public void onItemClick(int position, List<LiveRadioStation> list) {
            LiveRadioStation station = list.get(position);
            if (station == null) {
                return;
            }
            // In alarm mode a tap picks the station for the alarm instead of playing it.
            if (isAlarmMode) {
                sendStationToAlarm(station);
            } else {
                // Tapping the station that is already current only clears the loading state
                // instead of restarting the stream.
                if (isCurrentStation(station.id)) {
                    setLoading(false);
                } else {
                    SourceItemBase item = new SourceItemBase();
                    item.Name = station.name;
                    item.Source = "iHeartRadio";
                    // The station id is filled into the live URL template from IHeartRadioUrls
                    // through String.format.
                    item.SearchUrl = String.format(IHeartRadioUrls.getLiveUrl(), station.id);
                    item.isRadio = true;
                    item.Quality = "0";
                    item.hasMedia = false;

                    NIHeartRadioGetUserInfoItem user = IHeartRadioAccountManager.getInstance().getUserInfo();
                    // The play request is marked as logged in, with the user name as its user ID,
                    // only when account info exists and its msg is exactly "Auto_Define";
                    // otherwise isLogin is 0 and no user ID is set.
                    if (user != null && user.msg != null && user.msg.equals("Auto_Define")) {
                        item.isLogin = 1;
                        item.userID = user.name;
                    } else {
                        item.isLogin = 0;
                    }

                    AlbumInfo albumInfo = new AlbumInfo();

                    // Playback gets a queue of a single empty AlbumInfo at index 0, while the
                    // stream itself is described by the SourceItemBase built above.
                    PlayService.play(item, Arrays.asList(albumInfo), 0, new Object[0]);
                    setLoading(true);
                }
            }
        }

    }

    /**
     * Handles the adapter's other item click, which opens the options popup for a station.
     */
    class ItemSelectHandler implements BaseAlbumAdapter.ItemClickListener<LiveRadioStation> {

        @Override
        public void onItemClick(int position, List<LiveRadioStation> list) {
            // The whole list is converted in order, so position still points at the chosen station
            // in the list handed to setAlbumList.
            List<AlbumInfo> albumInfos = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                albumInfos.add(IHeartRadioAlbumInfo.convert(list.get(i)));
            }
            setAlbumList(albumInfos, position);

            final LiveRadioStation station = list.get(position);
            // Favorite buttons are first set from the cached favorites and the popup is shown at
            // once. loadStationList then refreshes the favorites from the server and updates the
            // popup again when its reply arrives.
            updateFavoriteButtons(station);
            loadStationList(station);

            updateExplicitTabVisibility();
            showOptionsPopup(contentLayout);
        }

    }

    /**
     * Converts the station, wraps it as an alarm item named after its preset name and passes it to
     * the host activity. The activity must be an AlarmMusicSelectActivity, or the cast throws
     * ClassCastException.
     */
    private void sendStationToAlarm(LiveRadioStation station) {
        AlbumInfo albumInfo = IHeartRadioAlbumInfo.convert(station);
        AlarmContextItem ai = new AlarmContextItem("iHeartRadio", albumInfo);
        ai.setName(((IHeartRadioAlbumInfo)albumInfo).presetName);
        AlarmMusicSelectActivity activity = (AlarmMusicSelectActivity)itemInfo.getFragmentActivity();
        activity.selectAlarmItem(ai);
    }

    /**
     * Receives the category list from the network when the cache had none.
     */
    class CategoriesCallback implements IHeartRadioApi.ItemListCallback<LiveRadioCategory> {

        @Override
        public void onSuccess(List<LiveRadioCategory> list, boolean last) {
            // A null or empty list hides the category bar and shows the no-results view, leaving
            // categoryList as loadCategories set it.
            if (list == null || list.size() == 0) {
                pullDownLayout.setVisibility(View.GONE);
                setEmptyView(rootView, true, SkinResources.getString(WAApplication.appInstance, 0, "iheartradio_No_results"));
            } else {
                pullDownLayout.setVisibility(View.VISIBLE);
                setEmptyView(rootView, false, null);
                // The list is stored before setupRefreshModes, because that method builds the
                // names from categoryList and selectCategory checks its bounds against it.
                categoryList = list;
                setupRefreshModes();
            }
        }

        @Override
        public void onFailure(Throwable error) {
            // Failure gives the same empty state as an empty reply, plus a failure toast.
            pullDownLayout.setVisibility(View.GONE);
            setEmptyView(rootView, true, SkinResources.getString(WAApplication.appInstance, 0, "iheartradio_No_results"));
            WAApplication.appInstance.showToast(itemInfo.getFragmentActivity(), true, SkinResources.getString(WAApplication.appInstance, 0, "iheartradio_Fail"));
        }
    }

    /**
     * Receives station pages tagged with the category name they were requested for.
     */
    class StationsCallback implements IHeartRadioApi.PagedCallback<LiveRadioStation, String> {

        @Override
        public void onResults(String category, List<LiveRadioStation> list, boolean last) {
            // Replies for any category but the selected one are dropped, so a slow reply cannot
            // overwrite the current grid. For example, if category 2 and then category 3 are
            // picked quickly, the reply for 2 arrives while selectedIndex is 3 and is ignored.
            if (!categoryNames.get(selectedIndex).equals(category)) {
                return;
            }
            if (list == null || list.size() == 0) {
                // The adapter and stationList are cleared together, so the grid does not keep the
                // previous category's stations.
                stationAdapter.setData((List<LiveRadioStation>)null);
                stationList = null;
                setEmptyView(rootView, true, SkinResources.getString(WAApplication.appInstance, 0, "iheartradio_No_results"));
            } else {
                stationList = list;
                stationAdapter.setData(stationList);
                setEmptyView(rootView, false, null);
            }
            // Hides the loading indicator started in selectCategory.
            WAApplication.appInstance.showLoading(itemInfo.getFragmentActivity(), false, null);
        }

        @Override
        public void onError(String category, Throwable error) {
            if (!categoryNames.get(selectedIndex).equals(category)) {
                return;
            }
            stationAdapter.setData((List<LiveRadioStation>)null);
            stationList = null;
            setEmptyView(rootView, true, SkinResources.getString(WAApplication.appInstance, 0, "iheartradio_No_results"));
            WAApplication.appInstance.showLoading(itemInfo.getFragmentActivity(), false, null);
            WAApplication.appInstance.showToast(itemInfo.getFragmentActivity(), true, SkinResources.getString(WAApplication.appInstance, 0, "iheartradio_Fail"));
        }
    }

    /**
     * Adds the station selected in the options dialog to the favorites. Nothing happens unless
     * isOperationAllowed passes and the selected entry is an IHeartRadioAlbumInfo. If the entry
     * has no live radio item, the loading message is hidden again at once.
     */
    @Override
    public void addItem() {
        if (!isOperationAllowed()) {
            return;
        }

        final AlbumInfo song = optionsDialog.albumList.get(optionsDialog.selectedIndex);
        if (song != null && song instanceof IHeartRadioAlbumInfo) {
            String messageStr = SkinResources.getString(WAApplication.appInstance, 0, "iheartradio_Adding____");
            showLoadingWithDelay(messageStr, true, 5000L);
            IHeartRadioAlbumInfo station = (IHeartRadioAlbumInfo)song;
            if (station.LiveRadioItem != null) {
                // The callback is created on first use and reused for later adds.
                if (addStationCallback == null) {
                    addStationCallback = new IHeartRadioBase.AddStationCallback();
                }
                IHeartRadioApi.addFavorite(station.LiveRadioItem.id, addStationCallback);
            } else {
                WAApplication.appInstance.showLoading(itemInfo.getFragmentActivity(), false, null);
            }
        }
    }

    /**
     * Works like addItem but deletes the selected station from the favorites, passing "LR" as the
     * favorite type along with the station id.
     */
    @Override
    public void removeItem() {
        if (!isOperationAllowed()) {
            return;
        }

        final AlbumInfo song = optionsDialog.albumList.get(optionsDialog.selectedIndex);
        if (song != null && song instanceof IHeartRadioAlbumInfo) {
            String messageStr = SkinResources.getString(WAApplication.appInstance, 0, "iheartradio_Deleting____");
            showLoadingWithDelay(messageStr, true, 5000L);
            IHeartRadioAlbumInfo station = (IHeartRadioAlbumInfo)song;
            if (station.LiveRadioItem != null) {
                if (deleteStationCallback == null) {
                    deleteStationCallback = new IHeartRadioBase.DeleteStationCallback();
                }
                IHeartRadioApi.deleteFavorite("LR", station.LiveRadioItem.id, deleteStationCallback);
            } else {
                WAApplication.appInstance.showLoading(itemInfo.getFragmentActivity(), false, null);
            }
        }
    }

    /**
     * Opening turns the arrow from 0 to 180 degrees about its centre, and closing turns it from
     * 180 to 360, which looks the same as the start. fillAfter keeps the end angle after the 100
     * ms run; without it the arrow would snap back.
     */
    private void rotateArrow(boolean open) {
        RotateAnimation anim;
        if (open)
            anim = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        else
            anim = new RotateAnimation(180, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(100);
        anim.setFillAfter(true);
        arrowImage.startAnimation(anim);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and wired only on the first call; later calls return the same
        // rootView, so the loaded categories and stations stay in place.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_niheartradio_liveradio, null);
            initViews();
            bindListeners();
            setupGrid();
            initPageView(rootView);
        }
        return rootView;
    }


    @Override
    public void initViews() {
        View header = rootView.findViewById(R.id.vheader);
        backButton = (Button) rootView.findViewById(R.id.vback);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        titleView.setText(SkinResources.getString("iheartradio_Live_Radio"));

        moreButton = (Button) rootView.findViewById(R.id.vmore);
        // The more button works as the search button and opens IHeartRadioSearch (see
        // bindListeners).
        moreButton.setBackgroundResource(R.drawable.select_icon_navigation_search);
        moreButton.setVisibility(View.VISIBLE);

        gridView = (PTRGridView) rootView.findViewById(R.id.vgrid);
        gridView.setPadding(resources.getDimensionPixelSize(R.dimen.width_20), 0, resources.getDimensionPixelSize(R.dimen.width_20), 0);
        gridView.getRefreshableView().setVerticalSpacing(0);
        gridView.getRefreshableView().setHorizontalSpacing(resources.getDimensionPixelSize(R.dimen.width_20));

        pullDownLayout = (RelativeLayout) rootView.findViewById(R.id.pull_down);
        typeView = (TextView) rootView.findViewById(R.id.type);
        typeView.setTextColor(Color.WHITE);
        arrowImage = (ImageView) rootView.findViewById(R.id.iv_arrow);
        contentLayout = (RelativeLayout) rootView.findViewById(R.id.layout_content);
        foregroundView = rootView.findViewById(R.id.view_forground);
        // The dimming overlay stays hidden until the category popup opens.
        foregroundView.setVisibility(View.GONE);

        stationAdapter = new LiveRadioAdapter(this);
        // The adapter gets the same alarm-mode flag this fragment uses to route taps.
        stationAdapter.setAlarmMode(isAlarmMode);
        gridView.setAdapter(stationAdapter);

        // load the category list
        loadCategories();
    }


    /**
     * Rebuilds the names, shows the first one and requests its stations. categoryList must be
     * non-empty here, because extractCategoryNames returns null for an empty list and get(0) would
     * then throw; both callers check this.
     */
    private void setupRefreshModes() {
        categoryNames = extractCategoryNames(categoryList);
        typeView.setText(categoryNames.get(0));
        selectCategory(0);
    }

    /**
     * Uses the API's cached categories when it has any and skips the network; otherwise it
     * requests them, and CategoriesCallback continues the setup.
     */
    private void loadCategories() {
        List<LiveRadioCategory> categories = IHeartRadioApi.getCachedLiveRadioCategories();
        categoryList = categories;
        if (categories == null || categories.size() == 0) {
            if (categoriesCallback == null) {
                categoriesCallback = new CategoriesCallback();
            }
            IHeartRadioApi.getLiveRadioCategories(false, categoriesCallback);
        } else {
            setupRefreshModes();
        }
    }

    /**
     * Returns null for a null or empty input. Null entries are skipped, so the result can be
     * shorter than the input.
     */
    private List<String> extractCategoryNames(List<LiveRadioCategory> categories) {
        if (categories == null || categories.size() == 0) {
            return null;
        }

        List<String> names = new ArrayList<>();
        for (int i = 0; i < categories.size(); i++) {
            LiveRadioCategory category = categories.get(i);
            if (category != null) {
                names.add(category.name);
            }
        }
        return names;
    }

    /**
     * An out-of-range index or an empty list is ignored and selectedIndex stays the same.
     * Otherwise the index is recorded before the request, so StationsCallback can match the reply
     * by name; the loading message uses a delay argument of 10000 ms.
     */
    private void selectCategory(int index) {
        if (categoryList == null || categoryList.size() == 0 || index < 0 || index >= categoryList.size()) {
            return;
        }
        selectedIndex = index;
        typeView.setText(categoryNames.get(index));
        String messageStr = SkinResources.getString(WAApplication.appInstance, 0, "iheartradio_Loading____");
        showLoadingWithDelay(messageStr, true, 10000L);
        if (stationsCallback == null) {
            stationsCallback = new StationsCallback();
        }
        IHeartRadioApi.getLiveRadioStations(categoryList.get(index).name, true, stationsCallback);
    }

    @Override
    public void setupGrid() {
        super.setupGrid();
    }

    /**
     * Chooses which of two favorite views to show: slot 0 when the station is among this device's
     * cached favorites, slot 1 otherwise. A match needs the station type to contain LIVE, the
     * favorite type to contain LR (both compared in upper case) and equal ids. With no cached
     * favorites, slot 1 is shown.
     */
    private void updateFavoriteButtons(LiveRadioStation station) {
        List<IHeartRadioFavorite> favorites = IHeartRadioApi.getFavorites(deviceId);

        if (favorites == null || favorites.size() == 0) {
            setViewsVisible(false, 0);
            setViewsVisible(true, 1);
            return;
        }

        boolean found = false;
        for (int i = 0; i < favorites.size(); i++) {
            IHeartRadioFavorite song = favorites.get(i);
            if (station.type.toUpperCase().contains("LIVE")
            	&& song.type.toUpperCase().contains("LR")
            	&& station.id.equals(song.id)) {
                found = true;
                break;
            }
        }

        setViewsVisible(found, 0);
        setViewsVisible(!found, 1);
    }

    @Override
    public void bindListeners() {
        // The more button replaces this fragment with the search screen in the same container.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IHeartRadioSearch search = new IHeartRadioSearch();
                search.setItemInfo(itemInfo);
                IHeartRadioBase.replaceFragment(itemInfo.getFragmentActivity(), itemInfo.getFragId(), search, true);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentNavigator.goBack(itemInfo.getFragmentActivity());
            }
        });

        // Listeners are created once and reused; bindListeners runs only with the first inflation.
        if (itemClickListener == null) {
            itemClickListener = new OnItemClickHandler();
        }
        stationAdapter.setOnItemClickListener(itemClickListener);

        if (itemSelectListener == null) {
            itemSelectListener = new ItemSelectHandler();
        }
        stationAdapter.setItemClickListener(itemSelectListener);

        // Opens or closes the category popup. The popup is built on the first click, as wide as
        // the bar and five sixths as tall as the content, so a 600 px content area gives a 500 px
        // popup.
        pullDownLayout.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                int w = pullDownLayout.getLeft();
                int h = contentLayout.getHeight() * 5 / 6;
                int[] location = new int[2];
                pullDownLayout.getLocationOnScreen(location);
                int top = location[1];
                int myHeight = pullDownLayout.getHeight();
                if (v == pullDownLayout) {
                    if (categoryPopup == null) {
                        categoryPopup = new GenrePopupWindow(getContext(), pullDownLayout.getWidth(), contentLayout.getHeight() * 5 / 6);
                        categoryPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                pullDownLayout.setBackgroundResource(R.drawable.icon_libg_f);
                                foregroundView.setVisibility(View.GONE);
                                rotateArrow(false);
                            }
                        });

                        categoryPopup.setItems(categoryNames);
                        categoryPopup.setSelectedIndex(0);
                        categoryPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Rows are offset by one: position 1 is category 0, and position 0
                                // maps to -1, which matches no branch and leaves the popup open.
                                // Picking the current category again only closes the popup and
                                // does not reload.
                                int selected = position - 1;
                                int cIndex = selectedIndex;
                                if (cIndex == selected) {
                                    categoryPopup.setSelectedIndex(cIndex);
                                    categoryPopup.dismiss();
                                } else if (selected >= 0 && selected < categoryList.size()) {
                                    selectCategory(selected);
                                    categoryPopup.setSelectedIndex(selected);
                                    categoryPopup.dismiss();
                                }
                            }
                        });
                    }

                    // Each opening reapplies the names and the highlighted row from the current
                    // state, because the popup is built once while categoryNames and selectedIndex
                    // can change later.
                    if (!categoryPopup.isShowing()) {
                        foregroundView.setVisibility(View.VISIBLE);
                        categoryPopup.setItems(categoryNames);
                        categoryPopup.setSelectedIndex(selectedIndex);
                        categoryPopup.showAsDropDown(pullDownLayout, 0, 0, Gravity.NO_GRAVITY);
                        pullDownLayout.setBackgroundResource(R.drawable.sourcemanage_iheartliveradio_002);
                        rotateArrow(true);
                    } else {
                        // A click while the popup is open closes it; the dismiss listener then
                        // restores the bar background, hides the overlay and turns the arrow back.
                        foregroundView.setVisibility(View.GONE);
                        categoryPopup.dismiss();
                    }
                }
            }
        });
    }

    /**
     * After the base class handles the message, a fragment-hide menu message makes the grid
     * adapter refresh, posted through the handler.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        if (data instanceof MessageMenuObject) {
            MessageMenuObject menuMessage = (MessageMenuObject) data;
            if (menuMessage.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (stationAdapter != null) {
                            stationAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }

    /**
     * Reloads this device's favorites, up to 999 from offset 0. If the options dialog does not
     * exist or is still showing, it refreshes the favorite buttons and shows the options popup
     * again. Failures are ignored, so the buttons keep the state set from the cache.
     */
    private void loadStationList(final LiveRadioStation station) {
        IHeartRadioApi.loadFavorites(deviceId, 999, 0, false, new IHeartRadioApi.ItemListCallback() {
            @Override
            public void onSuccess(List list, boolean last) {
                if (optionsDialog != null && !optionsDialog.isShowing()) {
                    return;
                }
                updateFavoriteButtons(station);
                showOptionsPopup(contentLayout);
            }

            @Override
            public void onFailure(Throwable error) {

            }
        });
    }

}
