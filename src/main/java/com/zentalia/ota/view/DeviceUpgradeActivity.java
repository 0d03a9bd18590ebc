/*
 * Hosts the OTA pages for the application's current device and decides what follows when a page
 * reports it is done. onCreate reads the intent extras and shows the first page. Pages read the
 * device through getDeviceItem and finish through onOtaFinished. Outside setup the activity just
 * closes; from setup, AppConfig chooses Alexa sign-in, an OTA-state check or rename.
 */
package com.zentalia.ota.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.zentalia.alexa.AlexaActivity;
import com.zentalia.base.LPActivity;
import com.zentalia.ota.flow2.BackupOTAFragment;
import com.zentalia.ota.flow2.OTA2Fragment;
import com.zentalia.setup.RenameActivity;
import com.voice.alexa.login.AlexaCallback;
import com.voice.alexa.login.AlexaLoginManager;
import com.galsaza.R;
import com.galsaza.action.DeviceActions;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.utils.http.ResponseData;
import com.galsaza.utils.callback.ResultCallback;

import config.AppConfig;

/**
 * Hosts the OTA screens in rl_ota_container. ZENTALIA_OTA_VIEW picks the first screen,
 * ZENTALIA_OTA_FROM_SETUP picks what follows the flow, and target "backup_ota" selects the backup
 * flow.
 */
public class DeviceUpgradeActivity extends LPActivity {
    /**
     * Set in onCreate from the "target" extra before the first page is chosen.
     */
    public boolean backupOta = false;
    private DeviceItem deviceItem;
    /**
     * onCreate replaces this default with the extra, which is null when the extra is absent. A
     * null value falls through to the flow-2 or plain OTA page.
     */
    private String otaViewType = "ZENTALIA_OTA_PROCESS";
    private boolean fromSetup = false;

    /**
     * Reads the shared currentDevice at each call, so it can differ from deviceItem captured in
     * onCreate.
     */
    private DeviceItem getAppDevice() {
        return WAApplication.appInstance.currentDevice;
    }

    /**
     * A missing or non-ResponseData reply goes to rename, as do an empty body, "ok", "unknown
     * command" (any case) and a failure. "operation not allowed" goes to Alexa setup with the
     * current device. Any other reply leaves the activity open with no further step.
     */
    private void checkDeviceOtaState() {
        //show rename
        DeviceActions.queryOtaState(deviceItem, new ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                if (o == null || !(o instanceof ResponseData)) {
                    goToRename();
                    return;
                }
                String val = ((ResponseData) o).body;
                if (TextUtils.isEmpty(val) || TextUtils.equals("ok", val.toLowerCase()) || TextUtils.equals("unknown command", val.toLowerCase())) {
                    goToRename();
                } else if (TextUtils.equals(val.toLowerCase(), "operation not allowed")) {
                    DeviceItem deviceItem = getAppDevice();

                    setupAlexa(deviceItem);
                }
            }

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                goToRename();

            }
        });
    }

    /**
     * The activity finishes after starting rename, so back from rename does not return to the OTA
     * pages.
     */
    private void goToRename() {
        Intent intent = new Intent(DeviceUpgradeActivity.this, RenameActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Reports every key as unhandled and skips the superclass handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * alexaSetupFlow is checked before checkOtaStateBeforeRename, so when both are set only Alexa
     * setup runs.
     */
    public void onOtaFinished() {
        if (fromSetup) {
            if (AppConfig.alexaSetupFlow) {
                setupAlexa(getAppDevice());
            } else if (AppConfig.checkOtaStateBeforeRename) {
                checkDeviceOtaState();
            } else {
                goToRename();
            }
        } else {
            finish();
        }
    }

    public DeviceItem getDeviceItem() {
        return deviceItem;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_device_blelink3_upgrade);

        // Captured once. Later changes to currentDevice are not seen by getDeviceItem.
        deviceItem = WAApplication.appInstance.currentDevice;
        Intent it = this.getIntent();
        otaViewType = it.getStringExtra("ZENTALIA_OTA_VIEW");
        fromSetup = it.getBooleanExtra("ZENTALIA_OTA_FROM_SETUP", false);
        String target = getIntent().getStringExtra("target");
        backupOta = TextUtils.equals(target, "backup_ota");
        // An activity made again (the phone turned) gets back the page it showed from its fragment manager.
        if (savedInstanceState != null) {
            return;
        }

        // The backup flow needs both the config switch and a target of "backup_ota", and it takes
        // priority over ZENTALIA_OTA_VIEW.
        if (AppConfig.supportBackupOta && backupOta) {
            showFragment(new BackupOTAFragment());
            return;
        }

        if ("ZENTALIA_CHECK_FOR_UPDATE".equals(otaViewType)) {
            showFragment(new CheckForUpdateFragment());
        } else if (AppConfig.useOtaFlow2) {
            showFragment(new OTA2Fragment());
        } else {
            showFragment(new OTAFragment());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the app-wide upgrading flag whenever this activity is destroyed, whatever page
        // was showing.
        WAApplication.isUpgrading = false;
        deviceItem = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (getWindow() != null) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause, so the screen is kept on only while the activity is in the
        // foreground.
        if (getWindow() != null) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private void showFragment(Fragment fragment) {
        this.replaceFragment(fragment, R.id.rl_ota_container);
    }

    /**
     * Finishes at once for a null device, a missing status or a device without Alexa support.
     * Otherwise it requests the Alexa profile; every outcome except an error opens AlexaActivity.
     */
    private void setupAlexa(DeviceItem deviceItem) {
        if (deviceItem == null) {
            AppLogger.info("FIRMWARE-UPDATE", "setupAlexa deviceItem is null");
            finish();
            return;
        }

        if (deviceItem == null ||
                deviceItem.devStatus == null ||
                !deviceItem.devStatus.isSupportAmazonAlexa()) {
            finish();
            return;
        }

        AlexaCallback callback = new AlexaCallback() {
            @Override
            public void onProfileReceived(AlexaProfileInfo alexaProfileInfo) {
                openAlexaOrFinish(true, false, alexaProfileInfo);
            }

            @Override
            public void onNotLoggedIn() {
                openAlexaOrFinish(true, false, null);
            }

            @Override
            public void onLoggedIn() {
                openAlexaOrFinish(true, true, null);
            }

            @Override
            public void onError(Exception error) {
                openAlexaOrFinish(false, false, null);
            }
        };
        AlexaLoginManager.requestProfile(deviceItem, callback);
    }

    /**
     * An error just finishes. Otherwise the profile, null unless one was received, is passed to
     * AlexaActivity through its static setter before the start. A logged-in device opens in switch
     * mode, and this activity then finishes.
     */
    private void openAlexaOrFinish(boolean success, boolean switchProfile, AlexaProfileInfo profile) {
        if (!success) {
            finish();
        } else {

            Intent intent = null;

            intent = new Intent(DeviceUpgradeActivity.this, AlexaActivity.class);
            if (switchProfile) {
                intent.putExtra("ZENTALIA_ALEXA_VIEW", "ZENTALIA_ALEXA_SWITCH");
            }
            AlexaActivity.setProfileInfo(profile);
            this.startActivity(intent);
            this.finish();
        }
    }
}
