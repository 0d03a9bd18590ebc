/*
 * Shows the programs of one QingTing album picked from search as a paged list under a header with
 * a cover image, a play/pause button and a preset button, and sends the list to playback, to an
 * alarm picker or to presets. The host must call setAlbumSource, and optionally setPendingStation,
 * before the view is created. onActivityCreated fetches the first page through
 * QingTingAction.loadAlbumPrograms, and loadCallback merges each page into the shared stations
 * list. Each page is then pushed to the adapter through mainHandler. The pageIndex, loading,
 * hasLoadedData, totalCount and loadedCount fields track paging between pull-to-load-more gestures
 * and the callback. Play state is matched against the current device's album info to pick the
 * header icon.
 */
package com.galsaza.view.pagesmsccontent.qingtingfm.search;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.zalsabex.SkinResources;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.R;
import com.galsaza.action.action.ConfigManager;
import com.galsaza.action.action.QingTingAction;
import com.galsaza.adapter.qingting.TrackListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlarmSourceData;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.model.StationConverter;
import com.galsaza.model.model.StationItem;
import com.galsaza.model.model.album.AlbumDetail;
import com.galsaza.model.model.album.StationAlbumItem;
import com.galsaza.service.PlayService;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.imagehelper.BitmapImageUtil;
import com.galsaza.view.pagesmsccontent.cover.CoverLoader;
import com.galsaza.view.pagesmsccontent.qingtingfm.FragTabQingTingBase;

import config.AppConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * As an Observer it reacts to fragment-hide messages by recomputing the header play icon.
 */
public class FragQingTingSearchStationsAlbumDetails extends FragTabQingTingBase implements Observer {
   public View headerView = null;
   public TextView titleView = null;
   public Button backButton = null;
   public Button moreButton = null;
   public ImageView headerBgImage = null;
   public ImageView playImage = null;
   public ImageView presetImage = null;
   /**
    * Created at field initialisation, so it posts to the looper of the thread that builds the
    * fragment; all list and adapter updates go through it.
    */
   public Handler mainHandler = new Handler();
   /**
    * Set by setAlbumSource and cast to StationAlbumItem throughout, so it must be non-null and of
    * that type before views are created or pages load.
    */
   private AlbumDetail album = null;
   private StationItem selectedStation = null;
   /**
    * When true, the first page that loads also starts playback at selectedStation, which is added
    * to the list if it is not there.
    */
   private boolean pendingAdd = false;
   /**
    * One-based page number sent with each request; it grows only on load-more gestures that follow
    * a successful non-empty page.
    */
   private int pageIndex = 1;
   /**
    * Guards against overlapping requests: loadNextPage does nothing while it is true, and both
    * callback branches clear it.
    */
   private boolean loading = false;
    private boolean hasLoadedData = false;
    /**
     * Total item count reported by the server; zero until the first success, which keeps paging
     * open.
     */
    private int totalCount = 0;
    /**
     * Running sum of items received across pages, compared with totalCount to decide when no more
     * requests are needed.
     */
    private int loadedCount = 0;
   private List<StationItem> stations = null;
   QingTingAction.LoadCallback loadCallback = new QingTingAction.LoadCallback() {
      @Override
      public void onSuccess(int total, List<StationItem> stations) {
         FragQingTingSearchStationsAlbumDetails.this.loading = false;
          FragQingTingSearchStationsAlbumDetails.this.finishRefresh();
         FragQingTingSearchStationsAlbumDetails.this.totalCount = total;
         // Counters update before the UI work is posted. For example, a total of 120 with pages of
         // 50 gives 50, then 100, then 120, and the next loadNextPage then stops without a
         // request.
         FragQingTingSearchStationsAlbumDetails.this.loadedCount += stations == null ? 0 : stations.size();
         WAApplication.appInstance.showLoading(FragQingTingSearchStationsAlbumDetails.this.getActivity(), false, null);
         // Returns before any list work when no adapter is attached or the handler is gone.
         if(FragQingTingSearchStationsAlbumDetails.this.getListAdapter() == null) return;
         if(FragQingTingSearchStationsAlbumDetails.this.mainHandler == null) return;
         FragQingTingSearchStationsAlbumDetails.this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
               if(stations != null && stations.size() > 0) {
                  FragQingTingSearchStationsAlbumDetails.this.hasLoadedData = true;
                  int nSize = stations.size();

                  for(int i = 0; i < nSize; ++i) {
                     StationItem album = stations.get(i);
                     // Each station takes the album cover and uses the album name as creator,
                     // album and artist, so that the title/album/artist matching in
                     // isSelectedAlbumPlaying and indexOfSelectedStation lines up with what
                     // playFromPosition sends.
                     album.imageUrl = FragQingTingSearchStationsAlbumDetails.this.album.imageUrl;
                     album.creator = ((StationAlbumItem)FragQingTingSearchStationsAlbumDetails.this.album).albumName;
                     album.album = ((StationAlbumItem)FragQingTingSearchStationsAlbumDetails.this.album).albumName;
                     album.artist = ((StationAlbumItem)FragQingTingSearchStationsAlbumDetails.this.album).albumName;
                  }

                  // The first page becomes the shared list itself and later pages are appended to
                  // it, so list positions stay stable across pages.
                  if(FragQingTingSearchStationsAlbumDetails.this.stations == null) {
                     FragQingTingSearchStationsAlbumDetails.this.stations = stations;
                  } else {
                     FragQingTingSearchStationsAlbumDetails.this.stations.addAll(stations);
                  }

                  // Handled once: the flag is cleared so later pages do not restart playback.
                  if(FragQingTingSearchStationsAlbumDetails.this.pendingAdd) {
                     FragQingTingSearchStationsAlbumDetails.this.pendingAdd = false;
                     // When the chosen station is missing it is inserted at index 0, which is also
                     // what indexOfSelectedStation returns when it finds no match, so playback
                     // starts on it either way.
                     if(FragQingTingSearchStationsAlbumDetails.this.isSelectedStationMissing(FragQingTingSearchStationsAlbumDetails.this.stations)) {
                        FragQingTingSearchStationsAlbumDetails.this.stations.add(0, FragQingTingSearchStationsAlbumDetails.this.selectedStation);
                     }

                     FragQingTingSearchStationsAlbumDetails.this.playFromPosition(FragQingTingSearchStationsAlbumDetails.this.indexOfSelectedStation(FragQingTingSearchStationsAlbumDetails.this.stations));
                  }

                 FragQingTingSearchStationsAlbumDetails.this.refreshList(FragQingTingSearchStationsAlbumDetails.this.stations);
               } else {
                  // An empty page shows the empty view and disables play and preset. Clearing
                  // hasLoadedData keeps the next load-more on the same pageIndex.
                  FragQingTingSearchStationsAlbumDetails.this.showEmptyView(true);
                  FragQingTingSearchStationsAlbumDetails.this.presetImage.setEnabled(false);
                  FragQingTingSearchStationsAlbumDetails.this.playImage.setEnabled(false);
                  FragQingTingSearchStationsAlbumDetails.this.hasLoadedData = false;
               }
            }
         });
      }

      @Override
      public void onFailure(Throwable ex) {
         FragQingTingSearchStationsAlbumDetails.this.loading = false;
          FragQingTingSearchStationsAlbumDetails.this.hasLoadedData = false;
          FragQingTingSearchStationsAlbumDetails.this.finishRefresh();
         WAApplication.appInstance.showLoading(FragQingTingSearchStationsAlbumDetails.this.getActivity(), false, null);
         String errorMsg = SkinResources.getString("qingtingfm_Fail");
         WAApplication.appInstance.showToast(FragQingTingSearchStationsAlbumDetails.this.getActivity(), true, errorMsg);
         // The error toast always appears, but the empty view and disabled buttons are applied
         // only when nothing has loaded yet, so earlier pages stay usable after a later page
         // fails.
         if(FragQingTingSearchStationsAlbumDetails.this.stations == null || FragQingTingSearchStationsAlbumDetails.this.stations.size() <= 0) {
            FragQingTingSearchStationsAlbumDetails.this.showEmptyView(true);
            FragQingTingSearchStationsAlbumDetails.this.presetImage.setEnabled(false);
            FragQingTingSearchStationsAlbumDetails.this.playImage.setEnabled(false);
         }

         FragQingTingSearchStationsAlbumDetails.this.refreshList(FragQingTingSearchStationsAlbumDetails.this.stations);
      }
   };

   @Override
   public void initViews() {
      WAApplication.appInstance.getResources();
      this.titleView = (TextView)rootView.findViewById(R.id.vtitle);
      this.backButton = (Button)rootView.findViewById(R.id.vback);
      this.moreButton = (Button)rootView.findViewById(R.id.vmore);
      this.moreButton.setVisibility(View.VISIBLE);
      this.initPageView(rootView);
      // Header height is two fifths of the screen width; for example, a width of 1080 gives 1080 *
      // 2 / 5 = 432.
      this.headerView = LayoutInflater.from(this.getActivity()).inflate(R.layout.item_favorite_head_layout, null);
      int nWidth = WAApplication.appInstance.screenWidth;
      int nHeight = nWidth * 2 / 5;
      AbsListView.LayoutParams params = new AbsListView.LayoutParams(nWidth, nHeight);
      this.headerView.setLayoutParams(params);
      this.headerBgImage = (ImageView)this.headerView.findViewById(R.id.vhead_favorite_bg);
      this.playImage = (ImageView)this.headerView.findViewById(R.id.vplay);
      this.presetImage = (ImageView)this.headerView.findViewById(R.id.vpreset);
      this.initListView(rootView);
      // Adding a header makes ListView wrap its adapter in a HeaderViewListAdapter, which is why
      // getListAdapter unwraps it.
      this.listView.addHeaderView(this.headerView);
      // Depends on setAlbumSource having been called with a StationAlbumItem before onCreateView.
      this.titleView.setText(((StationAlbumItem)album).albumName);
      this.initEmptyView(rootView, SkinResources.getString("content_No_Playlist"));
   }

   @Override
   public void bindListeners() {
      // Opens the search main fragment on top of this one in the same container.
      this.moreButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View arg0) {
             FragQingTingSearchMain fragment = new FragQingTingSearchMain();
             FragmentNavigator.addFragment(FragQingTingSearchStationsAlbumDetails.this.getActivity(), R.id.vfrag, fragment, true);
         }
      });
      this.backButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View arg0) {
             FragmentNavigator.goBack(FragQingTingSearchStationsAlbumDetails.this.getActivity());
         }
      });
      this.playImage.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
             FragQingTingSearchStationsAlbumDetails.this.togglePlayback();
         }
      });
      this.presetImage.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
             FragQingTingSearchStationsAlbumDetails.this.addToPresets();
         }
      });
      this.refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
         @Override
         public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            pullToRefreshLayout.loadmoreCompleted();
         }

         @Override
         public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            pullToRefreshLayout.refreshCompleted();
         }
      });
      // This listener is the one that takes effect, because setOnRefreshListener is called again
      // here.
      this.refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
         @Override
         public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
             // The page number advances only when no request is running and the last page returned
             // data; after an empty or failed page the same page is requested again.
             if(!FragQingTingSearchStationsAlbumDetails.this.loading && FragQingTingSearchStationsAlbumDetails.this.hasLoadedData) {
                FragQingTingSearchStationsAlbumDetails.this.pageIndex += 1;
             }

             // Called on every gesture; while a request is running loadNextPage returns at once.
             FragQingTingSearchStationsAlbumDetails.this.loadNextPage();
         }

         @Override
         public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
             // Pull-down only completes the gesture and issues no request.
             FragQingTingSearchStationsAlbumDetails.this.resetLoadState();
             pullToRefreshLayout.refreshCompleted();
         }
      });
   }

   @Override
   public void updateVisibility() {
      // AppConfig.hidePreset removes the preset button from the header entirely.
      if(AppConfig.hidePreset) {
         this.presetImage.setVisibility(View.GONE);
      } else {
         this.presetImage.setVisibility(View.VISIBLE);
      }

      this.refreshEmptyState();
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      this.loading = false;
      // A new adapter is attached each time the activity is created, so cached stations must be
      // pushed to it again below.
      this.listView.setAdapter(this.createAdapter());
      // The cover is requested at screen width by the width_150 dimension, with the banner
      // drawable as placeholder and error image.
      ImageLoadConfig.OverrideSize overrideSize = new ImageLoadConfig.OverrideSize(WAApplication.appInstance.screenWidth, (int) getResources().getDimension(R.dimen.width_150));
      ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
              .setSkipMemoryCache(false)
              .setAsBitmap(true)
              .setPlaceHolderResId(R.drawable.global_banner)
              .setErrorResId(R.drawable.global_banner)
              .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
              .setSize(overrideSize)
              .build();
      GlideMgtUtil.loadBitmap(getContext(), album.imageUrl, config, new BitmapLoadingListener() {
         @Override
         public void onSuccess(Bitmap bitmap) {
            BitmapImageUtil.setBitmap(headerBgImage, bitmap);
         }

         @Override
         public void onError() {
            // On load failure the header falls back to the same banner drawable.
            CoverLoader.load(headerBgImage, getActivity(), R.drawable.global_banner);

         }
      });
      // A null list means no page has loaded yet, so the first page is fetched; otherwise the
      // cached list is shown without a new request.
      if(this.stations == null) {
         this.loadNextPage();
      } else {
         this.refreshList(this.stations);
      }
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // The root view is inflated and initialised once and then reused. On a later call it is
      // detached from its old parent before being returned, while listeners and visibility are
      // re-applied on every call.
      if(rootView == null) {
         rootView = inflater.inflate(R.layout.frag_qingting_basechoice_albuminfo_detail, null);
         this.initViews();
      } else if(rootView.getParent() != null) {
         ViewGroup parent = (ViewGroup)rootView.getParent();
         parent.removeView(rootView);
      }

      this.bindListeners();
      this.updateVisibility();
      return rootView;
   }

   @Override
   public void onPause() {
      super.onPause();
   }

   private TrackListAdapter createAdapter() {
      TrackListAdapter adapter = new TrackListAdapter(this.getActivity());
      // The adapter gets the album cover and title for its rows; tapping a row calls
      // onStationClick and the row action starts playback from that row's position.
      adapter.setCoverUrl(this.album.imageUrl);
      adapter.setAlbumName(this.album.title);
      adapter.setOnItemClickListener(new TrackListAdapter.OnItemClickListener() {
         @Override
         public void onItemClick(int position, List<StationItem> mtdata) {
            FragQingTingSearchStationsAlbumDetails.this.onStationClick(position, mtdata);
         }
      });
      adapter.setOnItemActionListener(new TrackListAdapter.OnItemActionListener() {
         @Override
         public void onItemAction(int position, List<StationItem> mtdata) {
            FragQingTingSearchStationsAlbumDetails.this.playFromPosition(position);
         }
      });
      return adapter;
   }

   @Override
   public void update(final Observable observable, final Object data) {
      // Only TYPE_FRAGMENT_HIDE messages are handled; the refresh runs on mainHandler because
      // Observable may notify from any thread.
      if(data instanceof MessageMenuObject && ((MessageMenuObject)data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
         this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
               FragQingTingSearchStationsAlbumDetails.this.refreshPlayState();
            }
         });
      }

   }

    public void onStationClick(int position, List<StationItem> mtdata) {
    }

    /**
     * Returns true when any row's title, album and artist all equal the current device's album
     * info, meaning the device is playing this album. It returns false with no device, no adapter
     * or an empty list.
     */
    private boolean isSelectedAlbumPlaying() {
      DeviceItem oCurrDev = WAApplication.appInstance.currentDevice;
      if(oCurrDev == null) return false;
      DeviceInfoExt devInfoExt = oCurrDev.devInfoExt;
      TrackListAdapter adapter = this.getListAdapter();
      if(adapter == null) {
         return false;
      } else {
         List songList = adapter.getData();
         if(songList != null && songList.size() > 0) {
            for(int i = 0; i < songList.size(); ++i) {
               StationItem song = (StationItem)songList.get(i);
               if(devInfoExt.albumInfo.title.equals(song.title) && devInfoExt.albumInfo.album.equals(song.album) && devInfoExt.albumInfo.artist.equals(song.artist)) {
                  return true;
               }
            }

            return false;
         } else {
            return false;
         }
      }
   }

   private void refreshEmptyState() {
   }

   private void resetLoadState() {
   }

   public TrackListAdapter getListAdapter() {
      // Unwraps the HeaderViewListAdapter added by addHeaderView. Before a header is added the
      // adapter is cast directly, and it returns null when there is no list view.
      return this.listView == null?null:(this.listView.getAdapter() instanceof HeaderViewListAdapter?(TrackListAdapter)((HeaderViewListAdapter)this.listView.getAdapter()).getWrappedAdapter():(TrackListAdapter)this.listView.getAdapter());
   }

   /**
    * The icon is updated only when rows exist and a device is present. The adapter is notified
    * whenever an adapter exists, so rows can redraw their own play marks.
    */
   public void refreshPlayState() {
      TrackListAdapter adapter = this.getListAdapter();
       // Returns at once when no adapter is attached.
       if(adapter == null) return;
      List songList = adapter.getData();
      if(songList != null && songList.size() > 0) {
         DeviceItem oCurrDev = WAApplication.appInstance.currentDevice;
         if(oCurrDev == null) return;
         if(this.isSelectedAlbumPlaying()) {
            this.updatePlayIcon(oCurrDev.devInfoExt.getDlnaPlayStatus());
         } else {
            // When another source is playing, the header shows the stopped icon whatever the
            // device state.
            this.updatePlayIcon("STOPPED");
         }
      }

      adapter.notifyDataSetChanged();
   }

   /**
    * Starts one page request unless one is already running. It sets loading, shows a spinner and
    * shows no empty view while waiting.
    */
   private void loadNextPage() {
      if(!this.loading) {
         this.resetLoadState();
         this.loading = true;
         WAApplication.appInstance.showLoading(this.getActivity(), true, SkinResources.getString("qingtingfm_Loading____"));
         // Safety timeout: the spinner is hidden after 15 seconds even if no callback arrives.
         this.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
               WAApplication.appInstance.showLoading(FragQingTingSearchStationsAlbumDetails.this.getActivity(), false, null);
            }
         }, 15000L);
         FragQingTingSearchStationsAlbumDetails.this.showEmptyView(false);
         // All items are already loaded when loadedCount reaches a non-zero totalCount. In that
         // case no request is sent and the loading state is cleared on the handler instead.
         if(this.totalCount == this.loadedCount && this.totalCount != 0) {
            if(this.mainHandler == null) {
               WAApplication.appInstance.showLoading(this.getActivity(), false, null);
               return;
            }

            // This clears every pending runnable on mainHandler, including the 15-second timeout
            // posted just above, before posting the completion.
            this.mainHandler.removeCallbacksAndMessages(null);
            this.mainHandler.post(new Runnable() {
               @Override
               public void run() {
                  WAApplication.appInstance.showLoading(FragQingTingSearchStationsAlbumDetails.this.getActivity(), false, null);
                  FragQingTingSearchStationsAlbumDetails.this.loading = false;
                  FragQingTingSearchStationsAlbumDetails.this.finishRefresh();
               }
            });
         } else {
            // Requests page pageIndex of 50 items for the album id, using the configured order
            // type; the result arrives in loadCallback.
            QingTingAction.loadAlbumPrograms(ConfigManager.getInstance().getConfig().orderType, ((StationAlbumItem)this.album).albumId, this.pageIndex, 50, this.loadCallback);
         }

      }
   }

   /**
    * When this album is the one playing, the button toggles STOPPED or PAUSED_PLAYBACK to PLAYING
    * and PLAYING to PAUSED_PLAYBACK. Otherwise it starts the album from its first item.
    */
   private void togglePlayback() {
      DeviceItem oCurrDev = WAApplication.appInstance.currentDevice;
      if(oCurrDev == null) return;
      DeviceInfoExt devInfoExt = oCurrDev.devInfoExt;
      if(this.isSelectedAlbumPlaying()) {
         String status = devInfoExt.getDlnaPlayStatus();
         if(status.equals("STOPPED")) {
            WAApplication.appInstance.getPlayController().play();
            status = "PLAYING";
         } else if(status.equals("PLAYING")) {
            WAApplication.appInstance.getPlayController().pause();
            status = "PAUSED_PLAYBACK";
         } else if(status.equals("PAUSED_PLAYBACK")) {
            WAApplication.appInstance.getPlayController().play();
            status = "PLAYING";
         }

         // The new status is stored locally right away so the icon and later toggles see it before
         // the device reports back. A status outside the three known ones is stored unchanged.
         devInfoExt.setDlnaPlayStatusByLocal(status);
         this.updatePlayIcon(status);
      } else {
         this.playFromPosition(0);
      }

   }

   /**
    * STOPPED and PAUSED_PLAYBACK share the pause drawable and PLAYING uses the play drawable; any
    * other string leaves the icon as it is.
    */
   private void updatePlayIcon(String status) {
      if(status.equals("STOPPED")) {
         this.playImage.setImageResource(R.drawable.select_icon_mymusic_pause);
      } else if(status.equals("PLAYING")) {
         this.playImage.setImageResource(R.drawable.select_icon_mymusic_play);
      } else if(status.equals("PAUSED_PLAYBACK")) {
         this.playImage.setImageResource(R.drawable.select_icon_mymusic_pause);
      }

   }

   /**
    * Does nothing without an adapter or with an empty station list. Otherwise it converts every
    * station into an AlbumInfo named after the album and plays the list starting at position.
    */
   private void playFromPosition(int position) {
      if( this.getListAdapter()  == null) return;
      int count = this.stations == null?0:this.stations.size();
      if(count == 0) return;
      int i = 0;

      SourceItemBase sourceItem;
      List albumList;
      StationItem song;
      AlbumInfo album;
      for(albumList = new ArrayList(); i < count; ++i) {
         song = this.stations.get(i);
         // Null stations and those whose conversion yields null are left out of the play list.
         if(song != null) {
            song.imageUrl = this.album.imageUrl;
            album = StationConverter.toAlbumInfo((StationConverter)song);
            if(album != null) {
               album.album = ((StationAlbumItem)this.album).albumName;
               album.creator = ((StationAlbumItem)this.album).albumName;
               album.artist = ((StationAlbumItem)this.album).albumName;
               albumList.add(album);
            }
         }
      }

      // The queue is labelled with the album title and source "Qingtingfm" and marked as not a
      // radio stream.
      sourceItem = new SourceItemBase();
      sourceItem.Name = this.album.title;
      sourceItem.Source = "Qingtingfm";
      sourceItem.SearchUrl = "";
      sourceItem.isRadio = false;
       // In alarm mode the list goes to the alarm picker instead of the device, and onPlayStarted
       // is not called.
       if(this.isAlarmMode) {
         this.playAlbumList(sourceItem, albumList, position);
      } else {
         PlayService.play(sourceItem, albumList, position);
         this.onPlayStarted();
      }

   }

   // Returns the position of the selected station in the list, or 0 when it is not there
   private int indexOfSelectedStation(List<StationItem> stations) {
      int count = stations.size();
      for(int i = 0; i < count; ++i) {
         StationItem station = stations.get(i);
         if(station != null && station.title.equals(this.selectedStation.title) && station.album.equals(this.selectedStation.album) && station.artist.equals(this.selectedStation.artist)) {
            return i;
         }
      }
      // Zero doubles as the not-found result, which matches the front insertion done in onSuccess.
      return 0;
   }

   // Returns true when the selected station is not yet in the list
   private boolean isSelectedStationMissing(List<StationItem> stations) {
      boolean notContained = true;
      int count = stations.size();

      for(int i = 0; i < count; ++i) {
         StationItem station = stations.get(i);
         // The loop keeps scanning after a match; the result only depends on whether any match was
         // seen.
         if(station != null && station.title.equals(this.selectedStation.title) && station.album.equals(this.selectedStation.album) && station.artist.equals(this.selectedStation.artist)) {
            notContained = false;
         }
      }

      if(notContained) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Builds the preset from the rows the adapter currently holds, not from the stations field, and
    * hands it to addToPreset with the album title and cover.
    */
   private void addToPresets() {
      TrackListAdapter adapter = this.getListAdapter();
       if(adapter == null) return;
      int count = adapter.getData() == null?0:adapter.getData().size();
      List albumList = new ArrayList();

      for(int i = 0; i < count; ++i) {
         StationItem song = adapter.getData().get(i);
         if(song != null) {
            AlbumInfo album = StationConverter.toAlbumInfo((StationConverter) song);
            if(album != null) {
               albumList.add(album);
            }
         }
      }

      PresetModeItem presetModeItem = new PresetModeItem();
      presetModeItem.activity = this.getActivity();
      presetModeItem.parent = rootView;
      presetModeItem.search_id = 0L;
      presetModeItem.searchUrl = "";
      presetModeItem.title = album.title;
      presetModeItem.search_page = 0;
      presetModeItem.page_count = 0;
      presetModeItem.strImgUrl = album.imageUrl;
      presetModeItem.albumlist = albumList;
      // The queue name is the album title followed by a fixed suffix, so presets from this source
      // get distinct queue names.
      presetModeItem.queueName = album.title + "_#~qingting";
      presetModeItem.sourceType = "Qingtingfm";
      presetModeItem.isRadio = false;
      this.addToPreset(presetModeItem);
   }

   public void setAlbumSource(AlbumDetail album) {
      this.album = album;
   }

   /**
    * Call after setAlbumSource: only when an album is already set is the station relabelled with
    * the album name. This makes its album and artist match the relabelled list entries used by
    * indexOfSelectedStation.
    */
   public void setPendingStation(boolean pending, StationItem station) {
      this.pendingAdd = pending;
      this.selectedStation = station;
      if(this.album != null) {
         // The station is dereferenced only on this path, so a null station is accepted only while
         // album is still null.
         station.creator = ((StationAlbumItem)this.album).albumName;
         station.album = ((StationAlbumItem)this.album).albumName;
         station.artist = ((StationAlbumItem)this.album).albumName;
      }

   }

   /**
    * The alarm receives the list rotated so the chosen item comes first. The context name is read
    * from the unrotated list at cur_position, which is the same item.
    */
   private void playAlbumList(SourceItemBase source, List<AlbumInfo> songlist, int cur_position) {
      List<AlbumInfo> rotated = rotateAlbums(cur_position, songlist);
      AlarmSourceData alarmData = new AlarmSourceData(source, rotated);
      AlarmContextItem contextItem = new AlarmContextItem("Qingtingfm", alarmData);
      contextItem.setName(songlist.get(cur_position).title);
      ((AlarmMusicSelectActivity)this.getActivity()).selectAlarmItem(contextItem);
   }

   /**
    * Moves the tail starting at index to the front. For example, index 2 of [a, b, c, d, e] gives
    * [c, d, e, a, b]. It returns null for a null list or an index at or past the end.
    */
   public static List<AlbumInfo> rotateAlbums(int index, List<AlbumInfo> albums) {
      if(albums != null && index < albums.size()) {
         List data = new ArrayList();
         data.addAll(albums.subList(index, albums.size()));
         data.addAll(albums.subList(0, index));
         return data;
      } else {
         return null;
      }
   }

   /**
    * Replaces the adapter data with the given list on the handler thread and then refreshes the
    * play icon. It is skipped if the adapter is gone by the time the runnable runs.
    */
   public void refreshList(final List<StationItem> items) {
      if(this.mainHandler == null) return;
      this.mainHandler.post(new Runnable() {
         @Override
         public void run() {
            TrackListAdapter adapter = FragQingTingSearchStationsAlbumDetails.this.getListAdapter();
            if(adapter == null) return;
            adapter.setData(items);
            adapter.notifyDataSetChanged();
            FragQingTingSearchStationsAlbumDetails.this.refreshPlayState();
         }
      });
   }
}
