/*
 * Builds a bottom pop-up menu of actions for one song in a list and carries out the chosen action.
 * onCreate fills optionItems from a skin string array chosen by getSourceType(), then creates the
 * SongOptionsDialog. Callers pass the song list and selected position through showAlbumList before
 * showOptionsMenu. showOptionsMenu attaches a listener that routes the chosen item's option_Type
 * to an action method or an overridable hook. The action methods read the selected AlbumInfo back
 * from the dialog, so that call order matters, and the methods that touch the list or dialog first
 * return early when isReady() is false.
 */
package com.galsaza.view.pagesmsccontent;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.ActionInitializer;
import com.galsaza.action.rhapsody.RhapsodyAccountManager;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.SongOptionItem;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.service.DeviceService;
import com.galsaza.service.callback.ServiceCallback;
import com.galsaza.view.dialog.SongOptionsDialog;
import com.galsaza.service.PlayService;
import com.galsaza.view.pagesmsccontent.mymusic.FragTabMyLocalFolder;
import com.galsaza.view.pagesmsccontent.tidal.TabTidalMgtActivity;
import com.galsaza.view.pagesmsccontent.tidal.mymusic.FragTabMyMusicTracksDetail;
import com.galsaza.view.pagesmsccontent.tidal.mymusic.FragTidalArtistDetail;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.teleal.cling.support.playqueue.callback.browsequeue.current.SourceCurrentQueueItem;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

import config.AppConfig;

public abstract class SongOptionsFragment extends FragTabBackBase {
	/**
	 * Snapshot of the device's current play queue, rebuilt by playNext on each successful queue
	 * fetch and searched there for the chosen song.
	 */
	protected List<AlbumInfo> albumTracks = new ArrayList<AlbumInfo>();
	/**
	 * Created with the no-argument constructor, so it posts to the looper of the thread that
	 * constructs the fragment; playNext uses it to run loading and toast updates from some queue
	 * callbacks.
	 */
	Handler handler = new Handler();
	/**
	 * Null until onCreate runs with isReady() true; used for favorite checks and for adding songs
	 * to favorites or playlists.
	 */
	protected ActionInitializer actions;
	public boolean allowMultiple=false;
	/**
	 * Created in onCreate after the options are loaded; it also holds albumList and selectedIndex,
	 * which every action method reads to find the chosen song.
	 */
	protected SongOptionsDialog optionDialog=null;
	/**
	 * Holds one entry per name in optionNames, in the same order, so index i here matches position
	 * i in the skin array; the setters and playNext address entries by these positions.
	 */
	public List<SongOptionItem> optionItems = new ArrayList<SongOptionItem>();
	/**
	 * Read only while the default list is built and in setOption6Visible and setOption7Visible;
	 * setting it after onCreate does not rebuild the list, so set it earlier or re-apply
	 * visibility through those setters.
	 */
	public boolean offline=false;
	public String[] optionNames;
	/**
	 * Gate for every step that needs the fragment's data; when it is false during onCreate,
	 * actions and optionDialog are never created.
	 */
	public abstract boolean isReady();
	
	public void setOffline(boolean offline)
	{
		this.offline = offline;
	}
	/**
	 * When null, addToFavorites uses actions.addFavorite; otherwise the song goes to the playlist
	 * named by this tag.
	 */
	private String favoriteTag = null;
	public void setFavoriteTag(String tag) 
	{
		favoriteTag = tag;
	}
	
	/**
	 * Order matters: loadSongOptions runs before the dialog exists, and both actions and the
	 * dialog stay null if isReady() is false at this point.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (!this.isReady()) {
			return;
		}
		actions= new ActionInitializer();
		loadSongOptions();
		optionDialog=new SongOptionsDialog(getActivity());
	}
	
	/**
	 * Rebuilds optionItems for the default source, or hands off to the list builder for source
	 * type 1, 2 or 4. In the default list, positions 0 and 3 to 9 get option_Type equal to their
	 * position. Positions 1, 2 and any beyond 9 become hidden, disabled placeholders with type -1
	 * and no icon, so the skin array must keep its order for the dispatcher in showOptionsMenu.
	 */
	public void loadSongOptions()
	{
		if (!this.isReady()) {
			return;
		}
		int sourceType = getSourceType();
		if (sourceType == 1) {
			loadNapsterOptions();
			return;
		} else if (sourceType == 2) {
			loadDeezerOptions();
			return;
		} else if (sourceType == 4) {
			loadIHeartRadioOptions();
			return;
		}
		optionNames = SkinResources.getStringArray("song_options");
		// If the skin has no such array, optionNames becomes null and optionItems keeps its
		// earlier entries.
		if (optionNames == null) {
            return;
        }
		if(null!=optionItems)optionItems.clear();
		for(int i=0;i<optionNames.length;i++)
		{
			SongOptionItem option=new SongOptionItem();
			option.strTitle=SkinResources.getString(optionNames[i]);
			// Positions 0, 8 and 9 start hidden and must be shown by a subclass or a setter;
			// positions 3, 4 and 5 start visible.
			switch(i)
			{
			case 0:
				option.bVisible=false;
				option.bEnable=true;
				option.option_Type=0;
				option.icon_ID=R.drawable.icon_option0;
				break;
			case 3:
				option.bVisible=true;
				option.bEnable=true;
				option.option_Type=3;
				option.icon_ID=R.drawable.icon_option1;
				break;
			case 4:
				option.bVisible=true;
				option.bEnable=true;
				option.option_Type=4;
				option.icon_ID=R.drawable.icon_option2;
				break;
			case 5:
				option.bVisible=true;
				option.bEnable=true;
				option.option_Type=5;
				option.icon_ID=R.drawable.icon_option3;
				break;
			case 6:
				option.bVisible=true;
				option.bEnable=true;
				// Artist and album entries are hidden when AppConfig.hideArtistAlbumOptions is
				// set, unless offline is true; for example, the flag set with offline false gives
				// bVisible false.
				if(AppConfig.hideArtistAlbumOptions && !offline) option.bVisible=false;
				
				option.option_Type=6;
				option.icon_ID=R.drawable.icon_option4;
				break;
			case 7:
				option.bVisible=true;
				option.bEnable=true;
				if(AppConfig.hideArtistAlbumOptions && !offline) option.bVisible=false;
				option.option_Type=7;
				option.icon_ID=R.drawable.icon_option5;
				break;
			case 8:
				option.bVisible=false;
				option.bEnable=true;
				option.option_Type=8;
				option.icon_ID=R.drawable.icon_option7_an;
				break;
			case 9:
				option.bVisible=false;
				option.bEnable=true;
				option.option_Type=9;
				option.icon_ID=R.drawable.icon_option6_an;
				break;
			default:
				option.bVisible=false;
				option.bEnable=false;
				option.option_Type=-1;
				option.icon_ID=0;
				break;
			}
			optionItems.add(option);
		}
	}
	
	//napster options
	private void loadNapsterOptions() {
		// Source type 1 list: positions 0 to 14 map to option_Type 0 to 14. They all start hidden
		// but enabled, and anything past 14 becomes a type -1 placeholder, so callers must make
		// entries visible before the menu can show them.
		optionNames = SkinResources.getStringArray("napster_song_options_array");
		if (optionNames == null) {
            return;
        }
		if (optionItems != null) optionItems.clear();
		for (int i = 0; i < optionNames.length; i++) {
			SongOptionItem option = new SongOptionItem();
			option.strTitle = SkinResources.getString(optionNames[i]);
			switch(i) {
			case 0:
				option.bVisible = false;
				option.bEnable = true;
				option.option_Type = 0;
				option.icon_ID = R.drawable.icon_option_save_playlist;
				break;
			case 1:
				option.bVisible = false;
				option.bEnable = true;
				option.option_Type = 1;
				option.icon_ID = R.drawable.icon_option0;
				break;
			case 2:
				option.bVisible = false;
				option.bEnable = true;
				option.option_Type = 2;
				option.icon_ID = R.drawable.icon_option2;
				break;
			case 3:
				option.bVisible = false;
				option.bEnable = true;
				option.option_Type = 3;
				option.icon_ID = R.drawable.icon_option0;
				break;
			case 4:
				option.bVisible = false;
				option.bEnable = true;
				option.option_Type = 4;
				option.icon_ID = R.drawable.icon_option_12;
				break;
			case 5:
				option.bVisible = false;
				option.bEnable = true;
				option.option_Type = 5;
				option.icon_ID = R.drawable.icon_option_12;
				break;
			case 6:
				option.bVisible = false;
				option.bEnable = true;
				option.option_Type = 6;
				option.icon_ID = R.drawable.icon_option3;
				break;
			case 7:
				option.bVisible = false;
				option.bEnable = true;
				option.option_Type = 7;
				option.icon_ID = R.drawable.icon_option1;
				break;
			case 8:
				option.bVisible = false;
				option.bEnable = true;
				option.option_Type = 8;
				option.icon_ID = R.drawable.icon_option0;
				break;
			case 9:
				option.bVisible = false;
				option.bEnable = true;
				option.option_Type = 9;
				option.icon_ID = R.drawable.icon_option5_an;
				break;
			case 10:
				option.bVisible = false;
				option.bEnable = true;
				option.option_Type = 10;
				option.icon_ID = R.drawable.icon_option_play_track_radio;
				break;
			case 11:
				option.bVisible = false;
				option.bEnable = true;
				option.option_Type = 11;
				option.icon_ID = R.drawable.icon_option_play_track_radio;
				break;
			case 12:
				option.bVisible = false;
				option.bEnable = true;
				option.option_Type = 12;
				option.icon_ID = R.drawable.icon_option_play_track_radio;
				break;
			case 13:
				option.bVisible = false;
				option.bEnable = true;
				option.option_Type = 13;
				option.icon_ID = R.drawable.icon_option8;
				break;
			case 14:
				option.bVisible = false;
				option.bEnable = true;
				option.option_Type = 14;
				option.icon_ID = R.drawable.icon_option0;
				break;
			default:
				option.bVisible = false;
				option.bEnable = false;
				option.option_Type = -1;
				option.icon_ID = 0;
				break;
			}
			optionItems.add(option);
		}
	}

	//deezer options
	private void loadDeezerOptions() {
		// Source type 2 list: positions 0 to 7 become types 0 to 7, hidden but enabled, and later
		// positions become disabled type -1 placeholders; DeezerOptionListener forwards these
		// types to onOptionSelected.
		optionNames = SkinResources.getStringArray("deezer_song_options_array");
		if (optionNames == null) {
            return;
        }
		if (optionItems != null) optionItems.clear();
		for (int i = 0; i < optionNames.length; i++) {
			SongOptionItem option = new SongOptionItem();
			option.strTitle = SkinResources.getString(optionNames[i]);
			switch(i) {
			case 0:
				option.bVisible = false;
				option.bEnable = true;
				option.option_Type = 0;
				option.icon_ID = R.drawable.icon_option1;
				break;
			case 1:
				option.bVisible = false;
				option.bEnable = true;
				option.option_Type = 1;
				option.icon_ID = R.drawable.icon_option0;
				break;
			case 2:
				option.bVisible = false;
				option.bEnable = true;
				option.option_Type = 2;
				option.icon_ID = R.drawable.icon_option2;
				break;
			case 3:
				option.bVisible = false;
				option.bEnable = true;
				option.option_Type = 3;
				option.icon_ID = R.drawable.icon_option0;
				break;
			case 4:
				option.bVisible = false;
				option.bEnable = true;
				option.option_Type = 4;
				option.icon_ID = R.drawable.icon_option0;
				break;
			case 5:
				option.bVisible = false;
				option.bEnable = true;
				option.option_Type = 5;
				option.icon_ID = R.drawable.icon_option3;
				break;
			case 6:
				option.bVisible = false;
				option.bEnable = true;
				option.option_Type = 6;
				option.icon_ID = R.drawable.icon_option4;
				break;
			case 7:
				option.bVisible = false;
				option.bEnable = true;
				option.option_Type = 7;
				option.icon_ID = R.drawable.icon_option5_an;
				break;
			default:
				option.bVisible = false;
				option.bEnable = false;
				option.option_Type = -1;
				option.icon_ID = 0;
				break;
			}
			optionItems.add(option);
		}
	}
	
	//iHeartRadio options
	private void loadIHeartRadioOptions() {
		// Source type 4 list with three real entries, types 0 to 2, all hidden but enabled; extra
		// positions become type -1 placeholders, which IHeartRadioOptionListener ignores.
		optionNames = SkinResources.getStringArray("iheartradio_song_options_array");
		if (optionNames == null) {
            return;
        }
		if (optionItems != null) optionItems.clear();
		for (int i = 0; i < optionNames.length; i++) {
			SongOptionItem option = new SongOptionItem();
			option.strTitle = SkinResources.getString(optionNames[i]);
			switch(i) {
			case 0:
				option.bVisible = false;
				option.bEnable = true;
				option.option_Type = 0;
				option.icon_ID = R.drawable.icon_option7_an;
				break;
			case 1:
				option.bVisible = false;
				option.bEnable = true;
				option.option_Type = 1;
				option.icon_ID = R.drawable.icon_option1;
				break;
			case 2:
				option.bVisible = false;
				option.bEnable = true;
				option.option_Type = 2;
				option.icon_ID = R.drawable.icon_option6_an;
				break;
			default:
				option.bVisible = false;
				option.bEnable = false;
				option.option_Type = -1;
				option.icon_ID = 0;
				break;
			}
			optionItems.add(option);
		}
	}
	
	// 0: default song options, 1: Napster, 2: Deezer, 4: iHeartRadio
	protected int getSourceType() {
		// Subclasses override this to pick the option list and listener; any value other than 1, 2
		// or 4 uses the default list. The value is read again on each loadSongOptions and
		// showOptionsMenu call.
		return 0;
	}
	
	protected void showAlbumList(List<AlbumInfo> albumList, int selectedPosition)
	{
		if (!this.isReady()) {
			return;
		}
		// Must run before showOptionsMenu or any action method, since they all look up the song as
		// albumList.get(selectedIndex) on the dialog; an out-of-range position fails there, not
		// here.
		optionDialog.albumList = albumList; optionDialog.selectedIndex = selectedPosition;
		
	}
	protected void showOptionsMenu(View parent)
	{
		if (!this.isReady()) {
			return;
		}
		int type = getSourceType();
		// Only for the default source, option index 5 is enabled or disabled from the current
		// device before the menu is shown.
		if (type != 1 && type == 0) {
			updatePlaylistEnabled();
		}
		optionDialog.setOptions(optionItems);
		optionDialog.showAtLocation (parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		// Dismissal from any cause is reported through the onDismissed hook.
		optionDialog.setDismissListener(new SongOptionsDialog.DismissListener() {

			@Override
			public void onDismiss() {
				onDismissed();
			}

		});
		
		// The listener is chosen per source type: types 1, 2 and 4 get the inner classes below,
		// and anything else gets the inline switch.
		if (type == 1) {
			optionDialog.setOnOptionSelectedListener(new NapsterOptionListener());
		} else if (type == 2) {
			optionDialog.setOnOptionSelectedListener(new DeezerOptionListener());
		} else if (type == 4) {
			optionDialog.setOnOptionSelectedListener(new IHeartRadioOptionListener());
		} else {
			optionDialog.setOnOptionSelectedListener(new SongOptionsDialog.OnOptionSelectedListener() {

				@Override
				public void onOptionSelected(int position, List<SongOptionItem> optionItems) {
					// Dispatch is by the item's option_Type, not by its position; types with no
					// case, such as 1, 2 or the -1 placeholders, are ignored.
					switch (optionItems.get(position).option_Type) {
					case 0:
						addToFavorites();
						break;
					case 3:
						addToMyMusic();
						break;
					case 4:
						addToPlaylist();
						break;
					case 5:
						playNext();
						break;
					case 6:
						showArtist();
						break;
					case 7:
						showAlbum();
						break;
					case 8:
						onOption8();
						break;
					case 9:
						onOption9();
						break;
					}
				}
			});
		}
		
	}
	/**
	 * Maps option types 0 to 14 one-to-one onto the onNapsterOptionN hooks, all empty here; any
	 * other type is ignored.
	 */
	class NapsterOptionListener implements SongOptionsDialog.OnOptionSelectedListener {
		@Override
		public void onOptionSelected(int position, List<SongOptionItem> optionItems) {
			switch (optionItems.get(position).option_Type) {
			case 0:
				onNapsterOption0();
				break;
			case 1:
				onNapsterOption1();
				break;
			case 2:
				onNapsterOption2();
				break;
			case 3:
				onNapsterOption3();
				break;
			case 4:
				onNapsterOption4();
				break;
			case 5:
				onNapsterOption5();
				break;
			case 6:
				onNapsterOption6();
				break;
			case 7:
				onNapsterOption7();
				break;
			case 8:
				onNapsterOption8();
				break;
			case 9:
				onNapsterOption9();
				break;
			case 10:
				onNapsterOption10();
				break;
			case 11:
				onNapsterOption11();
				break;
			case 12:
				onNapsterOption12();
				break;
			case 13:
				onNapsterOption13();
				break;
			case 14:
				onNapsterOption14();
				break;
			}
		}
	};

	/**
	 * Forwards types 0 to 7 unchanged to onOptionSelected(int); other types, including the -1
	 * placeholders, are dropped.
	 */
	class DeezerOptionListener implements SongOptionsDialog.OnOptionSelectedListener {

		@Override
		public void onOptionSelected(int position, List<SongOptionItem> optionItems) {
			switch (optionItems.get(position).option_Type) {
			case 0:
				SongOptionsFragment.this.onOptionSelected(0);
				break;
			case 1:
				SongOptionsFragment.this.onOptionSelected(1);
				break;
			case 2:
				SongOptionsFragment.this.onOptionSelected(2);
				break;
			case 3:
				SongOptionsFragment.this.onOptionSelected(3);
				break;
			case 4:
				SongOptionsFragment.this.onOptionSelected(4);
				break;
			case 5:
				SongOptionsFragment.this.onOptionSelected(5);
				break;
			case 6:
				SongOptionsFragment.this.onOptionSelected(6);
				break;
			case 7:
				SongOptionsFragment.this.onOptionSelected(7);
				break;
			}
			
		}
	};
	
	/**
	 * Forwards types 0 to 2 unchanged to onOptionSelected(int) and drops any other type.
	 */
	class IHeartRadioOptionListener implements SongOptionsDialog.OnOptionSelectedListener {
		@Override
		public void onOptionSelected(int position, List<SongOptionItem> optionItems) {
			switch (optionItems.get(position).option_Type) {
			case 0:
				SongOptionsFragment.this.onOptionSelected(0);
				break;
			case 1:
				SongOptionsFragment.this.onOptionSelected(1);
				break;
			case 2:
				SongOptionsFragment.this.onOptionSelected(2);
				break;
			}
		}
	};
	
	/**
	 * Receives the option type from the type 2 and type 4 listeners; it is empty here, so
	 * subclasses must override it for those menus to do anything.
	 */
	protected void onOptionSelected(int option) {
		
	}

	/**
	 * Songs with sourceType "Tidal" go to onTidalAddToFavorites. Other songs are added to
	 * favorites, or to the favoriteTag playlist when a tag was set. The dialog is dismissed in
	 * every case.
	 */
	public void addToFavorites() {
		if (!this.isReady()) {
			return;
		}
		AlbumInfo  songItem = optionDialog.albumList.get(optionDialog.selectedIndex);
		if (songItem.sourceType.equals("Tidal")) {
			onTidalAddToFavorites();
		} else {
			if (favoriteTag == null)
				actions.addFavorite(songItem);
			else
				actions.addSongToPlaylist(songItem, favoriteTag);
		}
		optionDialog.dismiss();
	}
	
	public void onTidalAddToFavorites() {
		
	}
	
	public void onDismissed() { //dismiss options
		
	}
	/**
	 * A non-"Tidal" song is added under a fixed playlist key only when actions.isFavorite reports
	 * it absent, with a success toast; otherwise a failure toast is shown. "Tidal" songs go to
	 * onTidalAddToPlaylist, and the dialog is dismissed afterward.
	 */
	public void addToMyMusic() {
		if (!this.isReady()) {
			return;
		}
		AlbumInfo  songItem = optionDialog.albumList.get(optionDialog.selectedIndex);
		if (songItem.sourceType.equals("Tidal")) {
			onTidalAddToPlaylist();
		} else {
			if(!actions.isFavorite(songItem))
			{
				actions.addSongToPlaylist(songItem,"@Favorite5_@_2_@_0Default");
				WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("content_Added_successfully"));
			}else
			{
				WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("content_Added_failed"));
			}
		}
		optionDialog.dismiss();
	}
	
	public void onTidalAddToPlaylist() {
		
	}
	
	public void addToPlaylist() {
		if (!this.isReady()) {
			return;
		}
		AlbumInfo  songItem = optionDialog.albumList.get(optionDialog.selectedIndex);
        // Tidal songs open TabTidalMgtActivity with the song under "ADD_TO_PLAYLIST". Other songs
        // open My Playlists (FragTabMyLocalFolder) in add mode in R.id.vfrag.
        if (songItem.sourceType.equals("Tidal")) {
            Intent intent = new Intent(getActivity(), TabTidalMgtActivity.class);
            intent.putExtra("ADD_TO_PLAYLIST", songItem);
            startActivity(intent);
        } else {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            FragTabMyLocalFolder playListFragment = new FragTabMyLocalFolder();
            playListFragment.setAddingSong(true);
            playListFragment.setAlbumInfo(songItem);
            playListFragment.setShowBack(true);
            ft.add(R.id.vfrag, playListFragment);
            ft.addToBackStack((String) null);
            ft.commit();
            // After the commit this fragment is hidden so the playlist view added to R.id.vfrag is
            // the one on screen; the back stack entry lets back navigation pop it.
            FragmentNavigator.hideFragment(getActivity(), SongOptionsFragment.this);
        }
		optionDialog.dismiss();
	}
	/**
	 * Queues the selected song to play next on the current device. It needs option 5 enabled and a
	 * device whose DLNA play medium includes SONGLIST-NETWORK or SONGLIST-LOCAL; otherwise a toast
	 * says the operation cannot be completed. The queue is fetched asynchronously, so results
	 * arrive through nested callbacks that hide the loading indicator and show a toast.
	 */
	public void playNext() {
		if (!this.isReady()) {
			return;
		}
		// Option 5 is set by updatePlaylistEnabled, which showOptionsMenu calls for the default
		// source; when it is disabled this returns silently and leaves the dialog open.
		if(!optionItems.get(5).bEnable)return;
		AlbumInfo  songItem = optionDialog.albumList.get(optionDialog.selectedIndex);
		String userId = null;
		// For songs whose sourceType equals this library constant, a user id is looked up and the
		// song is rebuilt through PlayService.prepareAlbumInfo; otherwise userId stays null and
		// the song is used as it is.
		if(songItem.sourceType.equals(org.teleal.cling.support.playqueue.callback.d.b.b)){
			userId = RhapsodyAccountManager.getInstance().getUserId(songItem.sourceType);
		}
		if(userId!=null)
			songItem = PlayService.prepareAlbumInfo(songItem.sourceType,userId,songItem);
		// Final copy so the queue callbacks below can read the possibly rebuilt song.
		final AlbumInfo  album = songItem;
        
		DeviceItem mDeviceItem = WAApplication.appInstance.currentDevice;
		if (mDeviceItem != null && (mDeviceItem.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-NETWORK") || mDeviceItem.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-LOCAL"))){
			AlbumInfo  _album = WAApplication.appInstance.currentDevice.devInfoExt.getAlbumInfo();
			// If the song playing now has the same title, album and artist, a toast is shown and
			// the method returns with the dialog still open.
			if(_album.title.equals(album.title) && _album.album.equals(album.album) && _album.artist.equals(album.artist)){
				WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("content_The_music_is_playing"));
				return;
			}
			
			WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("content_Please_wait"));
            // The loading indicator shown above is cleared only inside these callbacks, on every
            // success and failure path.
            PlayService.getCurrentQueue(new DeviceService.QueueCallback() {
                @Override
                public void onSuccess(SourceCurrentQueueItem currentQueueItem) {
                    // The snapshot is replaced, not merged, on each fetch.
                    if (albumTracks != null)
                        albumTracks.clear();
                    for (int i = 0; i < currentQueueItem.tracksList.size(); i++) {
                        final AlbumInfo albumInfo = currentQueueItem.tracksList.get(i);
                        // Tracks with both creator and artist empty get "<unknown>" in both fields
                        // before being kept.
                        if (TextUtils.isEmpty(
                                albumInfo.creator) && TextUtils.isEmpty(albumInfo.artist)) {
                            albumInfo.creator = "<unknown>";
                            albumInfo.artist = "<unknown>";
                        }
                        albumTracks.add(albumInfo);
                    }
                    // An empty queue ends with a failure toast, posted through handler.
                    if (albumTracks == null || albumTracks.size() <= 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                WAApplication.appInstance.showLoading(getActivity(), false,
                                        null);
                                WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("content_Added_failed"));
                            }
                        });
                        return;
                    }
                    // A track already in the queue is removed first, then inserted as the next one
                    int index = 1;
                    boolean isExisted = false;
                    for (AlbumInfo item : albumTracks) {
                        // A match needs equal title and equal album, plus an equal artist or an
                        // equal creator.
                        if (item.title.equals(album.title) && item.album.equals(album.album) && (item.artist
                                .equals(album.artist) || item.creator.equals(album.creator))) {
                            isExisted = true;
                            break;
                        }
                        index++;
                    }
                    if (!isExisted) {
                        // The song is not in the queue, so it is added with a current-queue
                        // descriptor and position argument 1.
                        SourceItemBase sourceItemBase = new SourceItemBase();
                        sourceItemBase.Name = "CurrentQueue";
                        sourceItemBase.Source = "";
                        sourceItemBase.SearchUrl = "";
                        sourceItemBase.isRadio = false;
                        sourceItemBase.Quality = "2";
                        PlayService.addTrack(sourceItemBase, album, 1, new ServiceCallback() {
                            @Override
                            public void onSuccess(Map map) {
                                WAApplication.appInstance.showLoading(getActivity(), false, null);
                                WAApplication.appInstance.showToast(getActivity(),true, SkinResources.getString("content_Next_To_Play")+" "+album.title);
                            }

                            @Override
                            public void onFailure(Throwable error) {
                                WAApplication.appInstance.showLoading(getActivity(), false, null);
                                WAApplication.appInstance.showToast(getActivity(),true, SkinResources.getString("content_Added_failed"));
                            }
                        });
                    } else {
                        // The song is already queued, so that single entry, from index to index,
                        // is removed first. Only when the removal succeeds is the song added again
                        // with the same descriptor and position 1; a failed removal skips the add
                        // and shows a failure toast.
                        PlayService.removeQueueTracks(index, index, new ServiceCallback() {
                            @Override
                            public void onSuccess(Map map) {
                                SourceItemBase sourceItemBase = new SourceItemBase();
                                sourceItemBase.Name = "CurrentQueue";
                                sourceItemBase.Source = "";
                                sourceItemBase.SearchUrl = "";
                                sourceItemBase.isRadio = false;
                                sourceItemBase.Quality = "2";
                                PlayService.addTrack(sourceItemBase, album, 1, new ServiceCallback() {
                                    @Override
                                    public void onSuccess(
                                            Map map) {
                                        WAApplication.appInstance.showLoading(getActivity(), false,
                                                null);
                                        WAApplication.appInstance.showToast(getActivity(), true,
                                                SkinResources.getString("content_Next_To_Play") + " " + album.title);
                                    }

                                    @Override
                                    public void onFailure(
                                            Throwable error) {
                                        WAApplication.appInstance.showLoading(getActivity(), false,
                                                null);
                                        WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("content_Added_failed"));
                                    }
                                });
                            }

                            @Override
                            public void onFailure(Throwable error) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        WAApplication.appInstance.showLoading(getActivity(), false,
                                                null);
                                        WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("content_Added_failed"));
                                    }
                                });
                            }
                        });
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                           WAApplication.appInstance.showLoading(getActivity(), false,
                                   null);
                           WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("content_Added_failed"));
                        }
                    });
                }
            });
			// The dialog closes as soon as the queue request is sent, before any callback runs.
			optionDialog.dismiss();
		}else{
			// Reached when there is no current device or its play medium has neither song-list
			// value.
			WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("content_Unable_to_complete_this_operation"));
		}
	}
	/**
	 * Hooks for option types 8 and 9 of the default list; both are empty here.
	 */
	public void onOption8() {
		
	}

	public void onOption9() {
		
	}

	/**
	 * Acts only for sourceType "Tidal": it opens an artist detail in R.id.vfrag, built from the
	 * song's artist name and Singer_ID, and hides this fragment. Songs from other sources do
	 * nothing and leave the dialog open.
	 */
	private void showArtist() {
		if (!this.isReady()) {
			return;
		}
		AlbumInfo songItem = optionDialog.albumList.get(optionDialog.selectedIndex);
		if (songItem.sourceType.equals("Tidal")) {
			FragTidalArtistDetail fragment = new FragTidalArtistDetail();
			TiDalMainBaseItem item = new TiDalMainBaseItem();
			item.name = songItem.artist;
			item.id = songItem.Singer_ID;
			fragment.setArtist(item, "artists");
			FragmentNavigator.addFragment(getActivity(), R.id.vfrag, fragment, true);
			FragmentNavigator.hideFragment(this.getActivity(),
					SongOptionsFragment.this);
			optionDialog.dismiss();
		}
	}
	/**
	 * Acts only for sourceType "Tidal": the selected AlbumInfo must be a TiDalTracksBaseItem,
	 * since it is cast and converted before an album track list opens in R.id.vfrag. Songs from
	 * other sources leave the dialog open.
	 */
	private void showAlbum() {
		if (!this.isReady()) {
			return;
		}
		AlbumInfo songItem = optionDialog.albumList.get(optionDialog.selectedIndex);
		if (songItem.sourceType.equals("Tidal")) {
			FragTabMyMusicTracksDetail fragment = new FragTabMyMusicTracksDetail();
			TiDalTracksBaseItem item = TiDalTracksBaseItem.covert2TracksBaseItem((TiDalTracksBaseItem) songItem);
			fragment.setupData(item, "albums", false, true);
			FragmentNavigator.addFragment(getActivity(), R.id.vfrag, fragment, true);
			FragmentNavigator.hideFragment(this.getActivity(),
					SongOptionsFragment.this);
			optionDialog.dismiss();
		}
	}
	
	  /**
	   * These onNapsterOptionN hooks are called by NapsterOptionListener for types 0 to 14 and are
	   * all empty by default; a subclass should override each one it makes visible.
	   */
	  public void onNapsterOption0() {
	  }
	    
	  public void onNapsterOption1() {
	       
	  }
	    
	  public void onNapsterOption2() {
	        
	  }
	    
	  public void onNapsterOption3() {
  	    
	  }
	    
	  public void onNapsterOption4() {
	        
	  }
	    
	  public void onNapsterOption5() {
	        
	  }
	    
	  public void onNapsterOption6() {
  	    
	  }
	    
	  public void onNapsterOption7() {
	        
	  }
	    
	  public void onNapsterOption8() {
	        
	  }
	    
	 public void onNapsterOption9() {
	        
	  }
	    
	 public void onNapsterOption10() {
	        
	  }
	    
	 public void onNapsterOption11() {
  	    
	  }
	    
	 public void onNapsterOption12() {
	        
	  }
	    
	 public void onNapsterOption13() {
	        
	  }
	    
	 public void onNapsterOption14() {
		
	 }
	
	/**
	 * Sets visibility of index 3, the addToMyMusic entry in the default list. It is hidden when
	 * AppConfig.hideMyMusicOption is set or the selected song is already a favorite, and shown
	 * otherwise, so showAlbumList must have run first.
	 */
	public void updateFavoriteVisibility()
	{
		if (!this.isReady()) {
			return;
		}
		if(AppConfig.hideMyMusicOption)
		{
			optionItems.get(3).bVisible=false;
		}else 
			if(true==actions.isFavorite(optionDialog.albumList.get(optionDialog.selectedIndex)))
				optionItems.get(3).bVisible=false;
			else
				optionItems.get(3).bVisible=true;
	}
	
	/**
	 * Applies to index 0, the addToFavorites entry in the default list, which starts hidden.
	 */
	public void setFirstOptionVisible(boolean bVisible)
	{
		if (!this.isReady()) {
			return;
		}
		if(true==bVisible)
			optionItems.get(0).bVisible=true;
		else
			optionItems.get(0).bVisible=false;
	}
	
	
	/**
	 * The config flag wins over the argument: with hideArtistAlbumOptions set and offline false,
	 * index 6 stays hidden even when true is passed.
	 */
	public void setOption6Visible(boolean bVisible)
	{
		if (!this.isReady()) {
			return;
		}
		if(AppConfig.hideArtistAlbumOptions && !offline) bVisible=false;
		
		if(true==bVisible)
			optionItems.get(6).bVisible=true;
		else
			optionItems.get(6).bVisible=false;
	}
	/**
	 * Same rule as setOption6Visible, applied to index 7.
	 */
	public void setOption7Visible(boolean bVisible)
	{
		if (!this.isReady()) {
			return;
		}
		if(AppConfig.hideArtistAlbumOptions && !offline) bVisible=false;
		
		if(true==bVisible)
			optionItems.get(7).bVisible=true;
		else
			optionItems.get(7).bVisible=false;
	}
	
	/**
	 * No config override applies to index 4, unlike indexes 6 and 7.
	 */
	public void setOption4Visible(boolean bVisible)
	{
		if (!this.isReady()) {
			return;
		}
		optionItems.get(4).bVisible=bVisible;
	}
	
	/**
	 * Index 5 is enabled only when a current device exists and its DLNA play medium contains
	 * either song-list value; playNext checks this flag and then the same media again.
	 */
	public void updatePlaylistEnabled() {
		if (!this.isReady()) {
			return;
		}
		DeviceItem mDeviceItem = WAApplication.appInstance.currentDevice;
		if (mDeviceItem != null && (mDeviceItem.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-NETWORK") || mDeviceItem.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-LOCAL"))){
			optionItems.get(5).bEnable = true;
		} else {
			optionItems.get(5).bEnable = false;
		}
	}
	
	/**
	 * index is a position in optionItems, so a position outside the list throws from List.get.
	 */
	public void setOptionEnabled(int index, boolean bEnable) {
		if (!this.isReady()) {
			return;
		}
		optionItems.get(index).bEnable = bEnable;
	}
	
	public void setOptionVisible(int index, boolean bVisible) {
		if (!this.isReady()) {
			return;
		}
		optionItems.get(index).bVisible = bVisible;
	}
	
	/**
	 * Sets the same visibility on each listed position; called with no positions it changes
	 * nothing.
	 */
	public void setOptionsVisible(boolean bVisible, int ... options) {
		if (!this.isReady()) {
			return;
		}
		for (int i = 0; i < options.length; i++) {
			int index = options[i];
			optionItems.get(index).bVisible = bVisible;
		}
	}
	
}
