/*
 * Shows a Spotify information page whose text depends on whether the current device supports the
 * voice assistant, with buttons to open or get the app, a learn-more link and a link button that
 * opens InfoDialog. onCreateView builds the view once, running initViews, bindListeners and then
 * initData. initViews fills labels and picks the text mode from
 * WAApplication.appInstance.currentDevice, and initData applies a theme that differs between
 * tablet and phone layouts.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.zalsabex.SkinTextHelper;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.view.dialog.InfoDialog;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;

import config.AppConfig;
import config.ThemeColors;

public class FragSpotifyInstructions extends FragTabBackBase {
	private View rootView;

	private RelativeLayout headerLayout;
	private Button backButton;
	private TextView titleView;
	private TextView step1Text;
	private TextView step2Text;
	private TextView step3Text;
	private TextView step4Text;
	private TextView learnMoreText;
	private Button openButton;
	private Button linkButton;
	
	/**
	 * True shows four lines, two bold headings each with text below, and shows linkButton only
	 * when AppConfig.alexaEnabled; false shows two lines and hides steps 3 and 4 with GONE so they
	 * take no space, leaving linkButton as the layout set it.
	 */
	private void setAlexaMode(boolean alexaMode){
		if(alexaMode){
			step1Text.setVisibility(View.VISIBLE);
			step2Text.setVisibility(View.VISIBLE);
			step3Text.setVisibility(View.VISIBLE);
			step4Text.setVisibility(View.VISIBLE);
			
			SkinTextHelper.setFontText(step1Text, SkinResources.getString("spotify_Use_your_voice_to_control_Spotify_"), "fonts/Helvetica-Bold.otf");
			step2Text.setText(SkinResources.getString("spotify_Ask_Alexa_to_play_your_favourite_playlists__artists_and_genres__For_example__just_say____Alexa__play"));
			SkinTextHelper.setFontText(step3Text, SkinResources.getString("spotify_Remote_control_"), "fonts/Helvetica-Bold.otf");
			step4Text.setText(SkinResources.getString("spotify_Listen_on_your_speakers_or_TV__using_the_Spotify_app_as_a_remote_"));
			if(AppConfig.alexaEnabled) {
				linkButton.setVisibility(View.VISIBLE);
			}
		}else{
			step1Text.setVisibility(View.VISIBLE);
			step2Text.setVisibility(View.VISIBLE);
			step3Text.setVisibility(View.GONE);
			step4Text.setVisibility(View.GONE);
			
			SkinTextHelper.setFontText(step1Text, SkinResources.getString("spotify_Ready_to_play_some_music_"), "fonts/Helvetica-Bold.otf");
			step2Text.setText(SkinResources.getString("spotify_Listen_on_your_speakers_or_TV__using_the_Spotify_app_as_a_remote_"));
		}
	}
	
	private Intent getSpotifyIntent()
	{
		Context context = WAApplication.appInstance.getApplicationContext();
		final PackageManager packageManager = context.getPackageManager();
		return packageManager.getLaunchIntentForPackage("com.spotify.music");
	}
	
	/**
	 * On tablets only the title is centered and colors are left as laid out; on phones the header
	 * and title take the theme colors and the back icon is tinted with the title and content
	 * colors.
	 */
	public void applyTheme() {
		if(AppConfig.tabletLayout) {
			// New layout params replace any rules the layout gave the title, so CENTER_IN_PARENT
			// is its only rule.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			titleView.setLayoutParams(layoutParams);
		} else {
			// These null checks let applyTheme run even if the views were not found.
			if(headerLayout != null)
				headerLayout.setBackgroundColor(ThemeColors.headerBgColor);
			
			if(titleView != null)
				titleView.setTextColor(ThemeColors.titleColor);
			
			Drawable icon = WAApplication.appInstance.getResources().getDrawable(R.drawable.select_icon_menu_back);
			icon = SkinResources.wrapDrawable(icon);
			Drawable tintedIcon = SkinResources.tintDrawable(icon, SkinResources.createColorStateList(ThemeColors.titleColor, ThemeColors.contentBgColor));
			if(tintedIcon != null && backButton != null)
				backButton.setBackground(tintedIcon);
		}
	}
	
	@Override
	public void initViews(){
		headerLayout = (RelativeLayout) rootView.findViewById(R.id.vheader);
		backButton = (Button) rootView.findViewById(R.id.vback);
		titleView = (TextView) rootView.findViewById(R.id.vtitle);
		step1Text = (TextView) rootView.findViewById(R.id.txt1);
		step2Text = (TextView) rootView.findViewById(R.id.txt2);
		step3Text = (TextView) rootView.findViewById(R.id.txt3);
		step4Text = (TextView) rootView.findViewById(R.id.txt4);
		learnMoreText = (TextView) rootView.findViewById(R.id.txt_learn_more);
		openButton = (Button) rootView.findViewById(R.id.btn_open);
		linkButton = (Button) rootView.findViewById(R.id.btn_link);

		titleView.setText(SkinResources.getString("Spotify"));
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_16));
		// The label is chosen once here; the click handler checks the app again, so a later
		// install is still picked up.
		if(getSpotifyIntent() != null) {
			SkinTextHelper.setFontText(openButton, SkinResources.getString("spotify_OPEN_SPOTIFY"), "fonts/Helvetica-Bold.otf");
		} else {
			SkinTextHelper.setFontText(openButton, SkinResources.getString("spotify_GET_SPOTIFY_FREE"), "fonts/Helvetica-Bold.otf");
		}
		SkinTextHelper.setFontText(linkButton, SkinResources.getString("spotify_Link_Spotify"), "fonts/Helvetica-Bold.otf");
		DeviceItem currentDevice = WAApplication.appInstance.currentDevice;
		// With no current device setAlexaMode is never called, so the steps keep the text and
		// visibility set in the layout.
		if(currentDevice!=null){
			if(currentDevice.devStatus.isSupportAmazonAlexa()){
				setAlexaMode(true);
			}else{
				setAlexaMode(false);
			}
		}
		SkinTextHelper.setFontText(learnMoreText, SkinResources.getString("spotify_Learn_More"), "fonts/Helvetica-Bold.otf");
	}
	
	@Override
	public void bindListeners(){
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() != null)
					getActivity().finish();
			}
		});
		
		learnMoreText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the learn-more page with a VIEW intent, leaving this page open behind it.
				Intent i = new Intent();
				i.setAction(Intent.ACTION_VIEW);
				i.setData(Uri.parse("https://spotify.com/connect"));
				startActivity(i);
			}
		});
		
		openButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = getSpotifyIntent();
				if(intent != null) {
					startActivity(intent);
					// Launching the app closes this activity; the store branch keeps it open.
					getActivity().finish();
				} else {
					Intent i = new Intent();
					i.setAction(Intent.ACTION_VIEW);
					i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.spotify.music"));
					startActivity(i);
				}
			}
		});

		linkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is built on the host activity each time the button is tapped.
				new InfoDialog(getActivity()).show();
			}
		});
	}
	
	@Override
	public void initData(){
		applyTheme();
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(rootView == null){
			// Inflating with no parent means the root's layout attributes in the XML are not
			// applied until the view is added to a container.
			rootView = inflater.inflate(R.layout.spotify_instructions, null);
			initViews();
			bindListeners();
			initData();
		}
		
		return rootView;
	}
	
}
