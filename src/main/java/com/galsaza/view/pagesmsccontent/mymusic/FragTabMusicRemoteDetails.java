/*
 * Shows a remote UPnP media server's content tree in a list, starting from a made-up root
 * container with id "0", and lets the user open child containers. initView builds the adapter and
 * browses the root. When each browse callback's k receives its result, it scans every container
 * and then posts a runnable to the fragment's Handler. That runnable replaces the adapter contents
 * and stores the list in resultCache. Clicking a container that has not been opened browses it and
 * marks the row as opened; clicking an opened row restores a cached list instead. The title
 * survives recreation through the "detailTitle" bundle key.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.action.log.LogHelper.ActionLogger;
import com.galsaza.adapter.DeviceServerDetailsMultiXAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.BrowseItem;
import com.galsaza.utils.ViewUtils2;
import com.galsaza.utils.theme.ThemeUtils;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.model.action.c_2;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UpnpDeviceType;
import org.teleal.cling.model.types.u;
import org.teleal.cling.support.contentdirectory.d.d_2;
import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.container.Container;
import org.wireme.mediaserver.utils.DIDLContentScanner;

public class FragTabMusicRemoteDetails extends FragTabLocBase {
   private View rootView;
   ListView listView;
   Button backButton;
   Button moreButton;
   View headerView;
   DeviceServerDetailsMultiXAdapter adapter;
   Device device;
   String titleText = "";
   private ImageView selectLine = null;
   TextView titleView = null;
   private boolean created = false;
   /**
    * A Handler created during field initialisation is bound to the looper of the thread that
    * constructs the fragment; both browse callbacks post their adapter updates through it.
    */
   Handler handler = new Handler();
   /**
    * Maps a container id to the list last shown for it: "0" for the root and the container's i()
    * value for opened children. It is never cleared, so a later browse of the same id overwrites
    * the entry.
    */
   LinkedHashMap<String, List<BrowseItem>> resultCache = new LinkedHashMap();
   private Resources resources = null;
   AdapterView.OnItemClickListener itemClickListener = new FragTabMusicRemoteDetails.ItemClickListener(this);

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // initView checks this flag, so the title is only pushed to the view once onCreate has run.
      this.created = true;
      if (savedInstanceState != null) {
         this.titleText = savedInstanceState.getString("detailTitle");
      }

   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // The inflated view is kept and reused across onCreateView calls. A reused view is first
      // detached from its old parent, because Android refuses to add a view that already has a
      // parent.
      if (this.rootView == null) {
         this.rootView = inflater.inflate(R.layout.frag_music_folder_playing_details, (ViewGroup)null);
      } else if (this.rootView.getParent() != null) {
         ((ViewGroup)this.rootView.getParent()).removeView(this.rootView);
      }

      // initView must run first, because bindSlots and initUtils use the views and adapter it sets
      // up.
      this.initViews();
      this.bindListeners();
      this.initUtils();
      return this.rootView;
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      outState.putString("detailTitle", this.titleText);
   }

   @Override
   public void initViews() {
      this.resources = WAApplication.appInstance.getResources();
      this.headerView = this.rootView.findViewById(R.id.vheader);
      this.selectLine = (ImageView)this.rootView.findViewById(R.id.tv_select_line);
      this.listView = (ListView)this.rootView.findViewById(R.id.vlist);
      this.backButton = (Button)this.rootView.findViewById(R.id.vback);
      this.titleView = (TextView)this.rootView.findViewById(R.id.vtitle);
      this.moreButton = (Button)this.rootView.findViewById(R.id.vmore);
      this.moreButton.setVisibility(View.VISIBLE);
      ViewUtils2.applyFont((ViewGroup)this.rootView);
      if (this.created) {
         this.updateTitle(true);
      }

      this.initPageView(this.rootView);
      this.selectLine.setVisibility(View.VISIBLE);
      // A new adapter is made on every initView, so a recreated view starts empty and the root is
      // browsed again. resultCache still keeps its earlier entries.
      this.adapter = new DeviceServerDetailsMultiXAdapter(getHostActivity(), android.R.layout.simple_list_item_1);
      this.listView.setAdapter(this.adapter);
      // Started only after the adapter is attached, because the posted result runnable writes
      // straight into this.adapter.
      this.browseRootContent();
   }

   @Override
   public void bindListeners() {
      // Only plain item clicks are handled; long clicks are switched off.
      this.listView.setLongClickable(false);
      this.setupListView(this.listView);
      this.backButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            FragmentNavigator.goBack(FragTabMusicRemoteDetails.this.getHostActivity());
         }
      });
      this.listView.setOnItemClickListener(this.itemClickListener);
   }

   @Override
   public void initUtils() {
      ThemeUtils.applyTheme(this.rootView, true);
      this.updateTheme();
   }

   private void updateTheme() {
   }

   private boolean isDeviceNull() {
      return this.device == null;
   }

   /**
    * Builds the synthetic root row: id "0", which the click listener and the cache both rely on,
    * and a title made from "Content Directory on " plus service.d().l().
    */
   protected Container createRootContainer(Service service) {
      Container root = new Container();
      root.u("0");
      root.x("Content Directory on " + service.d().l());
      return root;
   }

   /**
    * Checks the device, then the app's upnpService, then the root container, logging and stopping
    * at the first one that is missing. The service is looked up on the device by the
    * ContentDirectory header string.
    */
   private void browseRootContent() {
      if (this.isDeviceNull()) {
         ActionLogger.e("MediaServer", "Music Remote Media Server Null.");
      } else {
         Service service = this.device.g(new u(UpnpDeviceType.ContentDirectory.getHeaderString()));
         AndroidUpnpService upnpServer = WAApplication.appInstance.upnpService;
         if (upnpServer == null) {
            ActionLogger.e("MediaServer", "Music Remote UpnpServer Null.");
         } else {
            Container rootContainer = this.createRootContainer(service);
            if (rootContainer == null) {
               ActionLogger.e("MediaServer", "Music Remote RootContainer Null.");
            } else {
               // rootContainer is passed twice: once to the superclass as the container to browse,
               // and once kept so AdapterUpdateRunnable can prepend it as the top row.
               FragTabMusicRemoteDetails.BrowseCallback callback = new FragTabMusicRemoteDetails.BrowseCallback(this, service, rootContainer, rootContainer, service);
               upnpServer.c().j(callback);
            }
         }
      }
   }

   private void updateTitle(boolean changed) {
      this.titleView.setText(this.titleText);
   }

   class ItemClickListener implements AdapterView.OnItemClickListener {
      final FragTabMusicRemoteDetails fragment;

      ItemClickListener(FragTabMusicRemoteDetails fragment) {
         this.fragment = fragment;
      }

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
         BrowseItem item = this.fragment.adapter.getItem(position);
         DIDLObject openedObject = item.getOpenedObject();
         List<BrowseItem> cache;

         // An item that was opened before: show its cached list again
         if (openedObject != null) {
            cache = this.fragment.resultCache.get(openedObject.j());
            // Clearing the mark means the next click on this row browses it again instead of
            // reading the cache.
            item.setOpenedObject(null);
            if (cache != null) {
               this.fragment.adapter.clear();
               this.fragment.adapter.addAll(cache);
               this.fragment.adapter.notifyDataSetChanged();
            }
         } else if (item.isContainer()) {
            Container container = item.getContainer();
            // Rows whose container id is "0", such as the prepended root row, are never browsed
            // from here.
            if (!container.j().equals("0")) {
               // The row is marked before the browse starts, so a second click on it takes the
               // cache branch.
               item.setOpenedObject(container);
               AndroidUpnpService upnpService = WAApplication.appInstance.upnpService;
               if (upnpService == null) {
                  ActionLogger.e("MediaServer", "Line:262 Music Remote upnpService Null.");
                  return;
               }

               Service contentDirectoryService = item.getService();
               if (contentDirectoryService == null) {
                  ActionLogger.e("MediaServer", "Line:270 Music Remote service Null.");
                  return;
               }

               // The container is both the one to browse and the one whose j() value becomes the
               // cache key for the result.
               ContainerBrowseCallback browseCallback = new ContainerBrowseCallback(this, contentDirectoryService, container, item, container);
               upnpService.c().j(browseCallback);
            }
         }

      }

      class ContainerBrowseCallback extends d_2 {
         final ItemClickListener listener;
         final BrowseItem item;
         final Container itemContainer;

         class ResultPostRunnable implements Runnable {
            final ContainerBrowseCallback parent;
            final ArrayList result;

            ResultPostRunnable(ContainerBrowseCallback callback, ArrayList result) {
               this.parent = callback;
               this.result = result;
            }

            @Override
            public void run() {
               this.parent.listener.fragment.adapter.clear();
               // The clicked row is put back at index 0. Because it is marked as opened, clicking
               // it again goes to the cached-list branch.
               this.result.add(0, this.parent.item);
               this.parent.listener.fragment.adapter.addAll(this.result);
               this.parent.listener.fragment.adapter.notifyDataSetChanged();
               this.parent.listener.fragment.resultCache.put(this.parent.itemContainer.j(), this.result);
            }
         }

         ContainerBrowseCallback(ItemClickListener listener, Service service, Container container, BrowseItem item, Container itemContainer) {
            super(service, container);
            this.listener = listener;
            this.item = item;
            this.itemContainer = itemContainer;
         }

         @Override
         public void k(ArrayList<BrowseItem> result) {
            // Every returned item's container goes through DIDLContentScanner.isAudioContainer before
            // anything is shown.
            for(BrowseItem bi : result) {
               DIDLContentScanner.isAudioContainer(bi.getContainer());
            }

            // The adapter is not touched here; the update is posted so it runs on the Handler's
            // thread.
            this.listener.fragment.handler.post(new FragTabMusicRemoteDetails.ItemClickListener.ContainerBrowseCallback.ResultPostRunnable(this, result));
         }

         @Override
         public void failure(c_2 invocation, UpnpResponse operation, String strMsg) {
            ActionLogger.e("MediaServer", "Music Remote container browse failed: " + strMsg);
            this.listener.fragment.handler.post(new Runnable() {
               @Override
               public void run() {
                  ContainerBrowseCallback.this.item.setOpenedObject(null);
               }
            });
         }
      }
   }

   class BrowseCallback extends d_2 {
      final FragTabMusicRemoteDetails fragment;
      final Service service;
      final Container rootContainer;

      class AdapterUpdateRunnable implements Runnable {
         final BrowseCallback callback;
         final ArrayList result;

         AdapterUpdateRunnable(BrowseCallback callback, ArrayList result) {
            this.callback = callback;
            this.result = result;
         }

         @Override
         public void run() {
            this.callback.fragment.adapter.clear();
            // The root row is prepended to every root listing. Its id is "0", so clicking it never
            // starts a browse.
            this.result.add(0, new BrowseItem(this.callback.rootContainer, this.callback.service, true));
            this.callback.fragment.adapter.addAll(this.result);
            this.callback.fragment.adapter.notifyDataSetChanged();
            // Stored under "0", the same id that createRootContainer gives the root container.
            this.callback.fragment.resultCache.put("0", this.result);
         }
      }

      BrowseCallback(FragTabMusicRemoteDetails fragment, Service browseService, Container browseContainer, Container rootContainer, Service service) {
         super(browseService, browseContainer);
         this.fragment = fragment;
         this.rootContainer = rootContainer;
         this.service = service;
      }

      @Override
      public void k(ArrayList<BrowseItem> result) {
         // Same scanning step as ContainerBrowseCallback.k, run before the result is posted.
         for(BrowseItem bi : result) {
            DIDLContentScanner.isAudioContainer(bi.getContainer());
         }

         this.fragment.handler.post(new BrowseCallback.AdapterUpdateRunnable(this, result));
      }

      @Override
      public void failure(c_2 invocation, UpnpResponse operation, String strMsg) {
         ActionLogger.e("MediaServer", "Music Remote root browse failed: " + strMsg);
      }
   }
}
