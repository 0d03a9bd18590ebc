/*
 * Drives a device firmware upgrade screen. onCreateView binds and themes the views, starts the
 * status reporter and calls startUpgrade, which takes the device from the hosting
 * DeviceUpgradeActivity and picks one of two upgrade engines. Callbacks from either engine go to
 * onProgressUpdate, showFailure and onUpgradeSuccess, and these post their view changes through
 * the shared handler. The deviceUuid, newVersion and upgradeDone fields are filled during the run
 * and read by reportUpgradeStatus on failure or success. Failure swaps in an OTAFailedFragment or
 * an OTATimeoutFragment, while success shows 100% and moves on after half a second.
 */
package com.zentalia.ota.view;

import com.galsaza.service.DeviceManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.device.ota.model.OTAInfo;
import com.device.ota.model.OTAStatus;
import com.zentalia.ota.presenter.ZentaliaOTAA31;
import com.zentalia.ota.presenter.OTAUpgrader;
import com.zentalia.ota.presenter.OTAUpgradeListener;
import com.stats.device.report.DeviceStatusReporter;
import com.zalsabex.font.LPFontUtils;
import com.zalsabex.SkinResources;
import com.views.view.progress.ProgressWheel;
import com.galsaza.R;
import com.galsaza.action.firmware.FirmwareVersions;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;

import config.AppConfig;
import config.ThemeColors;

/**
 * 设备升级页面
 */
public class OTAFragment extends BaseOTAFragment {

    private View rootView;
    private ImageView hintImage;
    private TextView hintText;
    private TextView labelHintText;
    private ProgressWheel progressWheel;
    private TextView percentText;
    private TextView stateText;
    private TextView remainHintText;
    private TextView remainText;
    private View headerView;

    /**
     * Set by startUpgrade before either engine runs, so reports sent from the callbacks carry the
     * device id; it stays empty if startUpgrade returns early.
     */
    private String deviceUuid = "";
    /**
     * Filled only when the device status reports a new version; otherwise reports send the empty
     * string.
     */
    private String newVersion = "";
    /**
     * Set only in onUpgradeSuccess; reportUpgradeStatus sends 1 while it is true and 0 otherwise.
     */
    private boolean upgradeDone = false;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment; every view change made from the engine callbacks goes through it.
     */
    private Handler handler = new Handler();

    /**
     * Removes the current device from DeviceManager by uuid; does nothing when the fragment is
     * detached, hosted by another activity, or the activity has no device item.
     */
    private void releaseDevice() {
        if(getActivity() != null && getActivity() instanceof DeviceUpgradeActivity) {

            DeviceItem deviceItem = ((DeviceUpgradeActivity) getActivity()).getDeviceItem();

            if (deviceItem == null) return;
            String uuid = deviceItem.uuid;
            DeviceManager.getInstance().removeDevice(uuid);
        }
    }

    private void applyStyle() {
        LPFontUtils.getInstance().applyTextType(stateText, LPFontUtils.LP_Enum_Text_Type.Text_Body_Normal);
        LPFontUtils.getInstance().applyTextType(hintText, LPFontUtils.LP_Enum_Text_Type.Text_Tab);
        LPFontUtils.getInstance().applyTextType(remainHintText, LPFontUtils.LP_Enum_Text_Type.Text_Body_Normal);
        LPFontUtils.getInstance().applyTextType(remainText, LPFontUtils.LP_Enum_Text_Type.Text_Body_Normal);

        // The hint image is tinted with the accent colour and is made visible only if tinting
        // returns a drawable and the view exists.
        final Drawable dr = getResources().getDrawable(R.drawable.fwupdateflow_updateprocess_001_an);
        Drawable des = SkinResources.tintDrawable(WAApplication.appInstance, dr, ThemeColors.accentColor);
        if(des != null && this.hintImage != null) {
            this.hintImage.setVisibility(View.VISIBLE);
            this.hintImage.setImageDrawable(des);
        }

        // With AppConfig.useColorBackground set, the root gets a plain content colour; otherwise
        // the launch image drawable fills it.
        final Drawable rootDrawable = AppConfig.useColorBackground ? new ColorDrawable(ThemeColors.contentBgColor) : WAApplication.appInstance.getResources().getDrawable(R.drawable.launchflow_launchimage_001_an);
        rootView.setBackground(rootDrawable);
        this.headerView.setBackgroundColor(ThemeColors.headerBgColor);
        this.hintText.setTextColor(ThemeColors.accentColor);
        // The label hint may be absent from the layout, so it is null-checked; the other views are
        // dereferenced directly and must exist.
        if (labelHintText != null) labelHintText.setTextColor(ThemeColors.secondaryTextColor);
        this.progressWheel.setNotShowCircle(true);
        this.progressWheel.setBarColor(ThemeColors.accentColor);
        this.progressWheel.setRimColor(ThemeColors.dividerColor);
        this.progressWheel.setTextColor(ThemeColors.secondaryTextColor);
        this.percentText.setTextColor(ThemeColors.accentColor);
        this.stateText.setTextColor(ThemeColors.accentColor);
        this.remainHintText.setTextColor(ThemeColors.hintColor);
        this.remainText.setTextColor(ThemeColors.accentColor);
    }

    /**
     * Sends the uuid and new version captured in startUpgrade, with a status of 1 after success
     * and 0 otherwise.
     */
    private void reportUpgradeStatus() {
        DeviceStatusReporter.getInstance().report(deviceUuid, newVersion, upgradeDone ? 1 : 0);
    }


    /* 开始升级 */
    public void startUpgrade() {
        // The device comes from a DeviceUpgradeActivity host, so any other host makes this return
        // before the loading indicator is shown.
        if(getActivity() == null || (!(getActivity() instanceof DeviceUpgradeActivity) )) {
            return;
        }
        DeviceItem deviceItem = ((DeviceUpgradeActivity) getActivity()).getDeviceItem();

        if (deviceItem == null) return;
        //保存以备上报状态
        if (deviceItem.devStatus.hasNewVersion()) {
            newVersion = deviceItem.devStatus.NewVer;
        }

        String newMcuVer = deviceItem.devStatus.mcu_ver_new;

        if(!newMcuVer.startsWith("0")) {
            String mcu_ver_new = deviceItem.devStatus.mcu_ver_new;
        }
        //上报使用
        deviceUuid = deviceItem.uuid;

        // Shows the blocking loading indicator; the first onStatus callback from either engine
        // hides it again.
        showProgress(true);

        final OTAInfo otaInfo = OTAInfo.create(getActivity());
        //失败时等待时间
        final OTAInfo otaInfoV2 = OTAInfo.of(otaInfo.type, otaInfo.mode);
        // For example, a waitTime of 120 and an extraWaitTime of 60 give 180; the sum is narrowed
        // to int and only reaches OTAFailedFragment through showFailure.
        final int timeout = (int)(otaInfoV2.waitTime + otaInfoV2.extraWaitTime);
        // Devices flagged bHasgc4aVer or isA98() use OTAUpgrader; all others use ZentaliaOTAA31.
        // Both paths end in the same progress, failure and success handlers.
        if (deviceItem.devStatus.bHasgc4aVer || deviceItem.devStatus.isA98()) {
            // OTAUpgrader runs only after start() is called; its listener maps status, failure and
            // success onto the shared handlers.
            new OTAUpgrader(deviceItem, otaInfoV2, new OTAUpgradeListener() {
                @Override
                public void onStatus(OTAStatus otaStatus) {
                    showProgress(false);
                    onProgressUpdate(otaStatus);
                }

                @Override
                public void onFailure(OTAStatus otaStatus) {
                    showFailure(otaStatus, timeout);
                }

                @Override
                public void onSuccess(DeviceItem deviceItem) {
                    onUpgradeSuccess(deviceItem);
                }
            }).start();
        } else {
            ZentaliaOTAA31 zentaliaOTAA31 = new ZentaliaOTAA31();
            // onComplete leads to onUpgradeSuccess, and onStatus and onFailure match the other
            // engine; the exception passed to onFailure is not used.
            zentaliaOTAA31.upgrade(deviceItem, new ZentaliaOTAA31.ZentaliaOTAA31Listener() {
                @Override
                public void onComplete(DeviceItem deviceItem) {
                    onUpgradeSuccess(deviceItem);
                }

                @Override
                public void onStatus(OTAStatus otaStatus) {
                    showProgress(false);
                    onProgressUpdate(otaStatus);
                }

                @Override
                public void onFailure(OTAStatus otaStatus, Exception e) {
                    showFailure(otaStatus, timeout);
                }

                @Override
                public void onError(Exception e) {
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means layout params from the container are not applied, and
        // the view is returned unattached, as onCreateView expects.
        View view = inflater.inflate(R.layout.fragment_ota, null);

        //header view
        setHeaderTitle(view, SkinResources.getString("devicelist_Device_update"));
        headerView = view.findViewById(R.id.vheader);

        rootView = view.findViewById(R.id.rl_root);
        labelHintText = (TextView) view.findViewById(R.id.tv_label_hint);

        hintImage = (ImageView) view.findViewById(R.id.img_hint);

        hintText = (TextView) view.findViewById(R.id.tv_hint);
        hintText.setText(SkinResources.getString("newadddevice_Don_t_unplug_the_power_supply_during_the_update_"));
        hintText.setGravity(Gravity.LEFT);

        progressWheel = (ProgressWheel) view.findViewById(R.id.id_progresswheel);
        // The wheel's maximum is 100, so the averaged percentage from onProgressUpdate maps
        // straight onto it.
        progressWheel.setMaxProgressStandard(100);

        percentText = (TextView) view.findViewById(R.id.tv_percent);
        percentText.setText("0%");

        stateText = (TextView) view.findViewById(R.id.tv_state);
        stateText.setText("");

        remainHintText = (TextView) view.findViewById(R.id.tv_remain_hint);
        remainHintText.setText(SkinResources.getString("newadddevice_Estimated_time_of_completion__"));

        remainText = (TextView) view.findViewById(R.id.tv_remain);
        remainText.setText("--");

        // The wifi timing label is shown only when the config flag is set and the layout contains
        // the label.
        if (AppConfig.showWifiTimeHint) {
            if (labelHintText != null) {
                labelHintText.setText(SkinResources.getString("The_estimated_time_will_be_depending_by_your_wifi"));
                labelHintText.setVisibility(View.VISIBLE);
            }
        }

		/* 应用皮肤 */
        applyStyle();
        applyBackground(view);

        DeviceStatusReporter.getInstance().start();

        // Starting here means each creation of this view launches a new upgrade run.
        startUpgrade();

        return view;
    }


    /**
     * 展示/隐藏升级过程中的等待loading
     */
    private void showProgress(final boolean show) {
        // Returns when detached because showLoading needs the activity; the show or hide itself
        // runs later on the handler's thread.
        if (getActivity() == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (show)
                    WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("devicelist_Please_wait"));
                else
                    WAApplication.appInstance.showLoading(getActivity(),false, null);
            }
        });
    }


    /**
     * @brief 升级失败，切换fragment
     */
    private void showFailure(final OTAStatus otaStatus, final int timeout) {
        // These visibility changes are posted, while releasing, reporting and routing below run at
        // once on the calling thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                //隐藏进度信息
                remainHintText.setVisibility(View.INVISIBLE);
                remainText.setVisibility(View.INVISIBLE);
            }
        });

        showProgress(false);

        // State 9 is the one failure state that keeps the device in DeviceManager; any other state
        // removes it.
        if (otaStatus.getState() != 9) {
            releaseDevice();
        }

        //上报使用
        reportUpgradeStatus();

        // States 5, 2 and 9 open OTAFailedFragment with the extended wait timeout; any other
        // state, for example 4, opens OTATimeoutFragment.
        if(otaStatus.getState() == 5 || otaStatus.getState() == 2 || otaStatus.getState() == 9) {

            OTAFailedFragment fragment = new OTAFailedFragment();
            fragment.extendWaitTimeout(timeout);
            replaceFragment(fragment, false);
        } else {
            replaceFragment(new OTATimeoutFragment(), false);
        }
    }


    /**
     * @brief 升级成功，切换fragment
     */
    private void onUpgradeSuccess(final DeviceItem deviceItem) {
        // Only the view changes are posted; the steps after this block run immediately on the
        // calling thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressWheel.setProgressStardard(100);
                percentText.setText("100%");
                remainHintText.setVisibility(View.INVISIBLE);
                remainText.setVisibility(View.INVISIBLE);

                hintImage.setVisibility(View.GONE);

                //设置文本居中
                hintText.setText( String.format(SkinResources.getString("newadddevice_Your____is_now_up_to_date_")
                        , SkinResources.getString("title_dev_add")));
                hintText.setGravity(Gravity.CENTER);
            }
        });

        // Set before the null check; with a null device item the method stops here, so no firmware
        // is saved, no report is sent and the screen never moves on.
        upgradeDone = true;

        if(deviceItem == null) {
            return;
        }
        // Makes the upgraded device the app's current device and stores its firmware string
        // through FirmwareVersions.
        WAApplication.appInstance.currentDevice = deviceItem;
        String firmware = deviceItem.devStatus.firmware;
        FirmwareVersions.saveFirmware(firmware);
        String mcu_ver = deviceItem.devStatus.mcu_ver;

        reportUpgradeStatus();

        // Moving on waits 500 ms so the 100% state is visible first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                proceedToNext();
            }
        }, 500);
    }


    /**
     * @param otaStatus 升级过程状态
     * @brief 显示进度
     */
    private void onProgressUpdate(final OTAStatus otaStatus) {
        // Null statuses are ignored; logging and the posted update happen only for a real status.
        if (otaStatus == null)
            return;
        AppLogger.info("FIRMWARE-UPDATE","updateOtaStatus: " + otaStatus.toString());

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Only states 1, 3 and 6 change the label; any other state keeps the previous
                // text.
                if(otaStatus.getState()==1){
                    stateText.setText(SkinResources.getString("devicelist_Download"));
                }else  if(otaStatus.getState()==3){
                    stateText.setText(SkinResources.getString("devicelist_Update"));
                }else if (otaStatus.getState()==6) {
                    stateText.setText(SkinResources.getString("devicelist_Device_Reboot"));
                }

                // The time is treated as milliseconds: 185000 gives 185 seconds, above 60, so
                // 185/60 = 3 mins; 45000 or 60000 gives 1 min, and 119000 truncates to 1 through
                // the first branch. A zero or negative time leaves the previous text.
                if (otaStatus.getRemainingTime() > 0)
                {
                    long otaD =otaStatus.getRemainingTime()/1000;
                    if(otaD > 60 ) {
                        long otaP = otaD /60;
                        remainText.setText(Long.toString(otaP) + " mins");
                    } else if(otaD <= 60) {
                        remainText.setText(Long.toString(1)+" min");
                    }
                }
                // The overall percentage is the integer mean of the three stage progresses, so
                // 100, 40 and 0 give 140/3 = 46.
                int rate=(otaStatus.getDownloadProgress()+otaStatus.getFlashProgress()+otaStatus.getRebootProgress())/3;
                progressWheel.setProgressStardard(rate);
                percentText.setText(Integer.toString(rate) + "%");
            }
        });
    }
}
