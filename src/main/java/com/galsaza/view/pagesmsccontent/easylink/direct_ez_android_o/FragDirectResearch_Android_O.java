/*
 * Shows the final "almost done" step of direct device linking and waits for the chosen device to
 * come online. When the view is created, initViews fills in the texts, starts a spinning image and
 * launches one WifiStatusThread. Every 2.5 s that thread looks up the current device by uuid in
 * DeviceManager. A netstat of 2 counts as success, and after 60 s of polling it gives up; both
 * results are posted to the main-thread handler, which tells LinkDeviceAddActivity which step to
 * show. When assisted setup is enabled, it is also started once after 30 s, and its callbacks can
 * end polling too. onDestroyView stops the thread through its running flag.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.zalsabex.SkinTextHelper;
import com.zalsabex.font.FontApplier;
import com.zalsabex.font.FontManager;
import com.galsaza.R;
import com.galsaza.action.log.AppLogger;
import com.galsaza.action.setup.SetupListener;
import com.galsaza.action.setup.SetupManager;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceManager;
import com.galsaza.utils.NetworkUtils2;
import com.galsaza.utils.SsidUtils;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.AppConfig;
import config.ThemeColors;

public class FragDirectResearch_Android_O extends FragDirectLinkBase {
	private View rootView = null;

	private TextView connectingText;
	private TextView descriptionText;

	public FragDirectResearch_Android_O() {
		WAApplication.appInstance.getResources();
	}

	ImageView loadingAnim;
	TextView label0Text;

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * If there is no current device, this returns before starting the spinner or the poller, so no
	 * polling happens.
	 */
	private void startLoadingAnimation() {
		deviceItem = WAApplication.appInstance.currentDevice;
		if (deviceItem == null) {
			return;
		}

		RotateAnimation mRotateAnimation = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mRotateAnimation.setRepeatMode(-1); // 表示动画Animation执行的模式方式
		mRotateAnimation.setRepeatCount(Integer.MAX_VALUE); // 表示Animation重复的次数
		mRotateAnimation.setDuration(3000); // 表示转动的周期
		mRotateAnimation.setInterpolator(new LinearInterpolator());
		loadingAnim.startAnimation(mRotateAnimation);

		startStatusThread();
	}

	/**
	 * Posts to the main looper because callers run on the poller or setup-callback thread. The
	 * activity check covers a fragment that has been detached by the time the runnable runs.
	 */
	private void notifyConnectSuccess() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (getActivity() != null
						&& getActivity() instanceof LinkDeviceAddActivity) {
					LinkDeviceAddActivity.linkSuccess = true;
					((LinkDeviceAddActivity) getActivity())
							.showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CONNECT_SUCCESS);
				}
			}
		});
	}

	/**
	 * Used only through post() to move UI work onto the main thread; it handles no messages of its
	 * own.
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

		}
	};

	DeviceItem deviceItem = null;
	WifiStatusThread statusThread = null;

	/**
	 * Starts a poller only while the field is null, so repeated initViews calls on the same
	 * fragment do not start a second thread.
	 */
	private void startStatusThread() {
		if (statusThread == null) {
			statusThread = new WifiStatusThread();
			statusThread.start();
		}
	}

	/**
	 * Polls until the device reports it is online, giving up after 60 seconds.
	 */
	class WifiStatusThread extends Thread {
		/**
		 * Cleared on success, on assisted-setup failure, or through setRunning; the loop reads it
		 * only once per 2.5 s cycle.
		 */
		private boolean running = true;

		boolean assistStarted = false;
		public WifiStatusThread() {
			assistStarted = false;
		}

		@Override
		public void run() {
			// Resets the shared completion flag before assisted setup may begin.
			if (AppConfig.assistSetupEnabled) {
				AppConfig.linkCompleted = false;
			}
			// Stays -1 through the first pass, so the timeout and assist checks are skipped until
			// startTime is set below, after the first 2.5 s sleep.
			long startTime = -1;
			while (running) {
				// An interrupt does not stop the thread; the exception is printed and the poll
				// goes ahead.
				try {
					sleep(2500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if (startTime > 0) {
					// Time is counted from the end of the first sleep. After 24 more sleeps
					// elapsed is about 60000 ms, which is not over the limit; after 25 it is about
					// 62500 ms, so the failure step appears then.
					if (System.currentTimeMillis() - startTime > 60 * 1000) {
						if (getActivity() == null) {
							return;
						}

						AppLogger.log("DIRECT-LINK",
								" FragDirectResearch_Android_O  WifiStatusThread---    timeout 60s");
						AppLogger.log("DIRECT-LINK",
								" FragDirectResearch_Android_O  WifiStatusThread--- finished");
						handler.post(new Runnable() {
							@Override
							public void run() {
								// The activity can go away between posting and running, so it is
								// checked again here.
								if (getActivity() == null) {
									return;
								}
								((LinkDeviceAddActivity) getActivity())
										.showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CONNECT_FAILED);
							}
						});
						return;
					}

					if (AppConfig.assistSetupEnabled) {
						long lt = System.currentTimeMillis() - startTime;
						// Start assisted setup once, about 30 seconds after polling began
						if (lt >=30* 1000 && !assistStarted) {
							assistStarted = true;

							AppLogger.log("DIRECT-LINK",
									" FragDirectResearch_Android_O  开启辅助配网++");
							SetupListener listener = new SetupListener() {
								@Override
								public void onSuccess(final DeviceItem device) {
									AppLogger.log("DIRECT-LINK",
											" FragDirectResearch_Android_O  辅助配网返回成功");

									// A null device leaves polling running, so the timeout or the
									// online check can still end the flow.
									if (device != null) {
										running = false;
										notifyConnectSuccess();

									}
								}

								@Override
								public void onFailure(Exception e) {
									AppLogger.log("DIRECT-LINK",
											" FragDirectResearch_Android_O  辅助配网返回失败");
									// Stops polling so the failure step is not followed by a later
									// success or timeout report.
									running = false;
									handler.post(new Runnable() {
										@Override
										public void run() {
											if (getActivity() == null) {
												return;
											}
											((LinkDeviceAddActivity) getActivity())
													.showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CONNECT_FAILED);
										}
									});
								}
							};

							SetupManager.getInstance().startAssistedSetup(listener);
						}
					}
				}

				// The SSID is only logged here; the online decision comes from DeviceManager.
				String ssid = NetworkUtils2.getWifiInfo().getSSID();
				ssid = WAApplication.normalizeSsid(ssid);

				if (startTime < 0) {
					startTime = System.currentTimeMillis();
				}
				long pass = System.currentTimeMillis() - startTime;
				AppLogger.log("DIRECT-LINK",
						" FragDirectResearch_Android_O  WifiStatusThread--- connected to wifi: "
								+ ssid + "  pass " + pass + "ms");

				// deviceItem is the fragment field set in startLoadingAnimation, so it is non-null
				// whenever this thread runs.
				DeviceItem deviceItem1 = DeviceManager.getInstance().getDeviceByUuid(deviceItem.uuid);
				if (deviceItem1 != null) {
					int netstat = deviceItem1.devStatus.netstat;
					AppLogger
							.log("DIRECT-LINK",
									" FragDirectResearch_Android_O  WifiStatusThread--- netstat: "
											+ netstat);
					// Only netstat 2 is treated as online; any other value is logged and polling
					// goes on.
					if (netstat == 2) {
						AppLogger
								.log("DIRECT-LINK",
										" FragDirectResearch_Android_O  WifiStatusThread--- device online success: "
												+ deviceItem1.ssidName
												+ " netstat: " + netstat
												+ "   ip:"
												+ deviceItem1.IP);
						// Updates the app-wide current device before the success step is posted.
						WAApplication.appInstance.currentDevice = deviceItem1;

						if (getActivity() != null) {
							((LinkDeviceAddActivity) getActivity())
									.setLinkedDevice(deviceItem1);
						}
						running = false;
						notifyConnectSuccess();
					} else {
						AppLogger
								.log(
										"DIRECT-LINK",
										" FragDirectResearch_Android_O  WifiStatusThread--- device online success: "
												+ deviceItem1.ssidName
												+ " has not connected to internet");
					}

				} else {
					AppLogger
							.log("DIRECT-LINK",
									" FragDirectResearch_Android_O  WifiStatusThread--- device not online, go on...");
				}
			}
			AppLogger.log("DIRECT-LINK",
					" FragDirectResearch_Android_O  WifiStatusThread--- finished");
		}

		/**
		 * Only clears the flag; the thread exits after its current sleep and pass finish.
		 */
		public void setRunning(boolean running) {
			this.running = running;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept and reused on later onCreateView calls, but initViews and
		// applySkin run again each time.
		if (rootView == null) {
			rootView = inflater.inflate(
					R.layout.frag_direct_research_android_o, null);
		}

		getActivity();

		initViews();
		initLayout();
		applySkin();

		return rootView;
	}

	/**
	 * The setup_loading drawable is tinted with the accent color; if tinting returns null, the
	 * image keeps its current drawable.
	 */
	private void applyLoadingDrawable() {
		Drawable loadDr = SkinResources.getDrawable(WAApplication.appInstance, 0, "setup_loading");
		Drawable loadDr1 = SkinResources.tintDrawable(WAApplication.appInstance, loadDr, ThemeColors.accentColor);
		if (loadDr1 != null) {
			if (loadingAnim != null) {
				loadingAnim.setImageDrawable(loadDr1);
			}
		}
	}

	private void applyColors() {
		if (connectingText != null) {
			connectingText.setTextColor(ThemeColors.titleColor);
		}
		if (descriptionText != null) {
			descriptionText.setTextColor(ThemeColors.textColorPrimary);
		}

		applyLoadingDrawable();

		applyCommonStyle(rootView);
	}

	private void applyFonts(){
		// Custom fonts are applied only when the app config turns them on.
		if(AppConfig.customFontEnabled){
			FontApplier.getInstance().applyFont(label0Text, FontManager.getInstance().getTextTypeface());
			FontApplier.getInstance().applyFont(connectingText, FontManager.getInstance().getTextTypeface());
			FontApplier.getInstance().applyFont(descriptionText, FontManager.getInstance().getTextTypeface());
		}
	}

	/**
	 * Fonts are applied first, then colors and the loading drawable.
	 */
	public void applySkin() {
		applyFonts();
		applyColors();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		AppLogger.log("DIRECT-LINK",
				" FragDirectResearch_Android_O onDestroyView");
		// The thread may still finish one more pass after this, including a post that checks
		// getActivity.
		if (statusThread != null) {
			statusThread.setRunning(false);
		}
	}

	/**
	 * Binds views and sets texts. It ends by starting the spinner and the poller, so creating the
	 * view starts the status checks.
	 */
	public void initViews() {
		connectingText = (TextView) rootView
				.findViewById(R.id.txt_connecting);
		descriptionText = (TextView) rootView.findViewById(R.id.txt_label1);
		loadingAnim =  rootView.findViewById(R.id.anim_load);
		label0Text =  rootView.findViewById(R.id.tv_label0);
		ImageView iv_icon =  rootView.findViewById(R.id.iv_icon);
		if (label0Text != null) {
			label0Text.setText(SkinResources.getString("adddevice_Keep_your_router__phone__and_device_close_to_each_other_"));
		}

		// Previous and next are hidden, so the thread's result is the only way this step moves on.
		setPrevVisible(rootView, false);
		setNextVisible(rootView, false);

		setTitle(rootView, SkinResources.getString("adddevice_almost_done").toUpperCase());

		{
			String ss = SkinResources.getString("adddevice_Connecting___");
			SkinTextHelper.setText(connectingText, ss, 0);
		}

		{
			String ss = SkinResources.getString("adddevice_The_speaker_is_connecting_to_network_YYYY_");
			String s1 = "";
			if(LinkDeviceAddActivity.selectedAp != null && !StringUtils.isEmpty(LinkDeviceAddActivity.selectedAp.ssid)){
				s1 = SsidUtils.decode(LinkDeviceAddActivity.selectedAp.ssid);
			}
			// YYYY is replaced with the decoded SSID of the selected access point, or with an
			// empty string when none is selected or its SSID is empty.
			ss = ss.replace("YYYY", s1);
			SkinTextHelper.setText(descriptionText, ss, 0);
		}

		startLoadingAnimation();
	}

	public void initLayout() {

	}

}
