/*
 * Lists featured posts in a pull-to-refresh list, with a drop-down popup of genre names for
 * switching genre. In page mode 1, the default, it takes genres from RhapsodyDataManager, loading
 * them if none are cached, fills categoryNames and loads posts for the first genre. In page mode 2
 * it shows only the posts passed to setPosts and hides the drop-down, so setPageMode and setPosts
 * must be called before onActivityCreated. Each genre switch goes through loadPostsFor, which
 * records selectedIndex and installs a fresh PostsCallback; only the callback held in
 * postsCallback may change the list and title.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.annotation.TargetApi;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.rhapsody.ListCallback;
import com.galsaza.action.rhapsody.NapsterApi;
import com.galsaza.action.rhapsody.RhapsodyDataManager;
import com.galsaza.adapter.rhapsody.PostListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.rhapsody.FeaturedItem;
import com.galsaza.model.rhapsody.Genre;
import com.galsaza.model.rhapsody.GenreItem;
import com.galsaza.view.pagesmsccontent.rhapsody.popup.GenrePopupWindow;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

public class FragRhapsodyAllPosts extends FragRhapsodyBase {
	private RelativeLayout		pullDownLayout = null;
	private TextView			typeText = null;
	private ImageView			arrowImage = null;
	private GenrePopupWindow	genrePopup = null;
	View						foregroundView;
	private RelativeLayout		containerLayout = null;

	/**
	 * categories and categoryNames share indexes; the popup position, less one, indexes both.
	 */
	private List<Genre> 	            categories = null;
	private List<String>	            categoryNames = null;
	private List<FeaturedItem>          posts = null;
	
	private PostListAdapter				postsAdapter = null;
	/**
	 * setPageMode accepts only 1 or 2; any other value leaves the current mode.
	 */
	private int							pageMode = 1; // 1 = Category, 2 = Posts
	/**
	 * Index into categories of the genre last requested; it drives the title and the popup's
	 * highlighted row.
	 */
	private int							selectedIndex;
	
	// Callbacks
	private ListCallback				categoryCallback = new ListCallback<Genre>() {
											private int failureCount = 0;

											@Override
											public void onFailure(Throwable error) 
											{
												// Failures one to three each reload the genres; the
												// fourth in a row shows the empty view instead, so
												// up to four requests go out.
												if (++failureCount <= 3) {
													RhapsodyDataManager.getInstance().loadGenres(this);
												} else {
													String message = SkinResources.getString(WAApplication.appInstance, 0, "napster_No_posts_are_available_for_this_genre_");
													showEmptyView(rootView, true, message);
												}
											}

											@Override
											public void onSuccess(List<Genre> response) 
											{
												failureCount = 0;
												categories = response;
												loadCategoryNames();
											}
										};
	
	PostsCallback	postsCallback = null;

	private void loadCategoryNames() 
	{
		// Runs only while no names have been extracted, so a later onActivityCreated on the kept
		// view does not reload the first genre.
		if ( categoryNames == null || categoryNames.size() == 0 ) {
			categoryNames = extractCategoryNames(categories);
			
			// The first genre's name is shown right away; PostsCallback sets the title again when
			// its response arrives.
			typeText.setText(categoryNames.get(0));
			loadPostsFor(0);
		}
	}
	
	@Override
	public void initViews()
	{
		listView = (PTRListView)rootView.findViewById(R.id.vlist);
		pullDownLayout = (RelativeLayout)rootView.findViewById(R.id.pull_down);
		typeText = (TextView)rootView.findViewById(R.id.type);
		arrowImage = (ImageView)rootView.findViewById(R.id.iv_arrow);
		containerLayout = (RelativeLayout) rootView.findViewById(R.id.container);
		foregroundView = rootView.findViewById(R.id.view_forground);
		
		initPageView(rootView);
		
		// The foreground view dims the page only while the genre popup is open.
		foregroundView.setVisibility(View.GONE);

		
		postsAdapter = new PostListAdapter(this);
		
		listView.setAdapter(postsAdapter);
		listView.getRefreshableView().setDivider(new ColorDrawable(resources.getColor(R.color.transparent)));
		// A transparent divider 4 pixels high leaves a gap between post rows.
		listView.getRefreshableView().setDividerHeight(4);
	}
	
	@Override
	public void bindListeners()
	{
		pullDownLayout.setOnClickListener(pullDownClickListener);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
			{
				// Positions run one ahead of posts, so position 1 opens posts index 0.
				int i = position - 1;
				
				// Clicks at position 0 or past the last post are ignored.
				if ( i >= 0 && i < posts.size()) {
					FragRhapsodyPostDetail fragment = new FragRhapsodyPostDetail();
					
					fragment.setPost(posts.get(i));
					addFragment(getActivity(), R.id.vfrag, fragment, true);
				}
			}
		});
	}
	
	@Override
	public void applyTheme()
	{
		// The title colour is used both for the genre text and to tint the drop-down arrow.
		int themeColor = ThemeColors.titleColor;
		
		if ( typeText != null) {
			typeText.setTextColor(themeColor);
		}
		
		Drawable drawable = SkinResources.getDrawable(
                WAApplication.appInstance, 0, "sourcemanage_iheartliveradio_001_default");
		// If the skin has no arrow drawable, or tinting returns null, the arrow keeps its current
		// image.
		if (drawable != null) {
			Drawable drawable_current = 
					SkinResources.tintDrawable(WAApplication.appInstance, drawable, themeColor);
            if (drawable_current != null) {
            	arrowImage.setImageDrawable(drawable_current);
            }
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		
		if ( pageMode == 1)
		{
			// Genres already cached by RhapsodyDataManager are used without a request.
			categories = RhapsodyDataManager.getInstance().getGenres();
			if ( categories == null || categories.size() == 0) {
				RhapsodyDataManager.getInstance().loadGenres(categoryCallback);
			} else {
				loadCategoryNames();
			}
		} else if ( pageMode == 2) {
			// Mode 2 has no genre switching, so the drop-down is hidden.
			pullDownLayout.setVisibility(View.GONE);

			if ( posts == null || posts.size() <= 0) {
            	String message = SkinResources.getString(WAApplication.appInstance, 0, "napster_No_posts_are_available_for_this_genre_");
				showEmptyView(rootView, true, message);
			} else {
				postsAdapter.setData(posts);
				showEmptyView(rootView, false, null);
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		if ( rootView == null) {
			rootView = inflater.inflate(R.layout.frag_rhapsody_all_posts, null);
			initViews();
			bindListeners();
			applyTheme();
		}
		return rootView;
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		// The popup is dismissed with the fragment so it does not stay on screen; the dimming view
		// is hidden with it.
		if ( genrePopup != null && genrePopup.isShowing()) {
			genrePopup.dismiss();
			genrePopup = null;
			foregroundView.setVisibility(View.GONE);
		}
	}
	
	private void loadPostsFor(int pos)
	{
		selectedIndex = pos;
		
		// pos must be a valid index into categories.
		Genre category = categories.get(pos);
		List<GenreItem> genreList = category.items;
		// A genre with no items sends no request, so the previous posts and title stay on screen
		// while selectedIndex moves.
		if ( genreList != null && genreList.size() > 0) {
			String prompt =  SkinResources.getString(WAApplication.appInstance, 0, "napster_Loading____");
			showLoading(prompt, true, 5000);
			// Replacing postsCallback makes any response still pending for an earlier genre return
			// early.
			postsCallback = new PostsCallback();
			
			// Requests featured posts for the genre's first item, passing 50 as the count
			// argument.
			NapsterApi.getFeatured(category.items.get(0).id, 50, postsCallback);
		}
	}
	
	private View.OnClickListener		pullDownClickListener = new View.OnClickListener() {
		@TargetApi(19)
		@Override
		public void onClick(View v) 
		{
			if ( v == pullDownLayout) {
				if ( genrePopup == null) {
					// The popup is as wide as the drop-down bar and five sixths of the container's
					// height; a 600-pixel container gives 500.
					genrePopup = new GenrePopupWindow(
							getContext(), 
							pullDownLayout.getWidth(), 
							containerLayout.getHeight() * 5 / 6);
					
					// Every dismissal, whether by a pick, a second tap or a touch outside,
					// restores the bar background, removes the dimming and turns the arrow back.
					genrePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
						
						@Override
						public void onDismiss() {
							pullDownLayout.setBackgroundResource(R.drawable.icon_libg_f);
							foregroundView.setVisibility(View.GONE);
							rotateArrow(false);
						}
					});
					
					genrePopup.setItems(categoryNames);
					// Only a starting value; each time the popup opens, the highlight is set to
					// selectedIndex.
					genrePopup.setSelectedIndex(0);
					genrePopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
						{
							// Popup positions are offset by one like the post list, so position 1
							// selects genre 0.
							int index = position - 1;
							if ( index >= 0 && index < categories.size()) {
								loadPostsFor(index);
								genrePopup.setSelectedIndex(index);
								genrePopup.dismiss();
							}
						}
					});
				}
				
				// A tap on the bar toggles the popup: it opens with fresh names and the current
				// genre highlighted, or it closes.
				if ( !genrePopup.isShowing()) {
					foregroundView.setVisibility(View.VISIBLE);
					genrePopup.setItems(categoryNames);
					genrePopup.setSelectedIndex(selectedIndex);
					genrePopup.showAsDropDown(pullDownLayout, 0, 0, 0);
					pullDownLayout.setBackgroundResource(R.drawable.sourcemanage_iheartliveradio_002);
					rotateArrow(true);
				} else {
					foregroundView.setVisibility(View.GONE);
					genrePopup.dismiss();
				}
			}
		}
	};
	
	private void rotateArrow(boolean clockwise)
	{
		RotateAnimation animation;
		if ( clockwise) {
			// Opening turns the arrow from 0 to 180 degrees about its centre; closing goes from
			// 180 to 360, which ends at the starting orientation.
			animation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF,
					(float) 0.5, Animation.RELATIVE_TO_SELF, (float) 0.5);
		} else {
			animation = new RotateAnimation(180, 360, Animation.RELATIVE_TO_SELF,
					(float) 0.5, Animation.RELATIVE_TO_SELF, (float) 0.5);
		}

        animation.setDuration(100);
        // fillAfter keeps the arrow at its final angle after the 100 ms animation instead of
        // snapping back.
        animation.setFillAfter(true);
        arrowImage.startAnimation(animation);
	}
	
    public void setPageMode(int mode)
    {
        if ( mode == 1 || mode == 2) {
            pageMode = mode;
        }
    }

	/**
	 * Returns null for null input; otherwise one name per genre in the same order, so indexes line
	 * up with categories.
	 */
	private List<String> extractCategoryNames(List<Genre> genres) {
		if ( genres == null) {
			return null;
		} else {
			List<String> names = new ArrayList<String>();
			for ( int i = 0; i < genres.size(); ++i) {
				names.add(genres.get(i).name);
			}
			
			return names;
		}
	}
	
	public void setPosts(List<FeaturedItem> posts) {
		this.posts = posts;
	}
	
    // Callbacks
	class PostsCallback implements ListCallback<FeaturedItem> {
		int failureCount = 0;
		
		@Override
		public void onFailure(Throwable error) {
			// Failures from a callback that has been replaced are ignored.
			if ( this != postsCallback) {
				return;
			}
			if (++failureCount >= 3) {
				
			}
			// Every current failure is handled as an empty response, which hides the loading
			// prompt and shows the empty view.
			onSuccess(new ArrayList<FeaturedItem>());
		}

		@Override
		public void onSuccess(List<FeaturedItem> response) {
			// Posts are replaced before the title changes. Responses to an older request are
			// dropped, so selectedIndex names the genre that sent this response.
			if ( this != postsCallback) {
				return;
			}
			posts = response;
			postsAdapter.setData(posts);
			// The title follows the genre that was requested, not the one the popup had
			// highlighted.
			typeText.setText(categoryNames.get(selectedIndex));
			WAApplication.appInstance.showLoading(getActivity(), false, null);
			if ( posts == null || posts.size() == 0) {
            	String message = SkinResources.getString(WAApplication.appInstance, 0, "napster_No_posts_are_available_for_this_genre_");
				showEmptyView(rootView, true, message);
			} else {
				showEmptyView(rootView, false, null);
			}
		}
	}
}
