/*
 * Shows the upgrade-failed page while waiting for the device to return after its reboot. On resume
 * it shows a spinning rebooting indicator and starts a RebootWaitTimer. Every 2 s the timer looks
 * the device up by MAC in DeviceManager. Once the device is found the page shows the retry link;
 * if the wait runs out it moves to the timeout page. Pausing hides these sections, stops the spin
 * and drops the timer and handler, so the next resume starts a new wait. Try later ends the flow
 * through the host, and retry opens a new OTA page.
 */
package com.zentalia.ota.view;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.zalsabex.font.LPFontUtils;
import com.galsaza.R;
import com.galsaza.action.log.AppLogger;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceManager;

import config.ThemeColors;

public class OTAFailedFragment extends BaseOTAFragment {
    private ImageView failedImage;
    private ImageView rebootingImage;
    private TextView failedTextView;
    private TextView rebootingTextView;
    private TextView tryLaterHintView;
    private TextView restartSuccessView;
    private TextView retryTextView;
    private View headerView;
    private View rebootingLayout;
    private View retryLayout;
    private Button tryLaterButton;

    /**
     * Main-looper handler, non-null only between resume and pause. Timer callbacks post UI changes
     * through it and skip them when it is null.
     */
    private Handler handler;

    /**
     * Length of the reboot wait. It is read only when onResume creates a timer, so a change
     * applies to the next wait.
     */
    private int waitTimeoutMillis = 120 * 1000;



    /**
     * Non-null while a wait is running. onResume starts a new timer only when this is null.
     */
    RebootWaitTimer rebootTimer;

    /**
     * Adds the underline flag to the retry text while keeping its other paint flags. Each icon
     * keeps its layout image when its tinted drawable comes back null.
     */
    private void applyStyles() {
        retryTextView.getPaint().setFlags(retryTextView.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);

        LPFontUtils.getInstance().applyTextType(failedTextView, LPFontUtils.LP_Enum_Text_Type.Text_Body_Title);
        LPFontUtils.getInstance().applyTextType(rebootingTextView, LPFontUtils.LP_Enum_Text_Type.Text_Body_Normal);
        LPFontUtils.getInstance().applyTextType(tryLaterHintView, LPFontUtils.LP_Enum_Text_Type.Text_Body_Normal);
        LPFontUtils.getInstance().applyTextType(restartSuccessView, LPFontUtils.LP_Enum_Text_Type.Text_Body_Normal);
        LPFontUtils.getInstance().applyTextType(retryTextView, LPFontUtils.LP_Enum_Text_Type.Text_Body_Normal);
        LPFontUtils.getInstance().applyTextType(tryLaterButton, LPFontUtils.LP_Enum_Text_Type.Text_Button);

        headerView.setBackgroundColor(ThemeColors.headerBgColor);

        Drawable d = SkinResources.tintDrawable("deviceaddflow_addfail_001_an_2", ThemeColors.accentColor);
        if (d != null) {
            failedImage.setImageDrawable(d);
        }

        Drawable d2 = SkinResources.tintDrawable("deviceaddflow_login_003", ThemeColors.accentColor);
        if (d2 != null) {
            rebootingImage.setImageDrawable(d2);
        }

        if (rebootingTextView != null) {
            rebootingTextView.setTextColor(ThemeColors.accentColor);
        }
    }

    /**
     * Always opens the plain OTAFragment, whatever AppConfig.useOtaFlow2 says.
     */
    private void retryUpdate() {
        this.replaceFragment(new OTAFragment(), false);
    }

    /**
     * Turns the image once every 2 s about its centre at constant speed. It repeats
     * Integer.MAX_VALUE times, so it keeps going until stopRotation clears it.
     */
    private void startRotation() {
        if (rebootingImage != null) {
            RotateAnimation ra = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            ra.setRepeatMode(Animation.INFINITE);
            ra.setRepeatCount(Integer.MAX_VALUE);
            ra.setDuration(2000L);
            ra.setInterpolator(new LinearInterpolator());
            rebootingImage.startAnimation(ra);
        }

    }

    private void stopRotation() {
        if (rebootingImage != null) {
            rebootingImage.clearAnimation();
        }
    }

    /**
     * Leaves through the host's onOtaFinished, the same exit as a finished update.
     */
    private void onTryLater() {

        proceedToNext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRootView = inflater.inflate(R.layout.fragment_ota_failed, null);

        setHeaderTitle(mRootView, SkinResources.getString("devicelist_Device_update"));
        headerView = mRootView.findViewById(R.id.vheader);
        failedImage = (ImageView) mRootView.findViewById(R.id.img_failed);
        rebootingImage = (ImageView) mRootView.findViewById(R.id.img_rebooting);
        failedTextView = (TextView) mRootView.findViewById(R.id.tv_failed);
        rebootingTextView = (TextView) mRootView.findViewById(R.id.tv_rebooting);
        tryLaterHintView = (TextView) mRootView.findViewById(R.id.tv_try_later_hint);
        rebootingLayout = mRootView.findViewById(R.id.ll_rebooting);
        retryLayout = mRootView.findViewById(R.id.ll_retry);
        tryLaterButton = (Button) mRootView.findViewById(R.id.btn_try_later);
        restartSuccessView = (TextView) mRootView.findViewById(R.id.tv_restart_success);
        retryTextView = (TextView) mRootView.findViewById(R.id.tv_retry);

        tryLaterButton.setOnClickListener(v -> {
            onTryLater();
        });

        retryTextView.setOnClickListener(v -> {
            retryUpdate();
        });

        if (failedTextView != null) {
            failedTextView.setText(SkinResources.getString("devicelist_Upgrade_failed"));
        }

        if (rebootingTextView != null) {
            rebootingTextView.setText(SkinResources.getString("devicelist_Rebooting____"));

        }
        if (tryLaterHintView != null) {
            tryLaterHintView.setText(String.format(SkinResources.getString("newadddevice_You_can_retry_updating_after_restarting_the____"), SkinResources.getString("title_dev_add")));
        }

        if (restartSuccessView != null) {
            String text = String.format(SkinResources.getString("newadddevice____successfully_restarted__Retry"), SkinResources.getString("title_dev_add"));
            String rText = SkinResources.getString("newAdddevice_Retry");
            // Cuts the text at the last place the retry word occurs, leaving that word to the
            // separate retryTextView link. If the word is not found, the whole formatted text is
            // shown.
            int ind = text.lastIndexOf(rText);
            if (ind >= 0) {
                text = text.substring(0, ind);
            }
            restartSuccessView.setText(text);
        }

        if (retryTextView != null) {
            retryTextView.setText(SkinResources.getString("adddevice_Retry"));
        }

        if (tryLaterButton != null) {
            tryLaterButton.setText(SkinResources.getString("newadddevice_Try_later"));
        }


        applyStyles();

        applyBackground(mRootView);
        return mRootView;
    }


    /**
     * Hides the sections and drops the timer, so a later resume rebuilds the waiting state from
     * the start.
     */
    @Override
    public void onPause() {
        super.onPause();
        rebootingLayout.setVisibility(View.GONE);
        tryLaterHintView.setVisibility(View.GONE);
        retryLayout.setVisibility(View.GONE);
        stopRotation();
        if (rebootTimer != null) {
            rebootTimer.cancel();
            rebootTimer = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLogger.info("FIRMWARE-UPDATE", "ota failed onResume");
        DeviceItem deviceItem = null;
        if (getActivity() != null && getActivity() instanceof DeviceUpgradeActivity) {
            deviceItem = ((DeviceUpgradeActivity) getActivity()).getDeviceItem();
        }

        // Without a device no handler or timer is created, so the page stays on its layout
        // defaults and never advances.
        if (deviceItem == null) {
            return;
        }

        rebootingLayout.setVisibility(View.VISIBLE);
        tryLaterHintView.setVisibility(View.VISIBLE);
        retryLayout.setVisibility(View.GONE);
        startRotation();

        // Created before the timer starts so the timer's callbacks find it in place.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }

        if (rebootTimer == null) {
            // With the default 120000 ms and a 2000 ms interval, the device is looked up about 60
            // times before onFinish.
            rebootTimer = new RebootWaitTimer(waitTimeoutMillis, 2000);
            rebootTimer.start();
        }
    }

    /**
     * Replaces the wait rather than adding to it: the new wait is extraMillis plus 30 s, so 60000
     * gives 90000 ms. Only a timer started afterwards uses it.
     */
    public void extendWaitTimeout(int extraMillis) {
        this.waitTimeoutMillis = extraMillis + 30 * 1000;
    }

    /**
     * Inner class, so its callbacks can reach the fragment's handler, views and host activity.
     */
    class RebootWaitTimer extends CountDownTimer {

        public RebootWaitTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            AppLogger.info("FIRMWARE-UPDATE", "wait reboot timeout");
            // Moves to the timeout page only while the handler is still set.
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        replaceFragment(new OTATimeoutFragment(), false);
                    }
                });
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Casts the host without a check, so a tick needs the fragment attached to
            // DeviceUpgradeActivity; onPause cancels the timer first.
            DeviceItem deviceItem = ((DeviceUpgradeActivity) getActivity()).getDeviceItem();
            if (deviceItem == null || deviceItem.devStatus == null) {
                return;
            }

            // The device counts as back once DeviceManager knows its MAC again. cancel stops
            // further ticks and also onFinish, so the timeout page is not shown.
            DeviceItem item = DeviceManager.getInstance().findByMac(deviceItem.devStatus.mac);
            if (item != null) {
                AppLogger.info("FIRMWARE-UPDATE", "reboot success: " + item.uuid);
                this.cancel();
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Swaps the rebooting section and its hint for the retry section.
                            rebootingLayout.setVisibility(View.GONE);
                            tryLaterHintView.setVisibility(View.GONE);
                            retryLayout.setVisibility(View.VISIBLE);
                        }
                    });
                }
            } else {
                AppLogger.info("FIRMWARE-UPDATE", "wait reboot: " + millisUntilFinished);
            }
        }
    }
}
