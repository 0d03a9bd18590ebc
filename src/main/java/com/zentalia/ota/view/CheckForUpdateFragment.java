/*
 * Checks whether the host's device needs new firmware, then opens an OTA page or ends the check
 * through the host activity. On each resume it reads the device from DeviceUpgradeActivity. A
 * dev_state of "ota" goes straight to the OTA page; otherwise a cloud version check decides. When
 * that check fails or gives no usable answer, a Timer polls the device every 5 seconds for its
 * download status or its properties, and ends the check on the fifth tick. The main-looper handler
 * is the shared live flag: it is null while paused, and every page change posts through it after
 * cancelling pending work.
 */
package com.zentalia.ota.view;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.GsonUtils;
import com.zentalia.ota.presenter.OTAUpgrader;
import com.device.ota.model.OTAInfo;
import com.device.ota.model.OTAStatus;
import com.zentalia.ota.flow2.OTA2Fragment;
import com.zentalia.ota.presenter.OTAUpgradeListener;
import com.rxjava.rxlife.RxLife;
import com.zalsabex.SkinResources;
import com.zalsabex.SkinTextHelper;
import com.zalsabex.font.LPFontUtils;
import com.galsaza.R;
import com.galsaza.action.DeviceActions;
import com.galsaza.action.log.AppLogger;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.utils.ColorUtils;
import com.galsaza.utils.HtmlTextDialogBuilder;
import com.galsaza.utils.cloudRequest.model.CheckFWResp;
import com.galsaza.utils.cloudRequest.rxhttp.ApiRequest;
import com.galsaza.utils.http.DataService;
import com.galsaza.utils.http.ResponseData;
import com.galsaza.utils.callback.ResultCallback;

import config.AppConfig;
import config.ThemeColors;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class CheckForUpdateFragment extends BaseOTAFragment {
    /**
     * Refreshed from the host activity on every resume. The polling timer and the status callbacks
     * read it from other threads.
     */
    DeviceItem deviceItem = null;
    private TextView checkTextView;
    private TextView toastTextView;
    private TextView hintTextView;

    /**
     * Only recorded and logged in onResume. It stays -1 until a resume finds a device with a
     * status.
     */
    private int oldCheckCount = -1;

    /**
     * Created lazily by scheduleUpdateCheck and nulled by cancelPendingTasks. A cancelled Timer
     * cannot take new tasks, so the next schedule needs a fresh one.
     */
    private Timer updateTimer;

    /**
     * Exists only between onResume and onPause. It is volatile because the Timer thread and
     * network callbacks read it to see whether the page is still live.
     */
    private volatile Handler handler;

    /**
     * Reads each field into a local first, so the null check and the call act on the same object.
     * It clears every queued post but leaves the handler itself in place.
     */
    private void cancelPendingTasks() {
        Timer timer = updateTimer;
        updateTimer = null;
        if (timer != null) {
            timer.cancel();
        }

        Handler mainHandler = handler;
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Returns early once paused. A second call while a timer exists adds another task to the same
     * Timer, with its own counter.
     */
    private void scheduleUpdateCheck() {
        if (handler == null) return;
        if (updateTimer == null) {
            updateTimer = new Timer();
        }
        updateTimer.schedule(new TimerTask() {
            // Starts at 1 and rises once per run, with runs at 0, 5, 10, 15 and 20 s. Runs 1 to 4
            // poll the device, and run 5 ends the check.
            AtomicInteger count = new AtomicInteger(1);

            @Override
            public void run() {
                AppLogger.info("FIRMWARE-UPDATE", "check for update:" + count.get());
                // getAndAdd compares the old value, so this branch is taken when count reads 5. A
                // device reporting getInternet() == 1 goes to the next page; anything else is
                // logged as a timeout. Both paths end in finishCheck.
                if (count.getAndAdd(1) >= 5) {
                    if (deviceItem.devStatus != null && deviceItem.devStatus.getInternet() == 1) {
                        goToNextPage();
                    } else {
                        goToTimeoutPage();
                    }
                    return;
                }
                // Devices with bHasgc4aVer are asked for their download status, which may start
                // installation. Other devices have their properties read, which may open the OTA
                // page.
                if (deviceItem.devStatus != null && deviceItem.devStatus.bHasgc4aVer) {
                    queryDownloadStatus(deviceItem);
                } else {
                    requestDeviceProperty(deviceItem);

                }
            }
        }, 0, 5 * 1000);


    }

    /**
     * Can run on the thread that delivered the download status. It stops polling first, then
     * starts OTAUpgrader with a target built from the deviceId and firmwareVersion of
     * OTAInfo.create(activity). The new title and hint are posted to the main thread.
     */
    private void startUpdateInstall() {
        if (getActivity() == null || deviceItem == null) return;
        Handler mainHandler = handler;
        if (mainHandler == null) return;
        // Captured before any posting, so the later UI text uses this device's name.
        String deviceName = deviceItem.Name;

        cancelPendingTasks();
        OTAInfo otaInfo = OTAInfo.create(getActivity());
        OTAInfo target = OTAInfo.create(otaInfo.deviceId, otaInfo.firmwareVersion);

        long fileSize = target.fileSize;
        long fileOffset = target.fileOffset;

        // Success and failure both lead to goToNextPage; progress reports are ignored.
        OTAUpgradeListener otaUpgradeListener = new OTAUpgradeListener() {

            @Override
            public void onStatus(OTAStatus progress) {
            }

            @Override
            public void onSuccess(DeviceItem deviceItem) {
                goToNextPage();
            }

            @Override
            public void onFailure(OTAStatus progress) {
                goToNextPage();
            }
        };
        new OTAUpgrader(deviceItem, target, otaUpgradeListener).start();


        // Posted rather than set directly because this method can run off the main thread.
        mainHandler.post(() -> {
            if (checkTextView != null) {
                checkTextView.setText(SkinResources.getString("Updating " + deviceName + " speaker"));
            }

            if (hintTextView != null) {
                hintTextView.setText(SkinResources.getString("The latest " + deviceName + " Speaker software is being installed."));

            }

        });
    }

    /**
     * Dropped when paused, because the handler is then null. Polling is cancelled before the post:
     * cancelPendingTasks also clears queued posts, so the reverse order would remove the post just
     * made.
     */
    private void goToNextPage() {
        Handler mainHandler = handler;
        if (mainHandler == null) return;
        cancelPendingTasks();
        mainHandler.post(() -> {

            toastTextView.setVisibility(View.INVISIBLE);
            toastTextView.setText("");
            AppLogger.info("FIRMWARE-UPDATE", "next page");
            finishCheck();
        });

    }

    /**
     * Follows the same pattern as goToNextPage. AppConfig.useOtaFlow2 picks which OTA page
     * replaces this one, with fromBackStack false.
     */
    private void goToOtaPage() {
        Handler mainHandler = handler;
        if (mainHandler == null) return;
        cancelPendingTasks();
        mainHandler.post(() -> {

            toastTextView.setVisibility(View.INVISIBLE);
            toastTextView.setText("");
            AppLogger.info("FIRMWARE-UPDATE", "ota page");
            if (AppConfig.useOtaFlow2) {
                replaceFragment(new OTA2Fragment(), false);
            } else {
                replaceFragment(new OTAFragment(), false);
            }
        });
    }

    /**
     * Skips when detached; otherwise control passes to the host through proceedToNext and
     * onOtaFinished.
     */
    private void finishCheck() {
        if (getActivity() == null) return;
        proceedToNext();
    }

    /**
     * The estimate format is filled with the time string wrapped in a font tag of the selected
     * colour, then parsed by Html.fromHtml. toString drops that span, leaving plain text, so
     * HtmlTextDialogBuilder highlights the time in the same colour again. Callers must pass a
     * non-null hintTextView; onCreateView checks this first.
     */
    private void showEstimatedTime() {

        String toastText = SkinResources.getString("newadddevice_It_may_take_____");
        String color = ColorUtils.toHexColor(ThemeColors.textColorSelected);
        String time = SkinResources.getString("newadddevice_20_s");
        String replaceText = "<font color='" + color + "'>" + time + "</font>";
        CharSequence spa = Html.fromHtml(String.format(toastText, replaceText));
        HtmlTextDialogBuilder builder = new HtmlTextDialogBuilder();
        builder.setText(spa.toString());
        builder.setHighlight(time, ThemeColors.textColorSelected);
        builder.setClickable(false);
        builder.setOnSpanClickListener((HtmlTextDialogBuilder.SpanClickListener) null);

        CharSequence cs = builder.build();
        SkinTextHelper.setText(hintTextView, cs, -1);
        hintTextView.setHighlightColor(Color.TRANSPARENT);
        hintTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Takes the same steps as goToNextPage but logs a timeout; both end in finishCheck.
     */
    private void goToTimeoutPage() {
        Handler mainHandler = handler;
        if (mainHandler == null) return;
        cancelPendingTasks();
        mainHandler.post(() -> {

            toastTextView.setVisibility(View.INVISIBLE);
            toastTextView.setText("");
            AppLogger.info("FIRMWARE-UPDATE", "timeout next page");
            finishCheck();
        });
    }

    private void applyTextColors() {
        if (checkTextView != null) {
            checkTextView.setTextColor(ThemeColors.titleColor);
        }
        if (hintTextView != null) {
            hintTextView.setTextColor(ThemeColors.hintColor);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout attributes from XML are not applied
        // against a container.
        View mRootView = inflater.inflate(R.layout.fragment_check_for_update, null);


        checkTextView = (TextView) mRootView.findViewById(R.id.tv_check);
        hintTextView = (TextView) mRootView.findViewById(R.id.tv_hint);
        toastTextView = (TextView) mRootView.findViewById(R.id.tv_toast);

        if (checkTextView != null) {
            checkTextView.setText(SkinResources.getString("newadddevice_Checking_the_latest_firmware_"));
        }

        applyTextColors();

        applyBackground(mRootView);
        if (hintTextView != null) {
            // In the Alexa setup flow the hint is hidden and the estimated-time text is never
            // built.
            if (AppConfig.alexaSetupFlow) {
                hintTextView.setVisibility(View.GONE);
            } else {
                showEstimatedTime();
            }
        }
        LPFontUtils.getInstance().applyTextType(checkTextView, LPFontUtils.LP_Enum_Text_Type.Text_Body_Title);
        LPFontUtils.getInstance().applyTextType(toastTextView, LPFontUtils.LP_Enum_Text_Type.Text_Body_Normal);

        return mRootView;
    }


    /**
     * Nulling the handler makes scheduleUpdateCheck, startUpdateInstall and every goTo method
     * return at once until the next resume creates a new one.
     */
    @Override
    public void onPause() {
        super.onPause();
        cancelPendingTasks();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-read on every resume so the page follows the host's current device.
        if (getActivity() != null && getActivity() instanceof DeviceUpgradeActivity) {
            deviceItem = ((DeviceUpgradeActivity) getActivity()).getDeviceItem();
        }

        // Returns before the handler is created, so with no device or status nothing is scheduled
        // and the page never changes.
        if (deviceItem == null || deviceItem.devStatus == null) {
            return;
        }
        toastTextView.setVisibility(View.INVISIBLE);
        oldCheckCount = deviceItem.devStatus.update_check_count;
        AppLogger.info("FIRMWARE-UPDATE", "check for update, oldCheckCount:" + oldCheckCount);

        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }

        // 第一步先获取设备dev_state, 若为ota直接进入OTA界面，若不为ota继续检查版本
        if ("ota".equals(deviceItem.devStatus.dev_state)) {
            AppLogger.info("FIRMWARE-UPDATE", "dev_state:ota ---> ota process");
            goToOtaPage();
            return;
        }

        // as(RxLife.asOnMain(this)) binds the request to this fragment through rxlife.
        ApiRequest.INSTANCE.checkFwVersion(deviceItem)
                .as(RxLife.asOnMain(this))
                .subscribe(respJson -> {
                    AppLogger.debug("FIRMWARE-UPDATE", "checkFwVersion:respJson=" + respJson);
                    CheckFWResp checkFWResp = GsonUtils.fromJson(respJson, CheckFWResp.class);
                    AppLogger.debug("FIRMWARE-UPDATE", "checkFwVersion:resp=" + checkFWResp);
                    // An answer counts only when the top-level code is 0, the result list is
                    // non-empty and its first entry also has code 0. Any other shape, a null parse
                    // or a request error falls back to polling.
                    if (checkFWResp != null && checkFWResp.getCode() == 0 && checkFWResp.getResult() != null && !checkFWResp.getResult().isEmpty()) {
                        CheckFWResp.Result result = checkFWResp.getResult().get(0);
                        if (result != null && result.getCode() == 0) {
                            //new_ota属性为yes跳转OTA,反之跳下一页
                            if (TextUtils.equals(result.getNewOta(), "yes")) {
                                goToOtaPage();
                            } else {
                                goToNextPage();
                            }
                        } else {
                            scheduleUpdateCheck();
                        }

                    } else {
                        scheduleUpdateCheck();
                    }
                }, err -> {
                    AppLogger.info("FIRMWARE-UPDATE", "checkFwVersion:error=" + err);
                    scheduleUpdateCheck();
                });
    }

    /**
     * Called from the Timer thread on each poll. A null property, or a device with neither
     * dev_state "ota" nor a new version, leaves polling running. Failures are only logged.
     */
    private void requestDeviceProperty(DeviceItem deviceItem) {
        if (deviceItem == null) {
            return;
        }
        DeviceActions.getDeviceProperty(deviceItem, new DeviceActions.DevicePropertyCallback() {

            @Override
            public void onSuccess(String requestCommand, DeviceProperty deviceProperty) {
                if (deviceProperty == null) {
                    return;
                }

                // 检查是否开始升级
                AppLogger.info("FIRMWARE-UPDATE", "requestDeviceProperty update_check_count:" + deviceProperty.update_check_count + "  hasNewVersion:" + deviceProperty.hasNewVersion() + "  dev_state:" + deviceProperty.dev_state);
                if ("ota".equals(deviceProperty.dev_state) || deviceProperty.hasNewVersion()) {
                    // 进入OTA界面
                    goToOtaPage();
                    return;
                }
            }

            @Override
            public void onFailure(Throwable error) {
                AppLogger.info("FIRMWARE-UPDATE", "requestDeviceProperty onFailed:" + error);
            }
        });
    }

    /**
     * The V2 command is chosen when AppConfig.useDownloadStatusV2 is set or the device has
     * bHasgc4aVer. The timer only calls this for bHasgc4aVer devices, so V2 is what it sends. Any
     * parsed state other than 8 starts installation; state 8 leaves polling running.
     */
    private void queryDownloadStatus(DeviceItem deviceItem) {
        DataService dataService = DataService.getInstance(deviceItem);
        String cmd = DataService.getPrefix(deviceItem) + "getMvRomDownloadStatus";
        if (AppConfig.useDownloadStatusV2) {
            cmd = DataService.getPrefix(deviceItem) + "getMvRomDownloadV2Status";
        } else if (deviceItem.devStatus != null && deviceItem.devStatus.bHasgc4aVer) {
            cmd = DataService.getPrefix(deviceItem) + "getMvRomDownloadV2Status";
        }

        dataService.request(cmd, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result != null && result instanceof ResponseData) {
                    ResponseData rd = (ResponseData) result;
                    AppLogger.info("FIRMWARE-UPDATE", "getDownloadStatus onSuccess " + rd.body);
                    OTAStatus status = OTAStatus.fromString(rd.body);
                    if (status.getState() != 8) {
                        startUpdateInstall();
                    }
                } else {
                    // A result that is not ResponseData takes the same logging path as a failed
                    // request.
                    onFailure(new Exception("err"));
                }
            }

            @Override
            public void onFailure(Exception e) {
                AppLogger.info("FIRMWARE-UPDATE", "getDownloadStatus onFailure " + e.getLocalizedMessage());
            }
        });
    }
}
