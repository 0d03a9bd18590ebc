/*
 * Shows one artist's detail page: a header image with play and preset buttons, the genre, name and
 * bio, and short previews of top tracks, albums and similar artists. loadContent starts five
 * requests after a short delay, and the artist request chains a sixth for the genre. Each callback
 * fills its section, inflating that section's ViewStub on its first non-empty data, and sets its
 * own flag so that checkAllLoaded reveals the page only once all six flags are set. Taps push
 * another fragment into the vfrag container, start playback on the current device through
 * PlayService, or, in alarm mode, pass an alarm item to the hosting AlarmMusicSelectActivity.
 * setArtist must be called before the view is created, because the title, header image and every
 * request read artistInfo.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.pulltorefresh.library.view.PTRScrollView;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.rhapsody.ApiUrls;
import com.galsaza.action.rhapsody.NapsterApi;
import com.galsaza.action.rhapsody.RhapsodyDataManager;
import com.galsaza.action.rhapsody.SingleResultCallback;
import com.galsaza.action.rhapsody.ListCallback;
import com.galsaza.action.rhapsody.RhapsodyAccountManager;
import com.galsaza.adapter.rhapsody.AlbumGridAdapter;
import com.galsaza.adapter.rhapsody.ArtistGridAdapter;
import com.galsaza.adapter.rhapsody.TrackListAdapter;
import com.galsaza.adapter.rhapsody.RhapsodyPageLoader;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.rhapsody.NapsterSourceItem;
import com.galsaza.model.rhapsody.RhapsodyAlbum;
import com.galsaza.model.rhapsody.RhapsodyAlbumInfo;
import com.galsaza.model.rhapsody.RhapsodyArtist;
import com.galsaza.model.rhapsody.RhapsodyGetUserInfoItem;
import com.galsaza.model.rhapsody.RhapsodySimilarArtists;
import com.galsaza.model.rhapsody.RhapsodyTrack;
import com.galsaza.model.rhapsody.GenreItem;
import com.galsaza.service.PlayService;
import com.galsaza.utils.AnimationUtils2;
import com.galsaza.utils.ColorUtils;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.custom_view.ExpendGridView;
import com.galsaza.view.custom_view.ExpendListView;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.preset.PubPresetFuc;

import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.json.JSONException;
import org.json.JSONObject;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragRhapsodyArtistDetail extends FragRhapsodyBase {
	private Button backButton = null;
	private TextView titleView = null;
	private Button moreButton = null;

	private View headerView = null; // image_header

	private Button optionButton = null;
	private Button presetButton = null;
	private ImageView playButton = null;
	private ImageView headerImage = null;

	private View artistInfoView = null; // artist_info
	private TextView genreView = null;
	private TextView artistNameView = null;
	private TextView bioView = null;
	/**
	 * Raw bio HTML from the bio response, kept without the colour wrapping so the bio page gets
	 * the original text; it stays empty if no bio arrives.
	 */
	private String bioText = "";
	private ImageButton stationButton = null;

	private View topTracksLayout = null;
	private Button topTracksMoreButton = null;
	private TextView topTracksTitle = null;
	private ExpendListView topTracksList = null;
	private TrackListAdapter trackAdapter = null;
	/**
	 * Stays null until a non-empty top-tracks response arrives, and the play, preset and More
	 * handlers read it. The list's click handler uses it without a check, which holds because that
	 * list is only inflated together with this assignment.
	 */
	private List<RhapsodyTrack> tracks = null;

	private View albumsLayout = null;
	private Button albumsMoreButton = null;
	private TextView albumsTitle = null;
	private ExpendGridView albumsGrid = null;
	private AlbumGridAdapter albumAdapter = null;
	private List<RhapsodyAlbum> albums = null;

	private View similarArtistsLayout = null;
	private Button similarArtistsMoreButton = null;
	private TextView similarArtistsTitle = null;
	private ExpendGridView similarArtistsGrid = null;
	private ArtistGridAdapter similarArtistsAdapter = null;
	/**
	 * The grid shows one of four tiers, and DetailOnItemClickListener picks the tier again with
	 * the same priority, so a grid position indexes into the same list the adapter was given.
	 */
	private RhapsodySimilarArtists similarArtistsResult = null;

	/**
	 * Per instance, so each page of this fragment tracks only its own requests. Each callback sets
	 * its flag on success and on failure alike, so a failed request still lets checkAllLoaded
	 * reveal the page.
	 */
	private boolean bioLoaded;
	private boolean artistLoaded;
	private boolean tracksLoaded;
	private boolean albumsLoaded;
	private boolean similarArtistsLoaded;
	private boolean genreLoaded;

	// Shows the page sections once every request has finished.
	private void checkAllLoaded() {
		// The genre flag is set by the genre request, by a cache hit, by an artist without a
		// genre, or by a failed artist request. So the page never waits on a genre request that
		// was never made.
		if (bioLoaded && artistLoaded && tracksLoaded && albumsLoaded && similarArtistsLoaded && genreLoaded) {
			if (artistInfoView != null)
				artistInfoView.setVisibility(View.VISIBLE);
			if (topTracksLayout != null)
				topTracksLayout.setVisibility(View.VISIBLE);
			if (albumsLayout != null)
				albumsLayout.setVisibility(View.VISIBLE);
			if (similarArtistsLayout != null)
				similarArtistsLayout.setVisibility(View.VISIBLE);
			// Hides the indicator that loadContent showed.
			WAApplication.appInstance.showLoading(getActivity(), false, null);
		}
	}

	/**
	 * Set through setArtist before display, then replaced by the full artist object when the
	 * artist request succeeds. The bio and More pages receive whichever object is current at tap
	 * time.
	 */
	private RhapsodyArtist artistInfo = null;

	/**
	 * The adapter calls this with the tapped position and the loaded track page. Every track is
	 * converted to album info so the whole page becomes the menu's album list with that position
	 * selected. The menu entries are then set up for the tapped track and the options popup opens
	 * over rootView.
	 */
	RhapsodyPageLoader.PageLoadListener trackPlayListener = new RhapsodyPageLoader.PageLoadListener() {
		@Override
		public void onPageLoaded(int position, List<RhapsodyTrack> tracks) {
			// An empty page opens no menu. Otherwise position must lie inside tracks, because
			// tracks.get(position) is read several times below.
			if (tracks == null || tracks.size() == 0)
				return;
			List<RhapsodyAlbumInfo> albumInfoArray = new ArrayList<RhapsodyAlbumInfo>();
			for (RhapsodyTrack track : tracks) {
				albumInfoArray.add(RhapsodyAlbumInfo.convert(track, getSourceName()));
			}
			setAlbumList(albumInfoArray, position);
			setMenuItemVisible(2, true);
			updateTrackPresetMenu(tracks.get(position));
			loadTrackPresetState(tracks.get(position));
			updateTrackLibraryMenu(tracks.get(position));
			loadTrackLibraryState(tracks.get(position));
			updateSongListOption();
			setMenuItemVisible(9, true);
			setMenuItemVisible(10, true);
			setMenuItemVisible(13, false);
			setMenuItemVisible(14, false);
			showOptionsPopup(rootView);
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == backButton) {
				// With an empty back stack there is nothing to pop, so the whole pager is closed
				// instead. The cast requires the host activity to be MusicContentPagersActivity.
				if (AppConfig.backClosesPager) {
					FragmentManager fm = getActivity().getSupportFragmentManager();
					Log.i("MYCHA", "count=" + fm.getBackStackEntryCount());
					if (fm.getBackStackEntryCount() <= 0)
						((MusicContentPagersActivity) getActivity()).closePages(true);
					else
						FragmentNavigator.goBack(getActivity());
				} else {
					FragmentNavigator.goBack(getActivity());
				}
			} else if (v == moreButton) {
				FragRhapsodySearch frag = new FragRhapsodySearch();
				addFragment(getActivity(), R.id.vfrag, frag, true);
			} else if (v == artistInfoView) {
				FragRhapsodyBiosBlurbs frag = new FragRhapsodyBiosBlurbs();
				frag.setArtistBio(artistInfo, bioText);
				addFragment(getActivity(), R.id.vfrag, frag, true);
			} else if (v == stationButton) {
				onStationsClicked();
			} else if (v == playButton) {
				onPlayClicked();
			} else if (v == presetButton) {
				onPresetClicked();
			} else if (v == topTracksMoreButton) {
				// The three More buttons build the same page and differ only in the tab index: 0
				// from top tracks, 1 from albums, 2 from similar artists. Lists whose requests
				// returned nothing are passed on as null.
				FragRhapsodyArtistMore moreFrag = new FragRhapsodyArtistMore();
				moreFrag.setArtist(artistInfo);
				moreFrag.setTracks(tracks);
				moreFrag.setAlbums(albums);
				moreFrag.setSimilarArtists(similarArtistsResult);
				moreFrag.setInitialTab(0);
				addFragment(getActivity(), R.id.vfrag, moreFrag, true);
			} else if (v == albumsMoreButton) {
				FragRhapsodyArtistMore moreFrag = new FragRhapsodyArtistMore();
				moreFrag.setArtist(artistInfo);
				moreFrag.setTracks(tracks);
				moreFrag.setAlbums(albums);
				moreFrag.setSimilarArtists(similarArtistsResult);
				moreFrag.setInitialTab(1);
				addFragment(getActivity(), R.id.vfrag, moreFrag, true);
			} else if (v == similarArtistsMoreButton) {
				FragRhapsodyArtistMore moreFrag = new FragRhapsodyArtistMore();
				moreFrag.setArtist(artistInfo);
				moreFrag.setTracks(tracks);
				moreFrag.setAlbums(albums);
				moreFrag.setSimilarArtists(similarArtistsResult);
				moreFrag.setInitialTab(2);
				addFragment(getActivity(), R.id.vfrag, moreFrag, true);
			}
		}
	};

	private void onPlayClicked() {
		// Alarm mode plays nothing. It hands the artist's top-tracks query, built with the same
		// 100 and 0 arguments that loadContent gives getArtistTopTracks, to the alarm picker at
		// index 0.
		if (alarmMode) {
			if (tracks == null || tracks.size() == 0) {
				return;
			}

			SourceItemBase song = new SourceItemBase();
			song.Name = artistInfo.name;
			song.Source = getSourceName();
			song.SearchUrl = String
					.format(ApiUrls.getArtistTopTracksUrl(), artistInfo.id, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi", 100, 0);
			playSourceItem(song, 0);
		} else {
			DeviceItem item = WAApplication.appInstance.currentDevice;
			if (item == null) {
				return;
			}
			DeviceInfoExt dlnaDoc = item.devInfoExt;

			// Toggles playback when one of these tracks is already playing.
			if (isDlnaPlayingTracks(tracks)) {
				// The status is updated locally and the icon redrawn at once, without waiting for
				// the device to report back. For example, PLAYING sends pause() and becomes
				// PAUSED_PLAYBACK. Any other status, such as TRANSITIONING, sends no command and
				// only redraws the icon for that status.
				String status = dlnaDoc.getDlnaPlayStatus();
				if (status.equals("STOPPED")) {
					WAApplication.appInstance.getPlayController().play();
					status = "PLAYING";
				} else if (status.equals("PLAYING")) {
					WAApplication.appInstance.getPlayController().pause();
					status = "PAUSED_PLAYBACK";
				} else if (status.equals("PAUSED_PLAYBACK")) {
					WAApplication.appInstance.getPlayController().play();
					status = "PLAYING";
				}
				dlnaDoc.setDlnaPlayStatusByLocal(status);
				updatePlayIcon(status);
				return;
			}

			// Reached only when no listed track is playing on the device, so a new queue is
			// started from the top-tracks query.
			if (tracks == null || tracks.size() == 0) {
				return;
			}

			if (isPlaybackBlocked()) {
				return;
			}

			NapsterSourceItem song = new NapsterSourceItem();
			song.Name = artistInfo.name;
			song.Source = getSourceName();
			// Assumes the account manager has user info for this page tag and source, because
			// username is read without a null check.
			song.loginUserName = RhapsodyAccountManager.getInstance().getUserInfo(pageTag, getSourceName()).username;
			song.SearchUrl = String
					.format(ApiUrls.getArtistTopTracksUrl(), artistInfo.id, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi", 100, 0);
			RhapsodyGetUserInfoItem napsterAccount = RhapsodyAccountManager
					.getInstance().getUserInfo(getSourceName());
			// An account whose msg is "Auto_Define" is sent as logged in with its username as
			// userID. Any other account, or none, is sent with isLogin 0.
			if (napsterAccount != null && napsterAccount.msg != null
					&& napsterAccount.msg.equals("Auto_Define")) {
				song.isLogin = 1;
				song.userID = napsterAccount.username;
			} else
				song.isLogin = 0;
			// Passes a one-element list with an empty AlbumInfo and index 0. The track list's
			// click handler instead passes one placeholder per loaded track so that the tapped
			// position fits inside the list.
			List<AlbumInfo> albumList = Arrays.asList(new AlbumInfo());
			PlayService.play(song, albumList, 0);
			showLoading(true);
		}
	}

	private void onPresetClicked() {
		if (artistInfo == null)
			return;
		if (tracks == null || tracks.size() == 0)
			return;
		PresetModeItem preset = new PresetModeItem();
		preset.activity = getActivity();
		preset.parent = rootView;
		// The preset stores the top-tracks query rather than a track list. The search id and
		// paging fields are fixed at 0, and albumlist, Url and Metadata are left null.
		long id = 0;
		preset.search_id = id;
		preset.searchUrl = String
				.format(ApiUrls.getArtistTopTracksUrl(), artistInfo.id, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi", 100, 0);

		preset.title = artistInfo.name;
		preset.search_page = 0;
		preset.page_count = 0;

		// Uses the same 500x500 artist image address as the header image, so the preset shows the
		// same picture.
		preset.strImgUrl = String
				.format("https://api.napster.com/imageserver/v2/artists/%s/images/500x500.png?montage=1x1",
						artistInfo.id);
		preset.albumlist = null;

		preset.queueName = artistInfo.name + " top tracks";

		preset.sourceType = getSourceName();
		preset.Url = null;
		preset.Metadata = null;
		preset.isRadio = false;

		// Like the play path, assumes user info exists for this page tag and source.
		preset.loginUserName = RhapsodyAccountManager.getInstance().getUserInfo(pageTag, getSourceName()).username;

		PubPresetFuc fuc = new PubPresetFuc();
		fuc.doPresetAlbums(preset);
	}

	private SingleResultCallback similarArtistsCallback = new SingleResultCallback<RhapsodySimilarArtists>() {
		// Counts consecutive failures of this request and resets on any success. The same pattern
		// appears in every callback below.
		private int failureCount = 0;

		@Override
		public void onSuccess(RhapsodySimilarArtists data) {
			failureCount = 0;
			if (data == null) {
				similarArtistsLoaded = true;
				checkAllLoaded();
				return;
			}
			// When all four tiers are null or empty, the result is treated like a null response:
			// the section stub is never inflated, so the section stays absent from the page.
			if ((data.primaryArtists == null || data.primaryArtists.size() == 0)
					&& (data.secondaryArtists == null || data.secondaryArtists.size() == 0)
					&& (data.tertiaryArtists == null || data.tertiaryArtists.size() == 0)
					&& (data.extraArtists == null || data.extraArtists.size() == 0)) {
				similarArtistsLoaded = true;
				checkAllLoaded();
				return;
			}
			// A ViewStub can be inflated only once, so the section is built only on the first
			// non-empty response.
			if (similarArtistsLayout == null) {
				initSimilarArtistsSection();
			}
			similarArtistsResult = data;
			// The first non-empty tier wins. For example, an empty primary list and five secondary
			// artists show the secondary list, trimmed by the adapter's max count of 2.
			if (data.primaryArtists != null && data.primaryArtists.size() > 0) {
				similarArtistsAdapter.setData(data.primaryArtists);
			} else if (data.secondaryArtists != null && data.secondaryArtists.size() > 0) {
				similarArtistsAdapter.setData(data.secondaryArtists);
			} else if (data.tertiaryArtists != null && data.tertiaryArtists.size() > 0) {
				similarArtistsAdapter.setData(data.tertiaryArtists);
			} else if (data.extraArtists != null && data.extraArtists.size() > 0) {
				similarArtistsAdapter.setData(data.extraArtists);
			}
			similarArtistsLoaded = true;
			checkAllLoaded();
		}

		@Override
		public void onFailure(Throwable error) {
			++failureCount;
			// A failure also marks the request as done, so the page is still revealed, just
			// without this section.
			similarArtistsLoaded = true;
			checkAllLoaded();
			if (failureCount < 3) {
			} else {
			}
		}
	};

	private ListCallback<RhapsodyAlbum> albumsCallback = new ListCallback<RhapsodyAlbum>() {
		private int failureCount = 0;

		@Override
		public void onSuccess(List<RhapsodyAlbum> data) {
			failureCount = 0;
			if (data == null || data.size() == 0) {
				albumsLoaded = true;
				checkAllLoaded();
				return;
			}
			if (albumsLayout == null) {
				initAlbumsSection();
			}
			// Albums are stored only when non-empty, so the grid's click handler indexes into the
			// same list the adapter shows.
			albums = data;
			albumAdapter.setData(data);
			albumsLoaded = true;
			checkAllLoaded();
		}

		@Override
		public void onFailure(Throwable error) {
			++failureCount;
			albumsLoaded = true;
			checkAllLoaded();
			if (failureCount < 3) {
			} else {
			}
		}
	};

	private ListCallback<RhapsodyTrack> tracksCallback = new ListCallback<RhapsodyTrack>() {
		private int failureCount = 0;

		@Override
		public void onSuccess(List<RhapsodyTrack> data) {
			failureCount = 0;
			if (data == null || data.size() == 0) {
				tracksLoaded = true;
				checkAllLoaded();
				return;
			}
			if (topTracksLayout == null) {
				initTopTracksSection();
			}
			tracks = data;
			trackAdapter.setData(tracks);
			// Called only for its side effect: if a listed track is playing on the device, the
			// play button shows the device's status. The return value is not needed here.
			isDlnaPlayingTracks(tracks);
			tracksLoaded = true;
			checkAllLoaded();
		}

		@Override
		public void onFailure(Throwable error) {
			++failureCount;
			tracksLoaded = true;
			checkAllLoaded();
			if (failureCount < 3) {
			} else {
			}
		}
	};

	private SingleResultCallback bioCallback = new SingleResultCallback<String>() {
		private int failureCount = 0;

		@Override
		public void onSuccess(String data) {
			failureCount = 0;
			// The flag is set before parsing, so a malformed bio still lets the page appear.
			bioLoaded = true;
			checkAllLoaded();
			try {
				// The response body is parsed as a JSON object whose optional "bio" field holds
				// HTML.
				JSONObject json = new JSONObject(data);
				if (json.has("bio")) {
					bioText = json.getString("bio");
					// Each link is wrapped in a font tag using the theme title colour. For
					// example, `<a href='x'>Name</a>` becomes `<font color='C'><a
					// href='x'>Name</a> </font>`, where C is ColorUtils' hex form of
					// ThemeColors.titleColor, before Html.fromHtml renders it.
					String tempText = bioText.replaceAll("<a", "<font color='"
							+ ColorUtils.toHexColor(ThemeColors.titleColor)
							+ "'><a")
							.replaceAll("/a>", "/a> </font>");
					bioView.setText(Html.fromHtml(tempText));
				} else
					setTextSafe(bioView, "");
			} catch (JSONException e) {
				e.printStackTrace();
				setTextSafe(bioView, "");
			}
		}

		@Override
		public void onFailure(Throwable error) {
			bioLoaded = true;
			checkAllLoaded();
			setTextSafe(bioView, "");
			++failureCount;
			if (failureCount < 3) {
			} else {
			}
		}
	};

	private SingleResultCallback artistCallback = new SingleResultCallback<RhapsodyArtist>() {
		private int failureCount = 0;

		@Override
		public void onSuccess(RhapsodyArtist data) {
			failureCount = 0;
			artistLoaded = true;
			checkAllLoaded();
			// The fuller response replaces the artist passed to setArtist. Later taps on the
			// preset, play and More controls read this object.
			artistInfo = data;
			// loadGenre sets genreLoaded itself on a cache hit, or leaves it to the genre request.
			// Without a genre it is marked done here.
			if (data.genre != null) {
				loadGenre(data);
			} else {
				genreLoaded = true;
				checkAllLoaded();
			}
		}

		@Override
		public void onFailure(Throwable error) {
			artistLoaded = true;
			// The genre request is chained from a successful artist response, so after a failure
			// it will never run and its flag is set here as well.
			genreLoaded = true;
			checkAllLoaded();
			if (++failureCount < 3) {
			} else {
			}
		}
	};

	private SingleResultCallback genreCallback = new SingleResultCallback<GenreItem>() {
		private int failureCount = 0;

		@Override
		public void onSuccess(GenreItem data) {
			failureCount = 0;
			// setTextSafe skips a null genre name, leaving the view unchanged.
			setTextSafe(genreView, data.name);
			genreLoaded = true;
			checkAllLoaded();
		}

		@Override
		public void onFailure(Throwable error) {
			genreLoaded = true;
			checkAllLoaded();
			if (++failureCount < 3) {
			} else {
			}
		}
	};

	private void initAlbumsSection() {
		// Called from the albums callback on its first non-empty result. The stub is replaced by
		// layout_view_all_albums, which is found only after inflate.
		ViewStub albumsStub = (ViewStub) rootView.findViewById(R.id.viewstub_view_all_albums);
		albumsStub.inflate();
		albumsLayout = rootView.findViewById(R.id.layout_view_all_albums);
		// The section stays hidden even after inflation, so sections do not appear one by one as
		// responses arrive; checkAllLoaded reveals them together.
		albumsLayout.setVisibility(View.INVISIBLE);
		albumsMoreButton = (Button) rootView.findViewById(R.id.btn_all_albums);
		albumsMoreButton.setText(SkinResources.getString(WAApplication.appInstance, 0,
				"napster_More") +
				" >");
		albumsTitle = (TextView) rootView.findViewById(R.id.txt_view_albums);
		albumsTitle.setText(SkinResources.getString(WAApplication.appInstance, 0,
				"napster_View_All_Albums"));
		albumsGrid = (ExpendGridView) rootView.findViewById(R.id.vgrid_all_albums);
		albumsGrid.setFocusable(false);
		albumsGrid.setNumColumns(2);
		albumsGrid.setHorizontalSpacing(resources.getDimensionPixelSize(R.dimen.width_20));
		albumsGrid.setVerticalSpacing(0);
		albumsGrid.setPadding(resources.getDimensionPixelSize(R.dimen.width_20), 0, resources.getDimensionPixelSize(R.dimen.width_20), 0);
		albumAdapter = new AlbumGridAdapter(this);
		albumAdapter.setEditMode(false);
		albumAdapter.setShowName(true);
		// The grid has two columns and the adapter is capped with setMaxCount(2). The albums More
		// button passes the whole list to the More page.
		albumAdapter.setMaxCount(2);
		albumsGrid.setAdapter(albumAdapter);
		albumsMoreButton.setOnClickListener(clickListener);
		// The albums and similar-artists grids share one listener, which tells them apart by the
		// parent view.
		albumsGrid.setOnItemClickListener(new DetailOnItemClickListener());
	}

	private void initSimilarArtistsSection() {
		// Built on the first non-empty similar-artists response, with the same two-column layout,
		// cap of 2 and hidden start as the albums section.
		ViewStub similarArtistsStub = (ViewStub) rootView.findViewById(R.id.viewstub_view_similar_artists);
		similarArtistsStub.inflate();
		similarArtistsLayout = rootView.findViewById(R.id.layout_view_similar_artists);
		similarArtistsLayout.setVisibility(View.INVISIBLE);
		similarArtistsMoreButton = (Button) rootView.findViewById(R.id.btn_similar_artists);
		similarArtistsMoreButton.setText(SkinResources.getString(WAApplication.appInstance, 0, "napster_More") + " >");
		similarArtistsTitle = (TextView) rootView.findViewById(R.id.tv_similarartist);
		similarArtistsTitle.setText(SkinResources.getString(WAApplication.appInstance, 0, "napster_View_Similar_Artists"));
		similarArtistsGrid = (ExpendGridView) rootView.findViewById(R.id.vgrid_similar_artists);
		similarArtistsGrid.setNumColumns(2);
		similarArtistsGrid.setFocusable(false);
		similarArtistsGrid.setHorizontalSpacing(resources.getDimensionPixelSize(R.dimen.width_20));
		similarArtistsGrid.setVerticalSpacing(0);
		similarArtistsGrid.setPadding(resources.getDimensionPixelSize(R.dimen.width_20), 0, resources.getDimensionPixelSize(R.dimen.width_20), 0);
		similarArtistsAdapter = new ArtistGridAdapter(this);
		similarArtistsAdapter.setMaxCount(2);
		similarArtistsGrid.setAdapter(similarArtistsAdapter);
		similarArtistsMoreButton.setOnClickListener(clickListener);
		similarArtistsGrid.setOnItemClickListener(new DetailOnItemClickListener());
	}

	private void initTopTracksSection() {
		// Built on the first non-empty top-tracks response. The adapter gets the alarm flag, a cap
		// of 3 and trackPlayListener for the tracks' menu.
		ViewStub topTracksStub = (ViewStub) rootView.findViewById(R.id.viewstub_top_tracks);
		topTracksStub.inflate();
		topTracksLayout = rootView.findViewById(R.id.layout_top_tracks);
		topTracksLayout.setVisibility(View.INVISIBLE);
		topTracksMoreButton = (Button) rootView.findViewById(R.id.btn_top_tracks);
		topTracksMoreButton.setText(SkinResources.getString(WAApplication.appInstance, 0, "napster_More") + " >");
		topTracksTitle = (TextView) rootView.findViewById(R.id.tv_toptracks);
		topTracksTitle.setText(SkinResources.getString(WAApplication.appInstance, 0, "napster_Top_Tracks"));
		topTracksList = (ExpendListView) rootView.findViewById(R.id.vlist_top_tracks);
		topTracksList.setDivider(new ColorDrawable(resources.getColor(R.color.percent_40_white)));
		topTracksList.setDividerHeight(0);
		topTracksList.setFocusable(false);
		trackAdapter = new TrackListAdapter(this);
		trackAdapter.setAlarmMode(alarmMode);
		trackAdapter.setMaxCount(3);
		trackAdapter.setPageLoadListener(trackPlayListener);
		topTracksList.setAdapter(trackAdapter);
		topTracksMoreButton.setOnClickListener(clickListener);
		topTracksList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In alarm mode the tapped position goes to playSourceItem, which stores it plus
				// one. Outside alarm mode playback starts on the device at that position.
				if (alarmMode) {
					if (isPlaybackBlocked()) {
						return;
					}
					NapsterSourceItem song = new NapsterSourceItem();
					song.Name = artistInfo.name;
					song.Source = getSourceName();
					song.loginUserName = RhapsodyAccountManager.getInstance().getUserInfo(pageTag, getSourceName())
							.username;
					song.SearchUrl = String.format(ApiUrls.getArtistTopTracksUrl(), artistInfo.id,
							"ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi",
							100, 0);
					playSourceItem(song, position);
				} else {
					if (isPlaybackBlocked()) {
						return;
					}
					NapsterSourceItem song = new NapsterSourceItem();
					song.Name = artistInfo.name;
					song.Source = getSourceName();
					song.loginUserName = RhapsodyAccountManager.getInstance().getUserInfo(pageTag, getSourceName())
							.username;
					song.SearchUrl = String
							.format(ApiUrls.getArtistTopTracksUrl(), artistInfo.id, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi", 100, 0);

					RhapsodyGetUserInfoItem napsterAccount = RhapsodyAccountManager
							.getInstance().getUserInfo(getSourceName());
					if (napsterAccount != null && napsterAccount.msg != null
							&& napsterAccount.msg.equals("Auto_Define")) {
						song.isLogin = 1;
						song.userID = napsterAccount.username;
					} else
						song.isLogin = 0;
					// One placeholder per loaded track keeps position inside the list. For
					// example, with 10 tracks and a tap on the fourth row, PlayService gets 10
					// placeholders and index 3.
					List<AlbumInfo> albumList = new ArrayList<AlbumInfo>();
					for (int i = 0; i < tracks.size(); i++) {
						albumList.add(new AlbumInfo());
					}
					PlayService.play(song, albumList, position);
					showLoading(true);

				}
			}
		});
	}

	private void initHeaderViews() {
		headerView = rootView.findViewById(R.id.image_header);
		// The header is sized to the full screen width and the width_150 dimension in height.
		headerView.setLayoutParams(new LinearLayout.LayoutParams(WAApplication.appInstance.screenWidth, resources.getDimensionPixelOffset(R.dimen.width_150)));
		headerImage = (ImageView) rootView.findViewById(R.id.vcontent_header_img);
		optionButton = (Button) rootView.findViewById(R.id.voption);
		presetButton = (Button) rootView.findViewById(R.id.vpreset);
		playButton = (ImageView) rootView.findViewById(R.id.vplay);
		optionButton.setVisibility(View.GONE);
		// The preset button is hidden when presets are turned off in AppConfig or when picking an
		// alarm sound, since alarm mode plays nothing.
		if (AppConfig.hidePreset || alarmMode) {
			presetButton.setVisibility(View.GONE);
		}
		loadHeaderImage();
		artistInfoView = rootView.findViewById(R.id.artist_info);
		// Kept invisible until checkAllLoaded, so the name, genre and bio appear together with the
		// other sections.
		artistInfoView.setVisibility(View.INVISIBLE);
		genreView = (TextView) rootView.findViewById(R.id.genre_name);
		artistNameView = (TextView) rootView.findViewById(R.id.artist_name);
		artistNameView.setFocusable(true);
		artistNameView.setFocusableInTouchMode(true);
		stationButton = (ImageButton) rootView.findViewById(R.id.btn_play);

		bioView = (TextView) rootView.findViewById(R.id.bio);
		// The name comes from the artist given to setArtist. A later artist response does not
		// rewrite this view.
		if (artistInfo != null)
			setTextSafe(artistNameView, artistInfo.name);
	}

	@Override
	protected void loadContent() {
		// The base class runs first. Without an artist there is nothing to request, and the
		// loading indicator is never shown.
		super.loadContent();
		if (artistInfo == null)
			return;
		showLoading(
				SkinResources.getString(WAApplication.appInstance, 0, "napster_Loading____")
				, true, 5000L);
		// The five requests are posted 150 ms later on the fragment's handler. They may finish in
		// any order, which is why each one sets its own flag instead of relying on a sequence.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				NapsterApi.getArtistBio(artistInfo.id, bioCallback);
				NapsterApi.getArtist(artistInfo.id, artistCallback);
				NapsterApi.getArtistTopTracks(artistInfo.id, 100, 0, tracksCallback);
				NapsterApi.getArtistAlbums(artistInfo.id, 100, albumsCallback);
				NapsterApi.getSimilarArtists(artistInfo.id, similarArtistsCallback);
			}
		}, 150L);
	}

	private void loadGenre(RhapsodyArtist data) {
		// artistInfo was just set to data by the artist callback, so both refer to the same genre
		// id. A cached genre avoids a network request.
		GenreItem genre = findGenreCached(artistInfo.genre.id);
		if (genre != null) {
			setTextSafe(genreView, genre.name);
			genreLoaded = true;
			checkAllLoaded();
		} else {
			NapsterApi.getGenre(data.genre.id, genreCallback);
		}
	}

	private void loadHeaderImage() {
		if (artistInfo == null)
			return;
		// The image address is built from the artist id. Without an artist the header image stays
		// empty.
		String url = String
				.format("https://api.napster.com/imageserver/v2/artists/%s/images/500x500.png?montage=1x1", artistInfo.id);

		loadImage(headerImage, url);
	}

	@Override
	public void bindListeners() {
		// Must run after initViews, because these fields are null until then. The section buttons
		// are bound in their own init methods, since those views exist only after their stubs are
		// inflated.
		backButton.setOnClickListener(clickListener);
		moreButton.setOnClickListener(clickListener);
		artistInfoView.setOnClickListener(clickListener);
		stationButton.setOnClickListener(clickListener);
		playButton.setOnClickListener(clickListener);
		presetButton.setOnClickListener(clickListener);
	}

	@Override
	public void applyTheme() {
		applyColors();
	}

	private void applyColors() {
		// Each view is checked for null before it is coloured.
		if (artistNameView != null) {
			artistNameView.setTextColor(ThemeColors.titleColor);
		}

		if (genreView != null) {
			genreView.setTextColor(ThemeColors.secondaryTextColor);
		}

		if (bioView != null) {
			bioView.setTextColor(ThemeColors.secondaryTextColor);
		}

		int startColor = ThemeColors.iconColor;
		int endColor = ThemeColors.secondaryTextColor;

		// The station button background comes from one skin drawable, combined with the icon
		// colour and the secondary text colour. It is left unchanged when SkinResources returns
		// null.
		Drawable btnImg = SkinResources.getGradientDrawable(
				WAApplication.appInstance, "sourcehome_raphsody_003_default", startColor,
				"sourcehome_raphsody_003_default", endColor);

		if (stationButton != null && btnImg != null) {
			stationButton.setBackgroundDrawable(btnImg);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept in rootView and reused. When the fragment's view is created
		// again, the existing tree, sections and listeners are returned without running init
		// again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_rhapsody_artist_detail, null);
			initViews();
			bindListeners();
			applyTheme();
		}

		return rootView;
	}

	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		// On a fragment-hide message, the track rows and the play icon are refreshed on the
		// handler's thread. The message is ignored if no handler exists.
		if ((data instanceof MessageMenuObject)) {
			if (((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
				if (handler == null)
					return;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (trackAdapter != null)
							trackAdapter.notifyDataSetChanged();
						isDlnaPlayingTracks(tracks);
					}
				});
			}
		}
	}

	/**
	 * Looks up a genre in the cached genre tree.
	 */
	private GenreItem findGenreCached(String id) {
		// A null or empty genre list counts as not cached, so loadGenre falls back to a network
		// request.
		List<GenreItem> classificationList = RhapsodyDataManager.getInstance().getGenres();
		if (classificationList == null || classificationList.size() == 0)
			return null;
		return findGenreNode(id, classificationList);
	}

	/**
	 * Searches depth first: each node is compared before its children, and siblings in list order.
	 * The first node whose id equals the given id is returned, or null if none matches anywhere in
	 * the tree.
	 */
	private GenreItem findGenreNode(String id, List<GenreItem> list) {
		for (int i = 0; i < list.size(); ++i) {
			GenreItem item = list.get(i);
			if (item.id.equals(id)) {
				return item;
			} else if (item.children != null && item.children.size() > 0) {
				GenreItem c = findGenreNode(id, item.children);
				if (c != null)
					return c;
			}
		}
		return null;
	}

	private void updatePlayIcon(String playStatus) {
		// Alarm mode never changes the play icon.
		if (alarmMode) {
			return;
		}
		// Clears any background left by an earlier TRANSITIONING state before the new icon is set.
		playButton.setBackground(null);
		// STOPPED and any unlisted status show the select_icon_mymusic_pause drawable, and PLAYING
		// shows select_icon_mymusic_play. TRANSITIONING runs a frame animation on a dedicated
		// background.
		if (playStatus.equals("STOPPED")) {
			playButton
					.setImageResource(R.drawable.select_icon_mymusic_pause);
		} else if (playStatus.equals("PLAYING")) {
			playButton
					.setImageResource(R.drawable.select_icon_mymusic_play);
		} else if (playStatus.equals("TRANSITIONING")) {
			AnimationUtils2.playFrameAnimation(R.drawable.play_transitioning, playButton);
			playButton
					.setBackgroundResource(R.drawable.shape_play_transitioning_bg);
		} else {
			playButton
					.setImageResource(R.drawable.select_icon_mymusic_pause);
		}
	}

	@Override
	public void initViews() {
		View headerLayout = rootView.findViewById(R.id.vheader);
		headerLayout.setVisibility(View.VISIBLE);
		backButton = (Button) rootView.findViewById(R.id.vback);
		titleView = (TextView) rootView.findViewById(R.id.vtitle);
		// The title is read once, from the artist given to setArtist; an empty string is shown
		// when none was set.
		titleView.setText(artistInfo == null ? "" : artistInfo.name);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		moreButton = (Button) rootView.findViewById(R.id.vmore);
		moreButton.setVisibility(View.VISIBLE);
		initPageView(rootView);
		// scrollView is assigned after initPageView has set up the page from rootView.
		scrollView = (PTRScrollView) rootView.findViewById(R.id.vscroller);
		initHeaderViews();
	}

	/**
	 * Must be called before the view is created. Otherwise the title stays blank and loadContent
	 * requests nothing.
	 */
	public void setArtist(RhapsodyArtist artist) {
		this.artistInfo = artist;
	}

	private boolean isDlnaPlayingTracks(List<RhapsodyTrack> tracks) {
		DeviceItem item = WAApplication.appInstance.currentDevice;
		if (item == null) {
			return false;
		}
		DeviceInfoExt dlnaDoc = item.devInfoExt;
		// only when the current track comes from this source
		String dlnaTrackSource = dlnaDoc.getDlnaTrackSource();
		if (dlnaTrackSource.contains(getSourceName())) {
			// With no tracks loaded, the icon is reset to the STOPPED image.
			if (tracks == null || tracks.size() == 0) {
				updatePlayIcon("STOPPED");
				return false;
			}
			boolean match = false;
			// Returns at the first track that isTrackPlaying reports as current, after showing the
			// device's play status on the button.
			for (int i = 0; i < tracks.size(); ++i) {
				match = isTrackPlaying(tracks.get(i).id);
				if (match) {
					updatePlayIcon(dlnaDoc.getDlnaPlayStatus());

					return true;
				}
			}
		}
		return false;
	}

	private void playSourceItem(SourceItemBase sourceItem, int index) {
		// Only the alarm-mode paths call this, and the cast below requires the host to be
		// AlarmMusicSelectActivity. The index is stored plus one: index 0 becomes 1 and a tap on
		// row 3 becomes 4.
		org.teleal.cling.support.playqueue.callback.model.a playqueue = new org.teleal.cling.support.playqueue.callback.model.a();
		playqueue.c = sourceItem.SearchUrl;
		playqueue.f = index + 1;
		AlarmContextItem itemObj = new AlarmContextItem(getSourceName(), playqueue);
		itemObj.setName(sourceItem.Name);
		AlarmMusicSelectActivity alarmActivity = (AlarmMusicSelectActivity) getActivity();
		alarmActivity.selectAlarmItem(itemObj);
	}

	private void setTextSafe(TextView view, String text) {
		// Skips a view that has not been found yet and text that is null.
		if (view != null && text != null) {
			view.setText(text);
		}
	}

	private class DetailOnItemClickListener implements
			AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Album taps open that album's detail page, using the position in the stored albums
			// list.
			if (albumsGrid == parent) {
				FragRhapsodyAlbumDetail albumFrag = new FragRhapsodyAlbumDetail();
				albumFrag.setAlbum(albums.get(position));
				addFragment(getActivity(), R.id.vfrag, albumFrag, true);
				return;
			}
			// Similar-artist taps open a new instance of this page, choosing the tier with the
			// same priority as similarArtistsCallback so position matches the grid.
			FragRhapsodyArtistDetail frag = new FragRhapsodyArtistDetail();
			if (similarArtistsResult.primaryArtists != null
					&& similarArtistsResult.primaryArtists.size() > 0) {
				frag.setArtist(similarArtistsResult.primaryArtists.get(position));
			} else if (similarArtistsResult.secondaryArtists != null
					&& similarArtistsResult.secondaryArtists.size() > 0) {
				frag.setArtist(similarArtistsResult.secondaryArtists.get(position));
			} else if (similarArtistsResult.tertiaryArtists != null
					&& similarArtistsResult.tertiaryArtists.size() > 0) {
				frag.setArtist(similarArtistsResult.tertiaryArtists.get(position));
			} else if (similarArtistsResult.extraArtists != null
					&& similarArtistsResult.extraArtists.size() > 0) {
				frag.setArtist(similarArtistsResult.extraArtists.get(position));
			}
			addFragment(getActivity(), R.id.vfrag, frag, true);
		}
	}

	private void onStationsClicked() {
		if (artistInfo == null) {
			return;
		}

		// Outside alarm mode, the playback-blocked check comes first; alarm mode only records a
		// selection.
		if (!alarmMode && isPlaybackBlocked()) {
			return;
		}

		NapsterSourceItem song = new NapsterSourceItem();
		// Names the item "<artist name> Stations" and uses the artist's stations query instead of
		// top tracks.
		song.Name = artistInfo.name + " Stations";
		song.Source = getSourceName();
		song.loginUserName = RhapsodyAccountManager.getInstance().getUserInfo(pageTag, getSourceName())
				.username;
		song.SearchUrl = String
				.format(ApiUrls.getArtistStationsUrl(), artistInfo.id);

		song.isRadio = false;

		// Alarm mode passes index 0, which playSourceItem stores as 1. Otherwise the login fields
		// are set as in onPlayClicked and playback starts with a single placeholder at index 0.
		if (alarmMode) {
			playSourceItem(song, 0);
		} else {
			RhapsodyGetUserInfoItem napsterAccount = RhapsodyAccountManager.getInstance()
					.getUserInfo(getSourceName());
			if (napsterAccount != null && napsterAccount.msg != null
					&& napsterAccount.msg.equals("Auto_Define")) {
				song.isLogin = 1;
				song.userID = napsterAccount.username;
			} else
				song.isLogin = 0;
			PlayService.play(song, Arrays.asList(new AlbumInfo()), 0);
			showLoading(true);
		}
	}

}
