/*
 * Lets the user read and set the current device's SyncPlayExtraDelay by hand, kept within 0 to
 * 1000 ms. Every resume reloads the value into the label and seek bar. The plus, minus and reset
 * controls and a seek-bar release all go through sendDelay. sendDelay clamps the value and updates
 * the widgets only after the device answers. While dragging, only the label changes, and a single
 * request is sent when the finger lifts.
 */
package com.galsaza.view.pagesdevcenter.sync_audio_settings;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.DeviceActions;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.http.ResponseData;
import com.galsaza.utils.callback.ResultCallback;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.ThemeColors;

import org.json.JSONException;
import org.json.JSONObject;

public class FragManualSync extends Fragment {
    private View rootView;
    private SeekBar delaySeekBar;
    private ImageView reduceButton;
    private ImageView addButton;
    private TextView valueView;
    private TextView resetView;
    private Button backButton;
    private TextView titleView;
    private TextView tipView;
    private TextView descView;
    private View headerView;

    /**
     * Shows a loading indicator for up to 15 seconds and fetches the stored delay. An out-of-range
     * value is clamped before display, so 1500 shows as 1000ms. A bad reply or unparsable JSON
     * falls back to 0ms. An empty body hides the loader and leaves the widgets as they were.
     */
    private void loadDelay() {
        WAApplication.appInstance.showLoading(getActivity(), true, null, 15000L);
        DeviceActions.getSyncDelay(WAApplication.appInstance.currentDevice, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                WAApplication.appInstance.showLoading(getActivity(), false, null);

                if (data == null || !(data instanceof ResponseData)) {
                    onFailure(new Exception("err"));
                    return;
                }

                ResponseData responseData = (ResponseData) data;
                if (TextUtils.isEmpty(responseData.body)) {
                    // nothing to show
                } else {
                    try {
                        final JSONObject root = new JSONObject(responseData.body);
                        int extraDelay = root.getInt("SyncPlayExtraDelay");
                        extraDelay = clampDelay(extraDelay);
                        valueView.setText(extraDelay + "ms");
                        delaySeekBar.setProgress(extraDelay);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onFailure(e);
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                valueView.setText("0ms");
                delaySeekBar.setProgress(0);
            }
        });
    }

    private void setTitle() {
        titleView.setText(SkinResources.getString("devicelist_Manually_Syncing"));
    }

    private void applyThemeColors() {
        if (headerView != null) {
            headerView.setBackgroundColor(ThemeColors.headerBgColor);
        }

        ColorStateList colorStateList = SkinResources.createColorStateList(ThemeColors.buttonGradientStart, ThemeColors.buttonGradientEnd);
        resetView.setTextColor(colorStateList);
        tipView.setTextColor(ThemeColors.titleColor);
        descView.setTextColor(ThemeColors.titleColor);
    }

    public void setListeners() {
        backButton.setOnClickListener(v -> FragmentNavigator.goBack(getActivity()));

        addButton.setOnClickListener(v -> {
            // Clamps the current position before stepping. At 1000, plus gives 1001, which
            // sendDelay clamps back to 1000; at 0, minus gives -1, which is clamped to 0.
            int delay = clampDelay(delaySeekBar.getProgress()) + 1;
            sendDelay(delay);
        });

        reduceButton.setOnClickListener(v -> {
            int delay = clampDelay(delaySeekBar.getProgress()) - 1;
            sendDelay(delay);
        });

        delaySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Also fires for programmatic setProgress calls, so the label follows both
                // dragging and values set by loadDelay and sendDelay.
                valueView.setText(progress + "ms");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                sendDelay(progress);
            }
        });

        // Reset goes through the same path, so the widgets show 0 only once the device accepts it.
        resetView.setOnClickListener(v -> sendDelay(0));
    }

    public void refreshTheme() {
        applyThemeColors();
    }

    public void initViews() {
        delaySeekBar = rootView.findViewById(R.id.manual_sync_delayseek);
        reduceButton = rootView.findViewById(R.id.manual_sync_reduce_btn);
        addButton = rootView.findViewById(R.id.manual_sync_add_btn);
        valueView = rootView.findViewById(R.id.manual_sync_value_tv);
        resetView = rootView.findViewById(R.id.manual_sync_reset_tv);
        headerView = rootView.findViewById(R.id.vheader);
        backButton = headerView.findViewById(R.id.vback);
        titleView = headerView.findViewById(R.id.vtitle);
        tipView = rootView.findViewById(R.id.manual_sync_tip);
        descView = rootView.findViewById(R.id.manual_sync_des);
        setTitle();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_manual_sync, null);
        }
        initViews();
        setListeners();
        refreshTheme();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so returning to the page shows the device's stored value.
        loadDelay();
    }

    /**
     * Clamps once and uses that value for both the request and the widgets, so the label and seek
     * bar show exactly what was sent. On failure, or on a reply that is not a ResponseData, a
     * setup-failed toast appears and the widgets are not reset. After a drag, this leaves the seek
     * bar where the user released it.
     */
    private void sendDelay(final int delay) {
        int clampedDelay = clampDelay(delay);
        DeviceActions.setSyncDelay(WAApplication.appInstance.currentDevice, clampedDelay, new ResultCallback() {
            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                String text = SkinResources.getString("adddevice_Setup_failed");
                WAApplication.appInstance.showToast(getActivity(), true, text);
            }

            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);
                if (data == null || !(data instanceof ResponseData)) {
                    onFailure(new Exception("err"));
                    return;
                }

                valueView.setText(clampedDelay + "ms");
                delaySeekBar.setProgress(clampedDelay);
            }
        });
    }

    /**
     * Keeps delays within 0 to 1000 inclusive: -5 becomes 0, 1200 becomes 1000 and 350 stays 350.
     */
    private int clampDelay(int value) {
        if (value < 0) {
            return 0;
        }
        if (value > 1000) {
            return 1000;
        }
        return value;
    }
}
