/*
 * Lets the user switch a device's line-out level between Variable (value 0) and Fixed (value 1),
 * which is held in devStatus.volum_control. onCreate finds the views, shows the stored level,
 * binds the clicks and applies the theme, in that order. Tapping a row moves the checkmark at once
 * and sends the level through DeviceActions.setLineOutLevel. On success the level is stored and a
 * lineOutLevel.change broadcast is sent; on failure a toast appears and the checkmark moves back
 * to the stored level.
 */
package com.galsaza.view.pagesdevcenter;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.DeviceActions;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.callback.ResultCallback;
import com.galsaza.utils.http.ResponseData;
import com.galsaza.view.custom_view.TitleTextView;

import config.ThemeColors;

public class LineOutLevelActivity extends FragmentActivity {
    private View headerView;
    private Button backButton;
    private TitleTextView titleView;
    private TextView variableText;
    private TextView fixedText;
    private ImageView variableCheck;
    private ImageView fixedCheck;
    private RelativeLayout variableLayout;
    private RelativeLayout fixedLayout;

    private DeviceItem deviceItem;

    /**
     * devStatus.volum_control changes only after the device confirms, so onFailure can restore the
     * checkmark from it.
     */
    private void setVolumeControl(int level) {
        DeviceActions.setLineOutLevel(deviceItem, level, new ResultCallback() {
            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                String error = SkinResources.getString("failed");
                WAApplication.appInstance.showToast(LineOutLevelActivity.this, true, error);
                updateCheckmarks(deviceItem.devStatus.volum_control);
                Log.i("LineOutLevelActivity", "e=" + e);
            }

            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);
                // A reply that is not ResponseData is handled as a failure through onFailure,
                // which shows the toast and reverts the checkmark.
                if(data != null && data instanceof ResponseData) {
                    deviceItem.devStatus.volum_control = level;
                    // The lineOutLevel.change broadcast is sent only after the new level has been
                    // stored in devStatus.
                    Intent intent = new Intent();
                    intent.setAction("lineOutLevel.change");
                    sendBroadcast(intent);
                    Log.i("LineOutLevelActivity", "suc");
                }else {
                    Exception e = new Exception("err");
                    onFailure(e);
                }

            }
        });
    }

    /**
     * 0 checks Variable; any other value, not only 1, checks Fixed.
     */
    private void updateCheckmarks(int id) {
        if(id == 0) {
            variableCheck.setVisibility(View.VISIBLE);
            fixedCheck.setVisibility(View.GONE);
        }
        else {
            variableCheck.setVisibility(View.GONE);
            fixedCheck.setVisibility(View.VISIBLE);
        }
    }

    private void showCurrentLevel() {
        // With no current device the checkmarks keep whatever state the layout gives them.
        if(deviceItem != null) {
            Log.i("LineOutLevelActivity", "deviceItem.devStatus.volum_control=" + deviceItem.devStatus.volum_control);
            updateCheckmarks(deviceItem.devStatus.volum_control);
        }
    }

    private void bindClicks() {
        backButton.setOnClickListener(v -> finish());
        variableLayout.setOnClickListener(v -> {
            // The checkmark moves before the request is sent and is reverted only if it fails.
            updateCheckmarks(0);
            setVolumeControl(0);
        });
        fixedLayout.setOnClickListener(v -> {
            updateCheckmarks(1);
            setVolumeControl(1);
        });
    }

    private void initViews(){
        headerView = findViewById(R.id.vheader);
        backButton = headerView.findViewById(R.id.vback);
        titleView = headerView.findViewById(R.id.vtitle);
        variableText = findViewById(R.id.vtxt1);
        fixedText = findViewById(R.id.vtxt2);
        variableCheck = findViewById(R.id.vcheck1);
        fixedCheck = findViewById(R.id.vcheck2);
        variableLayout = findViewById(R.id.vlayout1);
        fixedLayout = findViewById(R.id.vlayout2);

        titleView.setText(SkinResources.getString("Line-Out Level"));
        variableText.setText(SkinResources.getString("Variable"));
        fixedText.setText(SkinResources.getString("Fixed"));
    }

    private void applyTheme() {
        if (headerView != null) {
            headerView.setBackgroundColor(ThemeColors.headerBgColor);
        }
        titleView.setTextColor(ThemeColors.titleColor);
        variableText.setTextColor(ThemeColors.titleColor);
        fixedText.setTextColor(ThemeColors.titleColor);

        // The accent tint is applied to each check icon's background drawable, not to its image.
        variableCheck.getBackground().setTint(ThemeColors.accentColor);
        fixedCheck.getBackground().setTint(ThemeColors.accentColor);

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_line_out_level);
        // The device must be read before showCurrentLevel, and initViews must run before
        // bindClicks and applyTheme, which use the views it finds.
        this.deviceItem = WAApplication.appInstance.currentDevice;
        initViews();
        showCurrentLevel();
        bindClicks();
        applyTheme();
    }

}
