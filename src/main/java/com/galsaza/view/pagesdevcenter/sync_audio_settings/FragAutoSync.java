/*
 * Drives an automatic audio sync on the current device and decides when it has finished. On every
 * resume it sends Start to the device service, spins a loading image and starts two one-shot
 * timers. The first polls the sync delay once after 10 seconds; the second gives up after 30
 * seconds with a timeout toast. Success comes either from that poll or from a syncaudio success
 * broadcast, and leads to FragAutoSyncSuccess. A failed broadcast shows an error and goes back.
 * onStop cancels both timers and sends Stop.
 */
package com.galsaza.view.pagesdevcenter.sync_audio_settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.LogUtils;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.DeviceActions;
import com.galsaza.app.WAApplication;
import com.galsaza.service.DeviceService;
import com.galsaza.service.DeviceServiceManager;
import com.galsaza.utils.http.ResponseData;
import com.galsaza.utils.callback.ResultCallback;
import com.galsaza.view.dialog.LoadingDialog2;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.ThemeColors;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class FragAutoSync extends Fragment {
    private View rootView;
    private ImageView loadingView;
    private Button backButton;
    private Animation circleAnimation;
    private LoadingDialog2 loadingDialog;
    private SyncStatusReceiver receiver;
    /**
     * Created anew in every onResume, because a cancelled java.util.Timer cannot schedule again.
     * It fires once, after 30 seconds.
     */
    private Timer timeoutTimer;
    DeviceService syncService;
    private TextView titleView;
    private TextView tipView;
    private View headerView;
    private TextView descView;
    /**
     * One-shot poll timer, also recreated on each resume. Its task runs on the timer's own thread
     * after 10 seconds.
     */
    private Timer syncTimer;


    /**
     * Reports a failed sync and leaves the page. The broadcast receiver reaches it on a non-zero
     * status or an unparsable payload.
     */
    private void showFailure() {
        String text = SkinResources.getString("adddevice_Setup_failed");
        WAApplication.appInstance.showToast(getActivity(), true, text);
        FragmentNavigator.goBack(getActivity());
    }

    /**
     * Cancels both timers before navigating so the timeout toast cannot fire after success is
     * shown. It is reached from the poll callback through rootView.post and from the broadcast
     * receiver.
     */
    private void showSuccess() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        if (syncTimer != null) {
            syncTimer.cancel();
        }
        FragAutoSyncSuccess fragAutoSyncSuccess = new FragAutoSyncSuccess();
        FragmentNavigator.addFragment(getActivity(), R.id.vfrag_sync_audio, fragAutoSyncSuccess, false);
    }

    /**
     * Runs on every onCreateView because the root view is reused. Any earlier receiver is
     * unregistered before the new one is registered, so only one listens at a time. The dialog
     * created here is the one setListeners attaches its stop handler to, so this must run before
     * setListeners.
     */
    private void setupSyncSession() {
        titleView.setText(SkinResources.getString("devicelist_AUTO_SYNC"));
        loadingDialog = new LoadingDialog2(getActivity());
        syncService = DeviceServiceManager.getInstance().getService(WAApplication.appInstance.currentDevice.uuid);
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
        receiver =  new SyncStatusReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("syncaudio success");
        getActivity().registerReceiver(receiver, filter);
    }

    private void applyThemeColors() {
        if (headerView != null) {
            headerView.setBackgroundColor(ThemeColors.headerBgColor);
        }

        tipView.setTextColor(ThemeColors.titleColor);
        descView.setTextColor(ThemeColors.titleColor);
    }

    public void setListeners() {
        // Back does not leave directly. It opens the loading dialog, whose stop action sends Stop
        // and goes back, and whose cancel action does nothing.
        backButton.setOnClickListener(v -> showDialog());
        loadingDialog.setListener(new LoadingDialog2.LoadingDialogListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onStop() {
                if (syncService != null) {
                    syncService.sendCommand("Stop");
                }
                FragmentNavigator.goBack(getActivity());
            }
        });
    }

    public void applyTheme() {
        applyThemeColors();
    }

    public void initViews() {
        loadingView = rootView.findViewById(R.id.auto_sync_loading);
        headerView = rootView.findViewById(R.id.vheader);
        backButton = headerView.findViewById(R.id.vback);
        titleView = headerView.findViewById(R.id.vtitle);
        tipView = rootView.findViewById(R.id.auto_sync_tip);
        descView = rootView.findViewById(R.id.auto_sync_des);
        circleAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_auto_audio_circle);
        LinearInterpolator lir = new LinearInterpolator();
        circleAnimation.setInterpolator(lir);
        setupSyncSession();
    }

    public void showDialog() {
        loadingDialog.show();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_auto_sync, null);
        }
        initViews();
        setListeners();
        applyTheme();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The activity check avoids unregistering through a detached fragment, where getActivity
        // returns null.
        if (receiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The animation, the Start command and both timers begin on every resume and are undone in
        // onStop, so they pair up as the page comes and goes.
        loadingView.startAnimation(circleAnimation);
        if (syncService != null) {
            syncService.sendCommand("Start");
        }
        timeoutTimer = new Timer();
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer thread if neither success nor onStop cancelled the timer
                // within 30 seconds.
                String text = SkinResources.getString("adddevice_Wi_Fi_Setup_Timeout");
                WAApplication.appInstance.showToast(getActivity(), true, text);
                FragmentNavigator.goBack(getActivity());
            }
        }, 30000);

        syncTimer = new Timer();
        syncTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // A single delay query. Any SyncPlayExtraDelay of zero or more counts as success,
                // so 0 or 120 leads on. A negative value, an empty body or bad JSON is only
                // logged, and success then depends on the broadcast before the timeout ends the
                // page.
                DeviceActions.getSyncDelay(WAApplication.appInstance.currentDevice, new ResultCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        // A missing or non-ResponseData reply is routed to onFailure, which only
                        // logs.
                        if (data == null || !(data instanceof ResponseData)) {
                            onFailure(new Exception("err"));
                            Object[] objArr= new Object[]{"APP-UI", "GetSyncPlayExtraDelay response error"};
                            LogUtils.d(objArr);
                            return;
                        }

                        ResponseData responseData = (ResponseData) data;
                        if (TextUtils.isEmpty(responseData.body)) {
                            Object[] objArr= new Object[]{"APP-UI", "GetSyncPlayExtraDelay body is empty"};
                            LogUtils.d(objArr);
                        } else {
                            try {
                                final JSONObject root = new JSONObject(responseData.body);
                                int extraDelay = root.getInt("SyncPlayExtraDelay");
                                if (extraDelay >= 0) {
                                    // Posted through the root view so showSuccess runs on the main
                                    // thread.
                                    rootView.post(() -> showSuccess());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        super.onFailure(e);
                        Object[] objArr= new Object[]{"APP-UI", "GetSyncPlayExtraDelay e="+e};
                        LogUtils.d(objArr);
                    }
                });
            }
        }, 10 * 1000);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (syncTimer != null) {
            syncTimer.cancel();
        }
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        if (syncService != null) {
            syncService.sendCommand("Stop");
        }
    }

    /**
     * Handles the syncaudio success action registered in setupSyncSession; the payload is a JSON
     * string in the delayTime extra. onReceive runs on the main thread, so it navigates directly.
     * A payload with status 0 and delay 40 leads to the success page. Status 1, or a missing
     * status field, shows the failure toast.
     */
    private class SyncStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String delayTime = intent.getStringExtra("delayTime");
            try {
                JSONObject jsonObject = new JSONObject(delayTime);

                int status = jsonObject.getInt("status");
                // a missing delay counts as a failed sync
                jsonObject.getInt("delay");

                if (status == 0) {
                    showSuccess();
                } else {
                    showFailure();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showFailure();
            }
        }
    }
}
