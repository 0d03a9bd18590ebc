/*
 * Shows a device's recommended radio items in a grid and lets the user play them, pick one for an
 * alarm, or add or remove it as a favorite from an options popup. onCreateView builds and wires
 * the views once, and onActivityCreated starts loadForYou only while the list is empty.
 * ForYouLoadCallback stores the reply in forYouItems, fills artist names from the cache, passes
 * the list to the adapter and then requests the names still missing; ArtistNameCallback patches
 * those in through setArtistName. A plain cell tap goes to onItemClick2, while the adapter's own
 * listener fills the options dialog that addItem and removeItem read from.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.pulltorefresh.library.view.PTRGridView;
import com.galsaza.R;
import com.galsaza.action.iheartradio.IHeartRadioAccountManager;
import com.galsaza.action.iheartradio.api.IHeartRadioApi;
import com.galsaza.action.iheartradio.api.IHeartRadioUrls;
import com.galsaza.adapter.iheartradio.BaseAlbumAdapter;
import com.galsaza.adapter.iheartradio.IHeartRadioForYouAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo;
import com.galsaza.model.newiheartradio.model.IHeartRadioFavorite;
import com.galsaza.model.newiheartradio.model.IHeartRadioItem;
import com.galsaza.service.PlayService;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class IHeartRadioForYou extends IHeartRadioBase{

	/**
	 * Shared by grid taps, artist-name patching and the adapter, and replaced whole by each
	 * non-empty load, so a tap position indexes the latest list handed to the adapter.
	 */
	private List<IHeartRadioItem> forYouItems = new ArrayList();
	private IHeartRadioForYouAdapter adapter = null;
	private RelativeLayout containerLayout = null;
	/**
	 * These callbacks are created on first use and then reused, so repeated loads and binds pass
	 * the same instance each time.
	 */
	ItemClickCallback itemClickCallback = null;
	ForYouLoadCallback forYouLoadCallback = null;
	ArtistNameCallback artistNameCallback = null;

	// Requests the artist name for custom radio items that have none yet.
	private void setupRefreshModes() {
		if (forYouItems != null && forYouItems.size() > 0) {
			for(int i=0; i < forYouItems.size(); i++) {
				IHeartRadioItem item = forYouItems.get(i);
				// Only items whose category contains "CR" are considered, and an empty category is
				// skipped before contains runs.
				if (!StringUtils.isEmpty(item.category) && item.category.contains("CR")) {
					String artistName = item.artistName;
					if (artistName == null || artistName.length() <= 0) {
						if (artistNameCallback == null) {
							artistNameCallback = new ArtistNameCallback();
						}
						// One request is sent per unnamed item, keyed by its id; each reply
						// reaches ArtistNameCallback, which updates the list and the adapter.
						IHeartRadioApi.loadArtistInfo(item.id, false, artistNameCallback);
					}
				}
			}

		}
	}


	/**
	 * Takes missing artist names only from the API's cache, with no request, so names resolved
	 * earlier show at once; it runs before setData, and setupRefreshModes runs afterwards to
	 * request the names still missing.
	 */
	private void fillArtistNames()
	{
		if (forYouItems != null && forYouItems.size() > 0) {
			for(int i=0; i < forYouItems.size(); i++) {
				IHeartRadioItem item = forYouItems.get(i);
				if (!StringUtils.isEmpty(item.category) && item.category.contains("CR")) {
					String artistName = item.artistName;
					if (artistName == null || artistName.length() <= 0) {
						artistName = IHeartRadioApi.getCachedArtistName(item.id);
						if (!StringUtils.isEmpty(artistName)) {
							item.artistName = artistName;
							// The item was changed in place, so this stores the same reference
							// back at the same index.
							forYouItems.set(i, item);
						}
					}
				}
			}
		}
	}


	private void loadForYou()
	{
		// The indicator shown here is hidden by ForYouLoadCallback on success, on an empty reply
		// and on failure.
		String message = com.zalsabex.SkinResources.getString(WAApplication.appInstance, 0, "iheartradio_Loading____");
		showLoadingWithDelay(message,true,10000);
		if (forYouLoadCallback == null) {
			forYouLoadCallback = new ForYouLoadCallback();
		}
		IHeartRadioApi.loadForYouItems(deviceId, 0, 50, true, forYouLoadCallback);
	}


	@Override
	public void initViews()
	{
		// Needs rootView to be inflated already; onCreateView calls this only right after
		// inflating.
		containerLayout = (RelativeLayout)rootView.findViewById(R.id.container);
		gridView = (PTRGridView)rootView.findViewById(R.id.vgrid);
		adapter = new IHeartRadioForYouAdapter(this);
		adapter.setAlarmMode(isAlarmMode);
		gridView.setAdapter(adapter);
		// Puts width_20 of padding on both sides and the same width between columns, with no
		// vertical spacing.
		gridView.setPadding((int)resources.getDimension(R.dimen.width_20), 0, (int)resources.getDimension(R.dimen.width_20), 0);
		gridView.getRefreshableView().setVerticalSpacing(0);
		gridView.getRefreshableView().setHorizontalSpacing(resources.getDimensionPixelSize(R.dimen.width_20));
	}


	@Override
	protected boolean shouldUseBlurBackground() {
		return false;
	}


	@Override
	protected int getPageIndex() {
		return 0;
	}



	@Override
	public void initData()
	{

	}



	@Override
	public void addItem() {
		if (!isOperationAllowed())
			return;
		// setAlbumList in ItemClickCallback filled albumList and selectedIndex, so this is the
		// tapped item; only IHeartRadioAlbumInfo entries that carry a ForYouItem lead to a
		// request.
		AlbumInfo albumInfo = optionsDialog.albumList.get(optionsDialog.selectedIndex);
		if (albumInfo != null && albumInfo instanceof IHeartRadioAlbumInfo) {
			String message = com.zalsabex.SkinResources.getString(WAApplication.appInstance, 0, "iheartradio_Adding____");
			showLoadingWithDelay(message,true,5000);
			IHeartRadioAlbumInfo radioAlbumInfo = (IHeartRadioAlbumInfo) albumInfo;
			if (radioAlbumInfo.ForYouItem != null) {
				loadStation(radioAlbumInfo.ForYouItem);
			} else {
				// With no source item no request follows to hide the indicator, so it is dismissed
				// here at once.
				WAApplication.appInstance.showLoading(itemInfo.getFragmentActivity(), false, null);
			}
		}
	}


	@Override
	public void removeItem() {
		if (!isOperationAllowed())
			return;
		AlbumInfo albumInfo = optionsDialog.albumList.get(optionsDialog.selectedIndex);
		if (albumInfo != null && albumInfo instanceof IHeartRadioAlbumInfo) {
			IHeartRadioAlbumInfo radioAlbumInfo = (IHeartRadioAlbumInfo) albumInfo;
			String message = com.zalsabex.SkinResources.getString(WAApplication.appInstance, 0, "iheartradio_Deleting____");
			showLoadingWithDelay(message,true,5000);
			if (radioAlbumInfo.ForYouItem != null) {
				IHeartRadioItem item = radioAlbumInfo.ForYouItem;
				// Live items are deleted under "LR" by their own id; artist items are deleted
				// under "CR" with an id looked up from the item id.
				if (item.type.toUpperCase().contains("LIVE")) {
					removeFavorite("LR", item.id);
				}
				else if (item.type.toUpperCase().contains("ARTIST")) {
					String artistId = getArtistIdByName(item.id);
					removeFavorite("CR", artistId);
				}
			} else {
				WAApplication.appInstance.showLoading(itemInfo.getFragmentActivity(), false, null);
			}
		}
	}

	@Override
	public void bindListeners()
	{
		// Plain cell taps play the item or pick it for the alarm; the adapter listener below opens
		// the options popup. Both are wired only on the first inflate.
		gridView.setOnItemClickListener(new GridView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> adapterview, View view, int i, long l)
			{
				onItemClick2(i);
			}
		});
		if (itemClickCallback == null) {
			itemClickCallback = new ItemClickCallback();;
		}
		adapter.setItemClickListener(itemClickCallback);
	}



	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// When the list is already filled, a recreated activity reuses it without requesting it
		// again.
		if (forYouItems == null || forYouItems.size() == 0) {
			loadForYou();
		}
	}



	@Override
	public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
	{
		// rootView is kept, so inflating and wiring happen only the first time and later calls
		// return the same view.
		if (rootView == null)
		{
			rootView = layoutinflater.inflate(R.layout.frag_niheartradio_listview, null);
			initViews();
			bindListeners();
			initData();
			initPageView(rootView);
		}
		return rootView;
	}



	@Override
	public void update(Observable observable, Object data)
	{
		super.update(observable, data);
		if(data instanceof MessageMenuObject){
			MessageMenuObject menuMessage = (MessageMenuObject) data;
			if(menuMessage.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE){
				// The redraw is posted to the handler rather than done inside update.
				handler.post(new Runnable(){
					@Override
					public void run() {
						if(adapter != null){
							adapter.notifyDataSetChanged();
						}
					}
				});
			}
		}
	}


	private void loadChildren(final IHeartRadioItem item)
	{
		// When the favorites reply arrives, updateButtons reads IHeartRadioApi.getFavorites again
		// and the popup is shown again. An existing dialog that has been closed in the meantime is
		// left alone, and a failure keeps the buttons computed earlier.
		IHeartRadioApi.loadFavorites(deviceId, 999, 0, false, new IHeartRadioApi.ItemListCallback<IHeartRadioItem>() {

			@Override
			public void onSuccess(List<IHeartRadioItem> models, boolean fromCache) {
				if (optionsDialog != null && !optionsDialog.isShowing())
				{
					return;
				}
				updateButtons(item);
				showOptionsPopup(containerLayout);
			}

			@Override
			public void onFailure(Throwable error)
			{
			}
		});
	}


	private void playItem(IHeartRadioItem radioItem)
	{
		NIHeartRadioGetUserInfoItem rotk = IHeartRadioAccountManager.getInstance().getUserInfo();
		if (rotk != null) {
			// When customRadio is "0", anything whose type lacks LIVE is blocked with the
			// explicit-content dialog. Like the branches below, this tests type.
			if (rotk.customRadio.equals("0")) {
				if (!radioItem.type.toUpperCase().contains("LIVE")) {
					showExplicitContentDialog();
					return;
				}
			}
		}
		// Tapping the station that is already playing only clears the loading state, without
		// restarting playback.
		if (isCurrentStation(radioItem.id)) {
			setLoading(false);
			return;
		}


		// Types are tested in the order LINK, ARTIST, LIVE and the first match returns; a type
		// that matches none of them does nothing.
		if (radioItem.type.toUpperCase().contains("LINK"))
		{
			if(handler == null)
			{
				return;
			}
			final IHeartRadioItem item = radioItem;
			handler.post(new Runnable(){
				@Override
				public void run()
				{
					Uri uri = Uri.parse(item.link);
					Intent intent = new Intent("android.intent.action.VIEW", uri);
					// If no app can open the URL, the tap is ignored.
					if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
						startActivity(intent);
					}
				}
			});
			return;
		}

		// SearchUrl is the artist URL template formatted with the item id, and isRadio is false;
		// playback works from this source description.
		if (radioItem.type.toUpperCase().contains("ARTIST"))
		{
			SourceItemBase status = new SourceItemBase();
			status.Name = radioItem.name;
			status.Source = "iHeartRadio";
			status.SearchUrl = String.format(IHeartRadioUrls.getArtistUrl(), radioItem.id);
			status.isRadio = false;
			status.Quality = "0";
			status.hasMedia = false;
			NIHeartRadioGetUserInfoItem userInfo = IHeartRadioAccountManager.getInstance().getUserInfo();
			if (userInfo != null) {
				// isLogin is 1, with userID taken from name, only when msg equals "Auto_Define";
				// otherwise, including when there is no user info, it is 0.
				if (userInfo.msg != null && userInfo.msg.equals("Auto_Define")) {
					status.isLogin = 1;
					status.userID = userInfo.name;
				}
				else {
					status.isLogin = 0;
				}
			}
			else {
				status.isLogin = 0;
			}
			AlbumInfo albumInfo = new AlbumInfo();
			// The queue holds a single empty AlbumInfo at index 0.
			PlayService.play(status, Arrays.asList(new AlbumInfo[]{albumInfo}), 0);
			setLoading(true);
			return;
		}

		// Same as the artist branch, but it uses the live URL template and sets isRadio to true.
		if (radioItem.type.toUpperCase().contains("LIVE"))
		{
			SourceItemBase status = new SourceItemBase();
			status.Name = radioItem.name;
			status.Source = "iHeartRadio";
			status.SearchUrl = String.format(IHeartRadioUrls.getLiveUrl(), radioItem.id);
			status.isRadio = true;
			status.Quality = "0";
			status.hasMedia = false;
			NIHeartRadioGetUserInfoItem userInfo = IHeartRadioAccountManager.getInstance().getUserInfo();
			if (userInfo != null) {
				if (userInfo.msg != null && userInfo.msg.equals("Auto_Define")) {
					status.isLogin = 1;
					status.userID = userInfo.name;
				}
				else {
					status.isLogin = 0;
				}
			}
			else {
				status.isLogin = 0;
			}
			AlbumInfo albumInfo = new AlbumInfo();
			PlayService.play(status, Arrays.asList(new AlbumInfo[]{albumInfo}), 0);
			setLoading(true);
			return;
		}


	}



	private void addToAlarm(IHeartRadioItem radioItem)
	{
		AlbumInfo albumInfo = IHeartRadioAlbumInfo.convert(radioItem);
		AlarmContextItem alarmItem = new AlarmContextItem("iHeartRadio", albumInfo);
		alarmItem.setName(((IHeartRadioAlbumInfo)albumInfo).presetName);
		((AlarmMusicSelectActivity)itemInfo.getFragmentActivity()).selectAlarmItem(alarmItem);
	}


	private void loadArtist(String artistId)
	{
		if (addRequestCallback == null) {
			addRequestCallback = new AddRequestCallback();
		}
		// An artist is added by creating a custom station seeded with its id; the reply goes to
		// the shared addRequestCallback.
		IHeartRadioApi.addCustomStation(artistId, null, null, addRequestCallback);
	}


	private void updateButtons(IHeartRadioItem radioItem)
	{
		// Example: a live item with id "123" and a favorite of type "LR" with id "123" set b to
		// true, so view 0 is shown and view 1 hidden. With no favorites, view 1 is shown.
		List<IHeartRadioFavorite> favorites = IHeartRadioApi.getFavorites(deviceId);
		if (favorites != null && favorites.size() != 0) {
			boolean b = false;
			for (int i=0; i < favorites.size(); i++) {
				IHeartRadioFavorite item = favorites.get(i);
				// Live items match favorites of type LR or DL by id; artist items match favorites
				// whose seedType contains ARTIST by seedId.
				if (radioItem.type.toUpperCase().contains("LIVE")
						&& (item.type.toUpperCase().contains("LR") || item.type.toUpperCase().contains("DL"))) {
					if (radioItem.id.equals(item.id)) {
						b = true;
						break;
					}
				} else if (radioItem.type.toUpperCase().contains("ARTIST")) {
					if (item.seedType.toUpperCase().contains("ARTIST")) {
						if (radioItem.id.equals(item.seedId)) {
							b = true;
							break;
						}
					}
				}
			}
			setViewsVisible(b, new int[]{0});
			setViewsVisible(!b, new int[]{1});
		} else {
			setViewsVisible(false, new int[]{0});
			setViewsVisible(true, new int[]{1});
		}
	}



	private void onItemClick2(int position)
	{
		// Indexes forYouItems directly; the adapter was given this same list.
		IHeartRadioItem item = forYouItems.get(position);
		if (isAlarmMode) {
			addToAlarm(item);
			return;
		}
		playItem(item);
	}


	/**
	 * Updates every item whose id matches and whose type contains ARTIST, then resends the whole
	 * list to the adapter even when nothing matched.
	 */
	private void setArtistName(String artistId, String artistName)
	{
		if (forYouItems == null || forYouItems.size() == 0) {
			return;
		}
		for(int i=0; i < forYouItems.size(); i++) {
			IHeartRadioItem item = forYouItems.get(i);
			if (!item.id.equals(artistId) || !item.type.toUpperCase().contains("ARTIST")) {
				continue;
			}
			item.artistName = artistName;
			forYouItems.set(i, item);
		}
		adapter.setData(forYouItems);
	}


	private void loadStation(IHeartRadioItem radioItem)
	{
		if (addStationCallback == null) {
			addStationCallback = new AddStationCallback();
		}
		// Live items become favorites by id; artist items go through loadArtist; other types send
		// no request.
		if (radioItem.type.toUpperCase().contains("LIVE")) {
			IHeartRadioApi.addFavorite(radioItem.id, addStationCallback);
		} else if (radioItem.type.toUpperCase().contains("ARTIST")) {
			loadArtist(radioItem.id);
		}
	}

	private void removeFavorite(String sourceType, String id)
	{
		if (deleteStationCallback == null) {
			deleteStationCallback = new DeleteStationCallback();
		}
		// The reply goes to the shared deleteStationCallback.
		IHeartRadioApi.deleteFavorite(sourceType, id, deleteStationCallback);
	}




	class ArtistNameCallback implements IHeartRadioApi.ArtistInfoCallback<String> {
		@Override
		public void onSuccess(String artistId, String artistName, boolean fromCache)
		{
			// An empty name is dropped so it cannot overwrite anything; on failure the item stays
			// unnamed.
			if (StringUtils.isEmpty(artistName)) {
				return;
			}
			setArtistName(artistId, artistName);
		}

		@Override
		public void onFailure(Throwable error, String artistId)
		{

		}
	}


	class ItemClickCallback implements BaseAlbumAdapter.ItemClickListener<IHeartRadioItem> {

		@Override
		public void onItemClick(int pos, List<IHeartRadioItem> data) {
			// The whole tapped list becomes the options dialog's playlist, so pos is its current
			// index; addItem and deleteSelected read optionsDialog.albumList at that index.
			List<AlbumInfo> albums = new ArrayList();
			for (int i=0; i < data.size(); i++)
			{
				albums.add(IHeartRadioAlbumInfo.convert(data.get(i)));
			}
			setAlbumList(albums, pos);

			IHeartRadioItem item = data.get(pos);
			// The buttons are set from the favorites already held; loadChildren sets them again
			// when fresh favorites arrive, as long as the dialog is still open.
			updateButtons(item);
			loadChildren(item);
			updateExplicitTabVisibility();
			showOptionsPopup(containerLayout);
		}
	}



	class ForYouLoadCallback implements IHeartRadioApi.ItemListCallback<IHeartRadioItem> {
		@Override
		public void onSuccess(List<IHeartRadioItem> data, boolean fromCache)
		{
			if (data != null && data.size() != 0) {
				// fillArtistNames runs before setData so cached names appear in the first render,
				// and setupRefreshModes runs after it so only names still missing are requested.
				// The indicator is hidden 300 ms after a non-empty reply.
				forYouItems = data;
				setEmptyView(rootView, false, null);
				fillArtistNames();
				adapter.setData(forYouItems);
				setupRefreshModes();
				handler.postDelayed(new Runnable(){
					@Override
					public void run() {
						WAApplication.appInstance.showLoading(itemInfo.getFragmentActivity(), false, null);
					}
				}, 300);
				return;
			} else {
				// A null or empty reply clears the grid and shows the no-results message.
				adapter.setData((List<IHeartRadioItem>)null);
				String message = com.zalsabex.SkinResources.getString(WAApplication.appInstance, 0, "iheartradio_No_results");
				setEmptyView(rootView, true, message);
				WAApplication.appInstance.showLoading(itemInfo.getFragmentActivity(), false, null);
			}
		}

		@Override
		public void onFailure(Throwable error)
		{
			// On failure a toast is shown and the indicator hidden; the current list and adapter
			// are left as they are.
			String message = com.zalsabex.SkinResources.getString(WAApplication.appInstance, 0, "iheartradio_Fail");
			WAApplication.appInstance.showToast(itemInfo.getFragmentActivity(), true ,message);
			WAApplication.appInstance.showLoading(itemInfo.getFragmentActivity(), false, null);
		}
	}



}
