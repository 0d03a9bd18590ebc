/*
 * Shows the Alexa signed-in page for one device and offers three exits from it: an in-app voice
 * screen, a confirmed sign-out, and a settings screen. onCreateView runs initViews, bindListeners
 * and loadData in that order. loadData applies the theme and default prompt texts first, then
 * overwrites the prompts and button layout according to the device's Alexa mode. Sign-out hands
 * the device to AlexaLoginManager. Its callbacks post a fragment replacement through the shared
 * handler, so the next page depends on whether a profile came back or the device reports not
 * logged in.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.voice.alexa.login.AlexaCallback;
import com.voice.alexa.login.AlexaLoginManager;
import com.zalsabex.SkinResources;
import com.zalsabex.SkinTextHelper;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.utils.ColorUtils;
import com.galsaza.utils.HtmlTextDialogBuilder;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.dialog.AlertDialog2;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.dialog.DialogManager;

import config.AppConfig;
import config.ThemeColors;

public class FragAmazonLogout extends FragAmazonBase {

	private TextView mainPromptText;
	private TextView promptText1;
	private TextView promptText2;
	private TextView promptText3;
	private TextView promptText4;

	private TextView helpLinkTwo;
	private TextView helpLinkOne;
	private TextView learnMoreText;

	private Button nextButton;
	private Button prevButton;

    private ImageView settingButton;
    
    /**
     * Kept across onCreateView calls so the same inflated layout is reused when the fragment's
     * view is recreated; the initialisation steps still run every time.
     */
    private View rootView = null;
    /**
     * Created with the fragment, so it posts to the looper of the thread that built the fragment;
     * the sign-out callbacks use it to swap fragments there.
     */
    private Handler handler = new Handler();
    
	private TextView deviceNameText = null;
	private ImageView backButton = null;

	/**
	 * Must be set through setDataInfo before the view is created. While it is null, the device
	 * name stays unset, the mode-specific prompts are skipped, and the voice screen does not open.
	 */
	DataInfo dataInfo = null;
	/**
	 * Passed unchanged to the voice fragment; nothing in this class assigns it besides the initial
	 * false.
	 */
	private boolean voiceEnabled = false;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Hides the shared footer for as long as this page is attached to its activity.
		FragMenuContentCT.setFooterHidden(getActivity(), true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated without a parent, so no container layout params are applied to
		// the root.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_amazon_logout, null);
		}
		
		initViews();
		bindListeners();
	    loadData();
		return rootView;
	}

	@Override
	public void initViews() {

		prevButton = rootView.findViewById(R.id.vbtn_prev);
		nextButton = rootView.findViewById(R.id.vbtn_next);
		deviceNameText = rootView.findViewById(R.id.device_name);
		backButton = rootView.findViewById(R.id.alexa_back);
		settingButton = rootView.findViewById(R.id.alexa_setting);

		ImageView bannerImage = rootView.findViewById(R.id.vimg1);
		mainPromptText = rootView.findViewById(R.id.vtxt);
		promptText1 = rootView.findViewById(R.id.vtxt1);
		promptText2 = rootView.findViewById(R.id.vtxt2);
		promptText3 = rootView.findViewById(R.id.vtxt3);
		promptText4 = rootView.findViewById(R.id.vtxt4);
		learnMoreText = rootView.findViewById(R.id.tv_learnMore);

		TextView titleOne = rootView.findViewById(R.id.vtitle1);
		TextView titleTwo = rootView.findViewById(R.id.vtitle2);
		TextView titleThree = rootView.findViewById(R.id.vtitle3);

		TextView promptText5 = rootView.findViewById(R.id.vtxt5);
		TextView promptText6 = rootView.findViewById(R.id.vtxt6);

		helpLinkOne = rootView.findViewById(R.id.vbtn1);
		helpLinkTwo = rootView.findViewById(R.id.vbtn3);

		LinearLayout layoutOne = rootView.findViewById(R.id.vlayout1);
		LinearLayout layoutTwo = rootView.findViewById(R.id.vlayout2);
		LinearLayout layoutThree = rootView.findViewById(R.id.vlayout3);


		initPageView(rootView);
		
		// The device name falls back to the SSID name when Name is empty; with no device item the
		// label keeps its layout text.
		if ((dataInfo != null) && (dataInfo.deviceItem != null)) {
			String deviceName = dataInfo.deviceItem.Name;
			if (StringUtils.isEmpty(deviceName))
				deviceName = dataInfo.deviceItem.ssidName;
			if (deviceNameText != null) {
				SkinTextHelper.setText(deviceNameText, deviceName, 0);
			}
		}

        settingButton.setVisibility(View.VISIBLE);
		prevButton.setText(SkinResources.getString("alexa_In_APP_Alexa"));
		nextButton.setText(SkinResources.getString("alexa_Sign_Out"));

		backButton.setVisibility(View.VISIBLE);
			
		// Adds CENTER_IN_PARENT to the existing RelativeLayout params, which assumes the
		// device-name row sits directly inside a RelativeLayout.
		LinearLayout llDevName = rootView.findViewById(R.id.ll_devname);
		if (llDevName != null) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) llDevName.getLayoutParams();
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			llDevName.setLayoutParams(lp);
		}

	}
	
	
	@Override
	public void bindListeners() {
		prevButton.setOnClickListener(buttonClickListener);
		nextButton.setOnClickListener(buttonClickListener);
		backButton.setOnClickListener(buttonClickListener);
        if (settingButton != null) {
            settingButton.setOnClickListener(buttonClickListener);
        }
		// Each help link opens its fixed help page with an ACTION_VIEW intent, so the system
		// chooses the app that handles the link.
		if (helpLinkTwo != null)
			helpLinkTwo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri content_url = Uri.parse("https://www.amazon.com/gp/help/customer/display.html/ref=vnid_GZ5U38E9GGBBWEM8?nodeId=GZ5U38E9GGBBWEM8");
					intent.setData(content_url);
					startActivity(intent);
				}
			});
		if (helpLinkOne != null)
			helpLinkOne.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri content_url = Uri.parse("https://www.amazon.com/gp/help/customer/display.html?nodeId=GKLJNKYFKRRT3FEQ");
					intent.setData(content_url);
					startActivity(intent);
				}
			});

	}

	 /**
	  * One listener serves all four header and footer buttons and tells them apart by view
	  * identity, so a reassigned button field must also be re-registered.
	  */
	 View.OnClickListener buttonClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A click that arrives after the fragment has detached does nothing, since every
				// branch needs the activity.
				if (getActivity() == null)
					return;
				if (v == prevButton) {
					openVoiceScreen();
				} else if (v == nextButton) {
					showSignOutDialog();
				} else if (v == settingButton) {
					if( dataInfo != null )
						AlexaSettingsActivity.setDeviceItem(dataInfo.deviceItem);
					startActivity(new Intent(getActivity(), AlexaSettingsActivity.class));
				} else if (v == backButton) {
					// In MusicContentPagersActivity the menu is shown again only when the config
					// flag allows it, and the pages close. LinkDeviceAddActivity is simply
					// finished; any other host activity ignores the back tap.
					if( getActivity() instanceof MusicContentPagersActivity ){
						if( AppConfig.alexaBackMenuEnabled ){
							((MusicContentPagersActivity) getActivity()).setMenuVisible(true);
						}
						((MusicContentPagersActivity) getActivity()).closePages(true);
					}else if( getActivity() instanceof LinkDeviceAddActivity){
						getActivity().finish();
					}
				}
			}
		};

	
	
	@Override
	public void loadData() {
		updatePrompts();
	}

	private void updatePrompts() {
		setupLearnMoreText();
		refreshTheme();
		// setupLearnMoreText and refreshTheme run even without a device. refreshTheme must come
		// before the mode switch, because applyThemeStyles writes the plain prompt texts that the
		// wake-word branch then replaces.
		if (dataInfo != null && dataInfo.deviceItem != null) {
			// The device's Alexa trigger type decides the prompts and the button layout
			int buttonType = AlexaAnimationResolver.getAlexaMode(dataInfo.deviceItem);
			// Modes 3 and 4 get wake-word prompts, modes 1 and 2 get press-the-button prompts, and
			// mode 0 gets in-app prompts. Modes 2 and 4 also collapse to a single centred sign-out
			// button; any other value keeps the theme defaults.
			if ( buttonType == 3) {
				setPromptsWithWakeWord();
				clearPromptState();
			} else if (buttonType == 4) {
				setPromptsWithWakeWord();
				layoutSingleButton();
			} else if (buttonType == 1) {
				setPromptsWithButton();
				clearPromptState();
			} else if (buttonType == 2) {
				setPromptsWithButton();
				layoutSingleButton();
			} else if( buttonType == 0){
				setPromptsInApp();
				clearPromptState();
			}
		}
	}

	private void setupLearnMoreText() {
		if (learnMoreText == null)
			return;

		// The app name is coloured with the primary text colour; the two branches differ only in
		// the open versus download middle phrase.
		int accentColor = ThemeColors.textColorPrimary;
		String colorHex = ColorUtils.toHexColor(accentColor);
		String primaryText = SkinResources.getString("alexa__Amazon_Alexa_App");

		Spanned installPrompt;

		// With openApp false this is only a check for whether the Alexa app has a launch intent,
		// and no activity is started.
		if ( openAmazonAppIfInstalled(false)){
			StringBuilder openPrompt = new StringBuilder();
			openPrompt.append(SkinResources.getString("alexa_To_learn_more_and_access_additional").trim())
					.append(" ")
					.append(SkinResources.getString("alexa__features__open_the").trim())
					.append(" ");
			String mainContent = openPrompt.toString();
			installPrompt = Html.fromHtml(java.lang.String.format("%s %s."
					, mainContent, "<font color=" + colorHex + ">" + primaryText + "</font>"));
		}else {
			StringBuilder installString = new StringBuilder();
			installString.append(SkinResources.getString("alexa_To_learn_more_and_access_additional").trim())
					.append(" ")
					.append(SkinResources.getString("alexa__features__download_the").trim())
					.append(" ");
			String mainContent = installString.toString();
			installPrompt = Html.fromHtml(java.lang.String.format("%s %s."
					,mainContent,  "<font color=" + colorHex + ">" + primaryText + "</font>"));
		}

		HtmlTextDialogBuilder htb = new HtmlTextDialogBuilder();
		// Spanned.toString drops the font span, so the colour is applied again through
		// setHighlight on the app-name substring.
		htb.setText(installPrompt.toString());
		htb.setHighlight(primaryText, accentColor);
		htb.setUnderline(false);
		// Install state is checked again at tap time, so installing the app after the page was
		// built still opens it instead of the store.
		htb.setOnSpanClickListener(new HtmlTextDialogBuilder.SpanClickListener() {
			@Override
			public void onSpanClick() {
				if ( openAmazonAppIfInstalled(false)){
					openAmazonAppIfInstalled(true);
				}else {
					openPlayStore();
				}

			}
		});

		SkinTextHelper.setText(learnMoreText, htb.build(), -1);
		// Only screens taller than 1920 px get the extra bottom margin (for example 2400 does,
		// 1920 does not), and only when the view sits in a RelativeLayout.
		if (WAApplication.appInstance.screenHeight > 1920) {
			if (learnMoreText.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) learnMoreText.getLayoutParams();
				lp.bottomMargin = (int) WAApplication.resourcesHolder.getDimension(R.dimen.width_35);
				learnMoreText.setLayoutParams(lp);
			}
		}

		// A highlight colour of 0 is fully transparent, which hides the tap highlight on the
		// clickable span.
		learnMoreText.setHighlightColor(0);
		// LinkMovementMethod lets touches reach the clickable span built above; without it the app
		// name would not react to taps.
		learnMoreText.setMovementMethod(LinkMovementMethod.getInstance());
	}

	private void openPlayStore(){
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri content_url = Uri.parse("https://play.google.com/store/apps/details?id=com.amazon.dee.app");
		intent.setData(content_url);
		startActivity(intent);
	}

	private void showSignOutDialog() {
		// The title is empty and the cancel button is grey. Only confirming starts the sign-out;
		// both paths dismiss the dialog through DialogManager.
		DialogManager.showConfirmDialog(getActivity(), "",
				SkinResources.getString("alexa_Would_you_like_to_Sign_Out_"),
				SkinResources.getString("alexa_Cancel"),
				Color.GRAY,
				SkinResources.getString("alexa_Sign_Out"),
				new AlertDialog2.ConfirmDialogListener() {

					@Override
					public void onConfirm() {
						signOut();
						DialogManager.dismissDialog();
					}

					@Override
					public void onCancel() {
						DialogManager.dismissDialog();
					}
				});
	}

	private void setPromptsInApp() {
		if (promptText1 != null)
			SkinTextHelper.setText(promptText1,SkinResources.getString("alexa_What_s_the_weather_"), 0);

		if (promptText2 != null)
			SkinTextHelper.setText(promptText2,SkinResources.getString("alexa_Play_my_Flash_Briefing_"), 0);

		if (promptText3 != null)
			SkinTextHelper.setText(promptText3, SkinResources.getString("alexa_What_are_some_top_rated_Indian_restaurants_"), 0);

		if (promptText4 != null)
			SkinTextHelper.setText(promptText4, SkinResources.getString("alexa_Set_a_timer_for_20_mins_"), 0);

		if (mainPromptText != null)
			SkinTextHelper.setText(mainPromptText, SkinResources.getString("alexa_You_have_logged_into_Amazon_Alexa__To_speak_to_Alexa__press_the_In_APP_Alexa_"), 0);

	}

	private void clearPromptState() {
	}

	private void setPromptsWithWakeWord() {


		if (promptText1 != null)
			SkinTextHelper.setText(promptText1, SkinResources.getString("alexa_Alexa__what_s_the_weather_"), 0);

		if (promptText2 != null)
			SkinTextHelper.setText(promptText2, SkinResources.getString("alexa_Alexa__play_my_Flash_Briefing_"), 0);

		if (promptText3 != null)
			SkinTextHelper.setText(promptText3, SkinResources.getString("alexa_Alexa__what_are_some_top_rated_Indian_restaurants_"), 0);

		if (promptText4 != null)
			SkinTextHelper.setText(promptText4, SkinResources.getString("alexa_Alexa__set_a_timer_for_20_mins_"), 0);

		if (mainPromptText != null)
			SkinTextHelper.setText(mainPromptText, SkinResources.getString("alexa_You_have_logged_into_Amazon_Alexa__To_speak_to_Alexa_just_say_her_name_followed_by_your_reques"), 0);

	}

	private void setPromptsWithButton() {

		if (promptText1 != null)
			SkinTextHelper.setText(promptText1,SkinResources.getString("alexa_What_s_the_weather_"), 0);

		if (promptText2 != null)
			SkinTextHelper.setText(promptText2,SkinResources.getString("alexa_Play_my_Flash_Briefing_"), 0);

		if (promptText3 != null)
			SkinTextHelper.setText(promptText3, SkinResources.getString("alexa_What_are_some_top_rated_Indian_restaurants_"), 0);

		if (promptText4 != null)
			SkinTextHelper.setText(promptText4, SkinResources.getString("alexa_Set_a_timer_for_20_mins_"), 0);

		if (mainPromptText != null)
			SkinTextHelper.setText(mainPromptText, SkinResources.getString("alexa_You_have_logged_into_Amazon_Alexa__To_speak_to_Alexa__press_the_Alexa_button_"), 0);

	}




	private void refreshTheme() {

		applyThemeStyles();

	}

	/**
	 * Tints both button backgrounds with the same gradient colour pair, so the two buttons differ
	 * only in their base drawable and text colour. It also gives the first and third prompts a
	 * tinted icon background and writes the plain prompt texts as defaults.
	 */
	private void applyThemeStyles() {
		mainPromptText.setTextColor(ThemeColors.titleColor);

		Drawable btnDrawable = WAApplication.resourcesHolder.getDrawable(R.drawable.alexa_button1);
		btnDrawable  = SkinResources.wrapDrawable(btnDrawable);
		btnDrawable = SkinResources.tintDrawable(btnDrawable,
				SkinResources.createColorStateList(ThemeColors.buttonGradientStart, ThemeColors.buttonGradientEnd));

		if (btnDrawable != null && nextButton != null) {
			nextButton.setBackground(btnDrawable);
			nextButton.setTextColor(ThemeColors.buttonTextColor);
		}


		btnDrawable = WAApplication.resourcesHolder.getDrawable(R.drawable.alexa_button2);
		btnDrawable  = SkinResources.wrapDrawable(btnDrawable);
		btnDrawable = SkinResources.tintDrawable(btnDrawable,
				SkinResources.createColorStateList(ThemeColors.buttonGradientStart, ThemeColors.buttonGradientEnd));

		if (btnDrawable != null && prevButton != null) {
			prevButton.setBackground(btnDrawable);
			prevButton.setTextColor(ThemeColors.textColorPrimary);
		}

		// The same primary colour tints the prompt icons and the learn-more highlight, keeping
		// them consistent.
		int accentColor = ThemeColors.textColorPrimary;
		if (promptText1 != null) {
			SkinTextHelper.setText(promptText1, SkinResources.getString("alexa_What_s_the_weather_"), 0);
			Drawable amazonIcon = WAApplication.appInstance.getResources().getDrawable(R.drawable.sourcemanage_alexa_a_004);
			amazonIcon = SkinResources.tintDrawable(WAApplication.appInstance, amazonIcon, accentColor);
			if (amazonIcon != null) {
				promptText1.setBackground(amazonIcon);
			}
		}

		if (promptText2 != null)
			SkinTextHelper.setText(promptText2,SkinResources.getString("alexa_Play_my_Flash_Briefing_"), 0);

		if (promptText3 != null) {
			SkinTextHelper.setText(promptText3, SkinResources.getString("alexa_What_are_some_top_rated_Indian_restaurants_"), 0);
			Drawable amazonIcon = WAApplication.appInstance.getResources().getDrawable(R.drawable.sourcemanage_amazon_alexa_002);
			amazonIcon = SkinResources.tintDrawable(WAApplication.appInstance, amazonIcon, accentColor);
			if (amazonIcon != null) {
				promptText3.setBackground(amazonIcon);
			}
		}

		if (promptText4 != null)
			SkinTextHelper.setText(promptText4, SkinResources.getString("alexa_Set_a_timer_for_20_mins_"), 0);

	}

	/**
	 * getLaunchIntentForPackage returns null when the package has no launchable activity, and that
	 * null result is what counts as not installed.
	 */
	private boolean openAmazonAppIfInstalled(boolean openApp){
		Intent intent = WAApplication.appInstance.getApplicationContext().getPackageManager().getLaunchIntentForPackage("com.amazon.dee.app");
		if( intent != null ){
			if (openApp){
				startActivity(intent);
			}
			return true;
		}
		return false;
	}

	private void openVoiceScreen() {
		if (dataInfo == null)
			return;

		// The voice page receives the same DataInfo and is added on top of this page in the frame
		// that DataInfo names, with entry type 0.
		FragAmazonVoice voiceFrag = new FragAmazonVoice();
		voiceFrag.setDataInfo(dataInfo);
		voiceFrag.setVoiceEnabled(isVoiceEnabled());

		voiceFrag.setEntryType(0);
		FragmentNavigator.addFragment(getActivity(), dataInfo.frameId, voiceFrag, true);
	}

	public boolean isVoiceEnabled() {
		return voiceEnabled;
	}

	public void setDataInfo(DataInfo info) {
		dataInfo = info;
	}

	/**
	 * Hides the in-app button and turns the sign-out button into a fixed-width centred button, so
	 * this assumes its params are RelativeLayout params.
	 */
	private void layoutSingleButton() {

		prevButton.setVisibility(View.GONE);

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) nextButton.getLayoutParams();
		lp.width = WAApplication.resourcesHolder.getDimensionPixelSize(R.dimen.width_300);
		// removeRule needs API 17; on older versions addRule with anchor 0 clears the right
		// alignment instead.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			lp.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		} else {
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
		}
		// Centring only works once the right alignment is cleared; with both rules set the button
		// would stay pinned to the right.
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		nextButton.setLayoutParams(lp);

	}

	private void signOut() {
        String signMsg = SkinResources.getString("alexa_Logging_out___");
		// The loading indicator is shown before the logout request, and each callback except
		// onFinish hides it again.
		WAApplication.appInstance.showLoading( getActivity(), true, signMsg );
		if (handler == null) {
			return;
		}
        
		// Needs dataInfo with a device item; the voice and sign-out buttons are only reachable
		// from this page, which is expected to have it.
		AlexaLoginManager.logout(dataInfo.deviceItem, new AlexaCallback() {
			@Override
			public void onProfileReceived(AlexaProfileInfo profile) {
				WAApplication.appInstance.showLoading(getActivity(), false, null);
				// The page swap is posted rather than run in place, so it happens on the handler's
				// looper whichever thread delivers the callback.
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A returned profile leads to the splash page with that profile; the
						// activity's content is refreshed afterwards so it reflects the change.
						FragAlexaSplash fragAlexaLoginStart = new FragAlexaSplash();
						fragAlexaLoginStart.setDataInfo(dataInfo);
						fragAlexaLoginStart.setProfileInfo(profile);
						FragmentNavigator.replaceFragment(getActivity(), dataInfo.frameId, fragAlexaLoginStart, false);

						FragmentActivity activity = getActivity();
						if (activity instanceof MusicContentPagersActivity) {
							((MusicContentPagersActivity) activity).refreshContent();
						}
					}
				});
			}

			@Override
			public void onNotLoggedIn() {
				WAApplication.appInstance.showLoading(getActivity(), false, null);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// When the device reports no login, the ready-info page replaces this one
						// instead of the splash page.
						FragAmazonAlexaReadyInfo fragAmazonAlexaLanding = new FragAmazonAlexaReadyInfo();
						fragAmazonAlexaLanding.setDataInfo(dataInfo);
						FragmentNavigator.replaceFragment(getActivity(), dataInfo.frameId, fragAmazonAlexaLanding, false);
						FragmentActivity activity = getActivity();
						if (activity instanceof MusicContentPagersActivity) {
							((MusicContentPagersActivity) activity).refreshContent();
						}
					}
				});
			}

			@Override
			public void onError(Exception ex) {
				// A failure keeps this page, shows a toast with the fixed code -1003 and hides the
				// loading indicator; no retry is made.
				WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("alexa_Log_out_failed")+" Code = -1003");
				WAApplication.appInstance.showLoading(getActivity(), false, null);

			}

			@Override
			public void onFinish() {
                
			}
		});
	}
	
}
