/*
 * Shows Tidal discovery tracks for up to three category tabs, each with its own cached track list,
 * offset and count. setTabData must run before the view is created, because initViews labels the
 * radio buttons from the filtered tab items and tabCount; onActivityCreated then fetches the first
 * tab's first page. Every fetch goes through loadTracks, which uses the loading flag to allow one
 * request at a time and records which tab asked. The shared callback appends results to that tab's
 * list, dropping duplicates, and posts the list to the adapter on the handler. Tapping a row sends
 * the shown list to PlayService, and the add action opens the track menu.
 */
package com.galsaza.view.pagesmsccontent.tidal.discovery;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.zalsabex.SkinResources;
import com.galsaza.action.tidal.TidalApi;
import com.galsaza.action.tidal.TidalUrlBuilder;
import com.galsaza.action.tidal.TidalUserManager;
import com.galsaza.adapter.tidal.TidalTracksAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.CusDialogProgItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.tidal.TiDalGetUserInfoItem;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.model.tidal.TiDalPlaylistsTracksItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.service.PlayService;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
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
 * Registered as an Observer so menu messages reach update. One TidalTracksAdapter is shared by all
 * tabs, and its contents are swapped for the list of whichever tab is selected.
 */
public class FragTabDiscoveryListViewTracks extends FragTidalBase implements Observer {
   private Button backButton = null;
   private Button moreButton = null;
   private TextView titleView = null;
   private Handler handler = new Handler();
   private RadioGroup radioGroup = null;
   private RadioButton radioOne = null;
   private RadioButton radioTwo = null;
   private RadioButton radioThree = null;
   /**
    * Number of tab items that passed the filter in setTabData. A value of 0 or 1 hides the tab
    * strip, and 2 hides the third button. Only three buttons exist, so any items past the third
    * get no button.
    */
   public int tabCount = 0;
   /**
    * Index 0 to 2 of the selected tab, set only by the radio listener. It picks the list, offset
    * and count that every load and callback uses.
    */
   private int currentTab = 0;
   private TidalTracksAdapter adapter = null;
   private String title = "";
   private String contentType = "";
   /**
    * Filled in setTabData. Element i gives the label of button i and the path sent in every
    * request for tab i. It stays null if setTabData never receives items.
    */
   private List<TiDalMainBaseItem> tabItems = null;
   /**
    * Null until the tab's first non-empty page arrives. The received list object is then kept,
    * later pages are appended to it, and it is passed to the adapter.
    */
   private List<TiDalTracksBaseItem> firstTabTracks = null;
   private List<TiDalTracksBaseItem> secondTabTracks = null;
   private List<TiDalTracksBaseItem> thirdTabTracks = null;
   /**
    * True from the start of loadTracks until a callback or cancelLoading's posted task clears it.
    * While it is true, further loadTracks calls do nothing.
    */
   private boolean loading = false;
   /**
    * For each tab, the offset reported by its last non-empty result and the number of tracks it
    * holds. The count is the offset of the next load-more request. When the stored offset equals
    * the count and is non-zero, loadTracks cancels instead of requesting. For example, a page
    * reported at offset 100 while 100 tracks are held stops further paging for that tab.
    */
   private int firstTabOffset = 0;
   private int firstTabCount = 0;
   private int secondTabOffset = 0;
   private int secondTabCount = 0;
   private int thirdTabOffset = 0;
   private int thirdTabCount = 0;
   /**
    * The tab that was current when the running request started. onSuccess compares it with
    * currentTab to detect a tab switch during loading.
    */
   private int loadingTab = 0;
   /**
    * The pending 20-second task that hides the loading indicator. It is kept so the next
    * loadTracks can remove it before posting a new one.
    */
   private Runnable loadTimeout = null;
   private LinearLayout tabLayout;
   /**
    * Back dismisses the custom progress dialog, when that style is on, before going back. More
    * adds a FragTiDalSearchMain into the vfrag container and hides this fragment instead of
    * removing it.
    */
   View.OnClickListener clickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
         if(v == FragTabDiscoveryListViewTracks.this.backButton) {
            if(AppConfig.useCustomDialog) {
               FragTabDiscoveryListViewTracks.this.dismissProgress();
            }

            FragmentNavigator.goBack(FragTabDiscoveryListViewTracks.this.getActivity());
         } else if(v == FragTabDiscoveryListViewTracks.this.moreButton) {
            FragTiDalSearchMain frag = new FragTiDalSearchMain();
            FragmentNavigator.addFragment(FragTabDiscoveryListViewTracks.this.getActivity(), com.galsaza.R.id.vfrag, frag, true);
            FragmentNavigator.hideFragment(FragTabDiscoveryListViewTracks.this.getActivity(), FragTabDiscoveryListViewTracks.this);
         }

      }
   };
   /**
    * Built once by updateTabSelection and reused for whichever button is selected.
    */
   Drawable radioDrawable = null;
   /**
    * One callback serves every request. It always hides the indicator and clears loading first, so
    * a new request can start even when this result is then dropped.
    */
   TidalApi.TracksCallback loadCallback = new TidalApi.TracksCallback() {
      @Override
      public void onSuccess(String path, int offset, List<TiDalTracksBaseItem> tracks) {
         if(AppConfig.useCustomDialog) {
            FragTabDiscoveryListViewTracks.this.dismissProgress();
         } else {
            WAApplication.appInstance.showLoading(FragTabDiscoveryListViewTracks.this.getActivity(), false, null);
         }

         FragTabDiscoveryListViewTracks.this.loading = false;
         FragTabDiscoveryListViewTracks.this.completeRefresh();
         if(FragTabDiscoveryListViewTracks.this.handler == null) {
            return;
         }

         // A result for a tab that is no longer current is dropped, and the current tab's first
         // page is fetched if it holds no tracks.
         if(FragTabDiscoveryListViewTracks.this.loadingTab != FragTabDiscoveryListViewTracks.this.currentTab) {
            FragTabDiscoveryListViewTracks.this.handler.post(new Runnable() {
               @Override
               public void run() {
                  FragTabDiscoveryListViewTracks.this.loadSwitchedTab();
               }
            });
            return;
         }

         // The three branches work the same way. A non-empty page hides the empty view and stores
         // its offset. It then either becomes the tab's list (first page) or is reduced by
         // filterNewTracks and appended, and the count grows by what was added. For example,
         // holding 50 tracks and receiving 50 of which 10 are already held adds 40, so the count
         // becomes 90. An empty page shows the empty view only when the tab holds nothing, so an
         // empty page after earlier ones leaves the list on screen.
         if(FragTabDiscoveryListViewTracks.this.currentTab == 0) {
            if(tracks != null && tracks.size() > 0) {
               FragTabDiscoveryListViewTracks.this.setEmptyVisible(false);
               FragTabDiscoveryListViewTracks.this.firstTabOffset = offset;
               List tracks1;
               if(FragTabDiscoveryListViewTracks.this.firstTabTracks == null) {
                  FragTabDiscoveryListViewTracks.this.firstTabTracks = tracks;
                  FragTabDiscoveryListViewTracks.this.firstTabCount += tracks.size();
               } else {
                  tracks1 = FragTabDiscoveryListViewTracks.this.filterNewTracks(path, tracks);
                  if(tracks1 != null) {
                     FragTabDiscoveryListViewTracks.this.firstTabCount += tracks1.size();
                     FragTabDiscoveryListViewTracks.this.firstTabTracks.addAll(tracks1);
                  }
               }

               // The whole accumulated list is passed each time, not just the new page.
               FragTabDiscoveryListViewTracks.this.showTracks(FragTabDiscoveryListViewTracks.this.firstTabTracks);
            } else if(FragTabDiscoveryListViewTracks.this.firstTabTracks == null || FragTabDiscoveryListViewTracks.this.firstTabTracks.size() <= 0) {
               FragTabDiscoveryListViewTracks.this.setEmptyVisible(true);
            }
         } else if(FragTabDiscoveryListViewTracks.this.currentTab == 1) {
            if(tracks != null && tracks.size() > 0) {
               FragTabDiscoveryListViewTracks.this.setEmptyVisible(false);
               FragTabDiscoveryListViewTracks.this.secondTabOffset = offset;
               List tracks1;
               if(FragTabDiscoveryListViewTracks.this.secondTabTracks == null) {
                  FragTabDiscoveryListViewTracks.this.secondTabTracks = tracks;
                  FragTabDiscoveryListViewTracks.this.secondTabCount += tracks.size();
               } else {
                  tracks1 = FragTabDiscoveryListViewTracks.this.filterNewTracks(path, tracks);
                  if(tracks1 != null) {
                     FragTabDiscoveryListViewTracks.this.secondTabCount += tracks1.size();
                     FragTabDiscoveryListViewTracks.this.secondTabTracks.addAll(tracks1);
                  }
               }

               FragTabDiscoveryListViewTracks.this.showTracks(FragTabDiscoveryListViewTracks.this.secondTabTracks);
            } else if(FragTabDiscoveryListViewTracks.this.secondTabTracks == null || FragTabDiscoveryListViewTracks.this.secondTabTracks.size() <= 0) {
               FragTabDiscoveryListViewTracks.this.setEmptyVisible(true);
            }
         } else if(FragTabDiscoveryListViewTracks.this.currentTab == 2) {
            if(tracks != null && tracks.size() > 0) {
               FragTabDiscoveryListViewTracks.this.setEmptyVisible(false);
               FragTabDiscoveryListViewTracks.this.thirdTabOffset = offset;
               List tracks1;
               if(FragTabDiscoveryListViewTracks.this.thirdTabTracks == null) {
                  FragTabDiscoveryListViewTracks.this.thirdTabTracks = tracks;
                  FragTabDiscoveryListViewTracks.this.thirdTabCount += tracks.size();
               } else {
                  tracks1 = FragTabDiscoveryListViewTracks.this.filterNewTracks(path, tracks);
                  if(tracks1 != null) {
                     FragTabDiscoveryListViewTracks.this.thirdTabCount += tracks1.size();
                     FragTabDiscoveryListViewTracks.this.thirdTabTracks.addAll(tracks1);
                  }
               }

               FragTabDiscoveryListViewTracks.this.showTracks(FragTabDiscoveryListViewTracks.this.thirdTabTracks);
            } else if(FragTabDiscoveryListViewTracks.this.thirdTabTracks == null || FragTabDiscoveryListViewTracks.this.thirdTabTracks.size() <= 0) {
               FragTabDiscoveryListViewTracks.this.setEmptyVisible(true);
            }
         }

      }

      @Override
      public void onFailure(Throwable e) {
         FragTabDiscoveryListViewTracks.this.loading = false;
         FragTabDiscoveryListViewTracks.this.completeRefresh();
         if(FragTabDiscoveryListViewTracks.this.handler == null) {
            if(AppConfig.useCustomDialog) {
               FragTabDiscoveryListViewTracks.this.dismissProgress();
            } else {
               WAApplication.appInstance.showLoading(FragTabDiscoveryListViewTracks.this.getActivity(), false, null);
            }

         } else {
            FragTabDiscoveryListViewTracks.this.handler.post(new Runnable() {
               @Override
               public void run() {
                  if(AppConfig.useCustomDialog) {
                     FragTabDiscoveryListViewTracks.this.dismissProgress();
                  } else {
                     WAApplication.appInstance.showLoading(FragTabDiscoveryListViewTracks.this.getActivity(), false, null);
                  }

                  if(FragTabDiscoveryListViewTracks.this.adapter == null) {
                     return;
                  }

                  if(FragTabDiscoveryListViewTracks.this.adapter.getTracks() != null && FragTabDiscoveryListViewTracks.this.adapter.getTracks().size() > 0) {
                     FragTabDiscoveryListViewTracks.this.setEmptyVisible(false);
                  } else {
                     FragTabDiscoveryListViewTracks.this.setEmptyVisible(true);
                  }

               }
            });
         }
      }
   };

   /**
    * Runs through the handler, so the strip disappears only after the current message finishes;
    * initViews also sets it gone directly.
    */
   private void hideTabLayout() {
      if(this.handler == null) {
         return;
      }

      this.handler.post(new Runnable() {
         @Override
         public void run() {
            FragTabDiscoveryListViewTracks.this.tabLayout.setVisibility(View.GONE);
         }
      });
   }

   /**
    * Used when a tab has no more pages. The reset of the indicator, the loading flag and the pull
    * layout is posted, so loading stays true until that task runs, and loadTracks calls made in
    * between do nothing.
    */
   private void cancelLoading() {
      if(this.handler == null) {
         if(AppConfig.useCustomDialog) {
            this.dismissProgress();
         } else {
            WAApplication.appInstance.showLoading(this.getActivity(), false, null);
         }

         this.completeRefresh();
      } else {
         // A null token removes every pending callback and message on this handler. That includes
         // the timeout just posted and any queued showTracks or loadSwitchedTab task.
         this.handler.removeCallbacksAndMessages((Object)null);
         this.handler.post(new Runnable() {
            @Override
            public void run() {
               if(AppConfig.useCustomDialog) {
                  FragTabDiscoveryListViewTracks.this.dismissProgress();
               } else {
                  WAApplication.appInstance.showLoading(FragTabDiscoveryListViewTracks.this.getActivity(), false, null);
               }

               FragTabDiscoveryListViewTracks.this.loading = false;
               FragTabDiscoveryListViewTracks.this.completeRefresh();
            }
         });
      }
   }

   /**
    * Each button gets a color state list built from the checked and normal tab text colors, so the
    * checked tab's text changes color on its own.
    */
   private void applyThemeColors() {
      this.tabLayout.setBackgroundColor(ThemeColors.tabBackgroundColor);
      this.radioGroup.setBackgroundColor(ThemeColors.tabBackgroundColor);
      this.radioOne.setTextColor(SkinResources.createColorStateList(ThemeColors.tabTextCheckedColor, ThemeColors.tabTextColor));
      this.radioTwo.setTextColor(SkinResources.createColorStateList(ThemeColors.tabTextCheckedColor, ThemeColors.tabTextColor));
      this.radioThree.setTextColor(SkinResources.createColorStateList(ThemeColors.tabTextCheckedColor, ThemeColors.tabTextColor));
      // A theme refresh puts the highlight on the current tab.
      this.updateTabSelection(this.currentTab);
   }

   @Override
   public void initViews() {
      WAApplication.appInstance.getResources();
      this.backButton = (Button)this.rootView.findViewById(com.galsaza.R.id.vback);
      this.titleView = (TextView)this.rootView.findViewById(com.galsaza.R.id.vtitle);
      this.moreButton = (Button)this.rootView.findViewById(com.galsaza.R.id.vmore);
      this.moreButton.setVisibility(View.VISIBLE);
      this.tabLayout = (LinearLayout)this.rootView.findViewById(com.galsaza.R.id.tabhost_layout);
      this.tabLayout.setVisibility(View.VISIBLE);
      this.radioGroup = (RadioGroup)this.rootView.findViewById(com.galsaza.R.id.radiogroup);
      this.radioOne = (RadioButton)this.rootView.findViewById(com.galsaza.R.id.radio_one);
      this.radioTwo = (RadioButton)this.rootView.findViewById(com.galsaza.R.id.radio_two);
      this.radioThree = (RadioButton)this.rootView.findViewById(com.galsaza.R.id.radio_three);

      // Only indices 0 to 2 have a button; later items are skipped.
      for(int i = 0; i < this.tabCount; ++i) {
         String txt = this.tabItems.get(i).name;
         if(i == 0) {
            this.radioOne.setText(txt);
         } else if(i == 1) {
            this.radioTwo.setText(txt);
         } else if(i == 2) {
            this.radioThree.setText(txt);
         }
      }

      if(this.tabCount <= 1) {
         this.hideTabLayout();
      }

      // With two tabs, the third tab button is hidden.
      if(this.tabCount == 2) {
         this.radioThree.setVisibility(View.GONE);
      }

      this.setupPullLayout(this.rootView);
      this.titleView.setText(this.title);
      this.initPageView(this.rootView);
      if(this.tabCount <= 1) {
         this.tabLayout.setVisibility(View.GONE);
      }

      String txt = SkinResources.getString("tidal_NO_Result");
      this.initEmptyView(this.rootView, txt);
      // The empty view starts hidden; a load result, a failure or onActivityCreated decides
      // whether to show it.
      this.setEmptyVisible(false);
      // The adapter starts without tracks until showTracks posts a list. setShowMore is turned on
      // here.
      this.adapter = new TidalTracksAdapter(this.getActivity(), -1);
      this.adapter.setShowMore(true);
      this.listView.setAdapter(this.adapter);
   }

   @Override
   public void bindListeners() {
      this.moreButton.setOnClickListener(clickListener);
      this.backButton.setOnClickListener(clickListener);
      this.refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
         @Override
         public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            pullToRefreshLayout.loadmoreCompleted();
            if(FragTabDiscoveryListViewTracks.this.tabItems == null || FragTabDiscoveryListViewTracks.this.tabItems.size() <= 0) {
               return;
            }

            if(FragTabDiscoveryListViewTracks.this.currentTab == 0) {
               FragTabDiscoveryListViewTracks.this.loadTracks(FragTabDiscoveryListViewTracks.this.tabItems.get(0).path, FragTabDiscoveryListViewTracks.this.contentType, FragTabDiscoveryListViewTracks.this.firstTabCount);
            } else if(FragTabDiscoveryListViewTracks.this.currentTab == 1) {
               FragTabDiscoveryListViewTracks.this.loadTracks(FragTabDiscoveryListViewTracks.this.tabItems.get(1).path, FragTabDiscoveryListViewTracks.this.contentType, FragTabDiscoveryListViewTracks.this.secondTabCount);
            } else if(FragTabDiscoveryListViewTracks.this.currentTab == 2) {
               FragTabDiscoveryListViewTracks.this.loadTracks(FragTabDiscoveryListViewTracks.this.tabItems.get(2).path, FragTabDiscoveryListViewTracks.this.contentType, FragTabDiscoveryListViewTracks.this.thirdTabCount);
            }

         }

         @Override
         public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            FragTabDiscoveryListViewTracks.this.resetState();
            pullToRefreshLayout.refreshCompleted();
            if(FragTabDiscoveryListViewTracks.this.adapter == null) {
               return;
            }

            FragTabDiscoveryListViewTracks.this.adapter.setRefreshing(false);
         }
      });
      this.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
         @Override
         public void onCheckedChanged(RadioGroup radioGroup, int i) {
            if(i == FragTabDiscoveryListViewTracks.this.radioOne.getId()) {
               FragTabDiscoveryListViewTracks.this.currentTab = 0;
               if(FragTabDiscoveryListViewTracks.this.firstTabTracks != null && FragTabDiscoveryListViewTracks.this.firstTabTracks.size() > 0) {
                  FragTabDiscoveryListViewTracks.this.showTracks(FragTabDiscoveryListViewTracks.this.firstTabTracks);
               } else {
                  FragTabDiscoveryListViewTracks.this.loadTracks(FragTabDiscoveryListViewTracks.this.tabItems.get(0).path, FragTabDiscoveryListViewTracks.this.contentType, 0);
               }
            } else if(i == FragTabDiscoveryListViewTracks.this.radioTwo.getId()) {
               FragTabDiscoveryListViewTracks.this.currentTab = 1;
               if(FragTabDiscoveryListViewTracks.this.secondTabTracks != null && FragTabDiscoveryListViewTracks.this.secondTabTracks.size() > 0) {
                  FragTabDiscoveryListViewTracks.this.showTracks(FragTabDiscoveryListViewTracks.this.secondTabTracks);
               } else {
                  FragTabDiscoveryListViewTracks.this.loadTracks(FragTabDiscoveryListViewTracks.this.tabItems.get(1).path, FragTabDiscoveryListViewTracks.this.contentType, 0);
               }
            } else if(i == FragTabDiscoveryListViewTracks.this.radioThree.getId()) {
               FragTabDiscoveryListViewTracks.this.currentTab = 2;
               if(FragTabDiscoveryListViewTracks.this.thirdTabTracks != null && FragTabDiscoveryListViewTracks.this.thirdTabTracks.size() > 0) {
                  FragTabDiscoveryListViewTracks.this.showTracks(FragTabDiscoveryListViewTracks.this.thirdTabTracks);
               } else {
                  FragTabDiscoveryListViewTracks.this.loadTracks(FragTabDiscoveryListViewTracks.this.tabItems.get(2).path, FragTabDiscoveryListViewTracks.this.contentType, 0);
               }
            }

            // The highlight moves even when the load was skipped.
            FragTabDiscoveryListViewTracks.this.updateTabSelection(FragTabDiscoveryListViewTracks.this.currentTab);
         }
      });
      this.adapter.setOnItemClickListener(new TidalTracksAdapter.ItemClickListener() {
         @Override
         public void onItemClick(int index) {
            List<TiDalTracksBaseItem> contents = FragTabDiscoveryListViewTracks.this.adapter.getTracks();
            if(contents != null && contents.size() > 0) {
               int totalCount = contents.size();
               List<AlbumInfo> albumInfos = new ArrayList<>();

               for(int i = 0; i < totalCount; ++i) {
                  AlbumInfo albumInfo = TiDalTracksBaseItem.covert2AlbumInfo(contents.get(i));
                  if(albumInfo != null) {
                     albumInfos.add(albumInfo);
                  }
               }

               String searchUrl = TidalUrlBuilder.buildTracksUrl("discovery", FragTabDiscoveryListViewTracks.this.tabItems.get(FragTabDiscoveryListViewTracks.this.currentTab).path, FragTabDiscoveryListViewTracks.this.contentType, FragTabDiscoveryListViewTracks.this.currentTabCount(), 50);
               SourceItemBase item = new SourceItemBase();
               item.Name = FragTabDiscoveryListViewTracks.this.title;
               item.Source = "Tidal";
               item.SearchUrl = searchUrl;
               item.isRadio = false;
               TiDalGetUserInfoItem info = TidalUserManager.getInstance().getUserInfo();
               if(info != null && info.msg != null && info.msg.equals("Auto_Define")) {
                  item.isLogin = 1;
                  item.userID = info.userId;
               } else {
                  item.isLogin = 0;
               }

               PlayService.play(item, albumInfos, index, new Object[0]);
               FragTabDiscoveryListViewTracks.this.onPlayStarted();
            }

         }
      });
      this.adapter.setOnItemAddListener(new TidalTracksAdapter.ItemAddListener() {
         @Override
         public void onItemAdd(int index, List<TiDalTracksBaseItem> contents) {
            if(contents != null && contents.size() > 0) {
               int totalCount = contents.size();
               List albumInfos = new ArrayList();

               for(int i = 0; i < totalCount; ++i) {
                  AlbumInfo albumInfo = TiDalTracksBaseItem.covert2AlbumInfo(contents.get(i));
                  if(albumInfo != null) {
                     albumInfos.add(albumInfo);
                  }
               }

               FragTabDiscoveryListViewTracks.this.setMenuTracks(albumInfos, index);
               FragTabDiscoveryListViewTracks.this.setRemoveOptionVisible(false);
               FragTabDiscoveryListViewTracks.this.resetMenuOptions();
               FragTabDiscoveryListViewTracks.this.setPlayNextOptionVisible(true);
               FragTabDiscoveryListViewTracks.this.setAddToQueueOptionVisible(true);
               FragTabDiscoveryListViewTracks.this.setAddToPlaylistVisible(true);
               FragTabDiscoveryListViewTracks.this.showMenu(FragTabDiscoveryListViewTracks.this.listView);
            }

         }
      });
   }

   @Override
   public void refreshSkin() {
      this.applyThemeColors();
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      if(this.tabItems != null && this.tabItems.size() > 0) {
         this.loadTracks(this.tabItems.get(0).path, this.contentType, this.firstTabCount);
      } else {
         this.setEmptyVisible(true);
      }

   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // The inflated root is reused when the view is recreated. A reused root still attached to an
      // old parent is detached first, because an Android view can have only one parent.
      if(this.rootView == null) {
         this.rootView = inflater.inflate(com.galsaza.R.layout.frag_tidal_whatsnew_listview_tracks, (ViewGroup)null);
      } else if(this.rootView.getParent() != null) {
         ((ViewGroup)this.rootView.getParent()).removeView(this.rootView);
      }

      // Order matters: initViews finds the views, bindListeners attaches to them, and refreshSkin
      // colors them and marks the current tab.
      this.initViews();
      this.bindListeners();
      this.refreshSkin();
      return this.rootView;
   }

   @Override
   public void update(Observable observable, Object data) {
      super.update(observable, data);
      if(data instanceof MessageMenuObject && ((MessageMenuObject)data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE && this.handler != null) {
         this.handler.post(new Runnable() {
            @Override
            public void run() {
               if(FragTabDiscoveryListViewTracks.this.adapter != null) {
                  FragTabDiscoveryListViewTracks.this.adapter.notifyDataSetChanged();
               }

            }
         });
      }

   }

   /**
    * The drawable is loaded, wrapped and tinted with the primary text color only on the first
    * call, then reused. All three backgrounds are cleared first, so only the button at index gets
    * it. An index outside 0 to 2 leaves no button highlighted.
    */
   private void updateTabSelection(int index) {
      if(this.radioDrawable == null) {
         this.radioDrawable = WAApplication.appInstance.getResources().getDrawable(com.galsaza.R.drawable.select_tabs_radiobtn_color);
         this.radioDrawable = SkinResources.wrapDrawable(this.radioDrawable);
         this.radioDrawable = SkinResources.tintDrawable(this.radioDrawable, ThemeColors.textColorPrimary);
      }

      this.radioOne.setBackground((Drawable)null);
      this.radioTwo.setBackground((Drawable)null);
      this.radioThree.setBackground((Drawable)null);
      if(this.radioDrawable != null) {
         if(index == 0) {
            this.radioOne.setBackground(this.radioDrawable);
         } else if(1 == index) {
            this.radioTwo.setBackground(this.radioDrawable);
         } else if(2 == index) {
            this.radioThree.setBackground(this.radioDrawable);
         }
      }

   }

   /**
    * Keeps only items with hasTracks, and only when contentType is exactly tracks; any other
    * content type gives an empty list and tabCount 0. A null or empty items list leaves tabItems
    * and tabCount as they were. contentType must not be null when items is non-empty, since equals
    * is called on it.
    */
   public void setTabData(List<TiDalMainBaseItem> items, String typeName, String contentType) {
      this.title = typeName;
      this.contentType = contentType;
      if(items != null && items.size() > 0) {
         int size = items.size();
         this.tabItems = new ArrayList();

         for(int i = 0; i < size; ++i) {
            TiDalMainBaseItem item = items.get(i);
            if(this.contentType.equals("tracks") && item.hasTracks) {
               this.tabItems.add(item);
            }
         }

         this.tabCount = this.tabItems.size();
      }

   }

   /**
    * Does nothing while a request is loading. Otherwise it marks loading, records the requesting
    * tab, shows either the custom progress dialog or the app loading indicator, and arms the
    * timeout. It then decides, per tab, whether to request or cancel.
    */
   private void loadTracks(String catName, String contentType, int offset) {
      if(!this.loading) {
         this.resetState();
         this.loading = true;
         this.loadingTab = this.currentTab;
         if(AppConfig.useCustomDialog) {
            progressItem.cxt = this.getActivity();
            progressItem.message = "";
            progressItem.visible = true;
            progressItem.bNavigationBackClick = true;
            progressItem.bAutoDefineDialog = true;
            this.showProgressDialog(progressItem);
         } else {
            WAApplication.appInstance.showLoading(this.getActivity(), true, SkinResources.getString("tidal_Loading____"));
         }

         // Hide the loading dialog after 20 seconds even if no answer arrives
         if(this.loadTimeout != null) {
            // Only one timeout stays pending, so an earlier timer cannot hide this newer load's
            // indicator too soon.
            this.handler.removeCallbacks(this.loadTimeout);
         }

         this.loadTimeout = new Runnable() {
            @Override
            public void run() {
               if(AppConfig.useCustomDialog) {
                  FragTabDiscoveryListViewTracks.this.dismissProgress();
               } else {
                  WAApplication.appInstance.showLoading(FragTabDiscoveryListViewTracks.this.getActivity(), false, null);
               }

            }
         };
         this.handler.postDelayed(this.loadTimeout, 20000L);
         // Hidden while loading; the callback decides whether to show it again.
         FragTabDiscoveryListViewTracks.this.setEmptyVisible(false);
         if(this.currentTab == 0) {
            // The check uses the tab's stored offset and count, not the offset argument. Every
            // branch requests 50 items under discovery for the given path and content type.
            if(this.firstTabOffset == this.firstTabCount && this.firstTabOffset != 0) {
               this.cancelLoading();
            } else {
               TidalApi.getTracks("discovery", catName, contentType, "320x320", offset, 50, this.loadCallback);
            }
         } else if(this.currentTab == 1) {
            if(this.secondTabOffset == this.secondTabCount && this.secondTabOffset != 0) {
               this.cancelLoading();
            } else {
               TidalApi.getTracks("discovery", catName, contentType, "320x320", offset, 50, this.loadCallback);
            }
         } else if(this.currentTab == 2) {
            if(this.thirdTabOffset == this.thirdTabCount && this.thirdTabOffset != 0) {
               this.cancelLoading();
            } else {
               TidalApi.getTracks("discovery", catName, contentType, "320x320", offset, 50, this.loadCallback);
            }
         }

      }
   }

   /**
    * Any value other than 0 or 1 gives the third tab's count.
    */
   private int currentTabCount() {
      return this.currentTab == 0 ? this.firstTabCount : (this.currentTab == 1 ? this.secondTabCount : this.thirdTabCount);
   }

   /**
    * Called from onSuccess after a tab switch. The selected tab is fetched from offset 0 only if
    * it holds nothing, since a tab with cached tracks was already shown by the radio listener.
    */
   private void loadSwitchedTab() {
      List<TiDalTracksBaseItem> tracks = this.currentTab == 0 ? this.firstTabTracks : (this.currentTab == 1 ? this.secondTabTracks : this.thirdTabTracks);
      if(tracks == null || tracks.size() <= 0) {
         this.loadTracks(this.tabItems.get(this.currentTab).path, this.contentType, 0);
      }
   }

   private void resetState() {
   }

   // Returns the tracks of newTracks that the current tab does not hold yet
   private List<TiDalTracksBaseItem> filterNewTracks(String contentType, List<TiDalTracksBaseItem> newTracks) {
      Object filteredTracks = new ArrayList();
      int size;
      if(this.currentTab == 0) {
         if(this.firstTabTracks != null && this.firstTabTracks.size() != 0) {
            size = newTracks.size();

            for(int i = 0; i < size; ++i) {
               TiDalTracksBaseItem newItem = newTracks.get(i);
               boolean found = false;
               int tracksSize = this.firstTabTracks.size();

               for(int j = 0; j < tracksSize; ++j) {
                  TiDalTracksBaseItem item = this.firstTabTracks.get(j);
                  if(contentType.equals("playlists")) {
                     if(item instanceof TiDalPlaylistsTracksItem && ((TiDalPlaylistsTracksItem)item).uuid.equals(((TiDalPlaylistsTracksItem)newItem).uuid)) {
                        found = true;
                        break;
                     }
                  } else if(item.song_id == newItem.song_id) {
                     found = true;
                     break;
                  }
               }

               if(!found) {
                  ((List)filteredTracks).add(newItem);
               }
            }

            return (List)filteredTracks;
         } else {
            return newTracks;
         }
      } else if(this.currentTab == 1) {
         if(this.secondTabTracks != null && this.secondTabTracks.size() != 0) {
            size = newTracks.size();

            for(int i = 0; i < size; ++i) {
               TiDalTracksBaseItem newItem = newTracks.get(i);
               boolean found = false;
               int tracksSize = this.secondTabTracks.size();

               for(int j = 0; j < tracksSize; ++j) {
                  TiDalTracksBaseItem item = this.secondTabTracks.get(j);
                  if(contentType.equals("playlists")) {
                     if(item instanceof TiDalPlaylistsTracksItem && ((TiDalPlaylistsTracksItem)item).uuid.equals(((TiDalPlaylistsTracksItem)newItem).uuid)) {
                        found = true;
                        break;
                     }
                  } else if(item.song_id == newItem.song_id) {
                     found = true;
                     break;
                  }
               }

               if(!found) {
                  ((List)filteredTracks).add(newItem);
               }
            }

            return (List)filteredTracks;
         } else {
            return newTracks;
         }
      } else if(this.currentTab == 2) {
         if(this.thirdTabTracks != null && this.thirdTabTracks.size() != 0) {
            size = newTracks.size();

            for(int i = 0; i < size; ++i) {
               TiDalTracksBaseItem newItem = newTracks.get(i);
               boolean found = false;
               int tracksSize = this.thirdTabTracks.size();

               for(int j = 0; j < tracksSize; ++j) {
                  TiDalTracksBaseItem item = this.thirdTabTracks.get(j);
                  if(contentType.equals("playlists")) {
                     if(item instanceof TiDalPlaylistsTracksItem && ((TiDalPlaylistsTracksItem)item).uuid.equals(((TiDalPlaylistsTracksItem)newItem).uuid)) {
                        found = true;
                        break;
                     }
                  } else if(item.song_id == newItem.song_id) {
                     found = true;
                     break;
                  }
               }

               if(!found) {
                  ((List)filteredTracks).add(newItem);
               }
            }

            return (List)filteredTracks;
         } else {
            return newTracks;
         }
      } else {
         return newTracks;
      }
   }

   /**
    * The tab's own list is handed over on the handler, so the adapter changes on the handler's
    * thread rather than the callback's. Nothing is posted when there is no handler.
    */
   private void showTracks(final List<TiDalTracksBaseItem> tracks) {
      if(this.handler == null) {
         return;
      }

      this.handler.post(new Runnable() {
         @Override
         public void run() {
            FragTabDiscoveryListViewTracks.this.adapter.setTracks(tracks);
            FragTabDiscoveryListViewTracks.this.adapter.notifyDataSetChanged();
         }
      });
   }
}
