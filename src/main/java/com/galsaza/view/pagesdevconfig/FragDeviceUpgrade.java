/*
 * Drives a firmware upgrade of the current device and shows it as three steps on one progress
 * wheel. bindViews reads the target versions and starts an OTAUpgrader once, and its listener
 * sends states 1, 3 and 6 to the download, install and reboot progress methods. These post UI
 * changes through the shared handler: download maps to 0–33 of the wheel, install to 33–66, reboot
 * to 66–100. Success and failure both end in the shared ConfirmDialog3, whose confirm calls
 * cancelUpgrade, and a nulled handler stops all later progress updates.
 */
package com.galsaza.view.pagesdevconfig;

import com.galsaza.service.DeviceManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalsabex.SkinResources;
import com.stats.device.report.DeviceStatusReporter;
import com.views.view.progress.ProgressWheel;
import com.galsaza.R;
import com.galsaza.action.log.AppLogger;
import com.device.ota.model.OTAInfo;
import com.device.ota.model.OTAStatus;
import com.zentalia.ota.presenter.OTAUpgradeListener;
import com.zentalia.ota.presenter.OTAUpgrader;
import com.galsaza.app.ActivityStack;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.dialog.ConfirmDialog3;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.AppConfig;
import config.ThemeColors;

/**
 * 设备升级，包含如下阶段
 * 		下载，更新，重启
 * 以及各阶段的进度条显示
 */
public class FragDeviceUpgrade extends Fragment {
	private String deviceName = "";
	private String deviceUuid = "";
	/**
	 * Target firmware version, filled by bindViews only when the device status reports a new
	 * version, and sent with the result by cancelUpgrade.
	 */
	private String destVersion = "";
	/**
	 * Target MCU version, left empty when the reported new MCU version starts with "0".
	 */
	private String destMcu = "";
	/**
	 * When true, updateInstallProgress treats any positive install progress as finished and pins
	 * the wheel at 66.
	 */
	private boolean finalStage = false;
	private RelativeLayout rootLayout;
	private LinearLayout contentLayout;
	private ImageView backgroundImage; // 背景图
	private TextView titleText;
	private TextView hintText; // 提示信息
	private TextView downloadLabel, updateLabel, rebootLabel; // 三个升级步骤的文字
	private ImageView downloadIcon, updateIcon, rebootIcon; // 三阶段的图标显示
	private TextView downloadPercent, updatePercent, rebootPercent; // 三阶段的进度百分比显示
	private ProgressBar downloadProgress, updateProgress, rebootProgress; // 各进度条状态显示
	private ProgressWheel progressWheel; // progress控件
	private Button finishButton;
	private LinearLayout upgradeStepsLayout;
	private Resources resources;
	/**
	 * Tinted variants built by applyTheme; a step's icon moves from default to active to done as
	 * its progress arrives.
	 */
	private Drawable downloadDefaultIcon, updateDefaultIcon, rebootDefaultIcon; // 三阶段默认状态图标
	private Drawable downloadActiveIcon, updateActiveIcon, rebootActiveIcon; // 三阶段激活状态图标
	private Drawable downloadDoneIcon, updateDoneIcon; // 下载和更新阶段已完成的图标
	private Button backButton;
	/**
	 * One dialog serves both success and error, and each show path skips it while it is already
	 * showing, so the first message that reaches the UI thread stays.
	 */
	private ConfirmDialog3 progressDialog;
	/**
	 * Bound to the looper of the thread that builds the fragment; cancelUpgrade removes its
	 * pending messages and nulls it, after which every progress method returns early.
	 */
	private Handler handler = new Handler();
	/**
	 * Set by cancelUpgrade and onDestroy. Dialogs and the loading indicator are skipped once
	 * it is set.
	 */
	private boolean stopped;
	/**
	 * Sent by cancelUpgrade to DeviceStatusReporter as 1 when set, otherwise 0.
	 */
	private boolean failed = false;
	/**
	 * Limits resetDeviceConnection to one call per reboot stage, and bindViews resets it.
	 */
	private boolean rebootReported = false;
	/**
	 * Non-null once startOta has run; bindViews checks it so that a rebuilt view does not start a
	 * second upgrade.
	 */
	private OTAUpgrader otaUpdater;
	private View rootView;

	/**
	 * Ends the page. stopped is set first so that queued dialog and loading runnables skip, then
	 * the handler is dropped so that progress posts stop. The activity is finished through
	 * ActivityStack, and the target version is reported with failed as 1 or 0.
	 */
	final void cancelUpgrade() {
		stopped = true;
		WAApplication.isUpgrading = false;
		if(handler != null) {
			handler.removeMessages(0);
			handler.removeMessages(100);
			handler = null;
		}

		ActivityStack.getInstance().finishActivity(getActivity());
		DeviceStatusReporter.getInstance().report(deviceUuid,
				destVersion, failed?1:0);
	}
	/**
	 * Asks DeviceManager to refresh the current device by uuid, and does nothing without a current
	 * device. It is called on failure and on the first reboot status.
	 */
	private void resetDeviceConnection() {
		WAApplication wa = WAApplication.appInstance;
		DeviceItem selectDevice = wa.currentDevice;
		if(selectDevice == null)
			return;
		DeviceManager.getInstance().refreshDevice(selectDevice.uuid);

	}

	/**
	 * Each of the three base drawables is tinted with the disabled, accent and primary text colors
	 * to give the default, active and done icons of one step, and the step icons are then reset to
	 * their defaults. Because showUpdateView calls this on every onCreateView, a rebuilt view
	 * shows default icons until the next progress post.
	 */
	private void applyTheme() {

		Drawable drawRight = getResources().getDrawable(
				R.drawable.fwupdateflow_updateprocess_002);
		Drawable lineDrawable = getResources().getDrawable(
				R.drawable.fwupdateflow_updateprocess_005);
		Drawable downloadDrawable = getResources().getDrawable(
				R.drawable.fwupdateflow_updateprocess_008);
		Drawable bgDrawable = getResources().getDrawable(
				R.drawable.fwupdateflow_updateprocess_001_an);
		int colorSecondary = ThemeColors.disabledColor;
		int colorPrimary = ThemeColors.accentColor;
		int  colorText =  ThemeColors.textColorPrimary;
		Drawable bgPic = SkinResources.tintDrawable(
				WAApplication.appInstance, bgDrawable, ThemeColors.textColorPrimary);

		if (null != drawRight) {
			downloadDefaultIcon = SkinResources.tintDrawable(
					WAApplication.appInstance, drawRight, colorSecondary);
			downloadActiveIcon = SkinResources.tintDrawable(
					WAApplication.appInstance, drawRight, colorPrimary);
			downloadDoneIcon = SkinResources.tintDrawable(
					WAApplication.appInstance, drawRight, colorText);
		}
		if (null != lineDrawable) {
			updateDefaultIcon = SkinResources.tintDrawable(
					WAApplication.appInstance, lineDrawable, colorSecondary);
			updateActiveIcon = SkinResources.tintDrawable(
					WAApplication.appInstance, lineDrawable, colorPrimary);
			updateDoneIcon = SkinResources.tintDrawable(
					WAApplication.appInstance, lineDrawable, colorText);
		}
		if (null != downloadDrawable) {
			rebootDefaultIcon = SkinResources.tintDrawable(
					WAApplication.appInstance, downloadDrawable,
					colorSecondary);
			rebootActiveIcon = SkinResources.tintDrawable(
					WAApplication.appInstance, downloadDrawable, colorPrimary);
			SkinResources.tintDrawable(
					WAApplication.appInstance, downloadDrawable, colorText);
		}

		// The content background is a flat content color when AppConfig.useColorBackground is set,
		// otherwise the launch image drawable.
		Drawable rightTabDrawable = AppConfig.useColorBackground ?
				new ColorDrawable(ThemeColors.contentBgColor) :
				WAApplication.appInstance.getResources().getDrawable(
						R.drawable.launchflow_launchimage_001_an);
		contentLayout.setBackground(rightTabDrawable);

		rootLayout.setBackgroundColor(ThemeColors.headerBgColor);

		titleText.setTextColor(ThemeColors.titleColor);

		hintText.setTextColor(ThemeColors.textColorPrimary);

		// The tinted background picture is shown only when both it and the image view exist.
		if (null != bgPic) {
			if (null != backgroundImage) {
				backgroundImage.setVisibility(View.VISIBLE);
				backgroundImage.setImageDrawable(bgPic);
			}
		}
		progressWheel.setNotShowCircle(true);
		progressWheel.setBarColor(ThemeColors.textColorPrimary); // set barcolor
		progressWheel.setRimColor(ThemeColors.disabledColor); // set circles color
		progressWheel.setTextColor(ThemeColors.accentColor); // set text color
		downloadPercent.setTextColor(ThemeColors.textColorPrimary);
		updatePercent.setTextColor(ThemeColors.textColorPrimary);
		rebootPercent.setTextColor(ThemeColors.textColorPrimary);

		downloadLabel.setTextColor(ThemeColors.textColorPrimary);
		updateLabel.setTextColor(ThemeColors.textColorPrimary);
		rebootLabel.setTextColor(ThemeColors.textColorPrimary);

		if(null != downloadDefaultIcon && null != downloadIcon) {
			downloadIcon.setImageDrawable(downloadDefaultIcon);
		}
		if(null != updateDefaultIcon && null != updateIcon) {
			updateIcon.setImageDrawable(updateDefaultIcon);
		}
		if(null != rebootDefaultIcon && null != rebootIcon) {
			rebootIcon.setImageDrawable(rebootDefaultIcon);
		}


	}

	/**
	 * Gives each of the three bars a 0–100 range starting at 0 and a LayerDrawable whose ids let
	 * ProgressBar find its background, secondary and progress layers. The progress layer is a
	 * ScaleDrawable anchored left with width scale 1 and height scale -1, so only its width
	 * follows the level that the bar sets.
	 */
	private void initProgressBars() {
		int mask1Color = resources.getColor(R.color.dark_gray);
		int mask2Color = resources.getColor(R.color.dark_gray);
		int progColor = resources.getColor(R.color.white);
		if (null != downloadProgress) {
			downloadProgress.setMax(100);
			downloadProgress.setProgress(0);

			Drawable mask1 = new ColorDrawable(mask1Color);
			Drawable mask2 = new ColorDrawable(mask2Color);
			Drawable prog = new ColorDrawable(progColor);
			Drawable progress = new ScaleDrawable(prog, Gravity.LEFT, 1, -1);

			Drawable layers[] = {mask1,mask2,progress};
			LayerDrawable layerDrawable = new LayerDrawable(layers);
			layerDrawable.setId(0, android.R.id.background);
			layerDrawable.setId(1, android.R.id.secondaryProgress);
			layerDrawable.setId(2, android.R.id.progress);

			// The old drawable's bounds are copied onto the new one so that it draws at the right
			// size before the next layout pass.
			Rect rect_old1=downloadProgress.getProgressDrawable().getBounds();
			downloadProgress.setProgressDrawable(layerDrawable);
			downloadProgress.getProgressDrawable().setBounds(rect_old1);
		}

		if (null != updateProgress) {
			updateProgress.setMax(100);
			updateProgress.setProgress(0);

			Drawable mask1 = new ColorDrawable(mask1Color);
			Drawable mask2 = new ColorDrawable(mask2Color);
			Drawable prog = new ColorDrawable(progColor);
			Drawable progress = new ScaleDrawable(prog, Gravity.LEFT, 1, -1);

			Drawable layers[] = {mask1,mask2,progress};
			LayerDrawable layerDrawable = new LayerDrawable(layers);
			layerDrawable.setId(0, android.R.id.background);
			layerDrawable.setId(1, android.R.id.secondaryProgress);
			layerDrawable.setId(2, android.R.id.progress);

			Rect rect_old1=updateProgress.getProgressDrawable().getBounds();
			updateProgress.setProgressDrawable(layerDrawable);
			updateProgress.getProgressDrawable().setBounds(rect_old1);
		}
		if (null != rebootProgress) {
			rebootProgress.setMax(100);
			rebootProgress.setProgress(0);

			Drawable mask1 = new ColorDrawable(mask1Color);
			Drawable mask2 = new ColorDrawable(mask2Color);
			Drawable prog = new ColorDrawable(progColor);
			Drawable progress = new ScaleDrawable(prog, Gravity.LEFT, 1, -1);

			Drawable layers[] = {mask1,mask2,progress};
			LayerDrawable layerDrawable = new LayerDrawable(layers);
			layerDrawable.setId(0, android.R.id.background);
			layerDrawable.setId(1, android.R.id.secondaryProgress);
			layerDrawable.setId(2, android.R.id.progress);

			Rect rect_old1=rebootProgress.getProgressDrawable().getBounds();
			rebootProgress.setProgressDrawable(layerDrawable);
			rebootProgress.getProgressDrawable().setBounds(rect_old1);
		}
	}

	/**
	 * Sets failed before the activity check, so the flag holds even when no dialog can show. Shows
	 * a single confirm button whose action is cancelUpgrade, and shows nothing for null info, a
	 * dialog already showing, or a stopped page.
	 */
	private void showConfirmDialog(final String info) {
		failed = true;
		if(getActivity() == null)
			return;
		getActivity().runOnUiThread(() -> {
            if (info != null) {
                if(progressDialog!=null&&!progressDialog.isShowing()) {
                    if (!stopped) {
                        progressDialog.setMessage(info);
                        progressDialog.hideTitle();
                        progressDialog.setConfirmText(SkinResources.getString("devicelist_Confirm"));
                        progressDialog.setOnConfirmListener(() -> cancelUpgrade());
                        progressDialog.show();
                    }
                }
            }
        });
	}

	private void showErrorDialog(final String info) {
		if(getActivity() == null)
			return;
		getActivity().runOnUiThread(() -> {
            if (info != null) {
                if(progressDialog!=null&&!progressDialog.isShowing()) {
                    if (!stopped) {
                        progressDialog.setMessage(info);

                        // Unlike the confirm dialog, this one sets both cancel and confirm texts,
                        // and confirm still runs cancelUpgrade.
                        progressDialog.setButtonTexts(SkinResources.getString("devicelist_Cancel"), SkinResources.getString("devicelist_Confirm"));
                        progressDialog.hideTitle();
                        progressDialog.setOnConfirmListener(() -> cancelUpgrade());
                        progressDialog.show();
                    }
                }
            }
        });
	}
	/**
	 * 设备安装进度
	 */
	private void updateInstallProgress(final int progress) {
		// The previous install percent is read back from updatePercent's text, so any lower update
		// is ignored. For example, 45 after 30 gives a wheel value of 45 / 3 + 33 = 48. A value of
		// 100 shows the done icon, pins the wheel at 66 and clears the text, so the next read sees
		// 0.
		if (handler == null || getActivity() == null) {
			return;
		}
		handler.post(() -> {
            downloadIcon.setImageDrawable(downloadDoneIcon);
            downloadPercent.setText("");

            String upPreStr = updatePercent.getText().toString();

            int updatePre = 0;
            if (!StringUtils.isEmpty(upPreStr)) {
                upPreStr = upPreStr.replace("%", "");
                updatePre = Integer.parseInt(upPreStr);
            }

            if (progress > 0 && updatePre <= progress && progress <= 100) {
                updatePercent.setText(progress + "%");

                int baseProgress;
                if ((progress < 100) && !finalStage) {
                    baseProgress = progress / 3 + 33;
                    updateIcon.setImageDrawable(updateActiveIcon);
                } else {
                    baseProgress = 66;
                    updateIcon.setImageDrawable(updateDoneIcon);
                    updatePercent.setText("");
                }

                updateWheelProgress(baseProgress);
            } else if (progress == 0 && updatePre < 33) {
                downloadIcon.setImageDrawable(downloadActiveIcon);
                downloadPercent.setText("");
                updateWheelProgress(33);
            }
        });
	}

	public void bindListeners(){
		// Back at any stage ends the page through cancelUpgrade, which finishes the activity.
		backButton.setOnClickListener(v -> cancelUpgrade());
	}

	public void showUpdateView(){
		upgradeStepsLayout.setVisibility(View.VISIBLE);
		// A maximum of 100 matches the 0–100 values that every progress method computes.
		progressWheel.setMaxProgressStandard(100);
		titleText.setText(SkinResources.getString("devicelist_Device_update").toUpperCase());
		applyTheme();
	}

	/**
	 * Besides binding views, this reads the target versions from the current device and starts the
	 * OTA, unless it already runs. Without a current device or its devStatus, no update is started.
	 */
	public void bindViews(){
		resources=WAApplication.appInstance.getResources();
		titleText= (TextView)rootView.findViewById(R.id.vtxt1);
		backButton= (Button)rootView.findViewById(R.id.btn_back);

		rootLayout = (RelativeLayout) rootView.findViewById(R.id.vlayout1);
		contentLayout = (LinearLayout) rootView.findViewById(R.id.context);
		backgroundImage = (ImageView) rootView.findViewById(R.id.vbg);
		hintText = (TextView) rootView.findViewById(R.id.hint);

		progressWheel =  (ProgressWheel) rootView.findViewById(R.id.id_progresswheel);
		upgradeStepsLayout = (LinearLayout) rootView.findViewById(R.id.vlayout4_1);

		downloadLabel = (TextView) rootView.findViewById(R.id.id_txt_download);
		updateLabel = (TextView) rootView.findViewById(R.id.id_txt_update);
		rebootLabel = (TextView) rootView.findViewById(R.id.id_txt_reboot);

		downloadIcon = (ImageView) rootView.findViewById(R.id.id_img_download);
		updateIcon = (ImageView) rootView.findViewById(R.id.id_img_update);
		rebootIcon = (ImageView) rootView.findViewById(R.id.id_img_reboot);

		downloadPercent = (TextView)rootView.findViewById(R.id.id_txt_download_precent);
		updatePercent = (TextView)rootView.findViewById(R.id.id_txt_update_precent);
		rebootPercent = (TextView)rootView.findViewById(R.id.id_txt_reboot_precent);

		downloadProgress = (ProgressBar)rootView.findViewById(R.id.pg_download);
		updateProgress = (ProgressBar)rootView.findViewById(R.id.pg_update);
		rebootProgress = (ProgressBar)rootView.findViewById(R.id.pg_reboot);
		initProgressBars();

		finishButton = (Button)rootView.findViewById(R.id.id_btn_finish);

		// A new dialog is built on each bindViews and takes the place of the one from a previous
		// view.
		progressDialog = new ConfirmDialog3(getActivity());
		progressDialog.setCancelable(false);
		progressDialog.init();
		progressDialog.setMessage("");
		//language
		downloadLabel.setText(SkinResources.getString("devicelist_Download"));
		updateLabel.setText(SkinResources.getString("devicelist_Update"));
		rebootLabel.setText(SkinResources.getString("devicelist_Device_Reboot"));
		finishButton.setText(SkinResources.getString("devicelist_Finished"));
		rebootReported = false;

		WAApplication wa = WAApplication.appInstance;
		DeviceItem selectDevice = wa.currentDevice;
		// The upgrade starts only on the first bind with a current device that has devStatus;
		// later binds only refresh views and texts.
		if (otaUpdater == null && selectDevice != null && selectDevice.devStatus != null) {
			if(null != selectDevice) {
				if(selectDevice.devStatus.hasNewVersion())
					destVersion = selectDevice.devStatus.NewVer;
				// A new MCU version that starts with "0" counts as no MCU update, which leaves
				// destMcu empty.
				if(!selectDevice.devStatus.mcu_ver_new.startsWith("0")) {
					destMcu = selectDevice.devStatus.mcu_ver_new;
				}
				if(selectDevice.devStatus.hasNewVersion()
						&& !selectDevice.devStatus.mcu_ver_new.startsWith("0")) {
					//同时升级固件与MCU时，认为目标版本为两个目标版本号
					destVersion = selectDevice.devStatus.NewVer;
					destMcu     = selectDevice.devStatus.mcu_ver_new;
				}
				deviceUuid = selectDevice.uuid;
				String devIp = selectDevice.devStatus.mac;
				deviceName = selectDevice.Name;
				// A blank Name falls back to ssidName, and a blank ssidName becomes an empty
				// string.
				if(deviceName.trim().length() == 0) {
					deviceName = selectDevice.ssidName;
					if(deviceName.trim().length() == 0)
						deviceName = "";
				}
				AppLogger.info("FIRMWARE-UPDATE", "destVersion , destMcu: "+destVersion+", "+destMcu);

				// 开始发起升级
				showLoading(true);
				// The loading shown just above stays until a status or failure callback hides it.
				startOta(selectDevice);
			} else {
				showLoading(false);
				deviceName = "";
				LinkDeviceAddActivity.updateStatus = 1;
				showErrorDialog(SkinResources.getString("devicelist_Device_aren_t_online"));
			}
		}

		hintText.setText(SkinResources.getString("devicelist_Please_do_not_disconnect_device_from_power_source"));

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// The root view is inflated once and kept, and bindViews runs on every call; only the first
		// call creates and starts the OtaUpdater, which goes on while the view is away.
		if(rootView == null)
			rootView=inflater.inflate(R.layout.frag_device_upgrade, container, false);

		// bindViews must run first, because the listener and showUpdateView use the views it
		// finds.
		bindViews();
		bindListeners();
		showUpdateView();
		// Started on every onCreateView, not only the first.
		DeviceStatusReporter.getInstance().start();
		return rootView;
	}

	@Override
	public void onDestroy() {
		// Stops the updater and clears the global upgrading flag when the page goes away. The
		// stopped flag also mutes any dialogs still queued.
		stopped = true;
		WAApplication.isUpgrading = false;
		if(otaUpdater != null)
			otaUpdater.stop();
		super.onDestroy();
	}

	// ota进度条控制
	private void updateRebootProgress(final int percentage) {
		// Marks download and install as done and reboot as active. The percent is written to
		// rebootPercent, read back, and mapped as 66 + value / 3 + 1, so 45 gives 82 and both 99
		// and 100 give 100.
		if (handler == null || getActivity() == null) {
			return;
		}
		handler.post(() -> {
            downloadIcon.setImageDrawable(downloadDoneIcon);
            downloadPercent.setText("");
            updateIcon.setImageDrawable(updateDoneIcon);

            updatePercent.setText("");
            rebootIcon.setImageDrawable(rebootActiveIcon);
            rebootPercent.setText(percentage + "%");
            String perStr = rebootPercent.getText().toString();
            if (StringUtils.isEmpty(perStr)) {
                updateWheelProgress(66);
            } else {
                int newProg = Integer.parseInt(perStr.replace("%", ""));
                updateWheelProgress(66 + (newProg / 3 + 1));
            }
        });
	}

	/**
	 * Posts again to the handler and moves the wheel only forward within 1–100: an equal value is
	 * written again, while a lower value or 0 is ignored.
	 */
	private void updateWheelProgress(final int progress) {
		if (handler == null || getActivity() == null) {
			return;
		}
		handler.post(() -> {
            if (progress > 0 && progressWheel.currentProgress() <= progress && progress <= 100) {
                progressWheel.setProgressStardard(progress);
                progressWheel.setText(progress + "%");
            }
        });
	}


	private void startOta(DeviceItem selectDevice) {
		AppLogger.info("FIRMWARE-UPDATE", "OTA2 starting....");
		final OTAInfo otaConfig = OTAInfo.create(getActivity());
		AppLogger.info("FIRMWARE-UPDATE", "current OTAConfiguration: " + otaConfig.toString());

		// The listener touches the UI only through the handler-posting progress methods,
		// showLoading and the dialog methods, which switch to the UI thread.
		otaUpdater = new OTAUpgrader(selectDevice, otaConfig, new OTAUpgradeListener() {

			@Override
			public void onSuccess(DeviceItem item) {
				// On success the reboot step is forced to 100, the shared status flag is set to 0
				// and the success dialog is shown; the page stays until confirm is pressed.
				updateRebootProgress(100);
				LinkDeviceAddActivity.updateStatus = 0;
				showConfirmDialog(SkinResources.getString("devicelist_Update_successful"));
			}

			@Override
			public void onFailure(OTAStatus otaStatus) {
				AppLogger.info("FIRMWARE-UPDATE", "upcmd onupdatefailed");
				// On failure the loading view is hidden, the shared status flag is set to 1, the
				// device is refreshed and the error dialog is shown.
				showLoading(false);
				String info = SkinResources.getString("devicelist_Upgrade_failed");
				LinkDeviceAddActivity.updateStatus = 1;
				resetDeviceConnection();
				showErrorDialog(info);

			}

			@Override
			public void onStatus(OTAStatus otaStatus) {
				// Only states 1, 3 and 6 update the screen; any other state is ignored and leaves
				// the loading view as it is.
				int stage = otaStatus.getState();
				switch (stage) {
				case 1: // 下载固件
					showLoading(false);
					String s = "(" + SkinResources.getString("devicelist_Downloading____") + ")";
					updateDownloadProgress(otaStatus.getDownloadProgress(), s);
					break;

				case 3: // 安装固件

                    showLoading(false);
                    int percentage = otaStatus.getFlashProgress();
                    AppLogger.info("FIRMWARE-UPDATE", "upgrade percent:"+percentage
                            +" status.percent:"+otaStatus.getPercent());
					updateInstallProgress(percentage);
					break;

				case 6: // 重启阶段
					showLoading(false);
					AppLogger.info("FIRMWARE-UPDATE", "otaStatus.getRebootPercent："+otaStatus.getRebootProgress());
					updateRebootProgress(otaStatus.getRebootProgress());
					// The device is refreshed on the first reboot status only, and later ones just
					// move the wheel.
					if (!rebootReported) {
						rebootReported = true;
						resetDeviceConnection();
					}
					break;
				default:
					break;
				}
			}

		});
		otaUpdater.start();
	}

	/**
	 * Runs on the UI thread and does nothing once stopped, so a late callback cannot reopen the
	 * loading view after the page ends.
	 */
	private void showLoading(final boolean flag) {
		if (getActivity() == null)
			return;
		getActivity().runOnUiThread(() -> {
            if (!stopped) {
                if (flag) { // show dialog
                    WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("devicelist_Please_wait"));
                } else { // dismiss

                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                }
            }
        });
	}

	private void updateDownloadProgress(final int percentage, final String speed) {
		if (handler == null || getActivity() == null) {
			return;
		}
		// The previous download percent is read back from the text, and a lower value leaves the
		// text unchanged. The wheel gets percentage / 3 below 100, so 60 gives 20. At 100 it gets
		// 33, the done icon and an empty text, so the next read sees 0. A step back from 50 to 40
		// still posts 13, which updateWheelProgress rejects as lower than the wheel.
		handler.post(() -> {
            int enddd = 0;
            String endStr = downloadPercent.getText().toString();
            if (!StringUtils.isEmpty(endStr)) {
                endStr = endStr.replace("%", "");
                enddd = Integer.parseInt(endStr);
            }

            if (percentage > 0
                    && enddd <= percentage
                    && percentage <= 100) {
                downloadPercent.setText(percentage + "%");
            }

            int baseProgress = 33;
            if ((enddd < 100) && (percentage < 100)) { // 小于100的时候显示正常进度
                baseProgress = percentage / 3;
                downloadIcon.setImageDrawable(downloadActiveIcon);
            } else {
                downloadIcon.setImageDrawable(downloadDoneIcon);
                downloadPercent.setText("");
                AppLogger.debug("FIRMWARE-UPDATE", "固件下载成功, 开始升级");
            }
            updateWheelProgress(baseProgress);
        });
	}
}
