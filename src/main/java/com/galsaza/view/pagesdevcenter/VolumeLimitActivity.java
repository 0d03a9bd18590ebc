/*
 * Shows and changes the current device's maximum volume. onCreate takes the device from the
 * application. initViews then fills the label and seek bar from device.devStatus.max_volume,
 * bindListeners wires the controls and applyColors themes them. Every control ends in
 * setVolumeLimit, which sends the value through DeviceActions.setMaxVolume. Only a successful
 * reply carrying a ResponseData writes the new value into the shared DeviceItem; any other outcome
 * puts the label and bar back to the stored value.
 */
package com.galsaza.view.pagesdevcenter;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.DeviceActions;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.http.ResponseData;
import com.galsaza.utils.callback.ResultCallback;
import com.galsaza.view.custom_view.TitleTextView;

import config.ThemeColors;

/**
 * Volume limit screen.
 */
public class VolumeLimitActivity extends FragmentActivity {

    private View header;
    private Button backButton;
    private TitleTextView titleView;
    private TextView limitText;
    private TextView resetText;
    private TextView descriptionText;
    private ImageView resetIcon;
    private ImageView leftIcon;
    private ImageView rightIcon;
    private SeekBar volumeSeekBar;

    /**
     * Shared DeviceItem taken from WAApplication.currentDevice. Its devStatus.max_volume holds the
     * last value the device accepted, and the screen falls back to it after a failed request.
     */
    private DeviceItem device;

    private void bindListeners() {
        backButton.setOnClickListener(v -> finish());
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // While dragging, only the label changes: progress 40 shows the "Volume Limit %s"
                // text with "40%". Nothing is sent until the finger lifts.
                limitText.setText(String.format(SkinResources.getString("Volume Limit %s"), progress + "%"));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sends one request per drag, carrying the final position.
                setVolumeLimit(seekBar.getProgress());
            }
        });
        // Reset and the right icon both set the full limit of 100, while the left icon sets 0.
        resetIcon.setOnClickListener(v -> setVolumeLimit(100));
        resetText.setOnClickListener(v -> setVolumeLimit(100));
        leftIcon.setOnClickListener(v -> setVolumeLimit(0));
        rightIcon.setOnClickListener(v -> setVolumeLimit(100));
    }

    private void initViews() {
        header = findViewById(R.id.vheader);
        backButton = header.findViewById(R.id.vback);
        titleView = header.findViewById(R.id.vtitle);
        limitText = findViewById(R.id.vtxt1);
        resetText = findViewById(R.id.tv_reset);
        descriptionText = findViewById(R.id.vtxt2);
        resetIcon = findViewById(R.id.iv_reset);
        leftIcon = findViewById(R.id.vl_lef_iv);
        rightIcon = findViewById(R.id.vl_right_iv);
        volumeSeekBar = findViewById(R.id.volume_limit_sb);

        titleView.setText(SkinResources.getString("Volume Limit"));
        // With no current device, the label and bar keep the values from the layout.
        if (device != null) {
            Log.i("VolumeLimitActivity", "deviceItem.devStatus.max_volume=" + device.devStatus.max_volume);
            limitText.setText(String.format(SkinResources.getString("Volume Limit %s"), device.devStatus.max_volume + "%"));
            volumeSeekBar.setProgress(device.devStatus.max_volume);
        }
        descriptionText.setText(SkinResources.getString("Set the maximum allowed volume."));
        resetText.setText(SkinResources.getString("Reset"));
    }

    private void applyColors() {
        if (header != null) {
            header.setBackgroundColor(ThemeColors.headerBgColor);
        }
        titleView.setTextColor(ThemeColors.titleColor);
        limitText.setTextColor(ThemeColors.titleColor);
        descriptionText.setTextColor(ThemeColors.secondaryTextColor);
        resetText.setTextColor(ThemeColors.accentColor);
        // Tints the icon's background drawable, so the layout has to give iv_reset a background.
        resetIcon.getBackground().setTint(ThemeColors.accentColor);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_volume_limit);
        // Must run before initViews, which reads the device to fill the label and bar.
        device = WAApplication.appInstance.currentDevice;
        initViews();
        bindListeners();
        applyColors();
    }

    private void setVolumeLimit(int volume) {
        DeviceActions.setMaxVolume(device, volume, new ResultCallback() {
            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                Log.i("VolumeLimitActivity", "e=" + e);
                String failed = SkinResources.getString("failed");
                WAApplication.appInstance.showToast(VolumeLimitActivity.this, true, failed);
                // Restores the view from the stored limit, undoing the position the user chose,
                // because nothing was saved.
                limitText.setText(String.format(SkinResources.getString("Volume Limit %s"), device.devStatus.max_volume + "%"));
                volumeSeekBar.setProgress(device.devStatus.max_volume);
            }

            @Override
            public void onSuccess(Object responseData) {
                super.onSuccess(responseData);
                // A null or non-ResponseData reply counts as a failure. The stored limit changes
                // only here: a successful request for 70 sets max_volume to 70.
                if (responseData != null && responseData instanceof ResponseData) {
                    Log.i("VolumeLimitActivity", "suc=" + volume);
                    device.devStatus.max_volume = volume;
                    limitText.setText(String.format(SkinResources.getString("Volume Limit %s"), volume + "%"));
                    volumeSeekBar.setProgress(volume);
                } else {
                    // Reuses the failure path, so the toast shows and the view is reset to the
                    // stored limit.
                    onFailure(new Exception("err"));
                }
            }
        });
    }
}
