/*
 * Shows a list of top tracks, either overall or for one artist when setArtistInfo was called
 * first, and turns a tap on a row into playback or an alarm choice. onCreateView builds the view
 * once and runs initViews, bindListeners and initData in that order. onActivityCreated then asks
 * for 100 tracks through one of two callbacks, or reuses trackList if it already holds tracks.
 * Each callback stores its result in trackList and passes it to the adapter, which the click
 * handler reads back. onPause and onResume keep the scroll position, and the page-load listener
 * fills the options popup for one chosen track.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.pulltorefresh.library.view.PTRListView;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.rhapsody.ApiUrls;
import com.galsaza.action.rhapsody.ListCallback;
import com.galsaza.action.rhapsody.NapsterApi;
import com.galsaza.action.rhapsody.RhapsodyAccountManager;
import com.galsaza.adapter.rhapsody.RhapsodyPageLoader;
import com.galsaza.adapter.rhapsody.TrackListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.rhapsody.Genre;
import com.galsaza.model.rhapsody.NapsterSourceItem;
import com.galsaza.model.rhapsody.RhapsodyAlbumInfo;
import com.galsaza.model.rhapsody.RhapsodyGetUserInfoItem;
import com.galsaza.model.rhapsody.RhapsodyTrack;
import com.galsaza.service.PlayService;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.model.a;

public class FragRhapsodyTracks extends FragRhapsodyBase{

	@Override
	public void initViews(){
		listView = (PTRListView) rootView.findViewById(R.id.vlist);
		
		initPageView(rootView);
		
		// The page-load listener is a field initializer, so it already exists when initViews runs
		// and can be handed to the adapter here.
		adapter = new TrackListAdapter(this);
		adapter.setAlarmMode(alarmMode);
		adapter.setPageLoadListener(adapterListener);
		listView.setAdapter(adapter);
		
        listView.getRefreshableView().setDivider(
            new ColorDrawable(resources.getColor(R.color.vlist_sperator_gray)));
        // The divider is set, but with a height of zero it takes no space, so rows sit flush.
        listView.getRefreshableView().setDividerHeight(0);
    }
	
	@Override
	public void bindListeners(){
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
				// In alarm mode the playback block is skipped, so a track can still be picked for
				// an alarm while playback is blocked.
				if(!alarmMode && isPlaybackBlocked())
					return;
				
				if(trackList == null || trackList.size() == 0)
					return;

				// Row positions are one higher than trackList indexes, so position 0 has no track;
				// tapping position 3 selects index 2.
				if(pos-1<0)
					return;
				
				if(pos-1 >= trackList.size()){
					return;
				}
				
				// The parent describes the whole list: source, logged-in user, a URL that asks
				// again for the same 100 tracks from offset 0, and a display name.
				NapsterSourceItem parent = new NapsterSourceItem();
				parent.Source = getSourceName();
				parent.loginUserName = RhapsodyAccountManager.getInstance().getUserInfo(pageTag, getSourceName()).username;
				if(artistInfo == null){
					parent.SearchUrl = String.format(ApiUrls.getTopTracksUrl(), "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi", 100, 0);
					parent.Name = "napster top tracks";
				}else{
					// The URL uses the first artist item's id, the same id onActivityCreated
					// fetched with.
					parent.SearchUrl = String.format(ApiUrls.getArtistTopTracksUrl(), artistInfo.items.get(0).id, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi", 100, 0);
					parent.Name = artistInfo.name + " napster top tracks";
				}
				
				if(alarmMode)
					addToAlarm(parent, pos-1);
				else{
					RhapsodyGetUserInfoItem userInfo = RhapsodyAccountManager.getInstance().getUserInfo(getSourceName());
					// The login flag is 1, and userID is filled, only when msg equals
					// "Auto_Define"; otherwise the flag is 0.
					if(userInfo != null && userInfo.msg != null && userInfo.msg.equals("Auto_Define")){
						parent.isLogin = 1;
						parent.userID = userInfo.username;
					}else{
						parent.isLogin = 0;
					}
					
					// One empty AlbumInfo per track keeps the list as long as trackList, so index
					// pos-1 is in range; with 20 tracks there are 20 empty entries.
					List<AlbumInfo> albumList=new ArrayList<AlbumInfo>();
					for(int j=0; j<trackList.size(); j++){
						AlbumInfo album=new AlbumInfo();
						albumList.add(album);
					}
					PlayService.play(parent, albumList, pos-1, new Object[0]);
					showLoading(true);
				}
			}
		});
    }
    
	@Override
	public void initData(){
		super.initData();
    }

	/**
	 * Stays null until a callback succeeds; read by the click handler and by onActivityCreated.
	 */
	private List<RhapsodyTrack> trackList = null;

	/**
	 * A non-null value switches the page to one artist's tracks; it must be set before
	 * onActivityCreated to change the request.
	 */
	private Genre artistInfo = null;
	
	public void setArtistInfo(Genre artistInfo) {
		this.artistInfo = artistInfo;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		if(artistInfo == null){
			// top tracks
		    if(trackList == null || trackList.size() == 0){
				showLoading(SkinResources.getString(WAApplication.appInstance, 0, "napster_Loading____"),
						true, 5000L);
				// The callback is made once and reused whenever the view is created again.
				if(topTracksCallback == null)
					topTracksCallback = new TopTracksCallback();
				NapsterApi.getTopTracks(100, 0, topTracksCallback);
		    }else{
		    	// Tracks already loaded, for example when the fragment returns from the back
		    	// stack, are shown without a new request.
		    	adapter.setData(trackList);
		    }
		}else{
			// track list for an artist
			if(artistInfo.items == null || artistInfo.items.size() <= 0)
				return;
			// The artist branch has already returned when there are no items, because the id comes
			// from items.get(0).
			if(trackList == null || trackList.size() == 0){
				showLoading(SkinResources.getString(WAApplication.appInstance, 0, "napster_Loading____"),
						true, 5000L);
				if(searchCallback == null)
					searchCallback = new ArtistTracksCallback();
				NapsterApi.getArtistTopTracks(artistInfo.items.get(0).id, 100, 0, searchCallback);
			}else{
			    adapter.setData(trackList);
		    }
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// rootView is kept across view re-creation, so the set-up methods run once per fragment
		// instance.
		if(rootView == null){
			rootView = inflater.inflate(R.layout.frag_rhapsody_listview, null);
			initViews();
			bindListeners();
			initData();
		}
		
		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
		
		int pos = listView.getRefreshableView().getFirstVisiblePosition();
		View itemView = listView.getRefreshableView().getChildAt(0);
		// The top of the first child is its pixel offset from the list's top edge; with no child
		// the offset is 0.
		int offset = (itemView == null) ? 0 : itemView.getTop();

		scrollPosition = pos;
		scrollOffset = offset;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		listView.getRefreshableView().setSelectionFromTop(scrollPosition, scrollOffset);
	}

	/**
	 * The activity cast means alarm mode only works inside AlarmMusicSelectActivity; pos is
	 * zero-based and stored plus one, so index 4 is stored as 5.
	 */
	private void addToAlarm(final SourceItemBase itemBase, int pos){
		a trackItem = new a();
		trackItem.c = itemBase.SearchUrl;
		trackItem.f = pos + 1;
		AlarmContextItem alarm = new AlarmContextItem(getSourceName(), trackItem);
		alarm.setName(itemBase.Name);
		
		((AlarmMusicSelectActivity)getActivity()).selectAlarmItem(alarm);
	}
	
	//--------------------------------------
	//
	// OBSERVER
	//
	//--------------------------------------
	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		
		if(data instanceof MessageMenuObject){
			// The refresh is posted to handler because update may be called off that handler's
			// thread. With no handler, nothing is refreshed.
			if(((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE){
				if(handler == null)
					return;
				
				handler.post(new Runnable(){
					@Override
					public void run() {
						if(adapter != null)
							adapter.notifyDataSetChanged();
					}
				});
			}
		}
	}
	
	/**
	 * Converts each loaded track with this source's name, selects selectPos in the album list,
	 * updates the menus for that one track and shows the popup at rootView.
	 */
	RhapsodyPageLoader.PageLoadListener adapterListener = new RhapsodyPageLoader.PageLoadListener() {
		
		@Override
		public void onPageLoaded(int selectPos, List<RhapsodyTrack> objectList) {
			// An empty or null page returns at once, so no popup appears.
			if(objectList == null || objectList.size() == 0)
				return;
	
			List<AlbumInfo> albumList = new ArrayList<AlbumInfo>();
			for(RhapsodyTrack track : objectList){
				albumList.add(RhapsodyAlbumInfo.convert(track, getSourceName()));
			}
	
			setAlbumList(albumList, selectPos);
			setMenuItemVisible(2, true);
			updateTrackPresetMenu(objectList.get(selectPos));
			updateTrackLibraryMenu(objectList.get(selectPos));
			loadTrackPresetState(objectList.get(selectPos));
			loadTrackLibraryState(objectList.get(selectPos));
			updateSongListOption();
			setMenuItemVisible(9, true);
			setMenuItemVisible(10, true);
			setMenuItemVisible(13, false);
			setMenuItemVisible(14, false);
			showOptionsPopup(rootView);
		}
	};

	/**
	 * On success trackList is replaced and failCount reset; on failure only the loading view is
	 * hidden and the list stays as it was.
	 */
	class TopTracksCallback implements ListCallback{
		private int failCount = 0;
		
		@Override
		public void onSuccess(List tracksList) {
			WAApplication.appInstance.showLoading(getActivity(), false, null);
			failCount = 0;
			
			trackList = tracksList;
			adapter.setData(trackList);
		}

		@Override
		public void onFailure(Throwable error) {
			WAApplication.appInstance.showLoading(getActivity(), false, null);
			failCount++;
		}
	}
	
	/**
	 * Same handling as TopTracksCallback, for the artist request; it is kept in searchCallback.
	 */
	class ArtistTracksCallback implements ListCallback{
		private int failCount = 0;
		
		@Override
		public void onSuccess(List tracksList) {
			WAApplication.appInstance.showLoading(getActivity(), false, null);
			failCount = 0;
			
			trackList = tracksList;
			adapter.setData(trackList);
		}

		@Override
		public void onFailure(Throwable error) {
			WAApplication.appInstance.showLoading(getActivity(), false, null);
			failCount++;
		}
	}
	
	TrackListAdapter adapter;
	ArtistTracksCallback searchCallback;
	TopTracksCallback topTracksCallback = null;
	/**
	 * Both start at 0, so the first resume before any pause scrolls to the top.
	 */
	int scrollPosition = 0;
	int scrollOffset = 0;
}
