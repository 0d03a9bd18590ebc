/*
 * Shows every track that matches one search query in a pull-to-refresh list, fetching pages of up
 * to 500 results and appending each page to what is already held. Tapping a row builds a play
 * source that describes the search, then hands the albums of all held tracks to PlayService,
 * starting at the tapped position. The row's action button records the row index and fetches the
 * user's favorite tracks to learn whether that track is one of them. Only then does it open an
 * options popup, whose choices are dispatched by option type. The query must be set through
 * setQuery before the view is created, because initViews shows it as the title and every page
 * request and play URL uses it.
 */
package com.galsaza.view.pagesmsccontent.qobuz.options.search;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.qobuz.AccountManager;
import com.galsaza.action.qobuz.ApiConstants;
import com.galsaza.action.qobuz.QobuzApi;
import com.galsaza.adapter.qobuz.QobuzTrackListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.SongOptionItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.newrelease.NewReleaseDetailTracks;
import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;
import com.galsaza.model.qobuz.search.SearchTracksData;
import com.galsaza.model.qobuz.search.SearchTracksItem;
import com.galsaza.service.PlayService;
import com.galsaza.view.dialog.SongOptionsDialog;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzBase;
import com.galsaza.view.pagesmsccontent.qobuz.TabQobuzMgtActivity;
import com.galsaza.view.pagesmsccontent.qobuz.artist.FragQobuzSeeArtist;
import com.galsaza.view.pagesmsccontent.qobuz.newrelease.FragNewReleaseDetail;

import config.AppConfig;
import config.ThemeColors;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragSeeAllTracks extends FragQobuzBase {
    /**
     * Created on the thread that constructs the fragment; network callbacks post their view work
     * through it rather than touching views directly.
     */
    private Handler handler = new Handler();
    private TextView titleView = null;
    private Button backButton = null;
    private Button moreButton = null;
    private RelativeLayout infoLayout = null;
    private TextView emptyHintView = null;

    /**
     * Holds the results of every page received so far. It stays null until the first successful
     * response and is only ever appended to. The adapter is given this same list, so adapter
     * positions and indexes into this list agree.
     */
    private List<QobuzBaseItem> trackItems = null;
    private QobuzTrackListAdapter adapter = null;
    /**
     * Start index for the next page request. It stays 0 for the first load and is moved forward
     * only by a pull-up refresh. The play and play-next URLs also reuse it.
     */
    private int offset = 0;

    private String query = "";
    /**
     * Row whose action button was tapped last; the favorite check, every option handler and
     * setAlbumList all read this index.
     */
    private int selectedIndex = 0;
    /**
     * Result of the latest favorites lookup; it picks between the add and delete labels and
     * actions for option type 3.
     */
    private boolean isFavorite = false;

    @Override
	public void initViews() {
    	RelativeLayout root = (RelativeLayout)rootView.findViewById(R.id.container);
    	this.infoLayout = (RelativeLayout)rootView.findViewById(R.id.vinfolayout);
    	this.emptyHintView = (TextView)rootView.findViewById(R.id.vemptyHint);
        this.titleView = (TextView)rootView.findViewById(R.id.vtitle);
        this.backButton = (Button)rootView.findViewById(R.id.vback);
        this.moreButton = (Button)rootView.findViewById(R.id.vmore);
        listView = (PTRListView)rootView.findViewById(R.id.vlist);
        
        // Only pulling up at the end of the list triggers a refresh, so the refresh acts as a
        // load-more gesture rather than a reload.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.getLoadingLayoutProxy().setLoadingTextColor(ColorStateList.valueOf(ThemeColors.titleColor));
        ListView actualListView = listView.getRefreshableView();
        actualListView.setScrollingCacheEnabled(false);
        
        initPageView(rootView);
        
        this.moreButton.setVisibility(View.INVISIBLE);
        this.moreButton.setBackgroundResource(R.drawable.select_icon_more);
        // A null query from setQuery is shown as an empty title instead of being passed to
        // setText.
        this.titleView.setText(query == null ? "" : query);
        this.titleView.setEllipsize(TextUtils.TruncateAt.END);
        
        // The no-results hint stays hidden until a response or an error decides whether anything
        // was found.
        this.setEmptyVisible(false);
        
        // bindListeners dereferences this adapter and the list view, so initViews must run before
        // it.
        adapter = new QobuzTrackListAdapter(getActivity(), this);
        listView.setAdapter(adapter);
    }

    @Override
    public void buildOptionMenu() {
        if(!this.isOperationAllowed()) {
            return;
        }
        
        // buildOptionItems only appends, so clearing first keeps items from an earlier popup from
        // piling up each time the menu is shown.
        if(optionItems != null) {
            optionItems.clear();
        }
        
        this.buildOptionItems();
    }
    
    /**
     * Appends five items with option types 3 to 7. onOptionSelected dispatches on option_Type
     * rather than on position, so reordering these blocks changes only how the menu is displayed.
     */
    private void buildOptionItems() {
        SongOptionItem item = new SongOptionItem();
        item.bVisible = true;
        item.bEnable = true;
        item.option_Type = 3;
        // isFavorite is set by the favorites lookup that runs just before the popup opens, so this
        // label matches the selected track.
        if(isFavorite) {
            item.icon_ID = R.drawable.icon_option0;
            item.strTitle = SkinResources.getString("qobuz_Delete_from_Favorites");
        } else {
            item.icon_ID = R.drawable.icon_option1;
            item.strTitle = SkinResources.getString("qobuz_Add_to_Favorites");
        }
        optionItems.add(item);
        
        item = new SongOptionItem();
        item.bVisible = true;
        item.bEnable = true;
        item.option_Type = 4;
        item.icon_ID = R.drawable.icon_option2;
        item.strTitle = SkinResources.getString("qobuz_Add_to_Playlists");
        optionItems.add(item);
        
        item = new SongOptionItem();
        item.bVisible = true;
        item.bEnable = true;
        item.option_Type = 5;
        item.icon_ID = R.drawable.icon_option3;
        item.strTitle = SkinResources.getString("qobuz_Play_next");
        DeviceItem deviceItem = WAApplication.appInstance.currentDevice;
        // Play next is enabled only when a current device exists and its DLNA play medium string
        // contains either songlist token. With no device, or neither token, the item is shown but
        // disabled, overriding the true set above.
        if (deviceItem != null && (deviceItem.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-NETWORK") || deviceItem.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-LOCAL"))) {
            item.bEnable = true;
        } else {
            item.bEnable = false;
        }
        optionItems.add(item);
        
        item = new SongOptionItem();
        item.bVisible = true;
        item.bEnable = true;
        item.option_Type = 6;
        item.icon_ID = R.drawable.icon_option4_an;
        item.strTitle = SkinResources.getString("qobuz_See_Artist");
        optionItems.add(item);
        
        item = new SongOptionItem();
        item.bVisible = true;
        item.bEnable = true;
        item.option_Type = 7;
        item.icon_ID = R.drawable.icon_option5_an;
        item.strTitle = SkinResources.getString("qobuz_See_Album");
        optionItems.add(item);
    }
    
    @Override
	public void bindListeners() {
		this.backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    // With the custom dialog in use, any progress dialog is hidden before navigating
			    // so that it does not outlive the page.
			    if (AppConfig.useCustomDialog) {
			        FragSeeAllTracks.this.hideLoading();
			    }
				FragmentNavigator.goBack(getActivity());
			}
		});
		
		this.listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			    // The next page starts right after the held items. For example, once 500 are held,
			    // offset becomes 500 and the request covers results from 500 onward. With nothing
			    // held, offset keeps its previous value, which is 0 at first.
			    if(trackItems != null && trackItems.size() > 0) {
                    offset = trackItems.size();
                }
			    loadMoreTracks();
			}
	     });
		
		
		this.adapter.setOnItemClickListener(new QobuzTrackListAdapter.OnItemClickListener() {
		    
			@Override
			public void onItemClick(int position) {
			    playTrack(position);
			}
		});
		
		// The index is stored before the lookup because containsCurrentTrack, the popup and the
		// option handlers all read selectedIndex later.
		this.adapter.setOnItemActionListener(new QobuzTrackListAdapter.OnItemActionListener() {
			@Override
			public void onItemAction(int position) {
				selectedIndex = position;
				fetchTrackDetail();
			}
		});
	}
    
    /**
     * Only search track items can be favorited; any other item at the selected index is ignored
     * without feedback. On success or failure a toast naming the track is posted to the handler,
     * with title captured so the runnable can use it.
     */
    protected void addTrackToFavorites() {
        QobuzBaseItem item = trackItems.get(selectedIndex);
        if(!(item instanceof SearchTracksItem)) {
            return;
        }
        final SearchTracksItem trackItem = (SearchTracksItem)item;
        String trackId = trackItem.id;
        final String title = trackItem.title;
        QobuzApi.addFavorite("track_ids", trackId, new QobuzApi.LoadCallback() {
            
            @Override
            public void onSuccess(List<QobuzBaseItem> list) {
                if(handler == null) {
                    return;
                }
                
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.appInstance.showToast(getActivity(), true, title + " " + SkinResources.getString("qobuz_added_to_favorites"));
                    }
                });
            }
            
            @Override
            public void onError(Throwable error, int errorCode) {
                if(handler == null) {
                    return;
                }
                
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.appInstance.showToast(getActivity(), true, title + " " + SkinResources.getString("qobuz_Added_failed").toLowerCase());
                    }
                });
            }
        });
    }
    
    /**
     * Sends the delete request for the selected search track. Both callbacks are empty, so neither
     * outcome changes any state or shows any message.
     */
    protected void removeTrackFromFavorites() {
        QobuzBaseItem item = trackItems.get(selectedIndex);
        if(!(item instanceof SearchTracksItem)) {
            return;
        }
        SearchTracksItem searchTracksItem = (SearchTracksItem)item;
        String trackId = searchTracksItem.id;
        QobuzApi.deleteFavorite("track_ids", trackId, new QobuzApi.LoadCallback() {
            @Override
            public void onSuccess(List<QobuzBaseItem> list) {
            }
            
            @Override
            public void onError(Throwable error, int errorCode) {
                
            }
        });
    }
    
    /**
     * Sets isActive so that the favorites callbacks are allowed to open the popup. A progress
     * indicator is shown while the user's favorite tracks load, and the popup appears from the
     * callback once they arrive.
     */
    private void fetchTrackDetail() {
        isActive = true;
        if (AppConfig.useCustomDialog) {
            dialogItem.cxt = getActivity();
            dialogItem.message = SkinResources.getString("");
            dialogItem.visible = true;
            dialogItem.bNavigationBackClick = true;
            dialogItem.bAutoDefineDialog = true;
            showProgressDialog(dialogItem);
        } else {
            WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("qobuz_Loading____"));
        }
        
        loadTracksByType("tracks");
    }
    
    /**
     * Shows progress, then requests one page starting at offset. listCallback hides the progress
     * and appends the page that comes back.
     */
    private void loadMoreTracks() {
        if (AppConfig.useCustomDialog) {
            dialogItem.cxt = getActivity();
            dialogItem.message = SkinResources.getString("");
            dialogItem.visible = true;
            dialogItem.bNavigationBackClick = true;
            dialogItem.bAutoDefineDialog = true;
            showProgressDialog(dialogItem);
        } else {
           WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("qobuz_Loading____"));
        }
        
        // The same 500 appears as the limit in the search URLs built for playback and play next.
        int limit = 500;
        QobuzApi.searchTracks(query, offset, limit, listCallback);
    }
    
    /**
     * Shared by every page request. Each successful page is added to trackItems rather than
     * replacing it, so rows accumulate across pull-ups.
     */
    QobuzApi.LoadCallback listCallback = new QobuzApi.LoadCallback() {
		
		@Override
		public void onSuccess(final List<QobuzBaseItem> list) {
			// Progress is dismissed before the null checks below, so it does not stay up even when
			// the result is dropped.
			if(AppConfig.useCustomDialog) {
	            hideLoading();
	        } else {
	            WAApplication.appInstance.showLoading(getActivity(), false, null);
	        }
            
    		if(handler == null) {
    			return;
    		}
    		if(adapter == null) {
    			return;
    		}
    		
    		handler.post(new Runnable() {
    			@Override
    			public void run() {
    				// Ends the pull-up indicator whether or not the page contained tracks.
    				listView.onRefreshComplete();
    				List<SearchTracksItem> items = null;
                    
                    if(list != null && list.size() > 0) {
    	    			// The response's first element is cast to SearchTracksData, and its track
    	    			// list holds the page; any further elements are not read.
    	    			SearchTracksData responseModel = (SearchTracksData)list.get(0);
    	    			items = responseModel.mTracksItemList;
    	    			
    	                // The list is created on the first non-empty response even when that page
    	                // has no tracks, so a later page can be appended to it.
    	                if(trackItems == null) {
    	                    trackItems = new ArrayList<QobuzBaseItem>();
    	                }
    	                if(items != null && items.size() > 0) {
    	                    trackItems.addAll(items);
    	                }
                    }
                    
                    // The no-results hint appears only when nothing is held at all. An empty first
                    // page shows the hint, while an empty later page leaves the existing rows in
                    // place.
                    if(trackItems == null || trackItems.size() == 0) {
                    	setEmptyVisible(true);
                    } else {
                    	setEmptyVisible(false);
                    	adapter.setTracks(trackItems);
                    	adapter.notifyDataSetChanged();
                    }
    			}
    		});
    	}
		
		@Override
		public void onError(Throwable error, int errorCode) {
			// A failed page keeps whatever rows were already loaded and shows the hint only if
			// none exist. It then ends the pull-up and hides progress on the handler's thread.
			handler.post(new Runnable() {
    			@Override
    			public void run() {
                    if(trackItems == null || trackItems.size() == 0) {
                    	setEmptyVisible(true);
                    } else {
                    	setEmptyVisible(false);
                    	adapter.setTracks(trackItems);
                    	adapter.notifyDataSetChanged();
                    }
                    listView.onRefreshComplete();
                    if(AppConfig.useCustomDialog) {
                        hideLoading();
                    } else {
                        WAApplication.appInstance.showLoading(getActivity(), false, null);
                    }
    			}
    		});
		}
	};
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		WAApplication.appInstance.getResources();
		super.onCreate(savedInstanceState);
		
		useListMode = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The inflated view is cached, so a recreated fragment view returns the same rootView with
		// its adapter and listeners still attached. Setup runs only once, and bindListeners must
		// follow initViews.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_qobuz_see_all_tracks,	null);
			
			initViews();
			bindListeners();
			applyTheme();
		}
		return rootView;
	}
	
	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		// When a fragment-hide menu message arrives, the list rows are redrawn on the handler's
		// thread.
		if(data instanceof MessageMenuObject) {
			MessageMenuObject menuMessage = (MessageMenuObject)data;
			if(menuMessage.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
				if(handler == null) {
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						if(adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				});
			}
		}
	}
	
	@Override
	protected void onEnterAnimationEnd() {
	    // The first page request runs 100 ms after the enter animation finishes, using offset 0.
	    handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
			    loadMoreTracks();
			}
		}, 100);
	}
	
	// Loads the user's favorites of the given type to decide whether the selected track is one of them
	private void loadTracksByType(final String type) {
        // Both paths first check isActive, so a lookup that finishes after the popup was dismissed
        // or an option chosen does nothing. Success marks the selected track as a favorite when
        // its id is among the results, while an error marks it as not a favorite. Either way the
        // progress is hidden and the popup opens.
        QobuzApi.LoadCallback callback = new QobuzApi.LoadCallback() {
            
            @Override
            public void onSuccess(final List<QobuzBaseItem> results) {
                if(!isActive) {
                    return;
                }
                
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(containsCurrentTrack(results)) {
                            isFavorite = true;
                        } else {
                            isFavorite = false;
                        }
                        
                        if(AppConfig.useCustomDialog) {
                            hideLoading();
                        } else {
                            WAApplication.appInstance.showLoading(getActivity(), false, null);
                        }
                        
                        showOptionsPopup(rootView);
                    }
                });
            }
            
            @Override
            public void onError(Throwable error, int errorCode) {
                if(!isActive) {
                    return;
                }
                
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        isFavorite = false;
                        if(AppConfig.useCustomDialog) {
                            hideLoading();
                        } else {
                            WAApplication.appInstance.showLoading(getActivity(), false, null);
                        }
                        
                        showOptionsPopup(rootView);
                    }
                });
            }
        };
        
        QobuzApi.getUserFavorites(type, callback);
    }
	
	/**
	 * Visible shows the info layout with the no-results text; otherwise the layout is set to GONE
	 * so it takes no space.
	 */
	public void setEmptyVisible(boolean visible) {
    	if(visible) {
    		infoLayout.setVisibility(View.VISIBLE);
    		String message = SkinResources.getString("qobuz_No_Results");
    		emptyHintView.setText(message);
    		
    	} else {
    		infoLayout.setVisibility(View.GONE);
    	}
    }
	
	/**
	 * The title is set from this value only in initViews, so a query set after the view exists
	 * reaches later requests but not the title.
	 */
	public void setQuery(String query) {
	    this.query = query;
	}
	
	/**
	 * Form-encodes the value as UTF-8, so spaces become plus signs and reserved characters are
	 * percent-escaped; for example "a b&c" becomes "a+b%26c". Every Java runtime must support
	 * UTF-8, so the checked exception is rethrown unchecked.
	 */
	private static String encodeQueryParam(String value) {
	    try {
	        return URLEncoder.encode(String.valueOf(value), "UTF-8");
	    } catch (UnsupportedEncodingException e) {
	        throw new IllegalStateException(e);
	    }
	}
	
	private void playTrack(int index) {
	    // Tapping with no tracks held does nothing.
	    if(trackItems == null || trackItems.size() <= 0) {
	        return;
	    }
	    
	    QobuzBaseItem item = trackItems.get(index);
	    if(item instanceof SearchTracksItem) {
	        SearchTracksItem trackItem = (SearchTracksItem)item;
	        // A track marked not displayable is not played; instead its title is formatted into a
	        // localized message and shown as a toast.
	        if(!trackItem.displayable) {
	            String prefix = SkinResources.getString("qobuz_Playing_____n_The_rights_holders_have_not_made_the_streaming_of_this_track_possible_n_The_righ");
	            String message = String.format(prefix, trackItem.title);
	            WAApplication.appInstance.showToast(getActivity(), true, message);
    	        return;
	        }
	    }
	    
	    // Describes the queue's source for playback: the search URL that reproduces these results,
	    // the quality, the user and a login flag.
	    SourceItemBase sourceItemBase = new SourceItemBase();
	    sourceItemBase.Source = "Qobuz";
        sourceItemBase.Name = query;
        sourceItemBase.Quality = AccountManager.getInstance().getQuality() + "";
        // When there is no user info, an empty token is placed in the URL.
        String authToken = AccountManager.getInstance().getUserInfo() != null ? AccountManager.getInstance().getUserInfo().auth_token : "";
        // Rebuilds the search as a URL with limit 500 and the current offset, which is the start
        // of the last page requested rather than necessarily 0.
        sourceItemBase.SearchUrl = String.format("http://www.qobuz.com/api.json/0.2/catalog/search?limit=%d&offset=%d&query=%s&app_id=%s&user_auth_token=%s", 500, offset, encodeQueryParam(query), ApiConstants.APP_ID, authToken);
	    
        if(AccountManager.getInstance().getUserInfo() != null) {
            sourceItemBase.userID = AccountManager.getInstance().getUserInfo().username;
            if(AccountManager.getInstance().getUserInfo().msg != null 
                    && AccountManager.getInstance().getUserInfo().msg.equals("Auto_Define")) {
                // isLogin is 1 only when the user info's msg equals "Auto_Define". Any other msg,
                // or no user info at all, gives 0.
                sourceItemBase.isLogin = 1;
            } else {
                sourceItemBase.isLogin = 0;
            }
        } else {
            sourceItemBase.isLogin = 0;
        }
        
        sourceItemBase.sourceVersion = "1.0";
        
        // Converts each held search track to AlbumInfo. Items that are not search tracks, and
        // conversions that return null, are left out.
        List<AlbumInfo> listAlbum = new ArrayList<AlbumInfo>();
        for (int i = 0; i < trackItems.size(); i++) {
            QobuzBaseItem baseItem = trackItems.get(i);
            if(baseItem instanceof SearchTracksItem) {
                SearchTracksItem searchItem = (SearchTracksItem)baseItem;
                AlbumInfo albumInfo = searchItem.convertAlbums(searchItem);
                if(albumInfo != null) {
                    listAlbum.add(albumInfo);
                }
            }
        }
        // The tapped position is passed along with the album list, then the onPlayStarted hook
        // runs.
        PlayService.play(sourceItemBase, listAlbum, index);
        
        onPlayStarted();
	}
	
	/**
	 * Looks up the chosen item by position but dispatches on its option_Type. Type 3 removes or
	 * adds the favorite according to the last lookup.
	 */
	private void onOptionSelected(int index) {
        SongOptionItem item = optionItems.get(index);
        byte option_type = item.option_Type;
        
	    if(option_type == 3) {
            if(isFavorite) {
                removeTrackFromFavorites();
            } else {
                addTrackToFavorites();
            }
            
        } else if(option_type == 4) {
            // Passes the selected track to the playlist activity as a release item plus a
            // one-element track list. The list from Arrays.asList is serializable, which putExtra
            // requires.
            Intent intent = new Intent(getActivity(), TabQobuzMgtActivity.class);
            QobuzBaseItem selectedItem = trackItems.get(selectedIndex);
            if(!(selectedItem instanceof SearchTracksItem)) {
                return;
            }
            SearchTracksItem trackItem = (SearchTracksItem)selectedItem;
            QobuzNewReleasesItem releaseItem = new QobuzNewReleasesItem();
            releaseItem.artist_name = trackItem.album_artist_name;
            releaseItem.title = trackItem.title;
            releaseItem.id = trackItem.id;
            
            NewReleaseDetailTracks tracks = new NewReleaseDetailTracks();
            tracks.id = trackItem.id;
            tracks.title = trackItem.title;
            
            intent.putExtra("TabQobuzMgtActivity_data_item", releaseItem);
            intent.putExtra("TabQobuzMgtActivity_tracks", (Serializable)Arrays.asList(new NewReleaseDetailTracks[]{tracks}));
            
            startActivity(intent);
        } else if(option_type == 5) {
            // Resets the shared sourceItem so it describes the current queue, with the same search
            // URL used for playback, before handing the option to addToPlayNext.
            sourceItem.clear(sourceItem);
            sourceItem.Name = "CurrentQueue";
            sourceItem.Source = "Qobuz";
            sourceItem.SearchUrl = String.format("http://www.qobuz.com/api.json/0.2/catalog/search?limit=%d&offset=%d&query=%s&app_id=%s&user_auth_token=%s", 500, offset, encodeQueryParam(query), ApiConstants.APP_ID, AccountManager.getInstance().getUserInfo().auth_token);
            sourceItem.isRadio = false;
            sourceItem.Quality = AccountManager.getInstance().getQuality() + "";
            
            addToPlayNext(item);
            
        } else if(option_type == 6) {
            QobuzBaseItem selectedItem = trackItems.get(selectedIndex);
            if(!(selectedItem instanceof SearchTracksItem)) {
                return;
            }
            SearchTracksItem trackItem = (SearchTracksItem)selectedItem;
            
            // Opens the artist page using the track's album artist name and id, placing it in
            // R.id.vfrag.
            FragQobuzSeeArtist fragment = new FragQobuzSeeArtist();
            QobuzNewReleasesItem releaseItem = new QobuzNewReleasesItem();
            releaseItem.artist_name = trackItem.album_artist_name;
            releaseItem.artist_id = trackItem.album_artist_id;
            fragment.setReleaseItem(releaseItem);
            
            replaceFragment(getActivity(), R.id.vfrag, fragment, true);
            
        } else if(option_type == 7) {
            QobuzBaseItem selectedItem = trackItems.get(selectedIndex);
            if(!(selectedItem instanceof SearchTracksItem)) {
                return;
            }
            FragNewReleaseDetail fragment = new FragNewReleaseDetail();
            SearchTracksItem trackItem = (SearchTracksItem)selectedItem;
            // Opens the album page with a release item that the track builds from its own data.
            QobuzNewReleasesItem albumItem = trackItem.coverReleaseItem(trackItem);
            fragment.setAlbum(albumItem);
            
            replaceFragment(getActivity(), R.id.vfrag, fragment, true);
        }
    }
	
	/**
	 * Returns false when there are no favorites or no held tracks, or when the selected item is
	 * not a search track. Otherwise it compares the selected track's id with each favorite search
	 * track's id using equals and stops at the first match.
	 */
	private boolean containsCurrentTrack(List<QobuzBaseItem> favoriteItems) {
        if(favoriteItems == null || favoriteItems.size() <= 0) {
            return false;
        }
        if(trackItems == null || trackItems.size() <= 0) {
            return false;
        }
        
        QobuzBaseItem baseItem = trackItems.get(selectedIndex);
        if(!(baseItem instanceof SearchTracksItem)) {
            return false;
        }
        SearchTracksItem searchTracksItem = (SearchTracksItem)baseItem;
        for(int i = 0, size = favoriteItems.size(); i < size; i++) {
            QobuzBaseItem favoriteItem = favoriteItems.get(i);
            if(!(favoriteItem instanceof SearchTracksItem)) {
                continue;
            }
            SearchTracksItem trackItem = (SearchTracksItem)favoriteItem;
            if(searchTracksItem.id.equals(trackItem.id)) {
                return true;
            }
        }
        
        return false;
    }
	
	/**
	 * Gives the base class the albums of all held tracks together with selectedIndex. It rebuilds
	 * the menu so the favorite label reflects the latest lookup, then shows the popup at the
	 * bottom centre of the given view.
	 */
	@Override
	protected void showOptionsPopup(View v) {
        List<AlbumInfo> albums = new ArrayList<AlbumInfo>();
        for(int i = 0; i < trackItems.size(); i++) {
            QobuzBaseItem item = trackItems.get(i);
            if(item instanceof SearchTracksItem) {
                SearchTracksItem trackItem = (SearchTracksItem)item;
                AlbumInfo albumInfo = trackItem.convertAlbums(trackItem);
                if(albumInfo != null) {
                    albums.add(albumInfo);
                }
            }
        }
        setAlbumList(albums, selectedIndex);
        
        buildOptionMenu();
        optionsDialog.setOptions(optionItems);
        optionsDialog.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        optionsDialog.setDismissListener(new SongOptionsDialog.DismissListener() {
            
            @Override
            public void onDismiss() {
                // Clearing isActive on dismiss stops a late favorites callback from reopening the
                // popup.
                isActive = false;
                optionsDialog.dismiss();
            }
        });
        
        optionsDialog.setOnOptionSelectedListener(new SongOptionsDialog.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(int position, List<SongOptionItem> items) {
                // isActive is cleared before the option runs, for the same reason as on dismiss;
                // the popup closes only after the option has been handled.
                isActive = false;
                FragSeeAllTracks.this.onOptionSelected(position);
                optionsDialog.dismiss();
            }
        });
    }
}
