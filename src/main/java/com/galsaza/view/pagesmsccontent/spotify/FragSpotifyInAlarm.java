/*
 * Shows a fixed page of four steps for storing Spotify content on a preset, a back button that
 * finishes the host activity, and a button that opens the Spotify app or, when it is not
 * installed, its store page. onCreateView inflates once and runs initViews, bindListeners and then
 * initData. initViews finds and styles the views and fills in the steps, and initData tints the
 * back icon.
 */
package com.galsaza.view.pagesmsccontent.spotify;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.zalsabex.SkinTextHelper;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;

import config.AppConfig;
import config.ThemeColors;

public class FragSpotifyInAlarm extends FragTabBackBase {
	
	private View rootView;
	
	private Button backButton;
	private TextView titleView;
	private TextView step1Text;
	private TextView step2Text;
	private TextView step3Text;
	private TextView step4Text;
	private Button openButton;

	/**
	 * Each step is made visible and then given text; AppConfig.useKeyedStrings picks between a
	 * key-style lookup name and a full sentence, and both pass through SkinResources.getString.
	 */
	private void setInstructionTexts() {
		step1Text.setVisibility(View.VISIBLE);
		step2Text.setVisibility(View.VISIBLE);
		step3Text.setVisibility(View.VISIBLE);
		step4Text.setVisibility(View.VISIBLE);
		if(AppConfig.useKeyedStrings) {
			step1Text.setText(SkinResources.getString("spotify_1__Open_up_the_Spotify_app_on_your_phone__tablet_or_laptop_using_the_same_WiFi_network_"));
		} else {
			step1Text.setText(SkinResources.getString("1. Open up the Spotify app on your phone, tablet or laptop using the same WiFi network."));
		}
		if(AppConfig.useKeyedStrings) {
			step2Text.setText(SkinResources.getString("spotify_2__Play_a_song_and_select_your_device_"));
		} else {
			step2Text.setText(SkinResources.getString("2. Play a song and select your device."));
		}
		if(AppConfig.useKeyedStrings) {
			step3Text.setText(SkinResources.getString("spotify_3__Open_this_app__the_Spotify_content_that_is_playing_shows_in_the_Now_Playing_view_"));
		} else {
			step3Text.setText(SkinResources.getString("3. Open this app, the Spotify content that is playing shows in the Now Playing view."));
		}
		if(AppConfig.useKeyedStrings) {
			step4Text.setText(SkinResources.getString("spotify_4__From_the_Now_Playing_view__press_the_preset_button_to_store_the_Spotify_content_to_desired_preset"));
		} else {
			step4Text.setText(SkinResources.getString("4. From the Now Playing view, press the preset button to store the Spotify content to desired preset number."));
		}
	}
	
	/**
	 * PackageManager returns null when the package is not installed or has no launch activity, and
	 * both the button label and the click handler rely on that null.
	 */
	private Intent getSpotifyIntent()
	{
		Context context = WAApplication.appInstance.getApplicationContext();
		final PackageManager packageManager = context.getPackageManager();
		return packageManager.getLaunchIntentForPackage("com.spotify.music");
	}
	
	/**
	 * The icon is tinted with a state list built from the two accent colors; nothing changes if
	 * tinting yields null or the button is missing.
	 */
	private void applyBackButtonTheme() {
		Drawable icon = WAApplication.appInstance.getResources().getDrawable(R.drawable.select_icon_menu_back);
		Drawable tintedIcon = SkinResources.tintDrawable(icon, SkinResources.createColorStateList(ThemeColors.accentColor, ThemeColors.accentEndColor));
		if(tintedIcon != null && backButton != null)
			backButton.setBackground(tintedIcon);
	}
	
	@Override
	public void initViews(){
		backButton = (Button) rootView.findViewById(R.id.vback);
		titleView = (TextView) rootView.findViewById(R.id.vtitle);
		step1Text = (TextView) rootView.findViewById(R.id.txt1);
		step2Text = (TextView) rootView.findViewById(R.id.txt2);
		step3Text = (TextView) rootView.findViewById(R.id.txt3);
		step4Text = (TextView) rootView.findViewById(R.id.txt4);
		openButton = (Button) rootView.findViewById(R.id.btn_open);

		titleView.setText(SkinResources.getString("PRESET SPOTIFY"));
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_20));
		// The label is chosen once here; the click handler checks the app again, so an install
		// made after the page opened still launches it.
		if(getSpotifyIntent() != null) {
			SkinTextHelper.setFontText(openButton, SkinResources.getString("spotify_OPEN_SPOTIFY"), "fonts/Helvetica-Bold.otf");
		} else {
			SkinTextHelper.setFontText(openButton, SkinResources.getString("spotify_GET_SPOTIFY_FREE"), "fonts/Helvetica-Bold.otf");
		}
		rootView.findViewById(R.id.vheader).setBackgroundColor(ThemeColors.headerBgColor);
		titleView.setTextColor(ThemeColors.titleColor);
		
		setInstructionTexts();
	}
	
	@Override
	public void bindListeners(){
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getActivity() is null once the fragment is detached, so the finish call is
				// guarded.
				if (getActivity() != null) {
					getActivity().finish();
				}
			}
		});
		
		openButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = getSpotifyIntent();
				if(intent != null) {
					// After launching the app this activity is closed; the store branch leaves it
					// open so the user comes back to the steps.
					startActivity(intent);
					getActivity().finish();
				} else {
					Intent i = new Intent();
					i.setAction(Intent.ACTION_VIEW);
					i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.spotify.music"));
					startActivity(i);
				}
			}
		});
	}
	
	@Override
	public void initData(){
		applyBackButtonTheme();
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(rootView == null){
			// Inflating with the container and attachToRoot false gives the view the parent's
			// layout params without adding it to the parent.
			rootView = inflater.inflate(R.layout.frag_spotify_in_alarm, container, false);
			initViews();
			bindListeners();
			initData();
		}
		
		return rootView;
	}
	

}
