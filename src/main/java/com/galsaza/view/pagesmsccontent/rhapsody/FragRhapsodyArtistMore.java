/*
 * Shows an artist page with three tabs (tracks, albums and similar artists), each displaying a
 * child fragment inside a frame found by tag. The setters must run before onCreateView, because
 * initViews reads them to show the tab chosen by initialTab (0, 1 or 2; any other value shows no
 * tab). After setup, checking a radio button adds that tab's fragment to the frame through
 * FragmentNavigator. Each child fragment is created once and then reused. selectTab gives only the
 * chosen tab a tinted background, built once and shared.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.rhapsody.RhapsodyAlbum;
import com.galsaza.model.rhapsody.RhapsodyArtist;
import com.galsaza.model.rhapsody.RhapsodySimilarArtists;
import com.galsaza.model.rhapsody.RhapsodyTrack;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.ThemeColors;

import java.util.List;

public class FragRhapsodyArtistMore extends FragRhapsodyBase {
	private Button					backButton = null, moreButton = null;
	private TextView				titleText = null, artistNameText = null;

	private RadioGroup				tabGroup;
	private RadioButton				tracksRadio, albumsRadio, similarRadio;
	private FragRhapsodyArtist_Tracks		tracksFragment = null;
	private FragRhapsodyArtist_Albums		albumsFragment = null; 
	private FragRhapsodyArtist_SimilarArtist similarFragment = null;
	/**
	 * The default of -1 leaves every tab unchecked, with no child fragment and no highlighted tab
	 * until the user picks one.
	 */
	private int						initialTab = -1;
	private FrameLayout				tabContainer = null;
	
	private List<RhapsodyTrack> 	tracks;
	private List<RhapsodyAlbum>		albums;
	private RhapsodySimilarArtists	similarArtists;
	private RhapsodyArtist			artist;

	/**
	 * One tinted drawable built by selectTab and moved to whichever tab is selected.
	 */
	Drawable						tabBackground = null;
			
	private void updateTabColors()
	{

		// Each tab's text uses tabTextCheckedColor when checked and tabTextColor otherwise.
		tracksRadio.setTextColor(SkinResources.createColorStateList(ThemeColors.tabTextCheckedColor, ThemeColors.tabTextColor));
		albumsRadio.setTextColor(SkinResources.createColorStateList(ThemeColors.tabTextCheckedColor, ThemeColors.tabTextColor));
		similarRadio.setTextColor(SkinResources.createColorStateList(ThemeColors.tabTextCheckedColor, ThemeColors.tabTextColor));
	}
	
	@Override
	public void initViews()
	{
		backButton = (Button)rootView.findViewById(R.id.vback);
		titleText = (TextView)rootView.findViewById(R.id.vtitle);
		moreButton = (Button)rootView.findViewById(R.id.vmore);
		moreButton.setVisibility(View.VISIBLE);
		
		initPageView(rootView);
		
		tabContainer = (FrameLayout)rootView.findViewWithTag("artist_more_container");
		// FragmentNavigator places child fragments by container id, so the frame found by tag is
		// given one here from the uptime clock in milliseconds.
		tabContainer.setId((int) SystemClock.uptimeMillis());
		
		artistNameText = (TextView)rootView.findViewById(R.id.artist_name);
		// The artist name is shown only if setArtist ran before the view was created.
		if ( artist != null) {
			artistNameText.setText(artist.name);
		}
		
		tabGroup = (RadioGroup)rootView.findViewById(R.id.rg_tab);
		tracksRadio = (RadioButton)rootView.findViewById(R.id.radio_one);
		albumsRadio = (RadioButton)rootView.findViewById(R.id.radio_two);
		similarRadio = (RadioButton)rootView.findViewById(R.id.radio_three);
		
		tracksRadio.setText(SkinResources.getString(WAApplication.appInstance, 0, "napster_Tracks"));
		albumsRadio.setText(SkinResources.getString(WAApplication.appInstance, 0, "napster_Albums"));
		similarRadio.setText(SkinResources.getString(WAApplication.appInstance, 0, "napster_Similar_Artists"));
		
		// initViews runs before bindListeners, so this check() does not reach the change listener.
		// The first child fragment therefore has to be created and shown here.
		if ( initialTab == 0) {
			tabGroup.check(R.id.radio_one);
			titleText.setText(SkinResources.getString(WAApplication.appInstance, 0, "napster_Tracks"));
			
			tracksFragment = new FragRhapsodyArtist_Tracks();
			tracksFragment.setArtist(artist);
			tracksFragment.setTracks(tracks);
			FragmentNavigator.addFragment(getActivity(), tabContainer.getId(), tracksFragment, false);
		} else if ( initialTab == 1) {
			tabGroup.check(R.id.radio_two);
			titleText.setText(SkinResources.getString(WAApplication.appInstance, 0, "napster_Albums"));
			
			albumsFragment = new FragRhapsodyArtist_Albums();
			albumsFragment.setAlbums(albums);
			FragmentNavigator.addFragment(getActivity(), tabContainer.getId(), albumsFragment, false);
		} else if ( initialTab == 2) {
			tabGroup.check(R.id.radio_three);
			titleText.setText(SkinResources.getString(WAApplication.appInstance, 0, "napster_Similar_Artists"));
			
			similarFragment = new FragRhapsodyArtist_SimilarArtist();
			similarFragment.setArtist(similarArtists);
			FragmentNavigator.addFragment(getActivity(), tabContainer.getId(), similarFragment, false);
		}
	}
	
	@Override
	public void bindListeners() 
	{
		backButton.setOnClickListener(clickListener);
		moreButton.setOnClickListener(clickListener);
		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) 
			{
				// Starts at 0, so a checked id that matches no tab highlights the tracks tab.
				int currentTab = 0;
				
				if ( checkedId == R.id.radio_one) {
					titleText.setText(SkinResources.getString(WAApplication.appInstance, 0, "napster_Tracks"));
					
					// A tab's fragment is built only on its first visit and keeps the data
					// captured at that time.
					if ( tracksFragment == null) {
						tracksFragment = new FragRhapsodyArtist_Tracks();
						tracksFragment.setArtist(artist);
						tracksFragment.setTracks(tracks);
					}
					FragmentNavigator.addFragment(getActivity(), tabContainer.getId(), tracksFragment, false);
				} else if ( checkedId == R.id.radio_two) {
					currentTab = 1;
					titleText.setText(SkinResources.getString(WAApplication.appInstance, 0, "napster_Albums"));
					
					if ( albumsFragment == null) {
						albumsFragment = new FragRhapsodyArtist_Albums();
						albumsFragment.setAlbums(albums);
					}
					FragmentNavigator.addFragment(getActivity(), tabContainer.getId(), albumsFragment, false);
				} else if ( checkedId == R.id.radio_three) {
					currentTab = 2;
					titleText.setText(SkinResources.getString(WAApplication.appInstance, 0, "napster_Similar_Artists"));
					
					if ( similarFragment == null) {
						similarFragment = new FragRhapsodyArtist_SimilarArtist();
						similarFragment.setArtist(similarArtists);
					}
					FragmentNavigator.addFragment(getActivity(), tabContainer.getId(), similarFragment, false);
				}
				
				// The highlighted background follows the tab the user just checked.
				selectTab(currentTab);
			}
		});
	}
	
	private View.OnClickListener		clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) 
		{
			if ( v == backButton) {
				// The back button returns through FragmentNavigator; the more button opens the
				// search page in the main fragment area.
				FragmentNavigator.goBack(getActivity());
			} else if ( v == moreButton) {
                FragRhapsodySearch searchPage = new FragRhapsodySearch();
                addFragment(getActivity(), R.id.vfrag, searchPage, true);
			}
		}
	};
	
	@Override
	public void applyTheme()
	{
		updateTabColors();
		// Highlights the tab shown by initViews; with initialTab at -1 no tab matches, so none
		// gets a background.
		selectTab(initialTab);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		if ( rootView == null) {
			rootView = inflater.inflate(R.layout.frag_rhapsody_artist_more, null);
			initViews();
			bindListeners();
			applyTheme();
		}
		return rootView;
	}
	
	private void selectTab(int tabIndex)
	{
		if ( tabBackground == null) {
    		Drawable drawable = WAApplication.appInstance.getResources().getDrawable(R.drawable.select_rhapsody_tab);
    		drawable = SkinResources.wrapDrawable(drawable);
    		// The tab drawable is wrapped and then tinted with the primary text colour once; later
    		// calls reuse it.
    		tabBackground = SkinResources.tintDrawable(drawable, ThemeColors.textColorPrimary);
		}

		// All backgrounds are cleared first, so that only the selected tab shows the shared
		// drawable.
		tracksRadio.setBackground(null);
		albumsRadio.setBackground(null);
		similarRadio.setBackground(null);

		if ( tabBackground != null) {
			if ( tabIndex == 0) {
				tracksRadio.setBackground(tabBackground);
			} else if ( 1 == tabIndex) {
				albumsRadio.setBackground(tabBackground);
			} else if ( 2 == tabIndex) {
				similarRadio.setBackground(tabBackground);
			}
		}
	}
	
	public void setTracks(List<RhapsodyTrack> tracks)
	{
		this.tracks = tracks;
	}
	
	/**
	 * Read only when the view is first built; changing it later has no effect on the shown tab.
	 */
	public void setInitialTab(int initialTab)
	{
		this.initialTab = initialTab;
	}
	
	public void setAlbums(List<RhapsodyAlbum> albums) {
		this.albums = albums;
	}
	
	public void setSimilarArtists(RhapsodySimilarArtists similarArtists) {
		this.similarArtists = similarArtists;
	}
	
	public void setArtist(RhapsodyArtist artist) {
		this.artist = artist;
	}
}
