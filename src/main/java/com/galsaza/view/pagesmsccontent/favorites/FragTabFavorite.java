/*
 * Shows the favourites list stored under a fixed key in InformationCenter, with a header that
 * holds a cover banner, a play toggle and a preset button. onCreateView inflates the layout, then
 * calls initViews, bindListeners and applyConfigLayout in that order. onActivityCreated then calls
 * refreshList, which updates the empty state and header and installs a fresh AlbumInfoAdapter. The
 * header play button either toggles playback of the current device's album when that album is a
 * favourite, or queues the whole list through PlayService. Observer messages that hide a menu post
 * another refreshList on the handler.
 */
package com.galsaza.view.pagesmsccontent.favorites;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsabex.SkinResources;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.R;
import com.galsaza.action.skin.SkinChangeMessage;
import com.galsaza.adapter.AlbumInfoAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.PlayService;
import com.galsaza.utils.ActivityCleanupUtil;
import com.galsaza.utils.AlbumQueueUtil;
import com.galsaza.utils.ColorUtils;
import com.galsaza.view.pagesmsccontent.FragTabFavoriteBase;
import com.galsaza.view.pagesmsccontent.imagehelper.BitmapImageUtil;
import com.galsaza.view.pagesmsccontent.cover.CoverLoader;

import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragTabFavorite extends FragTabFavoriteBase
{
    Button backButton;
    Button moreButton;
    View emptyLayout;
    TextView emptyLabel;
    TextView emptyTextView;
    ImageView emptyImage;
    ListView listView;
    TextView titleText;
    /**
     * Set from a skin string in initViews and passed on as the preset title in playAllFavorites.
     */
    String title;
    View headerView;
    ImageView headerBg;
    ImageView playButton;
    ImageView presetButton;
    TextView tipTextTwo;
    TextView tipTextThree;
    /**
     * Created in the constructor, so a Runnable posted from update runs on the constructing
     * thread's Looper.
     */
    Handler handler;
    
    /**
     * Returns true only when a favourite matches the current device album on all three of artist,
     * album and title; for example current (A, B, C) matches favourite (A, B, C) but not (A, B,
     * D). It returns false when there is no current device or no devInfoExt. albumInfo and its
     * three strings are dereferenced without checks, so they must be non-null.
     */
    private boolean isCurrentAlbumFavorite()
    {
    	DeviceItem masterDevice = WAApplication.appInstance.currentDevice;
    	if(masterDevice==null)
    		return false;
    	DeviceInfoExt deviceInfoExt = masterDevice.devInfoExt;
    	if(deviceInfoExt ==null)
    		return false;
    	boolean result = false;
    	AlbumInfo curAlbum = deviceInfoExt.albumInfo;
    	String artist = curAlbum.artist;
    	String album = curAlbum.album;
    	String title = curAlbum.title;
    	for(int i=0;i<InformationCenter.getFavoriteList("@Favorite5_@_2_@_0Default").size();i++)
		{
    		AlbumInfo inforfa = InformationCenter.getFavoriteList("@Favorite5_@_2_@_0Default").get(i);
    		if(artist.equals(inforfa.artist) && album.equals(inforfa.album) && title.equals(inforfa.title))
    		{
    			result = true;
    			break;
    		}
		}
    	return result;
    }
    
    /**
     * Header banner size is screen width by the width_150 dimension. The image comes from the
     * first favourite's albumArtURI, so the list must hold at least one item; refreshEmptyState
     * calls this only when size > 0.
     */
    private void loadHeaderImage()
    {
    	int w = WAApplication.appInstance.screenWidth;
		int h = (int) WAApplication.appInstance.getResources().getDimension(R.dimen.width_150);
		ImageLoadConfig.OverrideSize size = new ImageLoadConfig.OverrideSize(w, h);
		ImageLoadConfig cfg = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
				.setSkipMemoryCache(false).setAsBitmap(true).
				setPlaceHolderResId(R.drawable.global_banner).setErrorResId(R.drawable.global_banner).setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).build();
		GlideMgtUtil.loadBitmap(getContext(), InformationCenter.getFavoriteList("@Favorite5_@_2_@_0Default").get(0).albumArtURI, cfg, new BitmapLoadingListener() {
			
			@Override
			public void onSuccess(Bitmap bm) {
				// The load completes asynchronously, so the fragment may already be detached; the
				// getActivity check stops the callback from touching the view after that.
				if(getActivity()!=null)
				{
					BitmapImageUtil.setBitmap(headerBg, bm, ImageView.ScaleType.FIT_XY);
				}
			}
			
			@Override
			public void onError() {
				if(getActivity()!=null)
				{
					CoverLoader.load(headerBg, getActivity(), R.drawable.global_banner);
				}
			}
		});
    }
    
    /**
     * Works in two phases. First it shows or hides the empty view according to list size. Then,
     * for a non-empty list, it shows the list, syncs the play icon and loads the banner; for an
     * empty list, it hides the list and sets the empty message. If there is no current device, the
     * second phase stops early, so the list visibility and banner are left as they were.
     */
    private void refreshEmptyState()
    {
    	final List<AlbumInfo> albumlist = InformationCenter.getFavoriteList("@Favorite5_@_2_@_0Default");
    	if(albumlist.size()==0)
    	{
    		if (AppConfig.useEmptyLayout)
    			this.setEmptyVisible(rootView, true);
    		else
    			emptyLabel.setVisibility(View.VISIBLE);
    	}
    	else
    	{
    		if (AppConfig.useEmptyLayout)
    			this.setEmptyVisible(rootView, false);
    		else
    			emptyLabel.setVisibility(View.GONE);
    	}
    	
    	if(albumlist.size()>0)
    	{
        	DeviceItem masterDevice = WAApplication.appInstance.currentDevice;
        	if(masterDevice==null)
        		return;
        	DeviceInfoExt deviceInfoExt = masterDevice.devInfoExt;
        	listView.setVisibility(View.VISIBLE);
        	
        	// The device's real status is shown only when it is playing a favourite; otherwise the
        	// icon is forced to the STOPPED look.
        	if(isCurrentAlbumFavorite())
        		updatePlayIcon(deviceInfoExt.getDlnaPlayStatus());
        	else
        		updatePlayIcon("STOPPED");
        	
        	loadHeaderImage();
    	}
    	else
    	{
    		// headerView exists only after initViews, so the list is hidden only once the view
    		// hierarchy has been built.
    		if(headerView!=null)
    		{
    			listView.setVisibility(View.GONE);
    		}
    		
    		if (AppConfig.useEmptyLayout)
    		{
    			this.setEmptyText(rootView, SkinResources.getString("favorite_Favorites_is_empty_"));
    			this.setEmptyVisible(rootView, true);
    		}
    		else
    		{
    			emptyLabel.setText(SkinResources.getString("favorite_Favorites_is_empty_"));
    			emptyLabel.setVisibility(View.VISIBLE);
    		}
    	}
    }
    
    private void applySkinColors()
    {
    	// vcontent must exist in frag_menu_favorite, or this cast and call fail.
    	RelativeLayout vtitle = (RelativeLayout) rootView.findViewById(R.id.vcontent);
		vtitle.setBackgroundColor(ThemeColors.contentBgColor);
		emptyLabel.setTextColor(ThemeColors.titleColor);
		
		if(emptyLayout!=null)
			emptyLayout.setBackgroundColor(ThemeColors.contentBgColor);
		
		if(emptyTextView!=null)
			emptyTextView.setTextColor(ThemeColors.titleColor);
		
		int color = ThemeColors.iconColor;
		
		// The favourite icon for the empty state is tinted with the theme's iconColor before it is
		// applied.
		Drawable dd = SkinResources.tintDrawable(WAApplication.appInstance, SkinResources.getDrawable(WAApplication.appInstance, 0, "sourcemanage_favourite_001_an"), color);
		if(emptyImage!=null)
			emptyImage.setImageDrawable(dd);
    }
    
    /**
     * Maps status to a drawable: STOPPED and PAUSED_PLAYBACK use the pause drawable, and PLAYING
     * uses the play drawable. Any other status leaves the icon unchanged. status must be non-null,
     * and nothing happens before initViews has created headerView.
     */
    private void updatePlayIcon(String status)
    {
    	if(headerView!=null)
    	{
	    	if(status.equals("STOPPED"))
	    	{
	    		playButton.setImageResource(R.drawable.select_icon_mymusic_pause);
	    	}
	    	else if(status.equals("PLAYING"))
	    	{
	    		playButton.setImageResource(R.drawable.select_icon_mymusic_play);
	    	}
	    	else if(status.equals("PAUSED_PLAYBACK"))
	    	{
	    		playButton.setImageResource(R.drawable.select_icon_mymusic_pause);
	    	}
    	}
    } 
    
    /**
     * When the device is playing a favourite, the state advances STOPPED→PLAYING,
     * PLAYING→PAUSED_PLAYBACK, PAUSED_PLAYBACK→PLAYING, with the matching controller call. Any
     * other status sends no command and stores the status unchanged. When the device is not
     * playing a favourite, the whole list is queued from index 0.
     */
    private void togglePlayback()
    {
    	DeviceItem masterDevice = WAApplication.appInstance.currentDevice;
    	if(masterDevice==null)
    		return;
    	DeviceInfoExt deviceInfoExt = masterDevice.devInfoExt;
    	
    	if(isCurrentAlbumFavorite())
    	{
	    	String curStatus = deviceInfoExt.getDlnaPlayStatus();
	    	if(curStatus.equals("STOPPED"))
	    	{
	    		WAApplication.appInstance.getPlayController().play();
	    		curStatus = "PLAYING";
	    	}
	    	else if(curStatus.equals("PLAYING"))
	    	{
	    		WAApplication.appInstance.getPlayController().pause();
	    		curStatus = "PAUSED_PLAYBACK";
	    	}
	    	else if(curStatus.equals("PAUSED_PLAYBACK"))
	    	{
	    		WAApplication.appInstance.getPlayController().play();
	    		curStatus = "PLAYING";
	    	}
	    	
	    	// The new status is recorded locally right away, so the icon and later toggles use it
	    	// before the device reports back.
	    	deviceInfoExt.setDlnaPlayStatusByLocal(curStatus);
	    	updatePlayIcon(curStatus);
    	}
    	else
    	{
    		List<AlbumInfo> albumlist = InformationCenter.getFavoriteList("@Favorite5_@_2_@_0Default");
    		AlbumQueueUtil.prepareQueue(albumlist);
        	SourceItemBase item = new SourceItemBase();
        	// The local formatted time is appended to the fixed queue name each time the queue is
        	// built.
        	item.Name = "MyFavouriteQueue"+PresetModeItem.getLocalFormatTime();
        	item.Source = "MyFavouriteQueue";
        	item.SearchUrl = "";
        	item.isRadio = false;
     		PlayService.play(item, albumlist, 0, new Object[0]);
     		onPlayStarted();
    	}
    }
    
    /**
     * Repeats the empty-view toggle from refreshEmptyState, then wraps the current favourites in a
     * TYPE_THIRD adapter. The adapter's more and item clicks open the options menu or start
     * playback.
     */
    private AlbumInfoAdapter createAlbumAdapter()
    {
    	final List<AlbumInfo> albumlist = InformationCenter.getFavoriteList("@Favorite5_@_2_@_0Default");
    	if(albumlist.size()==0)
    	{
    		if (AppConfig.useEmptyLayout)
    			this.setEmptyVisible(rootView, true);
    		else
    			emptyLabel.setVisibility(View.VISIBLE);
    	}
    	else
    	{
    		if (AppConfig.useEmptyLayout)
    			this.setEmptyVisible(rootView, false);
    		else
    			emptyLabel.setVisibility(View.GONE);
    	}
    		
		final AlbumInfoAdapter adapter = new AlbumInfoAdapter(getActivity()); // 创建Adapter
		adapter.setDisplayType(AlbumInfoAdapter.ViewDisplayType.TYPE_THIRD);
		adapter.setData(albumlist);
		adapter.setOnMoreClickListener(new AlbumInfoAdapter.OnMoreClickListener() {
			@Override
			public void onMoreClick(int position, List<AlbumInfo> list) {
				setOptionAlbums(list, position);
				setOptionsEnabled(true);
            	initOptions();
            	// Items whose source type contains "Ximalaya" get the options menu with the preset
            	// and playlist entries disabled; all other items have them enabled.
            	if(list.get(position).getSourceType().contains("Ximalaya"))
            	{
            		setPresetOptionEnabled(false);
            		setPlaylistOptionEnabled(false);
            	}
            	else
            	{
            		setPresetOptionEnabled(true);
            		setPlaylistOptionEnabled(true);
            	}
            	showOptions(listView);
			}
		});
		
		adapter.setOnItemClickListener(new AlbumInfoAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int position, List<AlbumInfo> list) {

	            AlbumInfoAdapter tmpAdapter = null;
	            // After addHeaderView, ListView wraps the adapter in a HeaderViewListAdapter, so
	            // the wrapper is unwrapped to reach the AlbumInfoAdapter and its data.
	            if(listView.getAdapter() instanceof HeaderViewListAdapter)
	            {
	            	HeaderViewListAdapter vadapter = ((HeaderViewListAdapter)listView.getAdapter());
	            	tmpAdapter = (AlbumInfoAdapter) vadapter.getWrappedAdapter();
	            }
	            else
	    			 tmpAdapter= (AlbumInfoAdapter) listView.getAdapter();
	            
				List<AlbumInfo> albumlist = tmpAdapter.getData();
	    		AlbumQueueUtil.prepareQueue(albumlist);
	        	SourceItemBase item = new SourceItemBase();
	        	item.Name = "MyFavouriteQueue"+PresetModeItem.getLocalFormatTime();
	        	item.Source = "MyFavouriteQueue";
	        	item.SearchUrl = "";
	        	item.isRadio = false;
	     		// Playback starts at the clicked position within the adapter's list, using the
	     		// same queue naming as togglePlayback.
	     		PlayService.play(item, albumlist, position, new Object[0]);
	     		onPlayStarted();
			}
		});

		return adapter;
    }
    
    /**
     * Builds the list of favourites to play and opens preset mode with it. Items with a blank
     * playUri after trimming are skipped, and playUri must be non-null. If an item's source type
     * equals the library constant while presets are disabled, the scan stops and a toast is shown
     * instead. Example: [A with blank URI, B normal, C of that type, presets off] → A skipped, B
     * added, C ends the scan with the toast.
     */
    private void playAllFavorites()
    {
    	List<AlbumInfo> albumlist = InformationCenter.getFavoriteList("@Favorite5_@_2_@_0Default");
    	List<AlbumInfo> result = new ArrayList<AlbumInfo>();
    	boolean show_toast = false;
    	for(AlbumInfo album: albumlist)
    	{
    		if(album.playUri.trim().length()<=0)
    		{
    			continue;
    		}
    		
    		if(album.getSourceType().equals(org.teleal.cling.c.a.a.z.a.b))
    		{
    			if(!AppConfig.presetEnabled)
    			{
    				show_toast = true;
    				break;
    			}
    			else
    			{
    				result.add(album);
    			}
    		}
    		else
    		{
    			result.add(album);
    		}
    	}
    	if(show_toast)
    		Toast.makeText(getActivity(), SkinResources.getString("idea_home_toast_001"), Toast.LENGTH_LONG).show();
    	else
    	{
    		// Search and paging fields are zeroed or empty, since the items are supplied directly
    		// through albumlist.
    		PresetModeItem itemToPlay = new PresetModeItem();
    		itemToPlay.activity = getActivity();
    		itemToPlay.parent = rootView;
    		itemToPlay.search_id = 0;
    		itemToPlay.searchUrl = "";
    		itemToPlay.title = title;
    		itemToPlay.search_page = 0;
    		itemToPlay.page_count = 0;
    		itemToPlay.strImgUrl = "";
    		itemToPlay.albumlist = result;
    		itemToPlay.queueName = "MyFavouriteQueue";
    		itemToPlay.sourceType = "MyFavouriteQueue";
    		itemToPlay.isRadio = false;
    		this.showPresetMode(itemToPlay);
    	}
    }
    
    public FragTabFavorite()
    {
    	emptyLabel = null;
    	headerView = null;
    	headerBg = null;
    	playButton = null;
    	presetButton = null;
    	title = "";
    	handler = new Handler();
    }

	/**
	 * Needs rootView to be inflated already, so it runs from onCreateView. Header height is screen
	 * width × 2/5; for example 1080 gives 432.
	 */
	@Override
	public void initViews() {
		WAApplication.appInstance.getResources();

		listView = (ListView) rootView.findViewById(R.id.vlist);
		titleText = (TextView) rootView.findViewById(R.id.vtitle);
		backButton = (Button) rootView.findViewById(R.id.vback);
		
		moreButton = (Button) rootView.findViewById(R.id.vmore);
		emptyLayout = rootView.findViewById(R.id.emtpy_layout);
		emptyTextView = (TextView) rootView.findViewById(R.id.emtpy_textview);
		
		emptyLabel = (TextView) rootView.findViewById(R.id.id_lable_empty);
		emptyImage = (ImageView) rootView.findViewById(R.id.img_empty);
		
		title = SkinResources.getString("favorite_Favorites");
		titleText.setText(title);
		// The more button is hidden, and bindListeners gives it an empty click handler.
		moreButton.setVisibility(View.INVISIBLE);
		
		initPageView(rootView);
		
		// header
		headerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_favorite_head_layout, null);
		headerView.setLayoutParams(new AbsListView.LayoutParams(
				WAApplication.appInstance.screenWidth, WAApplication.appInstance.screenWidth*2/5
	
				));
		headerBg = (ImageView) headerView.findViewById(R.id.vhead_favorite_bg);
		playButton = (ImageView)headerView.findViewById(R.id.vplay);
		presetButton = (ImageView)headerView.findViewById(R.id.vpreset);
		tipTextTwo = (TextView)rootView.findViewById(R.id.emtpy_textview_tip2);
		tipTextTwo.setText(Html.fromHtml(ColorUtils.getTipTwoHtml(), ColorUtils.getImageGetter(getActivity()), null));

		tipTextThree = (TextView)rootView.findViewById(R.id.emtpy_textview_tip3);
		tipTextThree.setText(Html.fromHtml(ColorUtils.getTipThreeHtml(), ColorUtils.getImageGetter(getActivity()), null));
		
		playButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				togglePlayback();
			}
		});
		
		presetButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				playAllFavorites();
			}
		});
		
		// The header is added here, before refreshList sets any adapter, which older ListView
		// versions require.
		listView.addHeaderView(headerView);
		
		if(AppConfig.useEmptyLayout)
		{
			this.setEmptyText(rootView, SkinResources.getString("favorite_Favorites_is_empty_"));
		}
		else
		{
			emptyLabel.setText(SkinResources.getString("favorite_Favorites_is_empty_"));
		}
	}

	/**
	 * Expects refreshList to have installed an adapter already, because notifyDataSetChanged is
	 * called on it. refreshEmptyState only refreshes the header and visibility; it does not
	 * replace the adapter.
	 */
	@Override
	public void initData() {
		super.initData();
		AlbumInfoAdapter tmpAdapter = null;
        if(listView.getAdapter() instanceof HeaderViewListAdapter)
        {
        	HeaderViewListAdapter vadapter = ((HeaderViewListAdapter)listView.getAdapter());
        	tmpAdapter = (AlbumInfoAdapter) vadapter.getWrappedAdapter();
        }
        else
			 tmpAdapter= (AlbumInfoAdapter) listView.getAdapter();
        
        // Takes removableOption out of the options dialog for this page.
        optionsDialog.options.remove(optionsDialog.removableOption);
		
		refreshEmptyState();
		tmpAdapter.notifyDataSetChanged();
	}

	@Override
	public void bindListeners() {
		moreButton.setOnClickListener(new View.OnClickListener()
    	{
			@Override
			public void onClick(View v) {
				
			}
    	});
		
		bindBackButton(backButton);
	}

	/**
	 * The preset button is INVISIBLE, which keeps its space, when the play button is centred, and
	 * GONE otherwise; presetEnabled then overrides either to VISIBLE. For example, centred with
	 * presets off gives INVISIBLE.
	 */
	@Override
	public void applyConfigLayout() {
		{
			if(AppConfig.centerPlayButton)
				presetButton.setVisibility(View.INVISIBLE);
			else
				presetButton.setVisibility(View.GONE);
			
			if(AppConfig.presetEnabled)
				presetButton.setVisibility(View.VISIBLE);
			
			if(AppConfig.centerPlayButton)
			{
				if(playButton!=null)
				{
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)playButton.getLayoutParams();
					layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
					// Passing 0 as the anchor removes the rule, so the centred button is no longer
					// tied to the bottom edge or placed left of a sibling.
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
					layoutParams.addRule(RelativeLayout.LEFT_OF, 0);
					playButton.setLayoutParams(layoutParams);
				}
			}
		}
		applySkinColors();
	}
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// By now the activity exists, so refreshList gets past its getActivity guard and installs
		// the first adapter.
		refreshList();
	}

	public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
    }

    /**
     * Inflating with a null parent means the root layout's own layout parameters are ignored.
     * applyConfigLayout runs last because it needs the buttons that initViews looks up.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
    	rootView = inflater.inflate(R.layout.frag_menu_favorite, null);
    	initViews();
    	bindListeners();
    	applyConfigLayout();
    	return rootView;
    }

	@Override
	public void onSkinChanged() {
		
	}
    
	public void onDestroy()
    {
        super.onDestroy();
        ActivityCleanupUtil.cleanup(getActivity());
    }

    public void onPause()
    {
        super.onPause();
    }

    /**
     * Menu-hide messages trigger a list rebuild posted through the handler. Skin-change messages
     * go to onSkinChanged, which does nothing here.
     */
    public void update(Observable observable, Object data)
    {
        if(data instanceof MessageMenuObject)
        {
            MessageMenuObject msgobj = (MessageMenuObject)data;
            if(msgobj.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE){
            	if(handler == null)
            		return;
                handler.post(new Runnable()
                {
                    public void run()
                    {
                        refreshList();
                    }
                });
            }
        } else
        if(data instanceof SkinChangeMessage)
            onSkinChanged();
    }
    
    /**
     * Does nothing until the activity and list exist. Each call builds a new adapter and replaces
     * the previous one, so the list always reflects the current favourites.
     */
    public void refreshList()
    {
    	if(getActivity()==null)
    		return;
    	
    	if(listView==null)
    		return;
    	
    	refreshEmptyState();
	    BaseAdapter adapter = createAlbumAdapter();
	    listView.setAdapter(adapter);
	    adapter.notifyDataSetChanged();
	    listView.postInvalidate();
    }
    
    /**
     * Unlike isCurrentAlbumFavorite, this matches favourites by playUri alone. devInfoExt, its
     * albumInfo and each playUri must be non-null.
     */
    public void syncPlayIcon()
    {
    	DeviceItem masterDevice = WAApplication.appInstance.currentDevice;
    	if(masterDevice==null)
    		return;
    	DeviceInfoExt deviceInfoExt = masterDevice.devInfoExt;
    	
    	boolean foundCurrentPlayInFavorite = false;
    	for(int i=0;i<InformationCenter.getFavoriteList("@Favorite5_@_2_@_0Default").size();i++)
		{
    		AlbumInfo infora = deviceInfoExt.albumInfo;
    		AlbumInfo infoFa = InformationCenter.getFavoriteList("@Favorite5_@_2_@_0Default").get(i);
    		if(infora.playUri.equals(infoFa.playUri))
    		{
    			foundCurrentPlayInFavorite = true;
    			break;
    		}
		}
    	
    	if(foundCurrentPlayInFavorite)
    	{
    		updatePlayIcon(deviceInfoExt.getDlnaPlayStatus());
    	}
    	else
    	{
    		updatePlayIcon("STOPPED");
    	}
    }
    
    /**
     * Looks up emtpy_layout again in the given parent rather than using the field, and does
     * nothing if the parent or that view is missing.
     */
    @Override
    protected void setEmptyVisible(View parent, boolean isShow){
    	if(parent == null)
    		return;
    	View emptyLayout = parent.findViewById(R.id.emtpy_layout);
    	if(emptyLayout == null)
    		return;
    	if(isShow){
    		emptyLayout.setVisibility(View.VISIBLE);
    	}else{
    		emptyLayout.setVisibility(View.GONE);
    	}
    }
}
