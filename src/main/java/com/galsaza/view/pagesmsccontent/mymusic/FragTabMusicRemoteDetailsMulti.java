/*
 * Browses one level of a remote UPnP media server per fragment instance. Clicking a container
 * creates a new instance carrying the clicked item, the device and the container title, then shows
 * it. Clicking any other row queues every row of the current list for playback, starting at the
 * clicked position. setCurrentItem, setDevice and setTitle must be called before the view is
 * built, because initView browses immediately; a null current item means the synthetic root with
 * id "0". Browse results are filtered through DIDLContentScanner and posted to the Handler, which
 * refills the adapter and updates the content and empty views.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.skin.SkinChangeMessage;
import com.galsaza.adapter.DeviceServerDetailsMultiXAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.BrowseItem;
import com.galsaza.service.PlayService;
import com.galsaza.utils.ViewUtils2;
import com.galsaza.utils.theme.ThemeUtils;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.model.action.c_2;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UpnpDeviceType;
import org.teleal.cling.model.types.u;
import org.teleal.cling.support.contentdirectory.d.d_2;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.wireme.mediaserver.utils.DIDLContentScanner;

public class FragTabMusicRemoteDetailsMulti extends FragTabLocBase {
   Button backButton;
   Button moreButton;
   View headerView;
   ListView listView;
   DeviceServerDetailsMultiXAdapter adapter;
   Device device;
   String detailTitle = "";
   private ImageView selectLine = null;
   TextView titleView = null;
   private boolean created = false;
   /**
    * Bound to the looper of the thread that constructs the fragment; every adapter and empty-view
    * update is posted through it.
    */
   Handler handler = new Handler();
   /**
    * null means this instance browses the root; otherwise it holds the container row clicked on
    * the previous level.
    */
   private BrowseItem currentItem = null;
   private Resources resources = null;
   AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
         BrowseItem item = FragTabMusicRemoteDetailsMulti.this.adapter.getItem(position);
         if (item.isContainer()) {
            FragTabMusicRemoteDetailsMulti detailFragment = new FragTabMusicRemoteDetailsMulti();
            detailFragment.setCurrentItem(item);
            detailFragment.setDevice(FragTabMusicRemoteDetailsMulti.this.device);
            // The new page's title is the container's o() value.
            detailFragment.setTitle(item.getContainer().o());
            // Inside a parent fragment the child page is added through FragmentNavigator.
            // Otherwise it is added to the activity's R.id.vfrag container, and this page is
            // hidden rather than removed.
            if (FragTabMusicRemoteDetailsMulti.this.getParentFragment() != null) {
               FragmentNavigator.addFragment(FragTabMusicRemoteDetailsMulti.this.getParentFragment(), detailFragment, true);
            } else {
               FragmentNavigator.addFragment(FragTabMusicRemoteDetailsMulti.this.getHostActivity(), R.id.vfrag, detailFragment, true);
               FragmentNavigator.hideFragment(FragTabMusicRemoteDetailsMulti.this.getHostActivity(), FragTabMusicRemoteDetailsMulti.this);
            }
         } else {
            // Only the clicked row gets prepareForPlay. It runs even when there is no device and
            // nothing is played.
            item.prepareForPlay();
            List<BrowseItem> songList = new ArrayList();

            // Every adapter row is copied, containers included, so position still points at the
            // clicked row inside songList.
            for(int i = 0; i < FragTabMusicRemoteDetailsMulti.this.adapter.getCount(); ++i) {
               songList.add(FragTabMusicRemoteDetailsMulti.this.adapter.getItem(i));
            }

            Device dev = FragTabMusicRemoteDetailsMulti.this.device;
            if (dev != null) {
               String name = dev.j().d();
               SourceItemBase mCurrentItem = new SourceItemBase();
               mCurrentItem.Name = name;
               // The queue source is marked "UPnPServer", with an empty search URL, not radio, and
               // named after dev.j().d().
               mCurrentItem.Source = "UPnPServer";
               mCurrentItem.SearchUrl = "";
               mCurrentItem.isRadio = false;
               PlayService.play(mCurrentItem, songList, position);
               FragTabMusicRemoteDetailsMulti.this.withWaiting3sShowing();
            }
         }

      }
   };

   /**
    * Goes back the same way a child page was opened: through the parent fragment when there is
    * one, otherwise through the activity.
    */
   private void onBackClicked(View v) {
      if (this.getParentFragment() != null) {
         FragmentNavigator.goBack(this.getParentFragment());
      } else {
         FragmentNavigator.goBack(this.getHostActivity());
      }

   }

   private boolean isDeviceNull() {
      return this.device == null;
   }

   /**
    * Unlike the single-page version, returns null when the service or its d() value is missing;
    * browseContent then shows the empty view.
    */
   protected Container createRootContainer(Service service) {
      Container root = null;
      if (service != null && service.d() != null) {
         root = new Container();
         root.u("0");
         root.x("Content Directory on " + service.d().l());
      }

      return root;
   }

   private void browseContent(BrowseItem browseItem) {
      // With no device, nothing is browsed and the views are left as they are.
      if (!this.isDeviceNull()) {
         Service service = this.device.g(new u(UpnpDeviceType.ContentDirectory.getHeaderString()));
         AndroidUpnpService upnpServer = WAApplication.appInstance.upnpService;
         if (upnpServer == null) {
            return;
         }

         Container rootContainer;
         // A null item means the root page, so the synthetic "0" container is built; otherwise the
         // clicked row's own container is browsed.
         if (browseItem == null) {
            rootContainer = this.createRootContainer(service);
         } else {
            rootContainer = browseItem.getContainer();
         }

         if (rootContainer == null) {
            this.showContentView(true);
            this.showEmptyView(this.contentView, true);
         } else {
            // The content view stays switched off until k or failure switches it back on.
            this.showContentView(false);
            d_2 browseCallback = new d_2(service, rootContainer) {

               @Override
               public void k(ArrayList<BrowseItem> result) {
                  Container container;
                  List<BrowseItem> items = new ArrayList();

                  // Keep plain items and the containers the scanner lets through
                  for (BrowseItem bi : result) {
                     // Containers are kept when they hold music; otherwise they are kept unless
                     // they hold pictures or videos. For example, a video folder with no music
                     // drops the row. Container rows with a null
                     // container are always dropped, and non-container rows are always kept.
                     if (bi.isContainer()) {
                        container = bi.getContainer();
                        if (container != null) {
                           if (DIDLContentScanner.isAudioContainer(container)) {
                              items.add(bi);
                           } else if (!DIDLContentScanner.isImageContainer(container) && !DIDLContentScanner.isVideoContainer(container)) {
                              items.add(bi);
                           }
                        }
                     } else {
                        items.add(bi);
                     }
                  }

                  // items is built in the callback and handed to the Handler, so the adapter is
                  // only changed on the Handler's thread.
                  FragTabMusicRemoteDetailsMulti.this.handler.post(new Runnable() {
                     @Override
                     public void run() {
                        FragTabMusicRemoteDetailsMulti.this.adapter.clear();
                        FragTabMusicRemoteDetailsMulti.this.adapter.addAll(items);
                        FragTabMusicRemoteDetailsMulti.this.adapter.notifyDataSetChanged();
                        FragTabMusicRemoteDetailsMulti.this.showContentView(true);
                        // updateEmptyView posts another runnable, so the empty check runs after
                        // this one has filled the adapter.
                        FragTabMusicRemoteDetailsMulti.this.updateEmptyView();
                     }
                  });
               }

               @Override
               public void failure(c_2 invocation, UpnpResponse operation, String strMsg) {
                  // On failure the adapter keeps whatever it held, and the empty view reflects
                  // that count.
                  FragTabMusicRemoteDetailsMulti.this.handler.post(new Runnable() {
                     @Override
                     public void run() {
                        FragTabMusicRemoteDetailsMulti.this.showContentView(true);
                        FragTabMusicRemoteDetailsMulti.this.updateEmptyView();
                     }
                  });
               }
            };
            upnpServer.c().j(browseCallback);
         }
      }
   }

   private void updateTitle(boolean changed) {
      this.titleView.setText(this.detailTitle);
   }

   private void updateEmptyView() {
      // Posting makes the count be read after any adapter update queued earlier on the same
      // Handler.
      this.handler.post(new Runnable() {
         @Override
         public void run() {
            ArrayAdapter adapter = FragTabMusicRemoteDetailsMulti.this.adapter;
            if (adapter != null) {
               // A count of 0 shows the empty view with the "mymusic_NO_Songs" text set in
               // initView; any rows hide it.
               boolean empty = adapter.getCount() == 0;
               FragTabMusicRemoteDetailsMulti.this.showEmptyView(FragTabMusicRemoteDetailsMulti.this.contentView, empty);
            }

         }
      });
   }

   private void updateTheme() {
      this.setEmptyViewColor(this.contentView, ThemeColors.contentBgColor);
   }

   public void setCurrentItem(BrowseItem browseItem) {
      this.currentItem = browseItem;
   }

   public void setTitle(String title) {
      this.detailTitle = title;
   }

   public void setDevice(Device dev) {
      this.device = dev;
   }

   @Override
   public void onPause() {
      super.onPause();
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      outState.putString("detailTitle", this.detailTitle);
   }

   @Override
   public void onSkinChanged() {
   }

   @Override
   protected int getLayoutId() {
      // The same layout as FragTabMusicRemoteDetails, which is why this class hides the tab layout
      // and the empty-view image.
      return R.layout.frag_music_folder_playing_details;
   }

   @Override
   public void bindListeners() {
      this.listView.setLongClickable(false);
      this.setupListView(this.listView);
      this.backButton.setOnClickListener(view -> this.onBackClicked(view));
      this.listView.setOnItemClickListener(this.itemClickListener);
   }

   @Override
   public void loadData() {
      ThemeUtils.applyTheme(this.contentView, true);
      this.updateTheme();
   }

   @Override
   public void initViews() {
      this.resources = WAApplication.appInstance.getResources();
      // Gone, the tab layout takes no space.
      this.contentView.findViewById(R.id.vTabLayout).setVisibility(View.GONE);
      this.selectLine = (ImageView)this.contentView.findViewById(R.id.tv_select_line);
      this.listView = (ListView)this.contentView.findViewById(R.id.vlist);
      this.headerView = this.contentView.findViewById(R.id.vheader);
      this.backButton = (Button)this.contentView.findViewById(R.id.vback);
      this.titleView = (TextView)this.contentView.findViewById(R.id.vtitle);
      ImageView imageView = (ImageView)this.contentView.findViewById(R.id.img_empty);
      if (imageView != null) {
         imageView.setVisibility(View.GONE);
      }

      this.moreButton = (Button)this.contentView.findViewById(R.id.vmore);
      // The more button is hidden but keeps its space in the header.
      this.moreButton.setVisibility(View.INVISIBLE);
      ViewUtils2.applyFont((ViewGroup)this.contentView);
      if (this.created) {
         this.updateTitle(true);
      }

      this.initPageView(this.contentView);
      this.selectLine.setVisibility(View.VISIBLE);
      this.adapter = new DeviceServerDetailsMultiXAdapter(this.getHostActivity(), android.R.layout.simple_list_item_1);
      this.listView.setAdapter(this.adapter);
      this.setEmptyText(this.contentView, SkinResources.getString("mymusic_NO_Songs"));
      // Runs last, after the adapter exists and the empty text is set, because the posted results
      // fill that adapter.
      this.browseContent(this.currentItem);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.created = true;
      if (savedInstanceState != null) {
         // The title is only read back on recreation, replacing the value setTitle gave the new
         // instance.
         this.detailTitle = savedInstanceState.getString("detailTitle");
      }

   }

   @Override
   public void update(Observable observable, Object data) {
      super.update(observable, data);
      // Only a skin change message triggers the theme refresh.
      if (data instanceof SkinChangeMessage) {
         this.onSkinChanged();
      }

   }

}
