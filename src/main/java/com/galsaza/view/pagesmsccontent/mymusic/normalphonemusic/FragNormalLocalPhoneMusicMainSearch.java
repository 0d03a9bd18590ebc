/*
 * Runs a local-music search screen that lets the user search phone songs, artists or albums by
 * keyword. A search from the popup, or a tab change, starts a background thread that fetches one
 * page from MediaServerClient, caches pinyin sort keys, and sorts the page by pinyin. It then
 * posts to the UI thread, which keeps only case-insensitive substring matches of the keyword and
 * binds them to the shared AlbumListAdapter. A second thread then fills in album art URIs and
 * refreshes the list if the same tab is still selected. searchType (0 songs, 1 artists, 2 albums)
 * is the shared state that picks the loader, the adapter mode and what a row action does.
 */
package com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.pulltolist.pulltorefresh.pullableview.PullableListViewWithControl;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.R;
import com.galsaza.adapter.ListScrollListener;
import com.galsaza.adapter.ListStateListener;
import com.galsaza.adapter.AlbumListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.SearchEvent;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.ColorUtils;
import com.galsaza.utils.pinyin.PinyinComparator;
import com.galsaza.utils.pinyin.PinyinConverter;
import com.galsaza.view.dialog.SearchPopupWindow;
import com.galsaza.view.pagesmsccontent.FragTabPTRBase;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.mymusic.FragTabLocBase;
import com.galsaza.view.pagesmsccontent.mymusic.AlbumArtHelper;
import com.galsaza.view.pagesmsccontent.mymusic.sortcharacters.SortModel;
import com.galsaza.view.pagesmsccontent.mymusic.sortcharacters.CharacterParser;
import com.galsaza.action.log.AppLogger;
import com.pinyin.cache.PinyinCache;
import com.zalsabex.SkinResources;

import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.wireme.mediaserver.MusicSplitPageItem;
import org.wireme.mediaserver.MediaServerClient;

public class FragNormalLocalPhoneMusicMainSearch extends FragTabLocBase {
	
	/**
	 * Static and synchronized, so it is shared by every instance and by the loader threads; it
	 * maps a title, artist or album name to its pinyin and is filled by cacheSortKeys before the
	 * comparators read it.
	 */
	public static final Map<String, String> pinyinCache = Collections
			.synchronizedMap(new HashMap<String, String>());
	
	private Button backButton = null;
	private Button moreButton = null;
	private TextView titleView = null;
	private boolean fromPagerActivity = false;
	protected Handler handler = new Handler();
	private TextView emptyHint = null;
	private RadioGroup radioGroup = null;
	private RadioButton songRadio = null;
	private RadioButton artistRadio = null;
	private RadioButton albumRadio = null;
	private MusicSplitPageItem songsPage;
	private MusicSplitPageItem artistsPage;
	private MusicSplitPageItem albumsPage;
	private int albumsFirstPage;
	/**
	 * 0 = songs, 1 = artists, 2 = albums, as set in onTabChecked; the loaders and item actions
	 * branch on this value.
	 */
	private int searchType = 0;
	private List<AlbumInfo> songList = null;
	private List<AlbumInfo> artistList = null;
	private List<AlbumInfo> albumList = null;
	private SearchPopupWindow searchPopup;
	private TextView searchMsg;
	private ImageView searchImage;
	private LinearLayout resultLayout;
	private RelativeLayout searchBox;
	RelativeLayout headerLayout;
	Button searchButton;
	
	private CharacterParser characterParser;
	
	/**
	 * Pauses image loading while the list moves and, once it stops, loads art for the item at
	 * currentItemIndex.
	 */
	ListScrollListener scrollListener = new ListScrollListener() {
		
		@Override
		public void onScrollIdle(AbsListView view, int currentItemIndex) {
			// The adapter is null before onActivityCreated sets it, so every callback bails out in
			// that case.
			AlbumListAdapter adapter = getAlbumAdapter();
			
			if (adapter == null) {
				return;
			}
			
			adapter.setPaused(false);

			ImageView iconImage = FragTabPTRBase.findImageView(listView, currentItemIndex, R.id.vicon);

			if (iconImage == null) {
				return;
			}
			
			AlbumInfo item = (AlbumInfo)adapter.getItem(currentItemIndex);
			
			if (item == null) {
				return;
			}
			
			// Square size taken from the width_80 dimension, so the decoded bitmap matches the
			// icon slot instead of the full image.
			int dimen = WAApplication.appInstance.getResources().getDimensionPixelSize(R.dimen.width_80);
			
			ImageLoadConfig.OverrideSize overrideSize = new ImageLoadConfig.OverrideSize(dimen, dimen);
			
			ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
					.setSkipMemoryCache(false)
					.setAsBitmap(true)
					.setPlaceHolderResId(adapter.getPlaceholderResId())
					.setErrorResId(adapter.getPlaceholderResId())
					.setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
					.setSize(overrideSize)
					.build();
			
			GlideMgtUtil.loadStringRes(context, iconImage, item.albumArtURI, config, 
					null);
			
		}
		
		@Override
		public void onStateChanged(AbsListView view, int currentFirst) {
			ListStateListener iListener = getAlbumAdapter();
			
			if (iListener == null) {
				return;
			}
			
			// Any scroll state change pauses the adapter; only onScrollIdle unpauses it, so rows
			// drawn during a fling skip their art.
			iListener.setPaused(true);
		}

		@Override
		public void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			
		}
		
	};
	
	/**
	 * Shows the wait dialog on the calling thread and runs the blocking fetch on a new thread; the
	 * dialog is closed by the UI runnable in loadAlbumsPage.
	 */
	private void loadAlbumsAsync() {
        WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("mymusic_Please_wait"));
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadAlbumsPage();
			}
		}).start();
	
	}
	
	private void loadAlbumsPage() {
		final AlbumListAdapter adapter = getAlbumAdapter();
		
		if (adapter == null) {
			return;
		}
		
		// Unlike the song and artist pages, the album page is rewound to its first page on every
		// load, so each search fetches the same first page before filtering.
		albumsPage.page = albumsFirstPage;
		Collection<AlbumInfo> pageResult = MediaServerClient.fetchPage(albumsPage);
		List<AlbumInfo> listCopy = new ArrayList<AlbumInfo>();
		
		if (pageResult != null) {
			listCopy.addAll(pageResult);

			// Pinyin keys must be cached before sorting so that albumComparator can use the fast
			// cached path.
			cacheSortKeys(albumsPage, pageResult);
		}
		
		Comparator<AlbumInfo> albumCmp = albumComparator();
		
		if (albumCmp != null) {
			Collections.sort(listCopy, albumCmp);
		}

		albumList = listCopy;
		final List<AlbumInfo> albumArtList = listCopy;
		
		// The page counter advances only after a non-empty result; an empty or null fetch leaves
		// it unchanged.
		if (pageResult != null && pageResult.size() > 0) {
			albumsPage.page++;
		}
		

		adapter.setPaused(false);
		
		handler.post(new Runnable() {
			@Override
			public void run() {
                resultLayout.setVisibility(View.VISIBLE);
                searchMsg.setVisibility(View.GONE);
                searchImage.setVisibility(View.GONE);
                WAApplication.appInstance.showLoading(getActivity(), false,
						null);

				// Keeps an album when its name contains the keyword, ignoring case: keyword "Lo"
				// and album "Hello" give "hello".indexOf("lo") = 3, so it stays. An empty keyword
				// keeps nothing and shows the empty hint.
				List<AlbumInfo> temp = new ArrayList<AlbumInfo>();
				String key = searchPopup.getKeyword();
				if (!TextUtils.isEmpty(key) && albumList.size() > 0) {
					for(AlbumInfo info :albumList){
						if(TextUtils.isEmpty(info.getAlbum())){
							continue;
						}
						if (info.getAlbum().toLowerCase().indexOf(key.toLowerCase()) != -1) {
							temp.add(info);
						}
					}
				}
				albumList = temp;
				if(albumList.size()<=0){
					emptyHint.setVisibility(View.VISIBLE);
				}else {
					emptyHint.setVisibility(View.INVISIBLE);
				}
				adapter.setMode(searchType);
				adapter.setData(albumList);
				adapter.notifyDataSetChanged();
				adapter.setPaused(false);
				refreshLayout.loadmoreCompleted();
			}
		});

		// Resolving art URIs can be slow, so it runs after the list is shown; it writes into the
		// same AlbumInfo objects the adapter holds, so one notify refreshes them.
		new Thread(new Runnable() {

			@Override
			public void run() {
				for(int index=0; index<albumArtList.size(); index++){
					albumArtList.get(index).albumArtURI = AlbumArtHelper.getAlbumArtUri(albumArtList.get(index));
				}
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						// Only refresh if the user is still on the album tab; otherwise the
						// adapter now holds another tab's data.
						if(2 == searchType){
							adapter.notifyDataSetChanged();
						}
					}
				});
			
			}
			
		}).start();
		
	}
	
	/**
	 * Same flow as loadAlbumsPage but keyed on the artist field; this page is not rewound and its
	 * counter is not advanced here.
	 */
	private void loadArtistsPage() {
		final AlbumListAdapter adapter = getAlbumAdapter();
		
		if (adapter == null) {
			return;
		}
		
		Collection<AlbumInfo> pageResult = MediaServerClient.fetchPage(artistsPage);
		List<AlbumInfo> listCopy = new ArrayList<AlbumInfo>();
		
		if (pageResult != null) {
			listCopy.addAll(pageResult);

			cacheSortKeys(artistsPage, pageResult);
		}

		Comparator<AlbumInfo> artistCmp = artistComparator();
		
		if (artistCmp != null) {
			Collections.sort(listCopy, artistCmp);
		}
		
		artistList = listCopy;
		
		adapter.setPaused(false);
		
		handler.post(new Runnable() {
			@Override
			public void run() {
                resultLayout.setVisibility(View.VISIBLE);
                searchMsg.setVisibility(View.GONE);
                searchImage.setVisibility(View.GONE);
                WAApplication.appInstance.showLoading(getActivity(), false,
						null);
				List<AlbumInfo> temp = new ArrayList<AlbumInfo>();
				String key = searchPopup.getKeyword();
				if (!TextUtils.isEmpty(key) && artistList.size() > 0) {
					for(AlbumInfo info :artistList){
						if(TextUtils.isEmpty(info.getArtist())){
							continue;
						}
						if (info.getArtist().toLowerCase().indexOf(key.toLowerCase()) != -1) {
							temp.add(info);
						}
					}
				}
				artistList = temp;
				if(artistList.size()<=0){
					emptyHint.setVisibility(View.VISIBLE);
				}else {
					emptyHint.setVisibility(View.INVISIBLE);
				}
				adapter.setMode(searchType);
				adapter.setData(artistList);
				adapter.notifyDataSetChanged();
				adapter.setPaused(false);
				refreshLayout.loadmoreCompleted();
			}
		});
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Walks artistList as it is when this thread runs, which may already be the
				// filtered list set by the UI runnable above.
				for(int index=0; index<artistList.size(); index++){
					artistList.get(index).albumArtURI = AlbumArtHelper.getAlbumArtUri(artistList.get(index));
				}
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						if(1 == searchType){
							adapter.notifyDataSetChanged();
						}
					}
				});
			
			}
			
		}).start();
	}
	private void loadArtistsAsync() {
        WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("mymusic_Please_wait"));

		new Thread(new Runnable() {
			@Override
			public void run() {
				loadArtistsPage();
			}
		}).start();
	}
	
	private void loadSongsAsync() {
        WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("mymusic_Please_wait"));

		new Thread(new Runnable() {
			@Override
			public void run() {
				loadSongsPage();
			}
		}).start();
	}
	
	/**
	 * Fills songList from the fetched page, reusing the existing list object when there is one. If
	 * the fetch returns null, the previous contents are kept and filtered again.
	 */
	private void loadSongsPage() {
		final AlbumListAdapter adapter = getAlbumAdapter();
		
		if (adapter == null) {
			return;
		}
		
		Collection<AlbumInfo> pageResult = MediaServerClient.fetchPage(songsPage);
		
		if (pageResult != null) {
			List<AlbumInfo> listCopy = new ArrayList<AlbumInfo>();

			listCopy.addAll(pageResult);
			
			if (songList == null) {
				songList = listCopy;
			} else {
				songList.clear();
				songList.addAll(listCopy);
			}
			
			cacheSortKeys(songsPage, pageResult);
		}
		
		// Guarantees a non-null list so that the sort and the UI runnable below do not need null
		// checks.
		if (songList == null) {
			songList = new ArrayList<AlbumInfo>();
		}
		
		Comparator<AlbumInfo> titleCmp = titleComparator();
		
		if (titleCmp != null) {
			Collections.sort(songList, titleCmp);
		}
		// Captured before the UI runnable replaces songList, so the art thread works on the
		// sorted, unfiltered objects; the filtered entries are the same objects, so their art
		// shows too.
		final List<AlbumInfo> songArtList = songList;

		handler.post(new Runnable() {
			@Override
			public void run() {
                resultLayout.setVisibility(View.VISIBLE);
                searchMsg.setVisibility(View.GONE);
                searchImage.setVisibility(View.GONE);
                WAApplication.appInstance.showLoading(getActivity(), false,
						null);
				refreshLayout.loadmoreCompleted();
				List<AlbumInfo> temp = new ArrayList<AlbumInfo>();
				String key = searchPopup.getKeyword();
				if (!TextUtils.isEmpty(key) && songList.size() > 0) {
					for(AlbumInfo info :songList){
						if(TextUtils.isEmpty(info.getTitle())){
							continue;
						}
						if (info.getTitle().toLowerCase().indexOf(key.toLowerCase()) != -1) {
							temp.add(info);
						}
					}
				}
				songList = temp;
				if(songList.size()<=0){
					AppLogger.info("APP-UI", "本地音乐搜索为空!");
					emptyHint.setVisibility(View.VISIBLE);
				}else {
					emptyHint.setVisibility(View.INVISIBLE);
				}
				adapter.setMode(searchType);
				// Sets each match's name and index letter, and songs are bound only after this
				// step.
				List<AlbumInfo> models = buildSortModels(temp);
				songList = models;
				adapter.setData(songList);
				adapter.setPaused(false);
				adapter.notifyDataSetChanged();
			}
		});

		new Thread(new Runnable() {

			@Override
			public void run() {
				for(int index=0; index<songArtList.size(); index++){
					songArtList.get(index).albumArtURI = AlbumArtHelper.getAlbumArtUri(songArtList.get(index));
				}
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						if(0 == searchType){
							AppLogger.info("APP-UI", "本地音乐重刷图片!");
							adapter.notifyDataSetChanged();
						}
					}
				});
			
			}
			
		}).start();
		
		
		
	}

	/**
	 * Runs on a fragment-hide message. It shows the empty view when the adapter has no rows and
	 * rebinds songList when the song tab is active.
	 */
	private void refreshListOnHide() {
		if (handler == null) {
			return;
		}
		
		handler.post(new Runnable() {
			@Override
			public void run() {
				AlbumListAdapter adapter = getAlbumAdapter();
				
				if (adapter == null) {
					return;
				}
				
				if (adapter.getData() == null || adapter.getData().size() <= 0) {
					setEmptyVisible(true);
					return;
				}
				
				if (searchType == 0) {
					adapter.setPaused(false);
					adapter.setData(songList);
					adapter.notifyDataSetChanged();
				}
				setEmptyVisible(false);
			}
		});
	}
	
	/**
	 * Applies theme colors to the header, results area, search button and tab labels, then resets
	 * the tab highlight to the song tab.
	 */
	private void applySkinColors() {
		
		applyTheme(rootView, ThemeColors.titleColor);
		resultLayout.setBackgroundColor(ThemeColors.contentBgColor);
		if (AppConfig.searchButtonUsesTitleColor) {
			searchButton.setTextColor(ThemeColors.titleColor);
		} else {
			searchButton.setTextColor(ThemeColors.textColorPrimary);
		}
		// Tab labels use primary text color normally and the selected color when checked, via a
		// two-state color list.
		final int themeNormalComp = ThemeColors.textColorPrimary;
		
		if (headerLayout != null) {
			headerLayout.setBackgroundColor(ThemeColors.headerBgColor);
		}
		
		songRadio.setTextColor(SkinResources.createColorStateList(themeNormalComp, ThemeColors.textColorSelected));
		artistRadio.setTextColor(SkinResources.createColorStateList(themeNormalComp, ThemeColors.textColorSelected));
		albumRadio.setTextColor(SkinResources.createColorStateList(themeNormalComp, ThemeColors.textColorSelected));
		
		updateTabHighlight(0);
	}
	
	
	/**
	 * Applies the colors first, then tints the search icon with the primary text color; if the
	 * skin has no such drawable the image is left as is.
	 */
	private void applySkinIcon() {
		applySkinColors();
		int compAlpha = ThemeColors.textColorPrimary;
		//搜索图片
		Drawable searchDraw = SkinResources.getDrawable(WAApplication.appInstance, 0 ,"icon_available_search_an");
		if(null != searchDraw){
			searchDraw = SkinResources.tintDrawable(WAApplication.appInstance, searchDraw, compAlpha);
		}
		if(null != searchDraw){
			searchImage.setImageDrawable(searchDraw);
		}
	}
	
	/**
	 * Row clicks open the option menu. Row actions depend on searchType: play songs, or open the
	 * artist or album detail page with the row's name, hiding this fragment under it.
	 */
	private AlbumListAdapter createListAdapter() {
		AlbumListAdapter adapter = new AlbumListAdapter(getActivity());
		
		adapter.setItemClickListener(new AlbumListAdapter.ItemClickListener() {
			@Override
			public void onItemClick(int index, List<AlbumInfo> items) {
				onSearchItemSelected(index, items);
			}
		});

		adapter.setItemActionListener(new AlbumListAdapter.ItemActionListener() {
			@Override
			public void onItemAction(int index, List<AlbumInfo> items) {
				if(searchType == 0){
					playSearchResults(index, items);
				}else if(searchType == 1){
					FragNormalLocalMusicArtistDetails frag = new FragNormalLocalMusicArtistDetails();
					frag.setSearchKeyword(items.get(index).artist);
					FragmentNavigator.addFragment(getActivity(), R.id.vfrag,
							frag, true);
					FragmentNavigator.hideFragment(getActivity(),FragNormalLocalPhoneMusicMainSearch.this);
				}else if(searchType == 2){
					FragNormalLocalMusicAlbumDetails frag = new FragNormalLocalMusicAlbumDetails();
					frag.setSearchKey(items.get(index).album);
					FragmentNavigator.addFragment(getActivity(), R.id.vfrag,
							frag, true);
					FragmentNavigator.hideFragment(getActivity(),FragNormalLocalPhoneMusicMainSearch.this);
				}
			}
		});
		
		return adapter;
	}
	
	/**
	 * ListView wraps its adapter in HeaderViewListAdapter when headers or footers exist, so that
	 * wrapper is unwrapped to reach the AlbumListAdapter. Returns null until listView exists.
	 */
	private AlbumListAdapter getAlbumAdapter() {
		if (listView == null) {
			return null;
		}
		
		if (listView.getAdapter() instanceof HeaderViewListAdapter) {
			return (AlbumListAdapter)((HeaderViewListAdapter) listView.getAdapter())
					.getWrappedAdapter();
		}
		
		return (AlbumListAdapter)listView.getAdapter();
	}
	@Override
	public void initViews(){
		WAApplication.appInstance.getResources();
		
		rootView.findViewById(R.id.vheader);
		backButton = (Button) rootView.findViewById(R.id.vback);
		titleView = (TextView) rootView.findViewById(R.id.vtitle);
		moreButton = (Button) rootView.findViewById(R.id.vmore);
		moreButton.setVisibility(View.INVISIBLE);
			
		emptyHint = (TextView) rootView.findViewById(R.id.vemptyHint);
		emptyHint.setVisibility(View.GONE);
		
		searchMsg = (TextView) rootView.findViewById(R.id.vsearch_msg);
		searchImage = (ImageView) rootView.findViewById(R.id.vsearch_img);
		headerLayout = (RelativeLayout) rootView.findViewById(R.id.relayout1);
		
		searchButton = (Button) rootView.findViewById(R.id.vearch_btn);
		String  heading = SkinResources.getString("search_Find_your_favorite_music") +"\n";
		String headingColor = ColorUtils.toHexColor(ThemeColors.titleColor);
		String hintColor = ColorUtils.toHexColor(ThemeColors.textColorPrimary);
		// Builds two HTML lines, a heading in the title color and a hint in the primary text
		// color, each wrapped in a font tag with a hex color.
		String html = String.format("%s <br> %s", "<font color=" + headingColor + ">" + heading + "</font>", "<font color=" + hintColor  + ">" + SkinResources.getString("search_Search_for_") + SkinResources.getString("search_songs__artists_and_albums") + "</font>");
		searchMsg.setText(Html.fromHtml(html));
		
		searchMsg.setVisibility(View.VISIBLE);
		searchImage.setVisibility(View.VISIBLE);
		
		resultLayout = (LinearLayout) rootView.findViewById(R.id.tabhost_layout);
		resultLayout.setVisibility(View.GONE);
		
		searchBox = (RelativeLayout) rootView.findViewById(R.id.vsearch_box);
		
		radioGroup = (RadioGroup) rootView.findViewById(R.id.radiogroup);
		songRadio = (RadioButton) rootView.findViewById(R.id.radio_one);
		artistRadio = (RadioButton) rootView.findViewById(R.id.radio_two);
		albumRadio = (RadioButton) rootView.findViewById(R.id.radio_three);
		
		songRadio.setText(SkinResources.getString("search_Song"));
		artistRadio.setText(SkinResources.getString("search_Artist"));
		albumRadio.setText(SkinResources.getString("search_Album"));
		
		initPullToRefresh(rootView);
		
		titleView.setText(SkinResources.getString("search_Search"));
		searchButton.setText(SkinResources.getString("search_Search"));
		emptyHint.setText(SkinResources.getString("search_No_search_result"));
		initPageView(rootView);
		initEmptyView(rootView,SkinResources.getString("search_No_search_result"));
		setEmptyVisible(false);
	}
	@Override
	public void bindListeners(){
		
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// When opened from the pager activity, back goes through that activity's own
				// goBack instead of the fragment navigator.
				if (!fromPagerActivity) {
					FragmentNavigator.goBack(getActivity());
				}else{
					if(getActivity() instanceof MusicContentPagersActivity){
						((MusicContentPagersActivity)getActivity()).goBack(true);
					}
				}
			}
		});
		
		// Pull is disabled in onActivityCreated; these handlers just end any refresh or load-more
		// right away.
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				pullToRefreshLayout.loadmoreCompleted();
			}
			
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				pullToRefreshLayout.refreshCompleted();
			}
		});
		
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				onTabChecked(checkedId);
			}
		});
		
		searchPopup.setOnSearchListener(new SearchPopupWindow.OnSearchListener() {
			
			@Override
			public void onSearch(SearchEvent event) {
				if(searchType == 0){
					loadSongsAsync();
				}else if(1 == searchType){
					loadArtistsAsync();
				}else if(2 == searchType){
					loadAlbumsAsync();
				}
			}
		});
		
		// Hides this fragment while the popup is open; dismissing the popup restores it in the
		// listener below.
		searchBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchPopup.show(v);
				FragmentNavigator.hideFragment(getActivity(),FragNormalLocalPhoneMusicMainSearch.this);
			}
		});
		searchPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				FragmentNavigator.restoreFragment(getActivity());
			}
		});
		listView.setOnScrollListener(scrollListener);
	
	}
	@Override
	public void applyTheme(){
		applySkinIcon();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// turn off pull to refresh
		PullableListViewWithControl pullable = (PullableListViewWithControl)listView;
		pullable.setCanPullDown(false);
		pullable.setCanPullUp(false);
		
		AlbumListAdapter adapter = createListAdapter();
		listView.setAdapter(adapter);
		// init pages
		songsPage = new MusicSplitPageItem(true, MediaServerClient.getPageSize(), 1, 2);
		artistsPage = new MusicSplitPageItem(true, 50, 1, 0);
		albumsPage = new MusicSplitPageItem(true, 50, 1, 1);
		// Remembered so loadAlbumsPage can rewind the album page before each fetch.
		albumsFirstPage = albumsPage.page;
		
		// init search type
		searchType = 0;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		searchPopup = new SearchPopupWindow(getActivity(), "my_music_search");
		characterParser = CharacterParser.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_normal_local_music_folder_detail_search, null);
		} else {
			if (rootView.getParent() != null) {
				((ViewGroup) rootView.getParent()).removeView(rootView);
			}
		}
		initViews();
		bindListeners();
		applyTheme();
		return rootView;
	}
	
	@Override
	public void update(Observable observable, Object data) {
		if (data instanceof MessageMenuObject) {
			MessageMenuObject msgObj = (MessageMenuObject)data;
			if (msgObj.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
				refreshListOnHide();
			}
		}
	}

	/**
	 * Compares cached pinyin without regard to case when both names are in pinyinCache, and
	 * otherwise falls back to PinyinComparator on the raw names.
	 */
	protected Comparator<AlbumInfo> albumComparator() {
		return new Comparator<AlbumInfo>() {
			@Override
			public int compare(AlbumInfo o1, AlbumInfo o2) {
				String py1 = pinyinCache.get(o1.album);
				String py2 = pinyinCache.get(o2.album);
				
				if (py1 != null && py2 != null) {
					return py1.compareToIgnoreCase(py2);
				}
				
				return PinyinComparator.compare(o1.album, o2.album);
			}
		};
	}

	protected Comparator<AlbumInfo> artistComparator() {
		return new Comparator<AlbumInfo>() {
			@Override
			public int compare(AlbumInfo o1, AlbumInfo o2) {
				try {
					String py1 = pinyinCache.get(o1.artist);
					String py2 = pinyinCache.get(o2.artist);
					
					if (py1 != null && py2 != null) {
						return py1.compareToIgnoreCase(py2);
					}
					
					return PinyinComparator.compare(o1.artist, o2.artist);
				} catch (Exception e) {
					return 0;
				}
			}
		};
	}
	
	protected Comparator<AlbumInfo> titleComparator() {
		return new Comparator<AlbumInfo>() {
			@Override
			public int compare(AlbumInfo o1, AlbumInfo o2) {
				String py1 = pinyinCache.get(o1.title);
				String py2 = pinyinCache.get(o2.title);
				
				if (py1 != null && py2 != null) {
					return py1.compareToIgnoreCase(py2);
				}
				
				return PinyinComparator.compare(o1.title, o2.title);
			}
		};
	}
	
	/**
	 * Set by the caller to make the back button return through MusicContentPagersActivity.
	 */
	public void setBackToContent(boolean state){
		this.fromPagerActivity = state;
	}
	
	/**
	 * Scrolls the list to its top, sets searchType from the checked radio button and reloads that
	 * tab with the current keyword. An id matching no button leaves the type unchanged but still
	 * refreshes the highlight.
	 */
	private void onTabChecked(int id) {

		listView.setSelectionAfterHeaderView();
		
		if (id == songRadio.getId()) {
			//歌曲
			searchType = 0;
			loadSongsAsync();
		} else if (id == artistRadio.getId()) {
			//歌手
			searchType = 1;
			loadArtistsAsync();
		} else if (id == albumRadio.getId()){
			//专辑
			searchType = 2;
			loadAlbumsAsync();
		}

		updateTabHighlight(searchType);
	}
	
	Drawable tabDrawable = null;
	/**
	 * Builds the tinted tab background once and caches it. It then clears all three tabs and gives
	 * it only to the tab for type 0, 1 or 2.
	 */
	private void updateTabHighlight(int type) {
		if (tabDrawable == null) {
			Drawable d = WAApplication.appInstance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color);
			d = SkinResources.wrapDrawable(d);
			tabDrawable = SkinResources.tintDrawable(d, ThemeColors.textColorPrimary);
		}
		
		songRadio.setBackground(null);
		artistRadio.setBackground(null);
		albumRadio.setBackground(null);

    	if (tabDrawable != null) {
			if (type == 0) {
				songRadio.setBackground(tabDrawable);
			} else if (1 == type) {
				artistRadio.setBackground(tabDrawable);
			} else if(2 == type){
				albumRadio.setBackground(tabDrawable);
			}
    	}

	}
	
	/**
	 * Prepares the option menu for the tapped row with delete disabled. Artist and album entries
	 * are enabled only for real names: "<unknown>" uppercases to "<UNKNOWN>" and is disabled, as
	 * are null or whitespace-only names.
	 */
	public void onSearchItemSelected(int index, List<AlbumInfo> items) {
		setOptionTracks(items, index);
		setDeleteEnabled(false);
		prepareOptionMenu();

		AlbumInfo item = items.get(index);
		
		if (item.artist != null && !item.artist.toUpperCase().equals("<UNKNOWN>") && item.artist.trim().length() != 0) {
			setArtistEnabled(true);
		} else {
			setArtistEnabled(false);
		}

		if (item.album != null && !item.album.toUpperCase().equals("<UNKNOWN>") && item.album.trim().length() != 0) {
			setAlbumEnabled(true);
		} else {
			setAlbumEnabled(false);
		}

		showOptionMenu(listView);
	}
	
	/**
	 * Starts playback of the whole result list from the tapped index with a non-radio source and
	 * an empty search URL, then asks the hosting MusicContentPagersActivity to show the play view.
	 */
	protected void playSearchResults(int index, List<AlbumInfo> items) {
		SourceItemBase source = new SourceItemBase();
		source.Source = source.Name = org.teleal.cling.c.a.a.z.a.b;
		source.SearchUrl = "";
		source.isRadio = false;
		com.galsaza.service.PlayService.play(source, items, index, new Object[0]);
		((MusicContentPagersActivity) getActivity()).showPlayView(true);
	}
	
	/**
	 * Picks the field by page.classify (2 title, 0 artist, 1 album). It skips null keys and keys
	 * already in pinyinCache, looks in PinyinCache next, converts with PinyinConverter only on a
	 * miss, and stores the result in both caches.
	 */
	private void cacheSortKeys(MusicSplitPageItem page, Collection<AlbumInfo> items) {
		for (AlbumInfo item : items) {
			if (page == null || item == null) {
				continue;
			}
			
			String key = null;
			
			if (page.classify == 2) {
				key = item.title;
			} else if (page.classify == 0) {
				key = item.artist;
			} else if (page.classify == 1) {
				key = item.album;
			}
			
			if (key == null || pinyinCache.containsKey(key)) {
				continue;
			}
			
			String pinyin = PinyinCache.get(key);
			
			if (pinyin == null) {
				pinyin = PinyinConverter.toPinyin(key, "");
				
				if (pinyin != null) {
					PinyinCache.put(key, pinyin);
				}
			}
			
			if (pinyin != null) {
				pinyinCache.put(key, pinyin);
			}
		}
	}
	
	/**
	 * Sets each item's name to its title and its index letter from the first pinyin character. A
	 * title whose pinyin starts with "a" gets "A"; an empty pinyin or a first character outside
	 * A-Z gets "#". The items are changed in place, and the returned list holds the same objects.
	 * A null list returns null.
	 */
	private List<AlbumInfo> buildSortModels(List<AlbumInfo> list){
		if(null == list){
			return null;
		}
		List<AlbumInfo> sortModelList = new ArrayList<AlbumInfo>();
		
		for (int i = 0; i < list.size(); i++) {
			SortModel sortModel = list.get(i);
			sortModel.setName(list.get(i).getTitle());
			String pinyin = characterParser.toPinyin(list.get(i).getTitle());

			String sortString = StringUtils.isEmpty(pinyin) ? "" :pinyin.substring(0, 1).toUpperCase();

			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLatters(sortString.toUpperCase());
			} else {
				sortModel.setSortLatters("#");
			}
			sortModelList.add((AlbumInfo) sortModel);
		}
		
		return sortModelList;
	}
}
