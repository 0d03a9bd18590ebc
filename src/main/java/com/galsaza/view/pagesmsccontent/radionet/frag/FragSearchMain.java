/*
 * Shows radio search results in one list with a tab per result kind: stations, songs, podcasts and
 * playlists. A keyword from SearchPopupWindow clears every tab's results and page counters, then
 * only the active tab's search method runs. That method asks RadioDataLoader for the next page of
 * 50 items. Its callback appends the items to that tab's list and, on the UI thread, binds the
 * list to the RadioAdapter under the list headers. The keyword, the searching flag, the per-tab
 * page counters and tabIndex are shared by all these paths. onCreate must run before onCreateView,
 * because bindListeners needs the popup and loader it creates.
 */
package com.galsaza.view.pagesmsccontent.radionet.frag;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.zalsabex.SkinResources;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.SearchEvent;
import com.galsaza.model.albuminfo.AlbumInfoManager;
import com.galsaza.model.albuminfo.AlbumInfoMessage;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.callback.ServiceCallback;
import com.galsaza.view.dialog.SearchPopupWindow;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.radionet.FragPodcastDetail;
import com.galsaza.view.pagesmsccontent.radionet.FragStationDetail;
import com.galsaza.view.pagesmsccontent.radionet.FragTabRadioNetBase;
import com.galsaza.view.pagesmsccontent.radionet.RadioDataLoader;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioConstants;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioItem;
import com.galsaza.view.pagesmsccontent.radionet.items.RadioItemStore;
import com.galsaza.view.pagesmsccontent.radionet.items.RadioAdapter;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Registers itself with AlbumInfoManager in bindListeners and unregisters in onDestroy, so update
 * can redraw rows while the fragment exists.
 */
public class FragSearchMain extends FragTabRadioNetBase implements Observer {
   private Button backButton;
   private Button moreButton = null;
   private RelativeLayout searchBox;
   Button searchButton;
   private TextView searchMsgView;
   private TextView emptyHintView = null;

   /**
    * Set in onCreate and consumed once by onActivityCreated, which then clears it, so later view
    * recreations do not search again.
    */
   private boolean initialSearch = false;
   /**
    * Guards against overlapping requests: every search method returns at once while it is true. It
    * is set just before a request and cleared by the callbacks or by stopSearching.
    */
   private boolean searching = false;
   /**
    * The last search text. Each search method compares its argument with it to decide whether the
    * adapter must be emptied before new results arrive.
    */
   private String keyword = "";

   private View headerTabView = null;
   private RadioGroup headerRadioGroup = null;
   private RadioGroup radioGroup = null;
   private RadioButton radioOne = null;
   private RadioButton radioTwo = null;
   private RadioButton radioThree = null;
   private RadioButton radioFour = null;
   /**
    * 0 stations, 1 songs, 2 podcasts, 3 playlists. It doubles as the child index used to mirror
    * the checked button between the two radio groups.
    */
   private int tabIndex = 0;

   /**
    * stationsPage holds the page reported by the last onLoaded, and stationsNextPage the page to
    * request next. Requests start at 1, and the next page grows by one per non-null result.
    */
   private int stationsPage = 0;
   private int stationsNextPage = 1;

   /**
    * Same bookkeeping as the station counters, for the songs tab.
    */
   private int songsPage = 0;
   private int songsNextPage = 1;

   /**
    * Same bookkeeping as the station counters, for the podcasts tab.
    */
   private int podcastsPage = 0;
   private int podcastsNextPage = 1;

   /**
    * Same bookkeeping for the playlists tab. Here only the playlist callback advances the next
    * page, and it adds the item count instead of one.
    */
   private int playlistsPage = 0;
   private int playlistsNextPage = 1;

   /**
    * Each list stays null until its first result. The first non-null page is adopted as-is and
    * later pages are appended to it. clearResults empties the lists but keeps the references.
    */
   private List<RadioItem> songList = null;
   private List<RadioItem> podcastList = null;
   private List<RadioItem> playlistList = null;
   private List<RadioItem> stationList = null;

   /**
    * Tinted once on first use, then moved onto whichever tab button is checked.
    */
   Drawable tabBackground = null;

   /**
    * Created in onCreate. Every search and item lookup goes through it.
    */
   RadioDataLoader dataLoader;
   /**
    * Counters are updated on the calling thread, but the list merge and adapter binding run on the
    * UI thread. The merge happens only when an adapter exists.
    */
   RadioDataLoader.RadioLoadCallback stationsCallback = new RadioDataLoader.RadioLoadCallback() {
      public void onLoaded(String request, int page, List<RadioItem> items) {
         stationsPage = page;
         WAApplication.appInstance.showLoading(getActivity(), false, null);
         FragSearchMain.this.searching = false;
         finishLoading();
         if (items != null) {
            // A null page leaves stationsNextPage unchanged. The same page number is then
            // requested again, or the stop check in searchStations triggers.
            stationsNextPage = stationsNextPage + 1;
         }

         if (handler == null) {
            WAApplication.appInstance.showLoading(getActivity(), false, null);
         } else {
            activity.runOnUiThread(new Runnable() {
               public void run() {
                  RadioAdapter adapter = currentAdapter();
                  if (adapter != null) {
                     if (stationList == null) {
                        stationList = items;
                     } else if (items != null) {
                        stationList.addAll(items);
                     }

                     // When another tab is active, the page is still stored in stationList but not
                     // shown. It appears later through onTabSelected.
                     if (tabIndex != 0) {
                        return;
                     }

                     List list = stationList;
                     headerTabView.setVisibility(View.VISIBLE);
                     if (list != null && list.size() > 0) {
                        emptyHintView.setVisibility(View.GONE);
                     } else {
                        emptyHintView.setVisibility(View.VISIBLE);
                     }

                     adapter.setTabType(0);
                     adapter.setData(list);
                     adapter.notifyDataSetChanged();
                  }
               }
            });
         }
      }

      public void onPageLoaded(String request, int page, int total, List<RadioItem> items) {
      }

      // Restores the list view, hides the idle message, toasts the failure and rebinds whatever
      // stations were already loaded. Any exception from the toast or the binding is swallowed.
      public void onError(Throwable exception) {
         WAApplication.appInstance.showLoading(getActivity(), false, null);
         FragSearchMain.this.finishLoading();
         if (handler == null) {
            return;
         }

         activity.runOnUiThread(new Runnable() {
            public void run() {
               listView.setVisibility(View.VISIBLE);
               searchMsgView.setVisibility(View.GONE);
               if (stationList != null && stationList.size() > 0) {
                  emptyHintView.setVisibility(View.GONE);
               } else {
                  emptyHintView.setVisibility(View.VISIBLE);
               }

               searching = false;

               try {
                  WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("radionet_Search_Failed"));
                  RadioAdapter adapter = currentAdapter();
                  if (adapter == null) {
                     return;
                  }

                  adapter.setTabType(0);
                  adapter.setData(stationList);
                  adapter.notifyDataSetChanged();
                  return;
               } catch (Exception ignored) {
                  return;
               }
            }
         });
      }
   };

   /**
    * Same flow as stationsCallback, with tab type 1. It does not check tabIndex, so it binds
    * songList even when another tab is selected.
    */
   RadioDataLoader.RadioLoadCallback songsCallback = new RadioDataLoader.RadioLoadCallback() {
      public void onLoaded(String request, int page, List<RadioItem> items) {
         WAApplication.appInstance.showLoading(getActivity(), false, null);
         FragSearchMain.this.searching = false;
         finishLoading();
         songsPage = page;
         if (items != null) {
            songsNextPage += 1;
         }

         if (handler == null) {
            return;
         }

         activity.runOnUiThread(new Runnable() {
            public void run() {
               RadioAdapter adapter = currentAdapter();
               if (adapter != null) {
                  if (songList == null) {
                     songList = items;
                  } else if (items != null) {
                     songList.addAll(items);
                  }

                  List list = songList;
                  headerTabView.setVisibility(View.VISIBLE);
                  if (list != null && list.size() > 0) {
                     emptyHintView.setVisibility(View.GONE);
                  } else {
                     emptyHintView.setVisibility(View.VISIBLE);
                  }

                  adapter.setTabType(1);
                  adapter.setData(list);
                  adapter.notifyDataSetChanged();
                  WAApplication.appInstance.showLoading(getActivity(), false, null);
               }
            }
         });
      }

      public void onPageLoaded(String request, int page, int total, List<RadioItem> items) {
      }

      // finishLoading runs inside the UI runnable here. The empty hint is only made visible when
      // no songs exist; it is never hidden on this path.
      public void onError(Throwable exception) {
         WAApplication.appInstance.showLoading(getActivity(), false, null);
         if (handler == null) {
            return;
         }

         activity.runOnUiThread(new Runnable() {
            public void run() {
               listView.setVisibility(View.VISIBLE);
               searchMsgView.setVisibility(View.GONE);
               finishLoading();
               if (songList == null || songList.size() <= 0) {
                  emptyHintView.setVisibility(View.VISIBLE);
               }

               searching = false;
               try {
                  WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("radionet_Search_Failed"));
                  RadioAdapter adapter = currentAdapter();
                  if (adapter == null) {
                     return;
                  }

                  adapter.setTabType(1);
                  adapter.setData(songList);
                  adapter.notifyDataSetChanged();
                  return;
               } catch (Exception ignored) {
                  return;
               }
            }
         });
      }
   };

   /**
    * Same flow as songsCallback, for podcasts with tab type 2. It also binds without checking
    * tabIndex.
    */
   RadioDataLoader.RadioLoadCallback podcastsCallback = new RadioDataLoader.RadioLoadCallback() {
      public void onLoaded(String request, int page, List<RadioItem> items) {
         WAApplication.appInstance.showLoading(getActivity(), false, null);
         FragSearchMain.this.searching = false;
         finishLoading();
         podcastsPage = page;
         if (items != null) {
            podcastsNextPage += 1;
         }

         if (handler == null) {
            return;
         }

         activity.runOnUiThread(new Runnable() {
            public void run() {
               RadioAdapter adapter = currentAdapter();
               if (adapter != null) {
                  if (podcastList == null) {
                     podcastList = items;
                  } else if (items != null) {
                     podcastList.addAll(items);
                  }

                  List list = podcastList;
                  if (list != null && list.size() > 0) {
                     emptyHintView.setVisibility(View.GONE);
                  } else {
                     emptyHintView.setVisibility(View.VISIBLE);
                  }

                  headerTabView.setVisibility(View.VISIBLE);
                  adapter.setTabType(2);
                  adapter.setData(list);
                  adapter.notifyDataSetChanged();
               }
            }
         });
      }

      public void onPageLoaded(String request, int page, int total, List<RadioItem> items) {
      }

      // Mirrors the songs error path with podcastList and tab type 2.
      public void onError(Throwable exception) {
         WAApplication.appInstance.showLoading(getActivity(), false, null);
         if (handler == null) {
            return;
         }

         activity.runOnUiThread(new Runnable() {
            public void run() {
               finishLoading();
               listView.setVisibility(View.VISIBLE);
               searchMsgView.setVisibility(View.GONE);
               if (podcastList == null || podcastList.size() <= 0) {
                  emptyHintView.setVisibility(View.VISIBLE);
               }

               searching = false;
               try {
                  WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("radionet_Search_Failed"));
                  RadioAdapter adapter = currentAdapter();
                  if (adapter == null) {
                     return;
                  }

                  adapter.setTabType(2);
                  adapter.setData(podcastList);
                  adapter.notifyDataSetChanged();
                  return;
               } catch (Exception ignored) {
                  return;
               }
            }
         });
      }
   };

   /**
    * A row click first resolves the item through dataLoader.loadItem using the clicked list and
    * item id. It then plays a one-item list holding the entry at the same position of the returned
    * list, starting at index 0. Failures from the lookup or playback are ignored.
    */
   RadioAdapter.AdapterItemClickListener itemClickListener = new RadioAdapter.AdapterItemClickListener() {
      public void onItemClick(int position, List<RadioItem> dataList) {
         dataLoader.loadItem(dataList, dataList.get(position), dataList.get(position).id, new RadioDataLoader.RadioLoadCallback() {
            public void onLoaded(String request, int page, List<RadioItem> items) {
               List<RadioItem> items2 = new ArrayList<RadioItem>();
               // Reads the returned list at the clicked row's position, so it relies on the loader
               // returning items in the same order as dataList.
               items2.add(items.get(position));
               RadioItemStore.getInstance(activity).play(items2, 0, new ServiceCallback() {
                  public void onFailure(Throwable exception) {
                  }

                  public void onSuccess(Map map) {
                  }
               });
            }

            public void onPageLoaded(String requestUrl, int page, int cateType, List<RadioItem> items) {
            }

            public void onError(Throwable throwable) {
            }
         });
      }
   };
   /**
    * Captured in onCreate and used by the callbacks to reach the UI thread through runOnUiThread.
    */
   FragmentActivity activity;
   /**
    * Written by onScroll: the first visible list position, including header rows.
    */
   private int firstVisible;
   private LinearLayout headerTabLayout;
   /**
    * Exclusive end of the visible range: first visible position plus the visible count.
    */
   private int lastVisible;
   RelativeLayout contentLayout;
   private TextView titleView;
   private LinearLayout tabHostLayout;
   private SearchPopupWindow searchPopup;
   /**
    * Created when the fragment is constructed, so it posts to that thread's looper. stopSearching
    * removes all pending work queued on it.
    */
   private Handler handler = new Handler();

   public FragSearchMain() {
      // Playlist results callback; it is created but not passed to any search request.
      new RadioDataLoader.RadioLoadCallback() {
         public void onLoaded(String request, int page, List<RadioItem> items) {
            WAApplication.appInstance.showLoading(getActivity(), false, null);
            FragSearchMain.this.searching = false;
            finishLoading();
            playlistsPage = page;
            if (items != null) {
               // A full page of 50 items moves playlistsNextPage from 1 to 51, not to 2 as on the
               // other tabs.
               playlistsNextPage += items.size();
            }

            // The playlist list is merged before posting, on the callback's thread. The other tabs
            // merge inside their UI runnable.
            if (playlistList == null) {
               playlistList = items;
            } else if (items != null) {
               playlistList.addAll(items);
            }

            if (handler == null) {
               return;
            }

            handler.post(new Runnable() {
               public void run() {
                  RadioAdapter adapter = currentAdapter();
                  if (adapter != null) {
                     List list = playlistList;
                     headerTabView.setVisibility(View.VISIBLE);
                     if (list != null && list.size() > 0) {
                        emptyHintView.setVisibility(View.GONE);
                     } else {
                        emptyHintView.setVisibility(View.VISIBLE);
                     }

                     adapter.setTabType(3);
                     adapter.setData(list);
                     adapter.notifyDataSetChanged();
                  }
               }
            });
         }

         public void onPageLoaded(String request, int page, int total, List<RadioItem> items) {
         }

         public void onError(Throwable exception) {
            WAApplication.appInstance.showLoading(getActivity(), false, null);
            if (handler == null) {
               return;
            }

            handler.post(new Runnable() {
               public void run() {
                  listView.setVisibility(View.VISIBLE);
                  searchMsgView.setVisibility(View.GONE);
                  finishLoading();
                  if (playlistList == null || playlistList.size() <= 0) {
                     emptyHintView.setVisibility(View.VISIBLE);
                  }

                  searching = false;
                  try {
                     WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("radionet_Search_Failed"));
                     RadioAdapter adapter = currentAdapter();
                     if (adapter == null) {
                        return;
                     }

                     adapter.setTabType(3);
                     adapter.setData(playlistList);
                     adapter.notifyDataSetChanged();
                     return;
                  } catch (Exception ignored) {
                     return;
                  }
               }
            });
         }
      };
   }

   /**
    * Looks up the views, sets the tab labels and idle message, and adds the two list headers. It
    * ends by hiding the layout's tab host and the empty hint, so only the header copy of the tabs
    * is shown.
    */
   @Override
   public void initViews() {
      WAApplication.appInstance.getResources();
      this.contentLayout = rootView.findViewById(R.id.vcontent);
      this.backButton = rootView.findViewById(R.id.vback);
      this.titleView = rootView.findViewById(R.id.vtitle);
      this.emptyHintView = rootView.findViewById(R.id.vemptyHint);
      this.tabHostLayout = rootView.findViewById(R.id.tabhost_layout);
      this.radioGroup = rootView.findViewById(R.id.radiogroup);
      this.radioOne = rootView.findViewById(R.id.radio_one);
      this.radioTwo = rootView.findViewById(R.id.radio_two);
      this.radioThree = rootView.findViewById(R.id.radio_three);
      this.radioFour = rootView.findViewById(R.id.radio_four);
      this.radioOne.setText(SkinResources.getString("radionet_station"));
      this.radioTwo.setText(SkinResources.getString("radionet_Songs"));
      this.radioThree.setText(SkinResources.getString("radionet_Podcasts"));
      // Only the playlists label is upper-cased.
      this.radioFour.setText(SkinResources.getString("radionet_Playlists").toUpperCase());
      this.searchMsgView = rootView.findViewById(R.id.vsearch_msg);
      this.moreButton = rootView.findViewById(R.id.vmore);
      // The more button is kept disabled and invisible. It only receives a background below.
      this.moreButton.setEnabled(false);
      this.moreButton.setVisibility(View.INVISIBLE);
      this.searchMsgView.setText(SkinResources.getString("radionet_Find_your_favorite_station_n"));
      this.emptyHintView.setText(SkinResources.getString("radionet_No_Result"));
      this.initPageView(rootView);
      this.moreButton.setBackgroundResource(R.drawable.select_icon_more);
      setupRefreshLayout(rootView);
      // Only the Wi-Fi state picks the idle message and icon; other connections are not checked.
      WifiManager wifiManager = (WifiManager) WAApplication.appInstance.getSystemService(Context.WIFI_SERVICE);
      if (wifiManager.isWifiEnabled()) {
         this.searchMsgView.setText(SkinResources.getString("radionet_Find_your_favorite_station_n"));
         Drawable draw = getResources().getDrawable(R.drawable.icon_available_search_an);
         // setCompoundDrawables draws using the drawable's own bounds, so the bounds must be set
         // first or nothing is drawn.
         draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
         this.searchMsgView.setCompoundDrawables(null, draw, null, null);
      } else {
         this.searchMsgView.setText(
            SkinResources.getString("radionet_Search_isn_t_available_the_phone_isn_t_connect_to_the_Internet").toString()
         );
         Drawable drawable = getResources().getDrawable(R.drawable.icon_not_available_search_an);
         drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
         this.searchMsgView.setCompoundDrawables(null, drawable, null, null);
      }

      // When onCreateView reuses rootView, the headers already exist. This check keeps them from
      // being added twice, and the header fields keep their earlier values.
      if (listView.getHeaderViewsCount() == 0) {
         View searchView = View.inflate(this.getActivity(), R.layout.item_ttpod_search_box, null);
         this.searchBox = searchView.findViewById(R.id.vsearch_box);
         this.searchButton = searchView.findViewById(R.id.vearch_btn);
         this.searchButton.setText(SkinResources.getString("search_Search"));
         // The search box must stay the first header and the tab header the second, because
         // loadVisibleIcons skips exactly two list positions.
         listView.addHeaderView(searchView);
         listView.setHeaderDividersEnabled(false);
         LayoutInflater mInflater = LayoutInflater.from(getActivity());
         // The header tab layout has three buttons only: stations, songs, podcasts. Its child
         // indexes match tabIndex 0 to 2, and it has no playlist button.
         this.headerTabView = mInflater.inflate(R.layout.item_tab_radiogroup_3_radiobtns, null);
         this.headerTabLayout = this.headerTabView.findViewById(R.id.tabhost_layout);
         this.headerRadioGroup = this.headerTabView.findViewById(R.id.radiogroup);
         RadioButton headButton = (RadioButton) this.headerRadioGroup.getChildAt(0);
         headButton.setText(SkinResources.getString("radionet_Stations"));
         headButton = (RadioButton) this.headerRadioGroup.getChildAt(1);
         headButton.setText(SkinResources.getString("radionet_Songs"));
         headButton = (RadioButton) this.headerRadioGroup.getChildAt(2);
         headButton.setText(SkinResources.getString("radionet_Podcasts"));
         // Stays hidden until the first keyword is submitted in onSearch.
         this.headerTabLayout.setVisibility(View.GONE);
         listView.addHeaderView(this.headerTabView);
      }
      this.tabHostLayout.setVisibility(View.GONE);
      this.emptyHintView.setVisibility(View.GONE);
      this.titleView.setText(SkinResources.getString("radionet_Search"));
   }

   /**
    * Needs the views from initViews and searchPopup from onCreate; calling it earlier throws on
    * null fields.
    */
   @Override
   public void bindListeners() {
      this.backButton.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            FragmentNavigator.goBack(getActivity());
         }
      });
      // java.util.Observable ignores a repeat addObserver for the same observer, so running
      // bindListeners on each view creation registers only once.
      AlbumInfoManager.getInstance().addObserver(this);
      this.headerRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
         public void onCheckedChanged(RadioGroup group, int checkedId) {
            FragSearchMain.this.onTabSelected(checkedId);
            // Checking the mirror button fires the other group's listener, which runs
            // onTabSelected once more. The chain stops because checking an already checked button
            // sends no new event.
            RadioButton checkedButton = (RadioButton) FragSearchMain.this.radioGroup.getChildAt(tabIndex);
            if (checkedButton != null) {
               checkedButton.setChecked(true);
            }
         }
      });
      this.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
         public void onCheckedChanged(RadioGroup group, int checkedId) {
            FragSearchMain.this.onTabSelected(checkedId);
            // getChildAt returns null for tabIndex 3 because the header group has three buttons.
            // The null check covers the playlist tab.
            RadioButton checkedButton = (RadioButton) FragSearchMain.this.headerRadioGroup.getChildAt(tabIndex);
            if (checkedButton != null) {
               checkedButton.setChecked(true);
            }
         }
      });
      // A submitted keyword shows the header tabs and puts the keyword on the search button in
      // place of its icon. It then resets all tabs through clearResults, so the request starts
      // again at page 1.
      this.searchPopup.setOnSearchListener(new SearchPopupWindow.OnSearchListener() {
         public void onSearch(SearchEvent event) {
            headerTabLayout.setVisibility(View.VISIBLE);
            searchButton.setText(event.keyword);
            searchButton.setCompoundDrawables(null, null, null, null);
            clearResults();
            if (tabIndex == 0) {
               searchStations(event.keyword);
            } else if (1 == tabIndex) {
               searchSongs(event.keyword);
            } else if (2 == tabIndex) {
               searchPodcasts(event.keyword);
            } else if (3 == tabIndex) {
               searchPlaylists(event.keyword);
            }
         }
      });
      // The popup covers the search. Hiding this fragment here is undone by the dismiss listener
      // below.
      this.searchBox.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            searchPopup.show(v);
            FragmentNavigator.hideFragment(getActivity(), FragSearchMain.this);
         }
      });
      this.searchPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
         public void onDismiss() {
            FragmentNavigator.restoreFragment(getActivity());
         }
      });
      ((com.pulltolist.pulltorefresh.pullableview.PullableListViewWithControl) listView).setCanPullDown(false);
      this.pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
         // The spinner is closed at once, and the next page comes from the active tab's search
         // with the stored keyword. Because the keyword is unchanged, the adapter is not emptied
         // first.
         public void onLoadMore(PullToRefreshLayout view) {
            view.loadmoreCompleted();
            if (tabIndex == 0) {
               searchStations(keyword);
            } else if (1 == tabIndex) {
               searchSongs(keyword);
            } else if (2 == tabIndex) {
               searchPodcasts(keyword);
            } else if (3 == tabIndex) {
               searchPlaylists(keyword);
            }
         }

         // Refresh completes immediately after resetSearchState.
         public void onRefresh(PullToRefreshLayout state) {
            FragSearchMain.this.resetSearchState();
            state.refreshCompleted();
         }
      });
      listView.setOnScrollListener(new AbsListView.OnScrollListener() {
         public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            firstVisible = firstVisibleItem;
            lastVisible = firstVisibleItem + visibleItemCount;
         }

         public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Any scroll state change marks the adapter as user-scrolled. Icons are loaded once
            // scrolling comes to rest.
            FragSearchMain.this.currentAdapter().userScrolled = true;
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
               loadVisibleIcons(firstVisible, lastVisible);
            }
         }
      });
   }

   @Override
   public void applyTheme() {
      this.applyThemeColors();
   }

   /**
    * The root view is kept across view recreations and detached from its old parent before it is
    * returned again. initViews, bindListeners and applyTheme must run in this order, because each
    * uses views set up by the one before.
    */
   @Override
   public View onCreateView(LayoutInflater infalter, ViewGroup viewGroup, Bundle savedInstanceState) {
      if (rootView == null) {
         rootView = infalter.inflate(R.layout.frag_radiode_search_main, null);
      } else if (rootView.getParent() != null) {
         ((ViewGroup) rootView.getParent()).removeView(rootView);
      }

      this.initViews();
      this.bindListeners();
      this.applyTheme();
      return rootView;
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      // The headers were added in initViews before this setAdapter call, so ListView wraps the
      // adapter in a HeaderViewListAdapter. That is why currentAdapter unwraps it.
      listView.setAdapter(this.createAdapter());
      listView.setTag("FragSearchMain");
      listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // HeaderViewListAdapter reports -1 as the id of header rows, so taps on the search box
            // or tabs are ignored. For data rows the id is used as the index into the adapter's
            // data.
            if (id < 0) {
               return;
            }
            // The layout's third button decides the detail page: podcasts open FragPodcastDetail,
            // and every other tab opens FragStationDetail.
            if (FragSearchMain.this.radioThree.isChecked()) {
               openPodcastDetail((int) id, currentAdapter().getData());
            } else {
               openStationDetail((int) id, currentAdapter().getData());
            }
         }
      });
      if (!this.initialSearch) {
         listView.setVisibility(View.VISIBLE);
      } else {
         // The first search runs only for a non-blank keyword, and it always targets stations.
         if (this.keyword != null && this.keyword.trim().length() > 0) {
            this.keyword = this.keyword.trim();
            this.searchStations(this.keyword);
         }

         this.initialSearch = false;
      }
   }

   /**
    * Creates the popup and loader before onCreateView needs them. It also arms initialSearch for
    * the first onActivityCreated.
    */
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.searchPopup = new SearchPopupWindow(this.getActivity(), "radiode_search");
      activity = this.getActivity();
      this.dataLoader = new RadioDataLoader();
      this.initialSearch = true;
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      AlbumInfoManager.getInstance().deleteObserver(this);
   }

   /**
    * Restores the fragment the navigator hid, matching the hideFragment calls made when the popup
    * or a detail page opened.
    */
   @Override
   public void onDetach() {
      super.onDetach();
      FragmentNavigator.restoreFragment(getActivity());
   }

   @Override
   public void onPause() {
      super.onPause();
      // Dismissing the popup also runs its dismiss listener, which restores the fragment.
      if (this.searchPopup != null && this.searchPopup.isShowing()) {
         this.searchPopup.dismiss();
      }
   }

   @Override
   public void update(Observable observable, Object data) {
      super.update(observable, data);
      // Hide messages refresh the rows through handler. Play status updates refresh them through
      // runOnUiThread.
      if (data instanceof MessageMenuObject && ((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
         this.handler.post(new Runnable() {
            public void run() {
               if (listView != null) {
                  BaseAdapter adapter = currentAdapter();
                  if (adapter != null) {
                     adapter.notifyDataSetChanged();
                  }
               }
            }
         });
      }

      if (data instanceof AlbumInfoMessage && ((AlbumInfoMessage) data).getType().equals(MessageAlbumType.TYPE_UPDATE_PLAYSTATUS)) {
         this.activity.runOnUiThread(new Runnable() {
            public void run() {
               currentAdapter().notifyDataSetChanged();
            }
         });
      }
   }

   /**
    * Clears every pending runnable on handler, including the delayed finishLoading and the 15
    * second loading hide. It then posts one runnable that hides loading and clears searching.
    */
   private void stopSearching() {
      if (this.handler == null) {
         WAApplication.appInstance.showLoading(getActivity(), false, null);
         finishLoading();
      } else {
         this.handler.removeCallbacksAndMessages(null);
         this.handler.post(new Runnable() {
            public void run() {
               WAApplication.appInstance.showLoading(getActivity(), false, null);
               searching = false;
               finishLoading();
            }
         });
      }
   }

   private void applyTabTheme() {
      this.applyTabTextColors();
      this.applyTabBackground();
   }

   /**
    * The tinted drawable is built from ThemeColors.accentColor on the first call only, so later
    * calls reuse that tint. All four backgrounds are cleared before the checked tab gets it.
    */
   private void applyTabBackground() {
      if (this.tabBackground == null) {
         int color = ThemeColors.accentColor;
         Drawable image = WAApplication.appInstance.getResources()
            .getDrawable(R.drawable.select_tabs_radiobtn_color);
         image = SkinResources.wrapDrawable(image);
         this.tabBackground = SkinResources.tintDrawable(image, color);
      }

      this.radioOne.setBackground(null);
      this.radioTwo.setBackground(null);
      this.radioThree.setBackground(null);
      this.radioFour.setBackground(null);
      if (this.tabBackground != null) {
         if (this.tabIndex == 0) {
            this.radioOne.setBackground(this.tabBackground);
         } else if (this.tabIndex == 1) {
            this.radioTwo.setBackground(this.tabBackground);
         } else if (this.tabIndex == 2) {
            this.radioThree.setBackground(this.tabBackground);
         } else if (this.tabIndex == 3) {
            this.radioFour.setBackground(this.tabBackground);
         }
      }
   }

   /**
    * Each button gets a state list with the checked color for the selected tab and the disabled
    * color otherwise.
    */
   private void applyTabTextColors() {
      int normal = ThemeColors.disabledColor;
      int checked = ThemeColors.tabTextCheckedColor;
      this.radioOne.setTextColor(SkinResources.createColorStateList(checked, normal));
      this.radioTwo.setTextColor(SkinResources.createColorStateList(checked, normal));
      this.radioThree.setTextColor(SkinResources.createColorStateList(checked, normal));
      this.radioFour.setTextColor(SkinResources.createColorStateList(checked, normal));
   }

   /**
    * Uses the views from initViews, including headerTabLayout from the list header, so it must run
    * after initViews.
    */
   private void applyThemeColors() {
      this.applyTabTheme();
      this.emptyHintView.setTextColor(ThemeColors.textColorPrimary);
      this.searchMsgView.setTextColor(ThemeColors.textColorPrimary);
      this.tabHostLayout.setBackgroundColor(ThemeColors.contentBgColor);
      this.contentLayout.setBackgroundColor(ThemeColors.contentBgColor);
      this.headerTabLayout.setBackgroundColor(ThemeColors.contentBgColor);
   }

   /**
    * Counters go back to their start values, 0 for the page and 1 for the next page. Lists are
    * emptied in place, so the next onLoaded appends to an empty list instead of adopting the new
    * one.
    */
   private void clearResults() {
      this.stationsNextPage = 1;
      this.songsNextPage = 1;
      this.podcastsNextPage = 1;
      this.playlistsNextPage = 1;
      this.stationsPage = 0;
      this.songsPage = 0;
      this.podcastsPage = 0;
      this.playlistsPage = 0;
      if (this.stationList != null) {
         this.stationList.clear();
      }

      if (this.songList != null) {
         this.songList.clear();
      }

      if (this.podcastList != null) {
         this.podcastList.clear();
      }

      if (this.playlistList != null) {
         this.playlistList.clear();
      }

      if (listView == null) {
         return;
      }

      RadioAdapter adapter = currentAdapter();
      if (adapter == null) {
         return;
      }

      // Empties the adapter's current data as well, since it may hold a list other than the four
      // tab lists.
      if (adapter.getData() != null) {
         adapter.getData().clear();
      }

      adapter.notifyDataSetChanged();
   }

   private RadioAdapter createAdapter() {
      RadioAdapter adapter = new RadioAdapter(this.getActivity(), 0);
      adapter.setItemClickListener(this.itemClickListener);
      return adapter;
   }

   private void resetSearchState() {
   }

   /**
    * Returns null before listView exists. Otherwise it unwraps the header wrapper that ListView
    * adds when headers are present, and casts the result to RadioAdapter.
    */
   private RadioAdapter currentAdapter() {
      if (listView == null) {
         return null;
      }
      return listView.getAdapter() instanceof HeaderViewListAdapter
         ? (RadioAdapter) ((HeaderViewListAdapter) listView.getAdapter())
         .getWrappedAdapter()
         : (RadioAdapter) listView.getAdapter();
   }

   /**
    * request must not be null, because equals is called on it. For example, "jazz" after "" stores
    * the keyword and posts an adapter clear. The trimmed text is non-empty, so searching is set,
    * the loading dialog is shown, and page "1" of size "50" is requested.
    */
   private void searchStations(String request) {
      if (this.searching) {
         return;
      }

      this.resetSearchState();
      if (!request.equals(this.keyword)) {
         this.keyword = request;
         if (handler == null) {
            return;
         }

         handler.post(new Runnable() {
            public void run() {
               if (listView == null) {
                  return;
               }

               RadioAdapter adapter = currentAdapter();
               if (adapter != null) {
                  if (adapter.getData() != null) {
                     adapter.getData().clear();
                  }

                  adapter.notifyDataSetChanged();
               }
            }
         });
      }

      // A blank or whitespace-only keyword sends no request. It only closes the loader after 100
      // ms and leaves searching false.
      if (this.keyword.trim().length() == 0) {
         handler.postDelayed(new Runnable() {
            public void run() {
               finishLoading();
            }
         }, 100L);
      } else {
         this.searching = true;
         listView.setVisibility(View.VISIBLE);
         this.searchMsgView.setVisibility(View.GONE);
         String hintMsg = SkinResources.getString("radionet_Searching");
         WAApplication.appInstance.showLoading(getActivity(), true, hintMsg);
         // For example, a reply to page 2 that carries page 2 and null items leaves stationsPage
         // and stationsNextPage both at 2. Every later load-more then calls stopSearching instead
         // of requesting.
         if (this.stationsPage == this.stationsNextPage && this.stationsPage != 0) {
            this.stopSearching();
         } else {
            this.dataLoader.search("stations", this.keyword, "" + this.stationsNextPage, "50", RadioConstants.searchParam, this.stationsCallback);
         }
      }
   }

   /**
    * Same flow as searchStations, with the "stationsbysong" request and songsCallback. It also
    * hides the empty hint before the searching guard.
    */
   private void searchSongs(String request) {
      this.emptyHintView.setVisibility(View.GONE);
      if (this.searching) {
         return;
      }

      this.resetSearchState();
      if (!request.equals(this.keyword)) {
         this.keyword = request;
         if (handler == null) {
            return;
         }

         handler.post(new Runnable() {
            public void run() {
               if (listView == null) {
                  return;
               }

               RadioAdapter adapter = currentAdapter();
               if (adapter != null) {
                  if (adapter.getData() != null) {
                     adapter.getData().clear();
                  }

                  adapter.notifyDataSetChanged();
               }
            }
         });
      }

      if (this.keyword.trim().length() == 0) {
         this.handler.postDelayed(new Runnable() {
            public void run() {
               finishLoading();
            }
         }, 100L);
      } else {
         this.searching = true;
         listView.setVisibility(View.VISIBLE);
         this.searchMsgView.setVisibility(View.GONE);
         String hintMsg = SkinResources.getString("radionet_Searching");
         WAApplication.appInstance.showLoading(getActivity(), true, hintMsg);
         // The stop check works as in searchStations, using the song counters.
         if (this.songsPage == this.songsNextPage && this.songsPage != 0) {
            this.stopSearching();
         } else {
            this.dataLoader.search("stationsbysong", this.keyword, "" + this.songsNextPage, "50", RadioConstants.searchParam, this.songsCallback);
         }
      }
   }

   /**
    * Same flow as searchSongs, with the "podcasts" request and podcastsCallback.
    */
   private void searchPodcasts(String request) {
      this.emptyHintView.setVisibility(View.GONE);
      if (this.searching) {
         return;
      }

      this.resetSearchState();
      if (!request.equals(this.keyword)) {
         this.keyword = request;
         if (handler == null) {
            return;
         }

         handler.post(new Runnable() {
            public void run() {
               if (listView == null) {
                  return;
               }

               RadioAdapter adapter = currentAdapter();
               if (adapter != null) {
                  if (adapter.getData() != null) {
                     adapter.getData().clear();
                  }

                  adapter.notifyDataSetChanged();
               }
            }
         });
      }

      if (this.keyword.trim().length() == 0) {
         this.handler.postDelayed(new Runnable() {
            public void run() {
               finishLoading();
            }
         }, 100L);
      } else {
         this.searching = true;
         listView.setVisibility(View.VISIBLE);
         this.searchMsgView.setVisibility(View.GONE);
         String hintMsg = SkinResources.getString("radionet_Searching");
         WAApplication.appInstance.showLoading(getActivity(), true, hintMsg);
         if (this.podcastsPage == this.podcastsNextPage && this.podcastsPage != 0) {
            this.stopSearching();
         } else {
            this.dataLoader.search("podcasts", this.keyword, "" + this.podcastsNextPage, "50", RadioConstants.searchParam, this.podcastsCallback);
         }
      }
   }

   /**
    * Same guard, keyword and blank handling as the other search methods.
    */
   private void searchPlaylists(String request) {
      this.emptyHintView.setVisibility(View.GONE);
      if (this.searching) {
         return;
      }

      this.resetSearchState();
      if (!request.equals(this.keyword)) {
         this.keyword = request;
         if (handler == null) {
            return;
         }

         handler.post(new Runnable() {
            public void run() {
               if (listView == null) {
                  return;
               }

               RadioAdapter adapter = currentAdapter();
               if (adapter != null) {
                  if (adapter.getData() != null) {
                     adapter.getData().clear();
                  }

                  adapter.notifyDataSetChanged();
               }
            }
         });
      }

      if (this.keyword.trim().length() == 0) {
         this.handler.postDelayed(new Runnable() {
            public void run() {
               finishLoading();
            }
         }, 100L);
      } else {
         this.searching = true;
         listView.setVisibility(View.VISIBLE);
         this.searchMsgView.setVisibility(View.GONE);
         String hintMsg = SkinResources.getString("radionet_Searching");
         WAApplication.appInstance.showLoading(getActivity(), true, hintMsg);
         // No playlist request is sent; the loading indicator is hidden after 15 seconds.
         this.handler.postDelayed(new Runnable() {
            public void run() {
               WAApplication.appInstance.showLoading(getActivity(), false, null);
            }
         }, 15000L);
         // stopSearching also cancels the delayed loading hide posted just above.
         if (this.playlistsPage == this.playlistsNextPage && this.playlistsPage != 0) {
            this.stopSearching();
         }
      }
   }

   /**
    * Matches checkedId only against the layout group's four button ids. A tab that already holds
    * results is rebound from memory; otherwise it searches with the current keyword.
    */
   private void onTabSelected(int checkedId) {
      if (checkedId == this.radioOne.getId()) {
         this.tabIndex = 0;
         if (this.stationList != null && this.stationList.size() > 0) {
            showTabItems(this.tabIndex, this.stationList);
         } else {
            this.searchStations(this.keyword);
         }
      } else if (checkedId == this.radioTwo.getId()) {
         this.tabIndex = 1;
         if (this.songList != null && this.songList.size() > 0) {
            showTabItems(this.tabIndex, this.songList);
         } else {
            this.searchSongs(this.keyword);
         }
      } else if (checkedId == this.radioThree.getId()) {
         this.tabIndex = 2;
         if (this.podcastList != null && this.podcastList.size() > 0) {
            showTabItems(this.tabIndex, this.podcastList);
         } else {
            this.searchPodcasts(this.keyword);
         }
      } else if (checkedId == this.radioFour.getId()) {
         this.tabIndex = 3;
         if (this.playlistList != null && this.playlistList.size() > 0) {
            showTabItems(this.tabIndex, this.playlistList);
         } else {
            this.searchPlaylists(this.keyword);
         }
      }

      // Moves the tinted background to the newly selected tab in both cases.
      this.applyTabBackground();
   }

   private void loadVisibleIcons(int begin, int end) {
      // begin and end are list positions that include the two headers. For example, begin 5 and
      // end 12 give index -2 and data index 3. Child 0 then shows data item 3, and the loop runs
      // from item 3 to item 9.
      RadioAdapter adapter = currentAdapter();
      List<RadioItem> dataList = adapter.getData();
      // The first two list positions are the search box and tab headers. begin becomes the data
      // index of the first visible data row, and index + 2 its child index.
      int index = -Math.min(begin, 2);
      begin = Math.max(0, begin - 2);

      while (begin < end - 2) {
         // Child index 2 is the first data row because initViews adds the search box and then the
         // tab header as list headers. For example, with the list at the top, begin 0 and end 8
         // make six passes and load icons for children 2 to 7 from data items 0 to 5.
         View childAt = listView.getChildAt(index + 2);
         ImageView iconView = childAt.findViewById(R.id.vicon);
         // Rows past the end of the data, or without an icon view, are skipped.
         if (dataList.size() > begin && iconView != null) {
            // Caches the source image on disk and shows the same global placeholder while loading
            // and on error.
            ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
               .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
               .setPlaceHolderResId(R.drawable.global_images)
               .setErrorResId(R.drawable.global_images).build();
            GlideMgtUtil.loadStringRes(activity, iconView, dataList.get(begin).albumArtURI, config,
               null);
         }

         begin++;
         index++;
      }
   }

   /**
    * Opens the podcast page for dataList[index], adds it into R.id.vfrag, and hides this fragment
    * until onDetach restores it.
    */
   private void openPodcastDetail(int index, List<RadioItem> dataList) {
      FragPodcastDetail fragDetail = new FragPodcastDetail();
      fragDetail.setRadioItem(dataList.get(index), "playlists");
      FragmentNavigator.addFragment(this.getActivity(), R.id.vfrag, fragDetail, true);
      FragmentNavigator.hideFragment(this.getActivity(), this);
   }

   /**
    * Binds a stored tab list without a network call and shows the empty hint when the list is null
    * or empty.
    */
   private void showTabItems(int tabType, List<RadioItem> dataList) {
      RadioAdapter adapter = currentAdapter();
      if (adapter == null) {
         return;
      }

      if (dataList != null && dataList.size() > 0) {
         emptyHintView.setVisibility(View.GONE);
      } else {
         emptyHintView.setVisibility(View.VISIBLE);
      }

      adapter.setTabType(tabType);
      adapter.setData(dataList);
      adapter.notifyDataSetChanged();
   }

   /**
    * Same as openPodcastDetail but opens FragStationDetail, again passing the "playlists" label.
    */
   private void openStationDetail(int index, List<RadioItem> dataList) {
      FragStationDetail fragDetail = new FragStationDetail();
      fragDetail.setRadioItem(dataList.get(index), "playlists");
      FragmentNavigator.addFragment(this.getActivity(), R.id.vfrag, fragDetail, true);
      FragmentNavigator.hideFragment(this.getActivity(), this);
   }
}
