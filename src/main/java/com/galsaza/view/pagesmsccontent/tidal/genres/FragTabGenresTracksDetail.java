/*
 * Shows the detail page for one Tidal album or playlist: a header image, its track list, a grid of
 * the artist's other albums, and heart, preset and play buttons. setSourceItem must be called
 * first to supply the item and its type. onCreateView then builds and wires the views, and
 * onActivityCreated loads the header bitmap and starts three requests: the item's tracks, the
 * artist's albums and the user's saved collection. The first two callbacks count their answers in
 * static counters, and once both have arrived updateListVisibility posts the lists to the
 * adapters. The collection answer decides how the heart is drawn, while taps go out through the
 * favorite API, the device's play controller or PlayService.
 */
package com.galsaza.view.pagesmsccontent.tidal.genres;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.tidal.TidalApi;
import com.galsaza.action.tidal.TidalUrlBuilder;
import com.galsaza.action.tidal.TidalUserManager;
import com.galsaza.adapter.tidal.TidalGridAdapter;
import com.galsaza.adapter.tidal.TidalTracksAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.CusDialogProgItem;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.tidal.TiDalGetUserInfoItem;
import com.galsaza.model.tidal.TiDalPlaylistsTracksItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.service.PlayService;
import com.galsaza.view.custom_view.ExpendGridView;
import com.galsaza.view.custom_view.ExpendListView;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.imagehelper.BitmapImageUtil;
import com.galsaza.view.pagesmsccontent.cover.CoverLoader;
import com.galsaza.view.pagesmsccontent.tidal.FragTiDalMain;
import com.galsaza.view.pagesmsccontent.tidal.FragTidalBase;
import com.galsaza.view.pagesmsccontent.tidal.search.FragTiDalSearchMain;

import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * Implements Observer so that menu messages passed to update can re-apply the loaded lists. The
 * view fields are found in initViews, and the data fields are filled by the request callbacks.
 */
public class FragTabGenresTracksDetail extends FragTidalBase implements Observer {
	private Button backButton = null;
	private Button moreButton = null;
	private TextView titleView = null;
	private LinearLayout tabHostLayout = null;
	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * creates the fragment; the callbacks post their view changes through it.
	 */
	private Handler handler = new Handler();
	private TidalTracksAdapter trackAdapter = null;
	private TiDalTracksBaseItem currentItem = null;
	/**
	 * Private and static, and never assigned in this class, so every track, preset and play URL is
	 * built with offset 0.
	 */
	private static int requestOffset = 0;
	/**
	 * Compared against "albums", "playlists" and "artists", and in showPresetMenu also against
	 * "ALBUMS", "EPSANDSINGLES" and "COMPILATIONS"; it picks the request, the id field and the URL
	 * builder.
	 */
	private String itemType = "";
	private Resources resources = null;
	/**
	 * Set from the user's collection in userListCallback and flipped by each successful add or
	 * remove; the heart click reads it to choose between removeFavorite and addFavorite.
	 */
	private boolean isFavorite = false;
	private TiDalGetUserInfoItem userInfo = null;
	/**
	 * Holds the last collection list passed to containsCurrentItem.
	 */
	private List<TiDalTracksBaseItem> cachedTracks = null;
	private View headerView = null;
	private ImageView headerImage = null;
	private Button heartButton = null;
	private Button presetButton = null;
	private Button playButton = null;
	private ExpendListView trackListView = null;
	private TidalGridAdapter albumAdapter = null;
	private LinearLayout albumsContainer = null;
	private TextView albumsGroupLabel = null;
	private TextView albumsMoreView = null;
	private ExpendGridView albumsGridView = null;
	/**
	 * Filled by albumListCallback with the page's own album taken out, then shown by
	 * updateListVisibility and handed to the "more" page.
	 */
	private List<TiDalTracksBaseItem> otherAlbums = null;
	/**
	 * Filled by trackDetailCallback and pushed into trackAdapter by updateListVisibility.
	 */
	private List<TiDalTracksBaseItem> relatedTracks = null;
	/**
	 * Static, so these two counters are shared by every instance of this fragment. setSourceItem
	 * on any instance sets them to 2 and 0, and each answer from trackDetailCallback or
	 * albumListCallback adds one to completedResponses.
	 */
	private static int expectedResponses = 0;
	private static int completedResponses = 0;

	/**
	 * One listener serves every button; it tells them apart by comparing the clicked view's
	 * identity with the stored fields.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (v == backButton) {
				// Closes a custom progress dialog that may still be open from a pending request
				// before the page goes away.
				if (AppConfig.useCustomDialog) {
					dismissProgress();
				}
				FragmentNavigator.goBack(getActivity());
			} else if (v == moreButton) {
				// Opens search on top and only hides this page, so its views and loaded lists stay
				// in place for when the user comes back.
				FragTiDalSearchMain f = new FragTiDalSearchMain();
				FragmentNavigator
						.addFragment(getActivity(), R.id.vfrag, f, true);
				FragmentNavigator.hideFragment(getActivity(),
						FragTabGenresTracksDetail.this);
			} else if (v == playButton) {
				togglePlayback();
			} else if (v == presetButton) {
				showPresetMenu(v);
			} else if (v == heartButton) {
				// The heart acts as a toggle: isFavorite decides whether this tap removes or adds
				// the item.
				if (isFavorite) {
					removeFavorite();
				} else {
					addFavorite();
				}
			} else if (v == albumsMoreView) {
				// Passes the whole filtered list of other albums, plus the current type, to the
				// page that lists them in full.
				FragTabOtherAlbumsMoreInfo f = new FragTabOtherAlbumsMoreInfo();
				f.setData(otherAlbums, itemType);
				FragmentNavigator
						.addFragment(getActivity(), R.id.vfrag, f, true);
			}
		}
	};

	/**
	 * In select mode the play button picks the first track. Otherwise, if the device is already
	 * playing a track from this list, it toggles play and pause. If not, it starts the list from
	 * its first track. With no current device it does nothing.
	 */
	private void togglePlayback() {
		if (isSelectMode) {
			playTrack(0);
			return;
		}
		DeviceItem deviceItem = WAApplication.appInstance.currentDevice;
		if (deviceItem == null) {
			return;
		}
		DeviceInfoExt deviceInfo = deviceItem.devInfoExt;
		// Example: the device reports "PLAYING" for a track in this list, so pause() is sent and
		// the local status becomes "PAUSED_PLAYBACK". Any other status is written back unchanged.
		if (isPlayingThisAlbum()) {
			String st = deviceInfo.getDlnaPlayStatus();
			if (st.equals("STOPPED")) {
				WAApplication.appInstance.getPlayController().play();
				st = "PLAYING";
			} else if (st.equals("PLAYING")) {
				WAApplication.appInstance.getPlayController().pause();
				st = "PAUSED_PLAYBACK";
			} else if (st.equals("PAUSED_PLAYBACK")) {
				WAApplication.appInstance.getPlayController().play();
				st = "PLAYING";
			}
			// Stores the expected status on the device record right away, so the button and later
			// checks agree before the device reports back.
			deviceInfo.setDlnaPlayStatusByLocal(st);
			updatePlayButton(st);
		} else {
			playTrack(0);
		}
	}

	/**
	 * Shows a spinner and sends a remove request for the current album or playlist;
	 * removeFavoriteCallback reports the result.
	 */
	private void removeFavorite() {
		if (AppConfig.useCustomDialog) {
			progressItem.cxt = getActivity();
			progressItem.message = "";
			progressItem.visible = true;
			progressItem.bNavigationBackClick = true;
			progressItem.bAutoDefineDialog = true;
			showProgressDialog(progressItem);
		} else {
			WAApplication.appInstance.showLoading(getActivity(), true,
					SkinResources.getString("tidal_Deleting____"));
		}
		// Safety timeout: the spinner is closed after 15 seconds even if no callback arrives.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (AppConfig.useCustomDialog) {
					dismissProgress();
				} else {
					WAApplication.appInstance.showLoading(getActivity(), false,
							null);
				}
			}
		}, 15000);
		completeRefresh();
		String uid = TidalUserManager.getInstance().getUserInfo(this.userKey).userId;
		String sid = TidalUserManager.getInstance().getUserInfo(this.userKey).sessionId;
		String folder = "albums";
		String item = "";
		// Albums are removed by album_id, or by song_id when album_id is still 0. For example,
		// album_id 0 with song_id 5512 sends "5512". Playlists are removed by uuid.
		if (itemType.equals("albums")) {
			item = ((AlbumInfo) currentItem).album_id + "";
			if (((AlbumInfo) currentItem).album_id == 0) {
				item = currentItem.song_id + "";
			}
			folder = "albums";
		} else {
			item = ((TiDalPlaylistsTracksItem) currentItem).uuid;
			folder = "playlists";
		}

		TidalApi.removeFavorite(uid, folder, item, sid,
				removeFavoriteCallback);
	}

	private TidalApi.StringResultCallback removeFavoriteCallback = new TidalApi.StringResultCallback() {

		@Override
		public void onSuccess(String result) {
			if (handler == null) {
				return;
			}
			handler.post(new Runnable() {

				@Override
				public void run() {
					// isFavorite was true when the remove started, so toggling clears it. The
					// heart is then set to select_icon_heart rather than the default drawable used
					// by updateFavoriteIcon.
					isFavorite = !isFavorite;
					heartButton
							.setBackgroundResource(R.drawable.select_icon_heart);
					if (AppConfig.useCustomDialog) {
						dismissProgress();
					} else {
						WAApplication.appInstance.showLoading(getActivity(),
								false, null);
					}
					WAApplication.appInstance.showToast(getActivity(), true,
							SkinResources.getString("tidal_Delete_success"));
					FragTiDalMain.loadPlaylistsAndAlbums();
				}
			});

		}

		@Override
		public void onFailure(Throwable ex) {
			if (handler == null) {
				return;
			}
			handler.post(new Runnable() {

				@Override
				public void run() {
					if (AppConfig.useCustomDialog) {
						dismissProgress();
					} else {
						WAApplication.appInstance.showLoading(getActivity(),
								false, null);
					}
					WAApplication.appInstance.showToast(getActivity(), true,
							SkinResources.getString("tidal_Delete_fail"));
				}
			});

		}
	};

	/**
	 * The add counterpart of removeFavorite: it uses the same spinner and 15-second timeout, and
	 * addFavoriteCallback reports the result.
	 */
	private void addFavorite() {
		if (AppConfig.useCustomDialog) {
			progressItem.cxt = getActivity();
			progressItem.message = "";
			progressItem.visible = true;
			progressItem.bNavigationBackClick = true;
			progressItem.bAutoDefineDialog = true;
			showProgressDialog(progressItem);
		} else {
			WAApplication.appInstance.showLoading(getActivity(), true,
					SkinResources.getString("tidal_Loading____"));
		}
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (AppConfig.useCustomDialog) {
					dismissProgress();
				} else {
					WAApplication.appInstance.showLoading(getActivity(), false,
							null);
				}
			}
		}, 15000);

		completeRefresh();
		String uid = TidalUserManager.getInstance().getUserInfo(this.userKey).userId;
		String sid = TidalUserManager.getInstance().getUserInfo(this.userKey).sessionId;
		String folder = "albums";
		String key = "albumId";
		String item = "";
		// Albums are sent under the key "albumId" using song_id, and playlists under the key
		// "uuid" using their uuid, each to its own folder.
		if (itemType.equals("albums")) {
			item = currentItem.song_id + "";
			key = "albumId";
			folder = "albums";
		} else {
			item = ((TiDalPlaylistsTracksItem) currentItem).uuid;
			key = "uuid";
			folder = "playlists";
		}

		TidalApi.addFavorite(uid, folder, key, item, sid, addFavoriteCallback);
	}

	private TidalApi.StringResultCallback addFavoriteCallback = new TidalApi.StringResultCallback() {

		@Override
		public void onSuccess(String result) {
			if (handler == null) {
				return;
			}
			handler.post(new Runnable() {

				@Override
				public void run() {
					if (AppConfig.useCustomDialog) {
						dismissProgress();
					} else {
						WAApplication.appInstance.showLoading(getActivity(),
								false, null);
					}
					// isFavorite was false when the add started, so toggling sets it, and the
					// heart shows the selected drawable.
					isFavorite = !isFavorite;
					heartButton.setBackgroundResource(R.drawable.sourcemanage_tidal_favorite_016_selected);
					WAApplication.appInstance.showToast(getActivity(), true,
							SkinResources
									.getString("tidal_Added_successfully"));
					FragTiDalMain.loadPlaylistsAndAlbums();
				}
			});

		}

		@Override
		public void onFailure(Throwable ex) {
			if (handler == null) {
				return;
			}
			handler.post(new Runnable() {

				@Override
				public void run() {
					if (AppConfig.useCustomDialog) {
						dismissProgress();
					} else {
						WAApplication.appInstance.showLoading(getActivity(),
								false, null);
					}
					WAApplication.appInstance.showToast(getActivity(), true,
							SkinResources.getString("tidal_Added_failed"));
				}
			});
		}

	};

	/**
	 * Receives the user's saved playlists, albums or artists and checks whether the current item
	 * is among them, on the handler thread.
	 */
	TidalApi.TracksCallback userListCallback = new TidalApi.TracksCallback() {

		@Override
		public void onSuccess(String resType, int totalCount,
				final List<TiDalTracksBaseItem> items) {
			if (handler == null) {
				return;
			}
			handler.post(new Runnable() {

				@Override
				public void run() {
					isFavorite = containsCurrentItem(items);
					updateFavoriteIcon();
				}
			});

		}

		@Override
		public void onFailure(Throwable ex) {
			// On failure isFavorite keeps its value, so the heart is drawn from whatever state is
			// current; updateFavoriteIcon posts its own work to the handler.
			updateFavoriteIcon();
		}
	};

	/**
	 * One of the two awaited answers: it holds the current item's tracks.
	 */
	TidalApi.TracksCallback trackDetailCallback = new TidalApi.TracksCallback() {

		@Override
		public void onSuccess(String resType, int totalCount,
				List<TiDalTracksBaseItem> items) {
			// Counted before anything else, so each answer, success or failure, adds exactly one
			// to the shared tally.
			++completedResponses;
			if (handler == null) {
				return;
			}

			// Assigned on the thread that delivers the callback; updateListVisibility moves the
			// view work onto the handler.
			relatedTracks = items;
			// With expectedResponses at 2, the first answer to arrive shows nothing. The second
			// one closes the spinner and shows both lists together.
			if (completedResponses >= expectedResponses) {
				if (AppConfig.useCustomDialog) {
					dismissProgress();
				} else {
					WAApplication.appInstance.showLoading(getActivity(), false, null);
				}
				updateListVisibility();
			}
		}

		@Override
		public void onFailure(Throwable ex) {
			++completedResponses;
			if (handler == null) {
				if (AppConfig.useCustomDialog) {
					dismissProgress();
				} else {
					WAApplication.appInstance.showLoading(getActivity(), false, null);
				}
			} else {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Skips the work when the list adapter has not been built yet, because
						// updateListVisibility would then have no views to fill.
						if (trackAdapter == null) {
							return;
						}

						if (completedResponses >= expectedResponses) {
							if (AppConfig.useCustomDialog) {
								dismissProgress();
							} else {
								WAApplication.appInstance.showLoading(getActivity(), false, null);
							}
							updateListVisibility();
						}
					}
				});
			}
		}
	};

	/**
	 * The second awaited answer: the artist's albums, shown in the grid as other albums.
	 */
	TidalApi.TracksCallback albumListCallback = new TidalApi.TracksCallback() {

		@Override
		public void onSuccess(String resType, int totalCount,
				List<TiDalTracksBaseItem> items) {
			++completedResponses;
			if (handler == null) {
				return;
			}

			// Drop the album shown on this page from the artist's other albums.
			if (items != null) {
				// Copies song_id into album_id and removes the first item that matches the page's
				// album. Example: items with song_id 7 and 9 while the current album_id is 9 gives
				// 7→7, then 9 matches and is removed, and the loop stops. Items after the match
				// keep their album_id, and openAlbumDetail copies it again for the item that is
				// tapped.
				int len = items.size();
				AlbumInfo tmp;
				for (int i = 0; i < len; i++) {
					tmp = items.get(i);
					tmp.album_id = tmp.song_id;
					if (tmp.album_id == ((AlbumInfo) currentItem).album_id) {
						items.remove(tmp);
						break;
					}
				}
			}

			otherAlbums = items;

			if (completedResponses >= expectedResponses) {
				if (AppConfig.useCustomDialog) {
					dismissProgress();
				} else {
					WAApplication.appInstance.showLoading(getActivity(), false,
							null);
				}
				updateListVisibility();
			}
		}

		@Override
		public void onFailure(Throwable ex) {
			++completedResponses;
			if (handler == null) {
				if (AppConfig.useCustomDialog) {
					dismissProgress();
				} else {
					WAApplication.appInstance.showLoading(getActivity(), false,
							null);
				}
			} else {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (trackAdapter == null) {
							return;
						}

						if (completedResponses >= expectedResponses) {
							if (AppConfig.useCustomDialog) {
								dismissProgress();
							} else {
								WAApplication.appInstance.showLoading(getActivity(),
										false, null);
							}
							updateListVisibility();
						}
					}
				});
			}
		}
	};

	/**
	 * Asks for up to 50 albums, starting at 0, of the current item's artist by Singer_ID; the
	 * result goes to albumListCallback.
	 */
	private void loadArtistAlbums() {
		if (currentItem == null) {
			return;
		}
		TidalApi.getTracks("artists", "" + currentItem.Singer_ID, "160x160",
				"ALBUMS", 0, 50, albumListCallback);
	}

	/**
	 * Needs a logged-in user. The request is picked by type: playlists take up to 20, while albums
	 * and artists take up to 100 favorites. Any other type sends nothing, so the heart keeps the
	 * drawable set by the layout.
	 */
	private void loadUserCollection() {
		if (handler == null) {
			return;
		}
		if (userInfo == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (itemType.equals("playlists")) {
					TidalApi.getUserPlaylists(userInfo.userId, "playlists",
							userInfo.sessionId, "320x214", 0, 20, userListCallback);
				} else if (itemType.equals("albums")) {
					TidalApi.getUserFavorites(userInfo.userId, "albums",
							userInfo.sessionId, "160x160", 0, 100, userListCallback);
				} else if (itemType.equals("artists")) {
					TidalApi.getUserFavorites(userInfo.userId, "artists",
							userInfo.sessionId, "320x214", 0, 100, userListCallback);
				}
			}
		});
	}

	private void loadTrackDetail() {
		// progressItem comes from the base class and may not exist yet on the first load.
		if (progressItem == null) {
			progressItem = new CusDialogProgItem();
		}
		if (AppConfig.useCustomDialog) {
			progressItem.cxt = getActivity();
			progressItem.message = "";
			progressItem.visible = true;
			progressItem.bNavigationBackClick = true;
			progressItem.bAutoDefineDialog = true;
			showProgressDialog(progressItem);
		} else {
			WAApplication.appInstance.showLoading(getActivity(), true,
					SkinResources.getString("tidal_Please_wait"));
		}
		// The track load can take longer, so its spinner times out after 20 seconds instead of 15.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (AppConfig.useCustomDialog) {
					dismissProgress();
				} else {
					WAApplication.appInstance.showLoading(getActivity(), false,
							null);
				}
			}
		}, 20000);
		completeRefresh();
		if (currentItem != null) {
			// Playlists are addressed by uuid, and everything else by song_id.
			String id = currentItem instanceof TiDalPlaylistsTracksItem
					? ((TiDalPlaylistsTracksItem) currentItem).uuid
					: currentItem.song_id + "";
			TidalApi.getItemTracks(itemType, "320x320", id, requestOffset,
					currentItem.track, trackDetailCallback);
		}
	}

	/**
	 * Posts the heart update so it runs on the handler thread, whatever thread calls this method.
	 */
	private void updateFavoriteIcon() {
		if (handler == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (isFavorite) {
					heartButton.setBackgroundResource(R.drawable.sourcemanage_tidal_favorite_016_selected);
				} else {
					heartButton.setBackgroundResource(R.drawable.sourcemanage_tidal_favorite_016_default);
				}
			}
		});
	}

	/**
	 * Tints the header icon of the other-albums section with the theme's icon color, and applies
	 * the theme's primary text color to the label and the "more" link.
	 */
	private void applyTextColors() {
		int textColor = ThemeColors.textColorPrimary;
		int iconColor = ThemeColors.iconColor;
		Drawable drawable = SkinResources.tintDrawable(WAApplication.appInstance,
				resources.getDrawable(R.drawable.sourcemanage_tidalhome_009), iconColor);
		if (drawable != null) {
			// setCompoundDrawables draws with the bounds already on the drawable, so they are set
			// to its minimum size first.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			albumsGroupLabel.setCompoundDrawables(drawable, null, null, null);
		}
		albumsGroupLabel.setTextColor(textColor);
		albumsMoreView.setTextColor(textColor);
	}

	/**
	 * Runs on every onCreateView. It finds and sets up the views, reads the logged-in user and
	 * creates the track adapter, but it makes no network call.
	 */
	@Override
	public void initViews() {
		resources = WAApplication.appInstance.getResources();

		headerView = rootView.findViewById(R.id.content_header);
		// The header is as wide as the screen and two fifths as tall: for example, a 1080-pixel
		// width gives a height of 432.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				WAApplication.appInstance.screenWidth,
				WAApplication.appInstance.screenWidth * 2 / 5);

		headerView.setLayoutParams(lp);
		headerImage = (ImageView) rootView.findViewById(R.id.vcontent_header_img);

		heartButton = (Button) rootView.findViewById(R.id.vheart);
		presetButton = (Button) rootView.findViewById(R.id.vpreset);
		playButton = (Button) rootView.findViewById(R.id.vplay);
		// In select mode the page only chooses a track, so the heart and preset buttons are
		// hidden; config flags can also hide each of them.
		heartButton.setVisibility(isSelectMode ? View.INVISIBLE : View.VISIBLE);

		headerImage.setImageResource(R.drawable.sourcemanage_tidalhome_017);
		presetButton.setVisibility(View.VISIBLE);

		if (AppConfig.hidePresetButton || isSelectMode) {
			presetButton.setVisibility(View.INVISIBLE);
		}

		if (AppConfig.hideHeartButton) {
			heartButton.setVisibility(View.INVISIBLE);
		}

		backButton = (Button) rootView.findViewById(R.id.vback);
		titleView = (TextView) rootView.findViewById(R.id.vtitle);
		moreButton = (Button) rootView.findViewById(R.id.vmore);
		moreButton.setVisibility(View.VISIBLE);

		initPageView(rootView);
		tabHostLayout = (LinearLayout)rootView.findViewById(R.id.tabhost_layout);
		tabHostLayout.setVisibility(View.GONE);

		trackListView = (ExpendListView) rootView.findViewById(R.id.vtracks);

		albumsContainer = (LinearLayout)rootView.findViewById(R.id.content_albums);
		RelativeLayout albumsHeader = (RelativeLayout)rootView.findViewById(R.id.vtitle_albums);
		albumsGroupLabel = (TextView) rootView.findViewById(R.id.grounp_albums);
		albumsMoreView = (TextView) rootView.findViewById(R.id.vmore_albums);
		albumsGridView = (ExpendGridView)rootView.findViewById(R.id.vgrid_albums);
		albumAdapter = new TidalGridAdapter(getActivity(), "ALBUMS", 4);
		albumsGridView.setAdapter(albumAdapter);
		albumsGroupLabel.setText(SkinResources.getString("tidal_OTHER_ALBUMS").toUpperCase());
		// Stays hidden until updateListVisibility finds at least one other album.
		albumsContainer.setVisibility(View.GONE);


		albumsMoreView.setText(SkinResources.getString("tidal_More"));

		if (currentItem != null) {
			// Shows an empty title rather than "null" when the item has no title.
			titleView.setText(((AlbumInfo) currentItem).title == null ? "" : ((AlbumInfo) currentItem).title);
		}

		initEmptyView(rootView, SkinResources.getString("tidal_NO_Result"));
		completeRefresh();

		userInfo = TidalUserManager.getInstance().getUserInfo(userKey);

		trackAdapter = new TidalTracksAdapter(getActivity(), -1);
		trackAdapter.setSelectMode(isSelectMode);
		// The comparison ignores case, so both "albums" and "ALBUMS" hide the track numbers;
		// playlists and other types show them.
		if (itemType.toUpperCase().equals("albums".toUpperCase())) {
			trackAdapter.setShowNumbers(false);
		} else {
			trackAdapter.setShowNumbers(true);
		}
		trackListView.setAdapter(trackAdapter);
	}

	@Override
	public void bindListeners() {
		moreButton.setOnClickListener(clickListener);
		backButton.setOnClickListener(clickListener);
		playButton.setOnClickListener(clickListener);
		presetButton.setOnClickListener(clickListener);
		heartButton.setOnClickListener(clickListener);
		albumsMoreView.setOnClickListener(clickListener);

		// Tapping an album in the grid opens another copy of this page for that album.
		albumAdapter.setOnTrackClickListener(new TidalGridAdapter.OnTrackClickListener() {
			@Override
			public void onTrackClick(int position) {
				openAlbumDetail(position);
			}
		});
		trackAdapter
				.setOnItemClickListener(new TidalTracksAdapter.ItemClickListener() {

					@Override
					public void onItemClick(int position) {
						playTrack(position);
					}
				});

		trackAdapter
				.setOnItemAddListener(new TidalTracksAdapter.ItemAddListener() {

					@Override
					public void onItemAdd(int position, List<TiDalTracksBaseItem> items) {

						// Converts the adapter's tracks to AlbumInfo, dropping any that fail to
						// convert, and opens the track menu with play-next, add-to-queue and
						// add-to-playlist shown and remove hidden.
						if (items != null && items.size() > 0) {
							int len = items.size();
							List<AlbumInfo> albums = new ArrayList<AlbumInfo>();
							for (int i = 0; i < len; i++) {
								AlbumInfo album = TiDalTracksBaseItem.covert2AlbumInfo(items.get(i));
								if (album != null) {
									albums.add(album);
								}
							}

							setMenuTracks(albums, position);
							setRemoveOptionVisible(false);
							resetMenuOptions();
							setPlayNextOptionVisible(true);
							setAddToQueueOptionVisible(true);
							setAddToPlaylistVisible(true);
							showMenu(trackListView);
						}
					}
				});
	}

	/**
	 * Only applies the theme colors; the data requests start later, in onActivityCreated.
	 */
	@Override
	public void loadData() {
		applyTextColors();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Without an item set through setSourceItem, no image or request is loaded.
		if (currentItem == null) {
			return;
		}
		// The cover is loaded as a bitmap with a placeholder. If the load fails, the header falls
		// back to the default Tidal cover.
		if (!TextUtils.isEmpty(((AlbumInfo) currentItem).albumArtURI)) {
			ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
					.setSkipMemoryCache(false)
					.setAsBitmap(true)
					.setPlaceHolderResId(R.drawable.global_images)
					.setErrorResId(R.drawable.global_images)
					.setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
					.build();
			GlideMgtUtil.loadBitmap(getContext(), currentItem.albumArtURI, config, new BitmapLoadingListener() {
				@Override
				public void onError() {
					CoverLoader.load(headerImage, getActivity(), R.drawable.sourcemanage_tidalhome_017);
				}

				@Override
				public void onSuccess(Bitmap bitmap) {
					BitmapImageUtil.setBitmap(headerImage, bitmap);
				}
			});
		}

		// Starts the tracks request first, since that call opens the spinner, then the artist's
		// albums, then the user's collection.
		loadTrackDetail();
		loadArtistAlbums();
		loadUserCollection();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// rootView outlives the view, so it is inflated only once and reused when the fragment
		// builds its view again.
		if (rootView == null) {
			rootView = inflater.inflate(
					R.layout.frag_tidal_tracks_detail, null);
		} else {
			// A view that still has a parent cannot be added to a new container (Android throws
			// IllegalStateException), so it is detached from its old parent first.
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}

		// These three steps run on every view creation, so listeners and colors are set again on
		// the reused views.
		initViews();
		bindListeners();
		loadData();

		return rootView;
	}

	@Override
	public void update(Observable observable, Object data){
		super.update(observable, data);
		// When a fragment-hide message arrives, the lists already loaded are applied to the views
		// again.
		if( data instanceof MessageMenuObject && ((MessageMenuObject)data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE ){
			updateListVisibility();
		}
	}

	/**
	 * Opens the preset dialog for the whole list. If there are no tracks, nothing happens.
	 */
	private void showPresetMenu(View v) {
		if (trackAdapter == null) {
			return;
		}
		List<TiDalTracksBaseItem> tracks = trackAdapter.getTracks();
		if (tracks != null && tracks.size() > 0) {

			int len = tracks.size();
			List<AlbumInfo> albums = new ArrayList<AlbumInfo>();
			for (int i = 0; i < len; i++) {
				AlbumInfo album = TiDalTracksBaseItem.covert2AlbumInfo(tracks
						.get(i));
				if (album != null) {
					albums.add(album);
				}
			}

			// Playlists use uuid, the "albums" type uses album_id, and every other type uses
			// song_id.
			String id = "";
			if (currentItem instanceof TiDalPlaylistsTracksItem) {
				id = ((TiDalPlaylistsTracksItem) currentItem).uuid;
			} else {
				if (itemType.equals("albums")) {
					id = ((AlbumInfo) currentItem).album_id + "";
				} else if (itemType.equals("ALBUMS")
						|| itemType.equals("EPSANDSINGLES")
						|| itemType.equals("COMPILATIONS")) {
					id = currentItem.song_id + "";
				} else {
					id = currentItem.song_id + "";
				}
			}

			String searchUrl;
			// Playlists always get offset 0, while albums use requestOffset; both pass the item's
			// track field.
			if (itemType.equals("playlists")) {
				searchUrl = TidalUrlBuilder.buildPlaylistUrl("playlists", id, 0,
						currentItem.track);
			} else {
				searchUrl = TidalUrlBuilder.buildAlbumUrl(id, requestOffset,
						currentItem.track);
			}

			PresetModeItem modeItem = new PresetModeItem();
			modeItem.activity = getActivity();
			modeItem.parent = v;
			modeItem.search_id = 0;
			modeItem.searchUrl = searchUrl;
			modeItem.title = ((AlbumInfo) currentItem).title;
			modeItem.search_page = 0;
			modeItem.page_count = 0;
			modeItem.strImgUrl = ((AlbumInfo) currentItem).albumArtURI;
			modeItem.albumlist = albums;
			// The queue name is the album title followed by the local time string, so presets
			// saved at different times get different names.
			modeItem.queueName = ((AlbumInfo) currentItem).title
					+ PresetModeItem.getLocalFormatTime();
			modeItem.sourceType = "Tidal";
			modeItem.isRadio = false;
			modeItem.loginUserName = TidalUserManager.getInstance().getUserInfo(
					userKey).username;
			showPresetDialog(modeItem);
		}
	}

	/**
	 * Redraws the play button from the device status when this list is the one playing, and as
	 * stopped otherwise. It then refreshes the rows even when the list is empty.
	 */
	public void updatePlayStatus() {
		if( trackAdapter == null){
			return;
		}
		
		if (trackAdapter.getTracks().size() > 0) {
			DeviceItem deviceItem = WAApplication.appInstance.currentDevice;
			if (deviceItem == null) {
				return;
			}

			DeviceInfoExt deviceInfo = deviceItem.devInfoExt;
			if (isPlayingThisAlbum()) {
				String status = deviceInfo.getDlnaPlayStatus();
				updatePlayButton(status);
			} else {
				updatePlayButton("STOPPED");
			}
		}
		trackAdapter.notifyDataSetChanged();
	}

	/**
	 * "STOPPED" and "PAUSED_PLAYBACK" both set select_icon_mymusic_pause, and "PLAYING" sets
	 * select_icon_mymusic_play. Any other status leaves the button as it is. In select mode
	 * nothing changes.
	 */
	private void updatePlayButton(final String status) {
		if (isSelectMode) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (status.equals("STOPPED")) {
					playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
				} else if (status.equals("PLAYING")) {
					playButton.setBackgroundResource(R.drawable.select_icon_mymusic_play);
				} else if (status.equals("PAUSED_PLAYBACK")) {
					playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
				}
			}
		});
	}

	/**
	 * Always brings up the player view. With wait set, it also shows a spinner that closes itself
	 * after 3 seconds.
	 */
	private void showLoading(boolean wait) {
		((MusicContentPagersActivity) getActivity()).showPlayView(true);
		if (wait) {
			if (AppConfig.useCustomDialog) {
				progressItem.cxt = getActivity();
				progressItem.message = "";
				progressItem.visible = true;
				progressItem.bNavigationBackClick = true;
				progressItem.bAutoDefineDialog = true;
				showProgressDialog(progressItem);
			} else {
				WAApplication.appInstance.showLoading(getActivity(), true,
						SkinResources.getString("tidal_Loading____"));
			}
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (AppConfig.useCustomDialog) {
						dismissProgress();
					} else {
						WAApplication.appInstance.showLoading(getActivity(),
								false, null);
					}
				}
			}, 3000);
		}
	}

	/**
	 * Called once both answers have been counted, or after a hide message. It shows each section
	 * only when it has items.
	 */
	private void updateListVisibility() {

		boolean albumsEmpty = otherAlbums == null || otherAlbums.size() == 0;
		boolean trackEmpty = relatedTracks == null || relatedTracks.size() == 0;

		// With both lists empty, only the loading indicator is closed; each section keeps the
		// visibility it already had.
		if (albumsEmpty && trackEmpty) {
			if (AppConfig.useCustomDialog) {
				dismissProgress();
			} else {
				WAApplication.appInstance.showLoading(getActivity(), false,
						null);
			}
			return;
		}

		if (handler == null) {
			return;
		}

		// Whether each list is empty is decided now, but the lists themselves are read when the
		// posted runnable runs.
		final boolean albumsEmptyCaptured = albumsEmpty;
		final boolean trackEmptyCaptured = trackEmpty;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (albumsEmptyCaptured) {
					albumsContainer.setVisibility(View.GONE);
				} else {
					albumsContainer.setVisibility(View.VISIBLE);
					albumAdapter.setData(otherAlbums);
					albumAdapter.notifyDataSetChanged();
				}

				if (trackEmptyCaptured) {
					trackListView.setVisibility(View.GONE);
				} else {
					trackListView.setVisibility(View.VISIBLE);
					trackAdapter.setTracks(relatedTracks);
					trackAdapter.notifyDataSetChanged();
					// Runs after setTracks because it reads the adapter's new tracks to decide the
					// play button.
					updatePlayStatus();
				}
			}
		});
	}

    private void openAlbumDetail(int pos) {
        FragTabGenresTracksDetail f = new FragTabGenresTracksDetail();
        TiDalTracksBaseItem bi = new TiDalTracksBaseItem();
        bi = otherAlbums.get(pos);
        // Other-album items carry their id in song_id, while the "albums" path of the new page
        // reads album_id for removing favorites and building presets.
        bi.album_id = bi.song_id;
        // setSourceItem resets the static counters, which this page shares with the new one.
        f.setSourceItem(bi, "albums");
        FragmentNavigator.addFragment(getActivity(), R.id.vfrag, f, true);
    }

	private boolean containsCurrentItem(List<TiDalTracksBaseItem> items) {
		boolean ret = false;

		// A null list returns false; an empty one loops zero times and also returns false.
		cachedTracks = items;
		if (items == null) {
			return false;
		}

		int len = cachedTracks.size();

		// Playlists match on uuid and artists on Singer_ID. For albums, currentItem.song_id is
		// copied into album_id on each pass and then compared with the entry's album_id. Any other
		// type never matches.
		for (int i = 0; i < len; i++) {
			AlbumInfo tmp = cachedTracks.get(i);
			if (itemType.equals("playlists")) {
				if (((TiDalPlaylistsTracksItem) currentItem).uuid
						.equals(((TiDalPlaylistsTracksItem) tmp).uuid)) {
					ret = true;
					break;
				}
			} else if (itemType.equals("albums")) {
				((AlbumInfo) currentItem).album_id = ((AlbumInfo) currentItem).song_id;
				if (((AlbumInfo) currentItem).album_id == tmp.album_id) {
					ret = true;
					break;
				}
			} else if (itemType.equals("artists")) {
				if (currentItem.Singer_ID == tmp.Singer_ID) {
					ret = true;
					break;
				}
			}
		}

		return ret;
	}

	// The track list and the other albums load in parallel; both answers are awaited before showing them.
	public void setSourceItem(TiDalTracksBaseItem item, String type) {
		currentItem = item;
		itemType = type;
		// Two answers are awaited: the tracks and the artist's albums.
		expectedResponses = 2;
		completedResponses = 0;
	}

	/**
	 * True only when the device's current title, album and artist all equal the given track's;
	 * with no device it is false.
	 */
	private boolean isSameAsPlaying(TiDalTracksBaseItem item) {
		DeviceItem deviceItem = WAApplication.appInstance.currentDevice;
		if (deviceItem == null) {
			return false;
		}

		DeviceInfoExt deviceInfo = deviceItem.devInfoExt;
		if (deviceInfo.albumInfo.title.equals(item.title)
				&& deviceInfo.albumInfo.album.equals(item.album)
				&& deviceInfo.albumInfo.artist.equals(item.artist)) {
			return true;
		}

		return false;
	}

	/**
	 * True when any track in the adapter matches the device's current title, album and artist; the
	 * first match ends the loop.
	 */
	private boolean isPlayingThisAlbum() {
		DeviceItem deviceItem = WAApplication.appInstance.currentDevice;
		if (deviceItem == null) {
			return false;
		}

		DeviceInfoExt deviceInfo = deviceItem.devInfoExt;
		List<TiDalTracksBaseItem> tracks = trackAdapter.getTracks();
		boolean ret = false;

		for (int i = 0; i < tracks.size(); i++) {
			AlbumInfo track = (AlbumInfo) tracks.get(i);
			if (deviceInfo.albumInfo.title.equals(track.title)
					&& deviceInfo.albumInfo.album.equals(track.album)
					&& deviceInfo.albumInfo.artist.equals(track.artist)) {
				ret = true;
				break;
			}
		}

		return ret;
	}

	/**
	 * Plays the list starting at pos, or in select mode hands the choice back through
	 * selectSource. It does nothing when the list is empty.
	 */
	private void playTrack(int pos) {
		List<TiDalTracksBaseItem> tracks = trackAdapter.getTracks();
		if (tracks == null || tracks.size() <= 0) {
			return;
		}

		// Tapping the track that is already playing only opens the player view and does not
		// restart playback.
		if (!isSelectMode && isSameAsPlaying(tracks.get(pos))) {
			showLoading(false);
			return;
		}

		int len = tracks.size();
		List<AlbumInfo> albums = new ArrayList<AlbumInfo>();
		for (int i = 0; i < len; i++) {
			AlbumInfo album = TiDalTracksBaseItem.covert2AlbumInfo(tracks
					.get(i));
			if (album != null) {
				albums.add(album);
			}
		}

		String id = "";
		if (currentItem instanceof TiDalPlaylistsTracksItem) {
			id = ((TiDalPlaylistsTracksItem) currentItem).uuid;
		} else {
			id = currentItem.song_id + "";
		}

		// The URL lets the play queue load the same item by type and id, using requestOffset and
		// the item's track field.
		String searchUrl = TidalUrlBuilder.buildItemUrl(itemType, id,
				requestOffset, currentItem.track);

		SourceItemBase item = new SourceItemBase();
		item.Name = ((AlbumInfo) currentItem).title;
		item.Source = "Tidal";
		item.SearchUrl = searchUrl;
		item.isRadio = false;

		// In select mode the name pairs the track and album titles, for example "Song A - Album
		// B", and the normal play path is skipped.
		if (isSelectMode) {
			item.Name = albums.get(pos).title + " - "
					+ ((AlbumInfo) currentItem).title;
			selectSource(item, albums, pos);
			return;
		}

		TiDalGetUserInfoItem userInfo = TidalUserManager.getInstance().getUserInfo();
		// Marks the source as logged in, carrying the user id, only when the stored user info
		// message equals "Auto_Define"; otherwise isLogin is 0.
		if (userInfo != null && userInfo.msg != null
				&& userInfo.msg.equals("Auto_Define")) {
			item.isLogin = 1;
			item.userID = userInfo.userId;
		} else {
			item.isLogin = 0;
		}
		// Sends the converted list and start position to PlayService, then shows a short spinner
		// that closes after 3 seconds.
		PlayService.play(item, albums, pos, new Object[0]);
		showLoading(true);

		return;
	}

}
