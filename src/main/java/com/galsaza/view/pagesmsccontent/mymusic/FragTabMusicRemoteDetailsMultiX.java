/*
 * Lists one level of a UPnP media server's content directory and lets the user open
 * sub-containers, play tracks or pick them for an alarm, and save the track rows as a preset.
 * Loading starts in onActivityCreated and again on each pull-up: both send message 1 to the
 * main-looper handler, which calls loadContent for currentItem (the server root when null) at the
 * current page. The browse result is filtered, appended to contentItems, and message 2 rebuilds
 * the adapter from the whole list and refreshes the preset button. Tapping a container pushes a
 * new instance of this fragment for it, with the same device.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.log.AppLogger;
import com.galsaza.action.skin.SkinChangeMessage;
import com.galsaza.adapter.DeviceServerDetailsMultiXAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlarmSourceData;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.BrowseItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.PlayService;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.ViewUtils2;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.preset.PubPresetFuc;

import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UpnpDeviceType;
import org.teleal.cling.model.types.u;
import org.teleal.cling.support.contentdirectory.b.b_2;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.wireme.mediaserver.utils.DIDLContentScanner;

public class FragTabMusicRemoteDetailsMultiX extends FragTabLocBase {
	DeviceServerDetailsMultiXAdapter adapter;
	/**
	 * Shown in the title bar; the parent fragment sets it through setDetailTitle before pushing a
	 * sub-container, and onCreate restores it from saved state.
	 */
	String detailTitle = "";
	private ImageView selectLine = null;
	Button backButton;
	Button moreButton;
	TextView titleView = null;
	private boolean showTitle = false;
	Device device;
	// 1: load the current page, 2: show the collected items
	Handler handler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			what:switch (msg.what) {
			case 1:
				loadContent(currentItem, page);
				break what;
			case 2:
				// Clears and re-adds all of contentItems rather than only the newest page, so the
				// adapter mirrors the list accumulated across pages.
				adapter.clear();
				adapter.addAll(contentItems);
				adapter.notifyDataSetChanged();
				updatePresetButton();
				break what;
			}
		};
	};
	private TextView emptyLabel = null;

	@Override
	protected int getLayoutId() {
		return R.layout.frag_music_remote_details_multix;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set on every create, so initViews fills the title when it runs after this.
		showTitle = true;
		if (savedInstanceState != null) {
			detailTitle = savedInstanceState.getString("detailTitle");
		}
	}

	@Override
	public void initViews() {
		selectLine = (ImageView) contentView
				.findViewById(R.id.tv_select_line);
		contentView.findViewById(R.id.vheader);
		backButton = (Button) contentView.findViewById(R.id.vback);
		titleView = (TextView) contentView.findViewById(R.id.vtitle);
		emptyLabel = (TextView)contentView.findViewById(R.id.id_emptylabel);

		moreButton = (Button) contentView.findViewById(R.id.vmore);
		moreButton.setVisibility(View.INVISIBLE);
		ViewUtils2.applyFont((ViewGroup) contentView);
		if (showTitle) {
			updateTitle(true);
		}
		initPageView(contentView);
		selectLine.setVisibility(View.VISIBLE);
         initPullToRefresh(contentView);
		adapter = new DeviceServerDetailsMultiXAdapter(getActivity(), android.R.layout.simple_list_item_1);
		pullListView.setAdapter(adapter);
		emptyLabel.setText(SkinResources.getString("mymusic_NO_Songs"));
		// Pull-up loading stays on; each pull-up advances page in bindListeners.
		setPullUpEnabled(true);
	}

	@Override
	public void bindListeners() {
		moreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When presets are off the button also stays invisible from initViews, because
				// updatePresetButton returns before changing it.
				if (AppConfig.presetEnabled)
					addToPreset();
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentNavigator.goBack(getActivity());
			}
		});
		pullRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// page is raised before the load, so loadContent asks for the next 200 entries;
				// going from 1 to 2 makes the offset 400. A failed request rolls it back.
				page ++;
				handler.sendEmptyMessage(1);
			}

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Pull-down only ends the gesture; the loaded items are kept.
				pullToRefreshLayout.refreshCompleted();
			}
		});

		adapter.setOnMoreClickListener(new DeviceServerDetailsMultiXAdapter.OnMoreClickListener() {
			@Override
			public void onMoreClick(int position, BrowseItem mRendererItem) {
				// Every row is converted, containers included, so position still points at the
				// same entry in musicItems.
				List<AlbumInfo> musicItems = new ArrayList<AlbumInfo>();
				ArrayAdapter adapter2 = adapter;

				if (adapter2 == null) {
					return;
				}

				int count = adapter.getCount();
				for (int n = 0; n < count; n++) {
					BrowseItem item = adapter.getItem(n);
					musicItems.add(AlbumInfo.convertFromItem(item.getDidlItem()));
				}
				refreshList(position, musicItems);
			}
		});

		adapter.setOnItemClickListener(new DeviceServerDetailsMultiXAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int position, BrowseItem mRendererItem) {
				if (adapter == null || adapter.getCount() == 0
						|| adapter.getCount() < position)
					return;

				BrowseItem item = adapter.getItem(position);
				boolean isContainer = item.isContainer();
				// A container opens a child instance of this fragment that browses it with the
				// same device, and this instance is hidden so it can be shown again on back.
				if (isContainer) {
					FragTabMusicRemoteDetailsMultiX root = new FragTabMusicRemoteDetailsMultiX();
					root.setCurrentItem(item);
					root.setDevice(device);
					root.setDetailTitle(item.getContainer().o());

					FragmentNavigator.addFragment(getActivity(), R.id.vfrag,
							root, true);
					FragmentNavigator.hideFragment(getActivity(), FragTabMusicRemoteDetailsMultiX.this);
				} else {
					// All rows, containers included, form the play list, so the tapped adapter
					// position is passed unchanged; sendToAlarm later drops containers and shifts
					// the index.
					List<BrowseItem> tracks = new ArrayList<BrowseItem>();
					int count = adapter.getCount();
					for (int i = 0; i < count; ++i) {
						BrowseItem track = adapter
								.getItem(i);
						tracks.add(track);
					}
					Device mediaServer = device;
					if (mediaServer != null) {
						String name = mediaServer.j().d();

						// Describes the media server as the queue source, named after the device;
						// apart from Name the fields are fixed values for UPnP servers.
						SourceItemBase queueMSAba = new SourceItemBase();
						queueMSAba.Name = name;
						queueMSAba.Source = "UPnPServer";
						queueMSAba.SearchUrl = "";
						queueMSAba.isRadio = false;
						queueMSAba.isLogin = 0;
						queueMSAba.sourceVersion = "1.0";
						queueMSAba.userID = "";
						// While an alarm sound is being picked, the selection goes to the alarm
						// activity instead of starting playback.
						if(getActivity() instanceof AlarmMusicSelectActivity){
							sendToAlarm( tracks,  name,  queueMSAba,  position);

						}else{
							PlayService.play(queueMSAba, tracks, position);
							goToPlayer();
						}

					}
				}
			}
		});
	}

	@Override
	public void loadData() {
		loadRootContent();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The dialog is closed by the browse callbacks and by loadContent's missing-service and
		// missing-container paths; message 1 then requests the first page.
		WAApplication.appInstance.showLoading(getActivity(), true,
				SkinResources.getString("vtuner_Loading____"));
		handler.sendEmptyMessage(1);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Recomputes the preset button on each resume so it matches the adapter rows after
		// returning to this fragment.
		updatePresetButton();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onRefresh() {

	}

	private void loadRootContent() {

		applyTheme(contentView, ThemeColors.titleColor);

	}

	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		if (data instanceof SkinChangeMessage) {
			onRefresh();
		} else if(data != null && (data instanceof MessageMenuObject)
				&& ((MessageMenuObject)data).getType().equals(MessageMenuType.TYPE_FRAGMENT_HIDE)) {
			// A fragment-hide menu message posts a redraw of the list to the main looper.
			if(handler == null) return;
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(adapter != null) adapter.notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * Shows the preset button only when presets are enabled and at least one row is a track; the
	 * loop stops at the first non-container, and an empty or all-container list makes it
	 * invisible.
	 */
	private void updatePresetButton() {
		if (!AppConfig.presetEnabled)
			return;

		ArrayAdapter adapter2 = adapter;
		if (adapter2 == null) {
			return;
		}

		int count = adapter.getCount();
		boolean hasNoneContainterItem = false;
		for (int i = 0; i < count; ++i) {
			BrowseItem item = adapter.getItem(i);
			if (!item.isContainer()) {
				hasNoneContainterItem = true;
				break;
			}
		}

		if (hasNoneContainterItem) {
			moreButton.setVisibility(View.VISIBLE);
			Drawable bg = WAApplication.resourcesHolder.getDrawable(R.drawable.select_icon_msc_preset);
			// The preset icon is wrapped and tinted with the title colors, including a pressed
			// state; the old background is kept when tinting gives null.
			bg = SkinResources.tintDrawable(SkinResources.wrapDrawable(bg),
					SkinResources.createColorStateList(ThemeColors.titleColor, ThemeColors.titleColorPressed));
			if (bg != null)
				moreButton.setBackground(bg);
		} else {
			moreButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Builds a preset from the track rows only, skipping containers, and hands it to PubPresetFuc.
	 * The title gets a fixed suffix, and the queue name is the title with the local time from
	 * PresetModeItem appended.
	 */
	private void addToPreset() {
		ArrayAdapter adapter2 = adapter;
		if (adapter2 == null) {
			return;
		}

		PresetModeItem item = new PresetModeItem();
		List<AlbumInfo> tracksList = new ArrayList<AlbumInfo>();
		List<BrowseItem> ms = new ArrayList<BrowseItem>();

		int count = adapter.getCount();
		for (int n = 0; n < count; n++) {
			BrowseItem item1 = adapter.getItem(n);
			if (!item1.isContainer()) {
				tracksList.add(AlbumInfo.convertFromItem(item1.getDidlItem()));
			}
		}

		item.activity = getActivity();
		item.parent = contentView;
		item.search_id = 0;
		item.searchUrl = "";

		String titleStr = titleView.getText().toString();
		item.title = titleStr + "_#~";

		item.search_page = 0;
		item.page_count = 1;
		item.strImgUrl = "";
		item.albumlist = tracksList;

		item.queueName = titleView.getText().toString() + PresetModeItem.getLocalFormatTime();
		item.sourceType = "UPnPServer";
		item.isRadio = false;

		PubPresetFuc preset = new PubPresetFuc();
		preset.doPresetAlbums(item);

	}

	private void updateTitle(boolean isParent) {
		String title = "";
		if (!StringUtils.isEmpty(detailTitle))
			title = detailTitle;

		titleView.setText(title);
	}

	public void setDetailTitle(String detailTitle) {
		this.detailTitle = detailTitle;
	}

	public void setCurrentItem(BrowseItem currentItem) {
		this.currentItem = currentItem;
	}

	/**
	 * Null until setCurrentItem is called, in which case loadContent browses the server root.
	 */
	private BrowseItem currentItem = null;

	/**
	 * Collects the filtered items of every loaded page; message 2 copies it into the adapter.
	 */
	List<BrowseItem> contentItems = new ArrayList<BrowseItem>();

	public void setDevice(Device device) {
		this.device = device;
	}

	/**
	 * Zero-based page index for 200-entry browse requests, advanced by pull-up and rolled back on
	 * a failed request.
	 */
	private int page = 0;
	/**
	 * Containers are dropped from musicItems. The preset index is one-based, so tapping the first
	 * track gives index 1.
	 */
	private void sendToAlarm(List<BrowseItem> tracks, String name,SourceItemBase queueMSAba,int position){
		if (device != null) {

			List<AlbumInfo> musicItems = new ArrayList<AlbumInfo>();

			for (BrowseItem item : tracks) {
				if (!item.isContainer()) {
					musicItems.add(AlbumInfo.convertFromItem(item.getDidlItem()));

				}
			}
			// Drops one for each container before the tapped row: rows [container, container,
			// track, track] with position 3 give 3 - 2 = 1, so the preset index becomes 2, the
			// second entry of musicItems.
			int trackIndex = position;
			for (int i = 0; i < position && i < tracks.size(); i++) {
				if (tracks.get(i).isContainer()) {
					trackIndex--;
				}
			}
			AlarmSourceData alarmSourceData = new AlarmSourceData(queueMSAba, musicItems);
			AlarmContextItem alarmContextItem = new AlarmContextItem("UPnPServer",alarmSourceData);
			alarmContextItem.setName(name);
			alarmContextItem.setPresetIndex(trackIndex+1);
			((AlarmMusicSelectActivity) getActivity()).selectAlarmItem(alarmContextItem);

		}
	}
	/**
	 * Opens the option menu for the row at position over the given list, with delete, artist and
	 * album hidden; delete is set before prepareOptionMenu and the other two after it.
	 */
	public void refreshList(int position, List<AlbumInfo> musicItems) {
		setOptionTracks(musicItems, position);
		setDeleteOptionVisible(false);
		prepareOptionMenu();
		setArtistOptionVisible(false);
		setAlbumOptionVisible(false);
		showOptionMenu(pullListView);
	}

	/**
	 * Checks the device, its ContentDirectory service and the app's UPnP service in turn; each
	 * missing one ends the pull gesture and returns without a request. With containerItem null the
	 * root from createRootContainer is browsed, otherwise the tapped item's container.
	 */
	private void loadContent(BrowseItem containerItem, final int page) {
		if (isDeviceNull()) {
			finishRefresh();
			AppLogger.log("MUZO-UI", "Music Remote Media Server Null.");
			return;
		}

		if (device == null) {
			AppLogger.log("MUZO-UI", "Music Remote device Null.");
			return;
		}

		org.teleal.cling.model.meta.Service<?, ?> contentSevice = device.g(new u(
				UpnpDeviceType.ContentDirectory.getHeaderString()));
		if (contentSevice == null) {
			WAApplication.appInstance.showLoading(getActivity(), false, null);
			finishRefresh();
			AppLogger.log("MUZO-UI", "Music Remote service Null.");
			return;
		}

		AndroidUpnpService upnpService;
		upnpService = WAApplication.appInstance.upnpService;
		if (upnpService == null) {
			finishRefresh();
			AppLogger.log("MUZO-UI", "Music Remote upnpService Null.");
			return;
		}

		Container rootContainer = null;

		if (containerItem == null) {
			rootContainer = createRootContainer(contentSevice);
		} else {
			rootContainer = containerItem.getContainer();
		}

		if (rootContainer == null) {
			showEmptyView(contentView, true);
			WAApplication.appInstance.showLoading(getActivity(), false, null);
			finishRefresh();
			AppLogger.log("MUZO-UI", "Music Remote rootContainer Null.");
			return;
		}
		// browse 200 entries per page
		b_2 action = new b_2(
				contentSevice, page * 200, 200, rootContainer) {
			@Override
			public void a(ArrayList<BrowseItem> items) {
				AppLogger.log("MUZO-UI", "ContentBrowseActionCallbackImpl receive callback");
				WAApplication.appInstance.showLoading(getActivity(), false, null);
				finishRefresh();
				addContentItems(items);
			}

			@Override
			public void a(org.teleal.cling.model.action.c_2 invocation,
								   UpnpResponse response, String defaultMsg) {
				super.a(invocation, response,
						defaultMsg);
				AppLogger.log("MUZO-UI", "ContentBrowseActionCallbackImpl failure.");
				// Rolls back only when this is not the first page and the field still holds the
				// page this request asked for: a failed page 3 while the field reads 4 leaves 4,
				// and a failed page 0 stays 0.
				if (page > 0 && FragTabMusicRemoteDetailsMultiX.this.page == page) {
					FragTabMusicRemoteDetailsMultiX.this.page--;
				}
				WAApplication.appInstance.showLoading(getActivity(), false, null);
				finishRefresh();
				// The empty label then reflects whatever earlier pages loaded.
				updateEmptyView();
			}
		};
		upnpService.c().j(action);
	}
	
	/**
	 * Posted to the handler so the label changes on the main looper; it shows whenever
	 * contentItems is empty.
	 */
	private void updateEmptyView() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (contentItems != null && contentItems.size() > 0) {
					emptyLabel.setVisibility(View.GONE);
				} else {
					emptyLabel.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private void addContentItems(ArrayList<BrowseItem> items) {
		// An empty page adds nothing and skips message 2, so earlier pages stay on screen.
		if (items == null || items.size() == 0) {
			updateEmptyView();
			AppLogger.log("MUZO-UI", "contentItems empty");
			return;
		}

		List<BrowseItem> suchContentItems = new ArrayList<BrowseItem>();
		// Tracks are always kept; a container is kept when it is audio, or neither image nor
		// video, and dropped when its Container is null. A container flagged both audio and video
		// is kept.
		for (BrowseItem c : items) {
			if (c.isContainer()) {
				Container sc = c.getContainer();
				if (sc != null) {
					boolean bAudio = DIDLContentScanner.isAudioContainer(sc);
					boolean bImage = DIDLContentScanner.isImageContainer(sc);
					boolean bVideo = DIDLContentScanner.isVideoContainer(sc);

					AppLogger.log("MUZO-UI", "audio:" + bAudio + ",bImage:" + bImage + ",bVideo:" + bVideo);
					if (bAudio) {
						suchContentItems.add(c);
					} else {
						if (!bImage && !bVideo) {
							suchContentItems.add(c);
						}
					}
				}
			} else {
				AppLogger.log("MUZO-UI", "ContentItem c: is not container");
				suchContentItems.add(c);
			}
		}

		if (contentItems == null) {
			contentItems = new ArrayList<BrowseItem>();
		}
		contentItems.addAll(suchContentItems);
		updateEmptyView();
		handler.sendEmptyMessage(2);
	}

	/**
	 * Object id "0" is the ContentDirectory root. Returns null when the service or its d() is
	 * null, which makes loadContent show the empty view.
	 */
	protected Container createRootContainer(
			org.teleal.cling.model.meta.Service<?, ?> ContentDirectoryService) {
		Container rootContainer = new Container();
		rootContainer.u("0");

		if (ContentDirectoryService != null
				&& ContentDirectoryService.d() != null) {
			String title = "Content Directory on "
					+ ContentDirectoryService.d().l();
			rootContainer.x(title);
		} else {
			return null;
		}

		return rootContainer;
	}

	private boolean isDeviceNull() {
		if (device == null)
			return true;

		return false;
	}

}
