/*
 * Implements a podcast browsing screen that is built once, then loads the podcast categories,
 * either from the API's cache or from an asynchronous fetch. It shows the current category name on
 * a pull-down bar whose popup lists all categories. Picking a category records its position in
 * selectedIndex and fetches that category's podcasts into the grid adapter. The load callbacks
 * drop any response whose id no longer matches the category at selectedIndex, so only the latest
 * selection updates the grid. Tapping a podcast opens its detail fragment, and the top-right
 * button opens a search fragment.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRGridView;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.iheartradio.api.IHeartRadioApi;
import com.galsaza.adapter.iheartradio.BaseAlbumAdapter;
import com.galsaza.adapter.iheartradio.PodcastAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.newiheartradio.model.IHeartCategory;
import com.galsaza.model.newiheartradio.model.IHeartRadioPodcastInfo;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.rhapsody.popup.GenrePopupWindow;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

public class IHeartRadioPodcasts extends IHeartRadioBase{
	private Button backButton = null;
	private Button moreButton = null;
	private TextView titleText = null;
	
	private RelativeLayout pullDownLayout = null;
	private TextView typeText = null;
	private ImageView arrowImage = null;
	
	private GenrePopupWindow popup = null;
	private RelativeLayout contentLayout = null;
	
	private List<String> categoryNames = null;
	private List<IHeartCategory> categories = null;
	private List<IHeartRadioPodcastInfo> podcasts = null;
	
	private PodcastAdapter adapter = null;
	/**
	 * Position in categories of the category whose podcasts are shown or loading; it drives the
	 * stale-response check in PodcastsLoadCallback and the highlighted row in the popup.
	 */
	private int selectedIndex;
	/**
	 * The three callback objects are created lazily on first use and then reused for every later
	 * request or bind.
	 */
	CategoriesLoadCallback categoriesCallback = null;
	PodcastsLoadCallback podcastsCallback = null;
	PodcastItemClickListener itemClickListener = null;
	/**
	 * Overlay that is made visible only while the category popup is open.
	 */
	View foregroundView;
	
	/**
	 * Rebuilds the names list from categories, shows the first name and selects index 0, which
	 * starts the podcast fetch; any exception is printed and swallowed, so the screen keeps
	 * whatever it showed before.
	 */
	private void setupRefreshModes() {
		try {
			categoryNames = extractCategoryNames(categories);
			if (categoryNames != null && categoryNames.size() > 0)
				typeText.setText(categoryNames.get(0));
			selectCategory(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * When the API already holds categories, setup runs synchronously here; otherwise the fetch is
	 * asynchronous and CategoriesLoadCallback.onSuccess calls setupRefreshModes once data arrives.
	 */
	private void loadCategories() {
		categories = IHeartRadioApi.getCategories();
		if (categories == null || categories.size() == 0) {
			if (categoriesCallback == null) {
				categoriesCallback = new CategoriesLoadCallback();
			}
			
			IHeartRadioApi.fetchCategories(deviceId, false, categoriesCallback);
		} else {
			setupRefreshModes();
		}
	}
	
	@Override
	public void initViews() {
		rootView.findViewById(R.id.vheader);
        backButton = (Button) rootView.findViewById(R.id.vback);
        titleText = (TextView) rootView.findViewById(R.id.vtitle);
        titleText.setText(SkinResources.getString("iheartradio_Podcasts"));
        
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        moreButton.setBackgroundResource(R.drawable.select_icon_navigation_search);
        
        // gridView, resources and rootView are inherited fields, set up by the base class or by
        // onCreateView.
        gridView = (PTRGridView) rootView.findViewById(R.id.vgrid);
        gridView.setPadding(resources.getDimensionPixelSize(R.dimen.width_20), 0, resources.getDimensionPixelSize(R.dimen.width_20), 0);
        gridView.getRefreshableView().setVerticalSpacing(0);
        gridView.getRefreshableView().setHorizontalSpacing(resources.getDimensionPixelSize(R.dimen.width_20));
        
        pullDownLayout = (RelativeLayout) rootView.findViewById(R.id.pull_down);
        typeText = (TextView) rootView.findViewById(R.id.type);
        typeText.setTextColor(Color.WHITE);
        arrowImage = (ImageView) rootView.findViewById(R.id.iv_arrow);
        contentLayout = (RelativeLayout) rootView.findViewById(R.id.layout_content);
        
        foregroundView = rootView.findViewById(R.id.view_forground);
        foregroundView.setVisibility(View.GONE);
        
        adapter = new PodcastAdapter(this);
        gridView.setAdapter(adapter);
        
        // Runs last because, in the cached case, setup writes to typeText and feeds the adapter
        // immediately, so both must already exist.
        loadCategories();
	}
	
	@Override
	public void bindListeners() {		
		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IHeartRadioBase fragment = new IHeartRadioSearch();
				fragment.setItemInfo(itemInfo);
				IHeartRadioBase.replaceFragment(itemInfo.getFragmentActivity(), itemInfo.getFragId(), fragment, true);
			}
		});
		
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentNavigator.goBack(itemInfo.getFragmentActivity());
			}
		});
		
		// Must run after initViews, which creates the adapter this listener is attached to.
		if (itemClickListener == null) itemClickListener = new PodcastItemClickListener();
		adapter.setItemClickListener(itemClickListener);
		
		pullDownLayout.setOnClickListener(new View.OnClickListener() {
			@TargetApi(19)
			@Override
			public void onClick(View v) {
				int x = pullDownLayout.getLeft();
				int y = contentLayout.getHeight() * 5 / 6;
				
				int[] location = new int[2];
				pullDownLayout.getLocationOnScreen(location);
				int y1 = location[1];
				int y2 = y1 + pullDownLayout.getHeight();
				
				if (v == pullDownLayout) {
					// The popup is created on the first tap only; its height is five sixths of the
					// content area, e.g. a 600 px content layout gives a 500 px popup.
					if (popup == null) {
						popup = new GenrePopupWindow(itemInfo.getFragmentActivity(), pullDownLayout.getWidth(), contentLayout.getHeight() * 5 / 6);
						// Dismissal, whether from a row tap, the toggle below or touching outside,
						// restores the bar background, hides the overlay and turns the arrow back.
						popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
							@Override
							public void onDismiss() {
								pullDownLayout.setBackgroundResource(R.drawable.icon_libg_f);
								foregroundView.setVisibility(View.GONE);
								animateArrow(false);
							}
                        });
						popup.setItems(categoryNames);
						popup.setSelectedIndex(0);
						popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
								// list positions are offset by one from the category indices
								position -= 1;
								if (position >= 0 && position < categories.size()) {
									selectCategory(position);
									// Set after the fetch starts so that the popup highlights the
									// new row if it is reopened.
									popup.setSelectedIndex(position);
									popup.dismiss();
								}
							}
                        });
					}
					
					// The bar works as a toggle. Items are reloaded on every open because
					// categoryNames is rebuilt whenever categories load again.
					if (!popup.isShowing()) {
						foregroundView.setVisibility(View.VISIBLE);
						popup.setItems(categoryNames);
						popup.setSelectedIndex(selectedIndex);
						popup.showAsDropDown(pullDownLayout, 0, 0, 0);
						pullDownLayout.setBackgroundResource(R.drawable.sourcemanage_iheartliveradio_002);
						animateArrow(true);
						
					} else {
						foregroundView.setVisibility(View.GONE);
						popup.dismiss();
					}
				}
			}
        });
	}
	
	@Override
	public void refreshSkin() {
		// The base skin is applied first, and then the arrow is tinted with the theme title color;
		// if tinting yields null, the arrow keeps its current image.
		super.refreshSkin();
		Drawable drawable1 = resources.getDrawable(R.drawable.sourcemanage_iheartliveradio_001_default);
        drawable1 = SkinResources.tintDrawable(WAApplication.appInstance, drawable1, ThemeColors.titleColor);
        if (drawable1 != null)
            arrowImage.setImageDrawable(drawable1);
        typeText.setTextColor(ThemeColors.titleColor);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Views, listeners and data loading happen only on the first call; later calls return the
		// same cached hierarchy without fetching again. initViews must come before bindListeners,
		// because the listeners use the views and the adapter it creates.
		if(rootView == null) {
			rootView = inflater.inflate(R.layout.frag_niheartradio_liveradio, null);
			initViews();
			bindListeners();
			refreshSkin();
			initPageView(rootView);
		}
		return rootView;
	}
	
	/**
	 * Indexes outside categories are ignored. selectedIndex is updated before the request, so the
	 * id check in the callback matches this request and rejects earlier ones.
	 */
	private void selectCategory(int index) {
		if (categories == null || categories.size() == 0) return;
		if (index < 0 || index >= categories.size()) return;
		
		selectedIndex = index;
		typeText.setText(categoryNames.get(index));
		
		// The last argument is 1000 * 10 = 10000 milliseconds.
		showLoadingWithDelay(SkinResources.getString(WAApplication.appInstance, 0, "iheartradio_Loading____"), true, 1000 * 10);
		if (podcastsCallback == null) {
			podcastsCallback = new PodcastsLoadCallback();
		}
		IHeartRadioApi.fetchPodcasts(deviceId, categories.get(index).id, true, podcastsCallback);
	}
	
	/**
	 * Rotates about the image centre in 100 ms. Up turns 0 to 180 degrees, and down turns 180 to
	 * 360, which looks like the starting pose; fillAfter keeps the end angle after the animation
	 * finishes.
	 */
	private void animateArrow(boolean up) {
		RotateAnimation rotate;
		if (up) {
			rotate = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 
                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		} else {
			rotate = new RotateAnimation(180, 360, Animation.RELATIVE_TO_SELF, 
                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		}
		rotate.setDuration(100);
	    rotate.setFillAfter(true);
	    arrowImage.startAnimation(rotate);
	}
	
	/**
	 * Returns null for a null or empty input, which setupRefreshModes checks before setting the
	 * label; null entries are skipped, so the result can be shorter than the input.
	 */
	private List<String> extractCategoryNames(List<IHeartCategory> categories) {
		if (categories == null || categories.size() == 0) return null;
		
		List<String> names = new ArrayList<String>();
		
		for (int i = 0; i < categories.size(); i++) {
			IHeartCategory category = categories.get(i);
			if (category == null) continue;
			names.add(category.name);
		}
		
		return names;
	}
	
	/**
	 * An empty or failed category load hides the pull-down bar and shows the empty view instead of
	 * the grid.
	 */
	class CategoriesLoadCallback implements IHeartRadioApi.ItemListCallback<IHeartCategory> {

		@Override
		public void onSuccess(List<IHeartCategory> categories, boolean isCache) {
			if (categories == null || categories.size() == 0) {
				pullDownLayout.setVisibility(View.GONE);
				setEmptyView(rootView, true, SkinResources.getString(WAApplication.appInstance, 0, "iheartradio_No_results"));
				return;
			}
			
			pullDownLayout.setVisibility(View.VISIBLE);
			setEmptyView(rootView, false, null);
			
			// Replaces the outer list, so selectCategory and the popup read the fetched
			// categories.
			IHeartRadioPodcasts.this.categories = categories;
			setupRefreshModes();
		}

		@Override
		public void onFailure(Throwable error) {
			pullDownLayout.setVisibility(View.GONE);
			setEmptyView(rootView, true, SkinResources.getString(WAApplication.appInstance, 0, "iheartradio_No_results"));
			// Unlike an empty result, a failure also shows an error toast.
			WAApplication.appInstance.showToast(itemInfo.getFragmentActivity(), true, SkinResources.getString(WAApplication.appInstance, 0, "iheartradio_Fail"));
			
		}
		
	}
	
	class PodcastsLoadCallback implements IHeartRadioApi.PagedCallback<IHeartRadioPodcastInfo, String> {
		@Override
		public void onResults(String id, List<IHeartRadioPodcastInfo> podcasts, boolean refresh) {
			// Drops results for a category that is no longer selected. For example, select A and
			// then B; when A's podcasts arrive, their id differs from B's, so they are ignored and
			// the loading indicator stays up for B.
			if (!id.equals(categories.get(selectedIndex).id)) return;
			
			// An empty result clears both the stored list and the adapter, so the previous
			// category's podcasts do not stay visible.
			if (podcasts == null || podcasts.size() == 0) {
				IHeartRadioPodcasts.this.podcasts = null;
				adapter.setData((List<IHeartRadioPodcastInfo>) null);
				
				setEmptyView(rootView, true, SkinResources.getString(WAApplication.appInstance, 0, "iheartradio_No_results"));
				// Each path that accepts a response hides the loading indicator, whether the
				// result was empty or filled.
				WAApplication.appInstance.showLoading(itemInfo.getFragmentActivity(), false, null);
				return;
			}
			
			IHeartRadioPodcasts.this.podcasts = podcasts;
			adapter.setData(IHeartRadioPodcasts.this.podcasts);
			
			setEmptyView(rootView, false, null);
			WAApplication.appInstance.showLoading(itemInfo.getFragmentActivity(), false, null);
		}

		@Override
		public void onError(String id, Throwable error) {
			// The same selection check as in onResults, so an error for an old category leaves the
			// current display alone.
			if (!id.equals(categories.get(selectedIndex).id)) return;
			
			podcasts = null;
			adapter.setData((List<IHeartRadioPodcastInfo>) null);
			
			setEmptyView(rootView, true, SkinResources.getString(WAApplication.appInstance, 0, "iheartradio_No_results"));
			WAApplication.appInstance.showLoading(itemInfo.getFragmentActivity(), false, null);
			WAApplication.appInstance.showToast(itemInfo.getFragmentActivity(), true, SkinResources.getString(WAApplication.appInstance, 0, "iheartradio_Fail"));
		}

	}
	
	class PodcastItemClickListener implements BaseAlbumAdapter.ItemClickListener<IHeartRadioPodcastInfo> {

		@Override
		public void onItemClick(int position, List<IHeartRadioPodcastInfo> podcastList) {
			// The position indexes the list the adapter passes in, not the podcasts field; a null
			// entry does nothing.
			IHeartRadioPodcastInfo podcast = podcastList.get(position);
			if (podcast == null) return;
			
			// The podcast and itemInfo are set on the detail fragment before it replaces this one
			// in the same container.
			IHeartRadioPodcastDetail podcastDetail = new IHeartRadioPodcastDetail();
			podcastDetail.setPodcast(podcast);
			podcastDetail.setItemInfo(itemInfo);
			IHeartRadioBase.replaceFragment(itemInfo.getFragmentActivity(), itemInfo.getFragId(), podcastDetail, true);
		}
		
	}
}
