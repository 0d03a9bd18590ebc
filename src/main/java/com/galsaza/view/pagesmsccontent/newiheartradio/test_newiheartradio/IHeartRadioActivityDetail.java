/*
 * Shows one station group as a list of iHeartRadio stations grouped by category, and lets the user
 * play a station, add it to or remove it from favorites, or pick it as an alarm sound.
 * setStationInfo must supply the group before onCreateView, which builds the view once and drops
 * empty categories. A tap plays the station through PlayService, or in alarm mode hands it to the
 * alarm picker. The adapter's second callback fills the options dialog and shows the add or remove
 * choice from the device's favorites. Add and remove requests go through IHeartRadioApi: live
 * stations by their id, featured ones through a custom radio station id, with failures shown as a
 * toast and the dialog dismissed.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.iheartradio.IHeartRadioAccountManager;
import com.galsaza.action.iheartradio.api.IHeartRadioApi;
import com.galsaza.action.iheartradio.api.IHeartRadioUrls;
import com.galsaza.adapter.iheartradio.BaseAlbumAdapter;
import com.galsaza.adapter.iheartradio.IHeartRadioStationAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo;
import com.galsaza.model.newiheartradio.model.IHeartRadioFavorite;
import com.galsaza.model.newiheartradio.model.StationCategory;
import com.galsaza.model.newiheartradio.model.StationGroup;
import com.galsaza.model.newiheartradio.model.StationItem;
import com.galsaza.service.PlayService;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.http.ResponseData;
import com.galsaza.utils.callback.ResultCallback;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class IHeartRadioActivityDetail extends IHeartRadioBase{
	
	// 站点信息
	private StationGroup stationInfo;
	private Button backButton = null;
	private Button searchButton = null;
    private TextView titleView = null;
    
    // 站点列表适配器
  	private IHeartRadioStationAdapter stationAdapter = null;
  	/**
  	 * Both listeners are created lazily in bindListeners and then reused, so binding again does
  	 * not make new instances.
  	 */
  	StationItemClickListener itemClickListener = null;
  	StationAdapterCallback adapterCallback = null;
  	
	/**
	 * Back pops the fragment stack; search opens IHeartRadioSearch in the R.id.vfrag container and
	 * passes it the inherited itemInfo.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view == backButton) {
				FragmentNavigator.goBack(getActivity());
			} else if (view == searchButton) {
				IHeartRadioSearch search = new IHeartRadioSearch();
				search.setItemInfo(itemInfo);
				replaceFragment(getActivity(), R.id.vfrag, search, true);
			}
		}
	};

    @Override
    public void initViews() {
        rootView.findViewById(R.id.vheader);
        backButton = (Button) rootView.findViewById(R.id.vback);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        listView = (PTRListView) rootView.findViewById(R.id.vlist);
        searchButton = (Button) rootView.findViewById(R.id.vmore);
		searchButton.setBackgroundResource(R.drawable.select_icon_navigation_search);
		searchButton.setVisibility(View.VISIBLE);

        // Categories with no stations are removed first, so the list shows no empty section
        // headers.
        titleView.setText(stationInfo.title);
        stationAdapter = new IHeartRadioStationAdapter(this);
		// The adapter gets the alarm flag so the list can render for alarm picking as well as
		// normal browsing.
		stationAdapter.setAlarmMode(isAlarmMode);
		List<StationCategory> filtedData = filterStationsWithTracks(stationInfo.categories);
		stationAdapter.setData(filtedData);
        listView.setAdapter(stationAdapter);
    }

	@Override
	public void addItem() {
		// Shares the guard and flow of removeItem: check the operation is allowed, read the
		// selected album, show a progress tip, then start the request.
		if (!isOperationAllowed()) {
			return;
		}
		
		// The position and items come from the last long press, which fills the dialog through
		// setAlbumList.
		AlbumInfo albumInfo = optionsDialog.albumList.get(optionsDialog.selectedIndex);
		// Only iHeartRadio albums carry a StationItem; any other entry is ignored without showing
		// loading.
		if (albumInfo ==null || !(albumInfo instanceof IHeartRadioAlbumInfo)) {
			return;
		}
		
		String tip = SkinResources.getString(WAApplication.appInstance, 0, "iheartradio_Adding____");
		// The tip is passed to showLoadingWithDelay with a 5000 argument; the callbacks or the
		// else branch below turn it off.
		showLoadingWithDelay(tip, true, 5000L);
		
		IHeartRadioAlbumInfo radioAlbumInfo = (IHeartRadioAlbumInfo) albumInfo;
		if (radioAlbumInfo.StationItem != null) {
			saveStation(radioAlbumInfo.StationItem);
		} else {
			// With no station to save, the loading indicator is hidden right away so it does not
			// stay on screen.
			WAApplication.appInstance.showLoading(getActivity(), false, null);
		}
	}

	@Override
	public void removeItem() {
		if (!isOperationAllowed()) {
			return;
		}
		// Uses the same dialog position as addItem, so it acts on the station the options dialog
		// was opened for.
		AlbumInfo albumInfo = optionsDialog.albumList.get(optionsDialog.selectedIndex);
		if (albumInfo==null || !(albumInfo instanceof IHeartRadioAlbumInfo)) {
			return;
		}
		
		String tip = SkinResources.getString(WAApplication.appInstance, 0, "iheartradio_Deleting____");
		showLoadingWithDelay(tip, true, 5000L);
		
		IHeartRadioAlbumInfo radioAlbumInfo = (IHeartRadioAlbumInfo) albumInfo;
		if (radioAlbumInfo.StationItem != null) {
			// deleteStation chooses between a direct delete and a featured station lookup.
			deleteStation(radioAlbumInfo.StationItem);
		} else {
			WAApplication.appInstance.showLoading(getActivity(), false, null);
		}
	}

	@Override
	public void bindListeners() {
		searchButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        if (itemClickListener == null) {
			itemClickListener = new StationItemClickListener();
		}
		stationAdapter.setOnItemClickListener(itemClickListener);
		
		if (adapterCallback == null) {
			adapterCallback = new StationAdapterCallback();
		}
		stationAdapter.setItemClickListener(adapterCallback);
	}

	@Override
	public void initData() {
		setupRefreshModes();
	}

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and cached, so init runs only on first creation. initViews must
        // come first because bindListeners uses the buttons and adapter it creates.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_niheartradio_activity_detail, null);
            initViews();
            bindListeners();
            initData();
            initPageView(rootView);
        }
        return rootView;
    }

    /**
     * Runs for every observed message, but only a fragment-hide message triggers the refresh.
     */
    @Override
    public void update(Observable observable, Object data) {
    	super.update(observable, data);
    	if (data instanceof MessageMenuObject && ((MessageMenuObject)data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
			// The refresh is posted to the handler so notifyDataSetChanged runs on the handler's
			// thread rather than the notifier's.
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

	/**
	 * Reloads favorites (up to 999, from offset 0) so the add or remove buttons match the server
	 * state after a long press.
	 */
	private void loadStationTracks(StationItem item) {
		IHeartRadioApi.loadFavorites(deviceId, 999, 0, false, new IHeartRadioApi.ItemListCallback() {
			@Override
			public void onSuccess(List items, boolean hasMore) {
				// Skips the refresh when a dialog exists but has been closed; a null dialog still
				// refreshes. A failed load leaves the buttons unchanged.
				if (optionsDialog != null && !optionsDialog.isShowing()) {
					return;
				}
		        updateButtonState(item);
		        initViews(rootView);
			}
			
			@Override
			public void onFailure(Throwable error) {
			}
		});
	}
	
	/**
	 * Reached only in alarm mode; the cast requires the host activity to be an
	 * AlarmMusicSelectActivity.
	 */
	private void saveAsAlarm(StationItem item) {
    	// The album is tied to the current device's uuid, and the alarm item takes the album's
    	// preset name.
    	AlbumInfo AlbumInfo = IHeartRadioAlbumInfo.convert(item, WAApplication.appInstance.currentDevice.uuid);
    	
		AlarmContextItem alarmItem = new AlarmContextItem("iHeartRadio", AlbumInfo);
		alarmItem.setName(((IHeartRadioAlbumInfo)AlbumInfo).presetName);
		
		AlarmMusicSelectActivity activity = (AlarmMusicSelectActivity) getActivity();
		activity.selectAlarmItem(alarmItem);
    }
	
	/**
	 * Maps a featured station id to the id of the favorite saved for it: only favorites whose
	 * category contains "MOOD" (case-sensitive here) are checked, matching on sourceId. Returns
	 * null when none match.
	 */
	private String findMoodStationId(String stationID) {
		List<IHeartRadioFavorite> favorites = IHeartRadioApi.getFavorites(deviceId);
		for (int i = 0; i < favorites.size(); i++) {
			IHeartRadioFavorite item = favorites.get(i);
			if (!item.category.contains("MOOD")) {
				continue;
			}
			if (item.sourceId.equals(stationID)) {
				return item.id;
			}
		}
		return null;
	}
	
	/**
	 * The shared delete callback from the base class is created once and reused for every delete
	 * request.
	 */
	private void deleteStation(StationItem item) {
		if (deleteStationCallback == null) {
			deleteStationCallback = new IHeartRadioBase.DeleteStationCallback();
		}
		
		// Live stations are deleted as "LR" favorites by their own id. Featured stations are
		// deleted as "CR" favorites by the mood favorite's id. Other types send no request.
		if (item.type.toLowerCase().contains("live")) {
			IHeartRadioApi.deleteFavorite("LR", item.id, deleteStationCallback);
		} else if (item.type.toLowerCase().contains("featured")) {
			String stationID = findMoodStationId(item.id);
			if (StringUtils.isNotEmpty(stationID)) {
				IHeartRadioApi.deleteFavorite("CR", stationID, deleteStationCallback);
			} else {
				// If no local favorite matches, fetchFeatured resolves the station id first; the
				// inner DeleteStationCallback then issues the "CR" delete.
				if (featuredPlayCallback == null) {
					featuredPlayCallback = new DeleteStationCallback();
				}
				IHeartRadioApi.fetchFeatured(item.id, featuredPlayCallback);
			}
		}
	}
	
	private void updateButtonState(StationItem item) {
		List<IHeartRadioFavorite> favorites = IHeartRadioApi.getFavorites(deviceId);
		// With no favorites at all, the station cannot be added yet: view 0 is hidden and view 1
		// shown, the same as added == false below.
		if (favorites == null || favorites.size() == 0) {
			setViewsVisible(false, 0);
			setViewsVisible(true, 1);
			return;
		}
		
		// Live stations match a favorite by its id, featured ones by the source id of a mood favorite
		boolean added = false;
        for (int i = 0; i < favorites.size(); i++) {
        	IHeartRadioFavorite fav = favorites.get(i);
        	// A live station counts as added when an "LR" or "DL" favorite has the same id; a
        	// featured one when a "MOOD" favorite's sourceId equals its id. Type checks here
        	// ignore case.
        	if (item.type.toLowerCase().contains("live") && 
        		(fav.type.toUpperCase().contains("LR") || fav.type.toUpperCase().contains("DL"))) {
        		if (item.id.equals(fav.id)) {
        			added = true;
        			break;
        		}
            } else if (item.type.toLowerCase().contains("featured") && 
        		fav.category.toUpperCase().contains("MOOD") && item.id.equals(fav.sourceId)) {
        		added = true;
        		break;
        	}
        }
        
        // View 0 shows when the station is already a favorite, view 1 when it is not, so exactly
        // one of them is visible.
        setViewsVisible(added, 0);
        setViewsVisible(!added, 1);
	}

	public void setStationInfo(StationGroup info) {
		stationInfo = info;
	}
	
	/**
	 * Handles a plain tap on a station row.
	 */
	class StationItemClickListener implements BaseAlbumAdapter.OnItemClickListener2<StationItem> {
		@Override
		public void onItemClick(int position, List<StationItem> items) {
			StationItem item = items.get(position);
			if (item == null) {
				return;
			} 
			
			if (isAlarmMode) {
				saveAsAlarm(item);
				return;
			}
			
			NIHeartRadioGetUserInfoItem customRadioInfo = IHeartRadioAccountManager.getInstance().getUserInfo();
			// When customRadio is "0", stations whose type is exactly "featured" (case-sensitive)
			// are blocked and the explicit content dialog is shown instead.
			if (customRadioInfo != null && customRadioInfo.customRadio.equals("0")) {
				if (item.type.equals("featured")) {
					showExplicitContentDialog();
					return;
				}
			}
			
			// Tapping the station already playing only clears the loading state and does not
			// restart playback.
			if (isCurrentStation(item.id)) {
				setLoading(false);
				return;
			}
			
			if (item.type.toLowerCase().contains("live")) {
				SourceItemBase sourceItem = new SourceItemBase();
				sourceItem.Name = item.name;
				sourceItem.Source = "iHeartRadio";
				// The live URL template is filled with the station id through String.format; the
				// featured branch does the same with the featured search template.
				sourceItem.SearchUrl = String.format(IHeartRadioUrls.getLiveUrl(), item.id);
				sourceItem.isRadio = false;
				sourceItem.Quality = "0";
				sourceItem.hasMedia = false;
				NIHeartRadioGetUserInfoItem userInfo = IHeartRadioAccountManager.getInstance().getUserInfo();
				// The play request is marked as logged in, with the account name as userID, only
				// when the user info message is "Auto_Define".
				if(userInfo != null && userInfo.msg != null && userInfo.msg.equals("Auto_Define")){
					sourceItem.isLogin = 1;
					sourceItem.userID = userInfo.name;
				}else{
					sourceItem.isLogin = 0;
				}
				// Playback starts at index 0 of a one-element album list; the source item carries
				// everything needed to find the stream.
				PlayService.play(sourceItem, Arrays.asList(new AlbumInfo()), 0);
				setLoading(true);
			} else if (item.type.toLowerCase().contains("featured")) {
				SourceItemBase sourceItem = new SourceItemBase();
				sourceItem.Name = item.name;
				sourceItem.Source = "iHeartRadio";
				sourceItem.SearchUrl = String.format(IHeartRadioUrls.getFeaturedSearchUrl(), item.id);
				sourceItem.isRadio = false;
				sourceItem.Quality = "0";
				sourceItem.hasMedia = false;
				NIHeartRadioGetUserInfoItem userInfo = IHeartRadioAccountManager.getInstance().getUserInfo();
				if(userInfo != null && userInfo.msg != null && userInfo.msg.equals("Auto_Define")){
					sourceItem.isLogin = 1;
					sourceItem.userID = userInfo.name;
				}else{
					sourceItem.isLogin = 0;
				}
				PlayService.play(sourceItem, Arrays.asList(new AlbumInfo()), 0);
				setLoading(true);
			}
		}

	}

	/**
	 * Fills the options dialog for a row: every row is converted so the dialog's selectedIndex
	 * lines up with the adapter position.
	 */
	class StationAdapterCallback implements BaseAlbumAdapter.ItemClickListener<StationItem> {
		@Override
		public void onItemClick(int position, List<StationItem> items) {
			List<AlbumInfo> infoItems = new ArrayList<AlbumInfo>();
			for (int i = 0; i < items.size(); i++) {
				AlbumInfo info = IHeartRadioAlbumInfo.convert(items.get(i), WAApplication.appInstance.currentDevice.uuid);
				infoItems.add(info);
			}
			setAlbumList(infoItems, position);
			
			StationItem item = items.get(position);
			// Buttons are set from cached favorites first, then refreshed by loadStationTracks
			// when the reload completes.
			updateButtonState(item);
	        loadStationTracks(item);
	        updateExplicitTabVisibility();
	        initViews(rootView);
		}
	}
	
	/**
	 * Returns null for a null or empty input and otherwise keeps only categories with at least one
	 * station; for example, categories with 3, 0 and null stations give a list holding only the
	 * first.
	 */
	private List<StationCategory> filterStationsWithTracks(List<StationCategory> categories) {
		if (categories == null || categories.size() == 0) {
			return null;
		}
		List<StationCategory> filtedData = new ArrayList<StationCategory>(); 
	    for (int i = 0; i < categories.size(); i++) {
	    	StationCategory category = categories.get(i);
	    	if (category.stations == null || category.stations.size() <= 0) {
	    		continue;
	    	}
	    	filtedData.add(category);
	    }
	    return filtedData;
	}
	
	/**
	 * Live stations are added by id through the base add callback. Featured stations first fetch a
	 * custom radio station id, which the inner AddStationCallback adds as a "CR" favorite.
	 */
	private void saveStation(StationItem item) {
		if (item == null) {
			return;
		}
		if (item.type.toLowerCase().contains("live")) {
			if (addStationCallback == null) {
				addStationCallback = new IHeartRadioBase.AddStationCallback();
			}
			IHeartRadioApi.addFavorite(item.id, addStationCallback);
		} else if (item.type.toLowerCase().contains("featured")) {
			if (addStationCallback2 == null) {
				// Inside this class this name resolves to the inner AddStationCallback, not the
				// base class's nested one used above.
				addStationCallback2 = new AddStationCallback();
			}
			IHeartRadioApi.fetchFeatured(item.id, addStationCallback2);
		}
	}
	
	
	DeleteStationCallback featuredPlayCallback = null;
	/**
	 * Handles the fetchFeatured result when deleting. The response body is the station id; an
	 * empty body ends the flow without a delete or a toast.
	 */
	class DeleteStationCallback extends ResultCallback {
		@Override
		public void onSuccess(Object result) {
			if (result == null) {
				onFailure(new Exception("error"));
				return;
			}
			
			ResponseData data = (ResponseData)result;
			if (data == null) {
				onFailure(new Exception("error"));
				return;
			}

			String stationID = data.body;
			if (stationID == null || stationID.length() == 0) {
				return;
			}
			// The final delete reuses the base class's deleteStationCallback, which deleteStation
			// creates before this callback can run.
			IHeartRadioApi.deleteFavorite("CR", stationID, deleteStationCallback);
		}
		
		@Override
		public void onFailure(Exception error) {
			// Any failure hides loading, shows the delete-failed toast and closes the options
			// dialog if it is still open.
			WAApplication.appInstance.showLoading(getActivity(), false, null);
			String tip = SkinResources.getString(WAApplication.appInstance, 0, "iheartradio_Delete_fail");
			WAApplication.appInstance.showToast(getActivity(), true, tip);
			if (optionsDialog != null && optionsDialog.isShowing()) {
				optionsDialog.dismiss();
			}
		}
	}
	
	AddStationCallback addStationCallback2 = null;
	/**
	 * Handles the fetchFeatured result when adding. A non-empty body is the station id to save as
	 * a "CR" favorite.
	 */
	class AddStationCallback extends ResultCallback {
		@Override
		public void onSuccess(Object result) {
			if (result == null) {
				onFailure(new Exception("error"));
				return;
			}
			
			ResponseData data = (ResponseData)result;
			if (data == null) {
				onFailure(new Exception("error"));
				return;
			}
			
			String stationID = data.body;
			if (stationID == null || stationID.length() == 0) {
				return;
			}
			// The base add callback is created here as well, since a featured add may run before
			// any live add has created it.
			if (addStationCallback == null) {
				addStationCallback = new IHeartRadioBase.AddStationCallback();
			}
			IHeartRadioApi.addFavorite("CR", stationID, addStationCallback);
		}
		
		@Override
		public void onFailure(Exception error) {
			// Mirrors the delete failure path: hide loading, show the add-failed toast, close the
			// dialog if it is open.
			WAApplication.appInstance.showLoading(getActivity(), false, null);
			String tip = SkinResources.getString(WAApplication.appInstance, 0, "iheartradio_Added_fail");
			WAApplication.appInstance.showToast(getActivity(), true, tip);
			if (optionsDialog != null && optionsDialog.isShowing()) {
				optionsDialog.dismiss();
			}
		}
	}
	
	private void setupRefreshModes() {
	}
}
