/*
 * Shows the final page of direct-connect setup, which reports the connected device's Wi-Fi
 * strength and sends the user on to the next step. onCreateView takes the device from the hosting
 * LinkDeviceAddActivity, then builds and styles the views. Depending on linkStatus, onResume
 * either leaves this page or requests the device property, whose rssi fills the strength text, the
 * weak-signal tip and the seek bar. The Next button opens an OTA check, a BLE upgrade check, alias
 * setup or a voice-assistant login, whose result picks the following fragment; otherwise it goes
 * to a network-switch page or closes the activity. Every step casts getActivity() to
 * LinkDeviceAddActivity, so that must be the host.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o;

import com.galsaza.utils.WiFiUtils;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zentalia.ota.view.DeviceUpgradeActivity;
import com.voice.alexa.login.AlexaCallback;
import com.voice.alexa.login.AlexaLoginManager;
import com.voice.tvs.TvsManager;
import com.zalsabex.SkinResources;
import com.zalsabex.SkinTextHelper;
import com.zalsabex.font.FontApplier;
import com.zalsabex.font.FontManager;
import com.galsaza.R;
import com.galsaza.action.DeviceActions;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.DeviceWFUPItem;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.service.DeviceManager;
import com.galsaza.utils.NetworkUtils2;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.upgrade.TimeFormatUtil;
import com.galsaza.view.pagesdevcenter.AliasSettingActivity;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.amazon.FragAlexaSplash;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonAlexaReadyInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosDataInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosLoginInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.view.FragDuerosReadyInfo;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.ble_link.views.FragBLECheckUpgradeStatus;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;
import com.galsaza.view.pagesmsccontent.dueros.login.DuerosLoginManager;

import config.AppConfig;
import config.ThemeColors;

public class FragDirectConnectSuccess extends FragEasyLinkBackBase {

	private TextView wifiStrengthTip;
	private ImageView successImage;
	private TextView wifiWeakTip;
	/**
	 * Used only as a strength meter; updateStrengthBar replaces its progress drawable and sets its
	 * progress to the signal percentage.
	 */
	SeekBar strengthSeekBar;
	/**
	 * Set in onCreateView from the host activity and read by requestDeviceProperty; onNextClicked
	 * and onActivityResult fetch their own copy from the host instead.
	 */
	DeviceItem deviceItem = null;
	Resources res = WAApplication.appInstance.getResources();

	private Button nextButton;

	/**
	 * Created with no looper argument, so it is bound to the thread that constructs the fragment;
	 * login callbacks post their page changes through it.
	 */
	Handler mainHandler = new Handler();

	/**
	 * Inflated only once and reused on later onCreateView calls, but initViews still runs each
	 * time, so texts and visibilities are reset to their loading state.
	 */
	View rootView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) rootView = inflater.inflate(R.layout.frag_direct_connect_success, null);

		deviceItem = ((LinkDeviceAddActivity) getActivity()).getDeviceItem();
		// When setup-time recording is on, reaching this page is recorded against the device.
		if (AppConfig.recordSetupTime) {
			TimeFormatUtil.recordTime(deviceItem, "2:0", "5:0", null);
		}

		initViews();
		bindNextButton();
		setupViews();

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// With linkStatus 1 this page is not kept: the activity closes if DeviceManager already
		// has devices, otherwise the host returns to the device search step. Any other value
		// re-requests the device property, so the strength readout refreshes on every resume.
		if (LinkDeviceAddActivity.linkStatus == 1) {
			if (getActivity() == null) return;
			if (DeviceManager.getInstance().hasDevices()) {
				getActivity().finish();
			} else {
				((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH);
			}
		} else {
			requestDeviceProperty();
		}
		// Runs after either branch, including the one that finishes the activity.
		deleteWifiConfiguration();
	}

	@Override
	public void onNextClicked() {
		super.onNextClicked();
		// The device is read again from the host; a null device ends the click without any
		// navigation.
		final DeviceItem deviceItem = ((LinkDeviceAddActivity) getActivity()).getDeviceItem();
		if (deviceItem == null) return;

		// The BLE upgrade check takes precedence over alias setup and all logins. linkStatus is
		// set to -1, not 1, so a later onResume here fetches properties instead of leaving.
		if (AppConfig.bleUpgradeCheckEnabled) {
			LinkDeviceAddActivity.linkStatus = -1;
			FragBLECheckUpgradeStatus frag = new FragBLECheckUpgradeStatus();
			((LinkDeviceAddActivity) getActivity()).showFragment(frag, false);
		} else if (deviceItem.Name.trim().length() == 0 || deviceItem.Name.equals(deviceItem.ssidName)) {
			// device still has no name of its own: let the user set an alias first
			AppLogger.log("DIRECT-LINK", "FragDirectConnectSuccess  invoke AliasSetting Activity");
			// The device is handed to AliasSettingActivity through its static pendingItem; request
			// code 1 is matched in onActivityResult together with result code 2.
			AliasSettingActivity.pendingItem = new DeviceWFUPItem("upnp", deviceItem);
			Intent intent = new Intent(getActivity(), AliasSettingActivity.class);
			intent.putExtra("fromWPS", "fromWPS");
			startActivityForResult(intent, 1);
		} else {
			// The assistant checks below use WAApplication's currentDevice, not the host's device
			// item. A null current device or a detached fragment makes the click do nothing.
			DeviceItem loginDevice = WAApplication.appInstance.currentDevice;
			if (loginDevice == null) return;
			if (getActivity() == null) return;

			// The branches are tried in order: Alexa, then TVS when its version is non-empty and
			// TVS is enabled, then DuerOS under the same rule, then the network switch when it is
			// enabled and the WiFiUtils AP check holds. If none applies, the activity closes.
			AppLogger.log("EZLINK", "FragDirectConnectSuccess login alexa|tvs|dueros|switch network.");
			//alexa login
			if (WAApplication.appInstance.currentDevice.devStatus.isSupportAmazonAlexa()) {
				AppLogger.log("EZLINK", "FragDirectConnectSuccess invoke amazon login request, " + loginDevice.devStatus.alexa_ver);
				requestAlexaLogin(loginDevice);
			} else if (!StringUtils.isEmpty(WAApplication.appInstance.currentDevice.devStatus.tvs_ver) && AppConfig.tvsEnabled) {
				//Is TVS suppport
				AppLogger.log("EZLINK", "FragDirectConnectSuccess invoke tvs login request, " + loginDevice.devStatus.tvs_ver);
				TvsManager.getInstance().startSetup(getActivity(), loginDevice);
			} else if (!StringUtils.isEmpty(WAApplication.appInstance.currentDevice.devStatus.dueros_ver) && AppConfig.duerosEnabled) {
				AppLogger.log("EZLINK", "FragDirectConnectSuccess invoke dueros_ver login request, " + loginDevice.devStatus.dueros_ver);
				requestDuerosLogin(loginDevice);
			} else if (AppConfig.switchNetworkEnabled && WiFiUtils.INSTANCE.isZentaliaAp()) {
				AppLogger.log("EZLINK", "FragDirectConnectSuccess Switch network");
				FragDirectSwitchNetwork_Android_O frag = new FragDirectSwitchNetwork_Android_O();
				((LinkDeviceAddActivity) getActivity()).showFragment(frag, false);
			} else {
				AppLogger.log("EZLINK", "FragDirectConnectSuccess direct network ended.");
				getActivity().finish();
			}
		}

	}

	@Override
	public void onPrevClicked() {
		super.onPrevClicked();
	}

	public void initViews() {
		strengthSeekBar = (SeekBar) rootView.findViewById(R.id.vseek_strength);
		wifiStrengthTip = (TextView) rootView.findViewById(R.id.wifi_strength_tip);
		wifiWeakTip = (TextView) rootView.findViewById(R.id.wifi_strength_tip_wifiweak);
		successImage = (ImageView) rootView.findViewById(R.id.vezlink_success_imga);
		// The weak-signal tip is three skin strings joined by newlines.
		String content = SkinResources.getString("adddevice_Wi_Fi_strength_is_too_low_to_guarantee_a_smooth_streaming_experience_Suggest_") + "\n" + SkinResources.getString("adddevice_1_Please_move_the_device_closer_to_the_router") + "\n" + SkinResources.getString("adddevice_2_Change_to_another_Wi_Fi_AP_to_connect");
		SkinTextHelper.setText(wifiWeakTip, content, -1);
		// INVISIBLE rather than GONE keeps the tip's space in the layout, so showing it later for
		// a weak signal does not shift the other views.
		wifiWeakTip.setVisibility(View.INVISIBLE);
		nextButton = (Button) rootView.findViewById(R.id.btn_connect_success_next);

		String wifiStrengthText = SkinResources.getString("adddevice_Current_Wi_Fi_strength_of_device___");
		// The strength template carries a format placeholder. It is filled with the loading text
		// here and with a value such as "72%" once the property arrives.
		String result = String.format(wifiStrengthText, SkinResources.getString("adddevice_Loading____"));
		SkinTextHelper.setText(wifiStrengthTip, result, 0);

		nextButton.setText(SkinResources.getString("adddevice_Next"));

		// Only the header's Prev button is shown; forward navigation goes through the body's Next
		// button bound in bindNextButton.
		setPrevVisible(rootView, true);
		setNextVisible(rootView, false);
		setCancelVisible(rootView, false);
		setTitle(rootView, SkinResources.getString("adddevice_Connected"));

	}

	private void applyNextButtonFont() {
		// The button font is changed only when custom fonts are enabled; otherwise the layout's
		// font stays.
		if (AppConfig.customFontEnabled) {
			FontApplier.getInstance().applyFont(nextButton, FontManager.getInstance().getButtonFont());
		}
	}

	@TargetApi(21)
	private void applyTextStyles() {
		// Applies theme text colors, tints the button background with the gradient start and end
		// colors through a color state list, and finally sets the success image.
		wifiStrengthTip.setTextColor(ThemeColors.textColorPrimary);
		wifiWeakTip.setTextColor(ThemeColors.textColorPrimary);
		applyCommonStyle(rootView);
		this.nextButton.setTextColor(ThemeColors.buttonTextColor);
		Drawable background = SkinResources.wrapDrawable(WAApplication.appInstance.getResources().getDrawable(R.drawable.btn_background));
		background = SkinResources.tintDrawable(background, SkinResources.createColorStateList(ThemeColors.buttonGradientStart, ThemeColors.buttonGradientEnd));
		this.nextButton.setBackground(background);
		setSuccessImage();
	}

	private void setSuccessImage() {
		// The success image is tinted with the theme icon color. If either the drawable lookup or
		// the image view is null, the layout's image is left as it is.
		Drawable drawable = SkinResources.getDrawable(WAApplication.appInstance, 0, "deviceaddflow_alternateaddsucess_001_2");
		drawable = SkinResources.tintDrawable(WAApplication.appInstance, drawable, ThemeColors.iconColor);
		if (drawable != null && successImage != null) {
			successImage.setImageDrawable(drawable);
		}
	}

	/**
	 * Only opens DeviceUpgradeActivity in check-for-update mode, marked as coming from setup, when
	 * the host has a device item. The host is finished either way, so the alias and login steps of
	 * onNextClicked never run on this path.
	 */
	private void openOtaCheck() {
		if (getActivity() == null) return;
		if (((LinkDeviceAddActivity) getActivity()).getDeviceItem() != null) {
			Intent intent = new Intent(getActivity(), DeviceUpgradeActivity.class);
			intent.putExtra("ZENTALIA_OTA_VIEW", "ZENTALIA_CHECK_FOR_UPDATE");
			intent.putExtra("ZENTALIA_OTA_FROM_SETUP", true);
			startActivity(intent);
		}
		getActivity().finish();
	}

	public void bindNextButton() {
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The OTA setting replaces the whole onNextClicked flow rather than adding a step
				// to it.
				if (AppConfig.otaCheckAfterSetup) {
					openOtaCheck();
				} else {
					onNextClicked();
				}
			}
		});
	}

	public void setupViews() {
		// The font is applied before the colors and background; both only touch views that
		// initViews has already found.
		applyNextButtonFont();
		applyTextStyles();
	}

	private void requestDeviceProperty() {
		// Uses the field captured in onCreateView. With no device, no request is made and the
		// strength text stays on the loading message.
		final DeviceItem device = deviceItem;
		if (device == null) return;

		DeviceActions.getDeviceProperty(device, new DeviceActions.DevicePropertyCallback() {
			@Override
			public void onSuccess(String ip, DeviceProperty property) {
				AppLogger.log("DIRECT-LINK", "FragDirectConnectSuccess requestDeviceProperty success: " + ip);

				// The rssi is converted to a percentage by NetworkUtils2. For example, 50 shows
				// "50%" and makes the weak tip visible, while 51 hides it again.
				int signal = NetworkUtils2.rssiToPercent(property.rssi);
				String pctStr = signal + "%";
				String wifiStrengthText = SkinResources.getString("adddevice_Current_Wi_Fi_strength_of_device___");
				// With custom fonts, the typeface is applied and the text is set directly;
				// otherwise SkinTextHelper sets the text as in initViews.
				if (AppConfig.customFontEnabled) {
					FontApplier.getInstance().applyFont(wifiStrengthTip, FontManager.getInstance().getTextTypeface());
					wifiStrengthTip.setText(String.format(wifiStrengthText, pctStr));
				} else {
					SkinTextHelper.setText(wifiStrengthTip, String.format(wifiStrengthText, pctStr), 0);
				}

				if (signal <= 50) {
					wifiWeakTip.setVisibility(View.VISIBLE);
				} else {
					wifiWeakTip.setVisibility(View.INVISIBLE);
				}

				updateStrengthBar(signal);
			}

			@Override
			public void onFailure(Throwable error) {
				// A null error is ignored without logging. On any failure the strength text stays
				// on the loading message and the bar keeps its layout state.
				if (error == null) return;
				AppLogger.log("DIRECT-LINK", "FragDirectConnectSuccess requestDeviceProperty failed: " + error.getLocalizedMessage());
			}
		});
	}

	@SuppressLint("NewApi")
	@SuppressWarnings({"deprecation", "unused"})
	private void updateStrengthBar(int strength) {
		ScaleDrawable progressDrawable;
		Drawable strengthDrawable;
		// The bar image is chosen by band: 0–33, 34–66 and 67–99 each get their own drawable, and
		// 100 or more gets the full one; so 66 uses the second image and 67 the third. The old
		// bounds are saved because the new layer drawable has none of its own; they are restored
		// after the swap so the bar draws at its previous size.
		Rect rect = strengthSeekBar.getProgressDrawable().getBounds();
		Drawable backgroundDrawable = new ColorDrawable(0);
		if (strength <= 33) {
			strengthDrawable = SkinResources.getDrawable(WAApplication.appInstance, 0, "deviceaddflow_addsucess_003_default_an");
		} else if (strength <= 66) {
			strengthDrawable = SkinResources.getDrawable(WAApplication.appInstance, 0, "deviceaddflow_addsucess_004_default_an");
		} else if (strength < 100) {
			strengthDrawable = SkinResources.getDrawable(WAApplication.appInstance, 0, "deviceaddflow_addsucess_005_1_default_an");
		} else {
			strengthDrawable = SkinResources.getDrawable(WAApplication.appInstance, 0, "deviceaddflow_addsucess_005_default_an");
		}
		Drawable progressBarDrawable;
		// Gravity 3 is Gravity.LEFT. A width scale of 1.0 lets the level set by the progress bar
		// reveal the image from the left, and a height scale of -1 leaves the height unscaled.
		progressDrawable = new ScaleDrawable(strengthDrawable, 3 /* Gravity */, 1.0f, -1f);
		Drawable secondDrawable;
		secondDrawable = new ColorDrawable(0);
		// The layer IDs let the progress bar find its background, secondary and progress layers;
		// only the progress layer carries an image, and the other two are transparent.
		progressBarDrawable = new LayerDrawable(new Drawable[]{backgroundDrawable, secondDrawable, progressDrawable});
		((LayerDrawable) progressBarDrawable).setId(0, android.R.id.background);
		((LayerDrawable) progressBarDrawable).setId(1, android.R.id.secondaryProgress);
		((LayerDrawable) progressBarDrawable).setId(2, android.R.id.progress);
		strengthSeekBar.setVisibility(View.VISIBLE);
		strengthSeekBar.setProgress(strength);
		strengthSeekBar.setProgressDrawable(progressBarDrawable);
		strengthSeekBar.getProgressDrawable().setBounds(rect);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the alias screen's result (request 1 with result 2) is inspected for extras. Any
		// other result, including a cancel, goes straight to the network switch or closes the
		// activity.
		if (requestCode == 1 && resultCode == 2) {
			final DeviceItem deviceItem = ((LinkDeviceAddActivity) getActivity()).getDeviceItem();
			if (deviceItem == null) return;

			// With the Alexa splash enabled, a true flag shows the ready page as logged in. A
			// false flag shows the splash when a profile extra came back, and otherwise the ready
			// page as not logged in. Without the splash, the ready page simply gets the flag.
			if ((data.hasExtra("Alexa"))) {
				boolean extraBoolean = false;
				extraBoolean = data.getBooleanExtra("Alexa", false);
				if (AppConfig.alexaSplashEnabled) {
					//show splash
					if (extraBoolean) {
						showAlexaReadyPage(deviceItem, true);
					} else {
						if (data.hasExtra("AlexaSplash")) {
							AlexaProfileInfo info = (AlexaProfileInfo) data.getSerializableExtra("AlexaSplash");
							showAlexaSplashPage(deviceItem, info);
						} else {
							showAlexaReadyPage(deviceItem, false);
						}
					}
				} else {
					showAlexaReadyPage(deviceItem, extraBoolean);
				}
			} else if ((data.hasExtra("tvs"))) {
				TvsManager.getInstance().startSetup(getActivity(), deviceItem);
			} else if ((data.hasExtra("DUEROS"))) {
				boolean extraBoolean = false;
				// The DUEROS flag becomes the ready page's logged-in state; a missing value counts
				// as false.
				extraBoolean = data.getBooleanExtra("DUEROS", false);
				showDuerosReadyPage(deviceItem, extraBoolean);
			} else {
				// No known extra came back, so the flow continues as in the last branch of
				// onNextClicked.
				if (AppConfig.switchNetworkEnabled && WiFiUtils.INSTANCE.isZentaliaAp()) {
					FragDirectSwitchNetwork_Android_O frag = new FragDirectSwitchNetwork_Android_O();
					((LinkDeviceAddActivity) getActivity()).showFragment(frag, false);
				} else {
					getActivity().finish();
				}
			}
		} else {
			if (AppConfig.switchNetworkEnabled && WiFiUtils.INSTANCE.isZentaliaAp()) {
				FragDirectSwitchNetwork_Android_O frag = new FragDirectSwitchNetwork_Android_O();
				((LinkDeviceAddActivity) getActivity()).showFragment(frag, false);
			} else {
				getActivity().finish();
			}
		}
	}

	// ALEXA

	private void requestAlexaLogin(final DeviceItem deviceItem) {
		// Each callback hides the loading dialog first. A profile leads to the splash page; not
		// logged in or an error leads to the ready page as not logged in; logged in leads to it as
		// logged in. A null profile only hides the loading, leaving the user on this page.
		WAApplication.appInstance.showLoading(getActivity(), true, null);
		AlexaLoginManager.requestProfile(deviceItem, new AlexaCallback() {
			@Override
			public void onProfileReceived(AlexaProfileInfo profileInfo) {
				WAApplication.appInstance.showLoading(getActivity(), false, null);

				if (profileInfo == null) return;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						showAlexaSplashPage(deviceItem, profileInfo);
					}
				});
			}

			@Override
			public void onNotLoggedIn() {
				WAApplication.appInstance.showLoading(getActivity(), false, null);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						showAlexaReadyPage(deviceItem, false);
					}
				});
			}

			@Override
			public void onLoggedIn() {
				WAApplication.appInstance.showLoading(getActivity(), false, null);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						showAlexaReadyPage(deviceItem, true);
					}
				});
			}

			@Override
			public void onError(Exception exception) {
				WAApplication.appInstance.showLoading(getActivity(), false, null);
				// Errors also show a failure toast before falling back to the not-logged-in ready
				// page.
				WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("adddevice_Fail"));
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						showAlexaReadyPage(deviceItem, false);
					}
				});
			}
		});
	}

	/**
	 * Like the splash page, the ready page is given the host's vlink_add_frame as its container
	 * and marked as part of setup, then replaces this fragment in the host.
	 */
	private void showAlexaReadyPage(DeviceItem deviceItem, boolean isAuthorised) {
		FragAmazonAlexaReadyInfo ffragAmazonAlexaReadyInfo = new FragAmazonAlexaReadyInfo();
		DataInfo dataInfo = new DataInfo();
		dataInfo.deviceItem = deviceItem;
		dataInfo.frameId = R.id.vlink_add_frame;
		ffragAmazonAlexaReadyInfo.setDataInfo(dataInfo);
		ffragAmazonAlexaReadyInfo.setLoggedIn(isAuthorised);
		ffragAmazonAlexaReadyInfo.setFromSetupFlow(true);
		((LinkDeviceAddActivity) getActivity()).showFragment(ffragAmazonAlexaReadyInfo, false);
	}

	/**
	 * Receives the Alexa profile so the splash can show it before the login continues.
	 */
	private void showAlexaSplashPage(DeviceItem deviceItem, AlexaProfileInfo profileInfo) {
		FragAlexaSplash ffragAlexaSplash = new FragAlexaSplash();
		DataInfo dataInfo = new DataInfo();
		dataInfo.deviceItem = deviceItem;
		dataInfo.frameId = R.id.vlink_add_frame;
		ffragAlexaSplash.setDataInfo(dataInfo);
		ffragAlexaSplash.setProfileInfo(profileInfo);
		ffragAlexaSplash.setFromSetupFlow(true);
		((LinkDeviceAddActivity) getActivity()).showFragment(ffragAlexaSplash, false);
	}

	// DUEROS

	private void requestDuerosLogin(final DeviceItem deviceItem) {
		// The loading dialog gets a wait message and is also scheduled to hide after 20 × 1000 ms
		// = 20 seconds, so it closes even if no callback arrives.
		String msg = SkinResources.getString("content_Please_wait");
		WAApplication.appInstance.showLoading(getActivity(), true, msg);
		if (mainHandler == null) return;
		// hide the progress dialog after 20 seconds at the latest
		mainHandler.postDelayed(() -> WAApplication.appInstance.showLoading(getActivity(), false, null), 20 * 1000);

		// The string "ALEXA" is passed as the login type as it stands.
		DuerosLoginManager.login(deviceItem, "ALEXA", new DuerosLoginManager.DuerosLoginCallback() {

			@Override
			public void onSuccess(DuerosLoginInfo loginInfo) {
				WAApplication.appInstance.showLoading(getActivity(), false, null);
				if (mainHandler == null) return;
				// The ready page counts as logged in only when the reply's msg is exactly "login";
				// any other message shows it as not logged in.
				mainHandler.post(() -> showDuerosReadyPage(deviceItem, loginInfo.msg.equals("login")));
			}

			@Override
			public void onFailure(int errorMode, Exception e) {
				// Failure only hides the loading dialog and shows a toast, so the user stays on
				// this page and can press Next again.
				WAApplication.appInstance.showLoading(getActivity(), false, null);
				WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("adddevice_Fail"));
			}
		});
	}

	private void showDuerosReadyPage(DeviceItem deviceItem, boolean isAuthorised) {
		FragDuerosReadyInfo fragDuerosReadyInfo = new FragDuerosReadyInfo();
		// The fragment and its data are built first; a detached fragment then skips the
		// transaction, so nothing is shown.
		DuerosDataInfo dataInfo = new DuerosDataInfo(1);
		dataInfo.deviceItem = deviceItem;
		dataInfo.frameId = R.id.vlink_add_frame;
		fragDuerosReadyInfo.setDataInfo(dataInfo);
		fragDuerosReadyInfo.setLoggedIn(isAuthorised);
		if (getActivity() == null) return;
		((LinkDeviceAddActivity) getActivity()).showFragment(fragDuerosReadyInfo, false);
	}

}
