/*
 * Shows the failure screen of the BLE Wi-Fi setup and routes the user to retry or leave. The
 * caller sets errorStep, an optional message, the device and the access point before the view is
 * built, because initViews and the retry button read them. Retry for errorStep 4 goes back to
 * password entry with the same device and network. For any other step it stops BLE scanning,
 * optionally disconnects, and restarts at the indicator, WPS or power-on step chosen by AppConfig.
 * Cancel either finishes the activity or returns to device search, depending on the device
 * connection and the phone's networks.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_3;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ble.core.model.BleDevice;
import com.lp.ble.manager.ApItem;
import com.lp.ble.manager.BleManager;
import com.zalsabex.SkinResources;
import com.zalsabex.font.LPFontUtils;
import com.galsaza.R;
import com.galsaza.service.DeviceManager;
import com.galsaza.utils.NetworkUtils2;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.AppConfig;
import config.ThemeColors;

public class FragBLELink3ConnectFailed extends FragBLELink3Base {
    private View contentView = null;
    private TextView titleText;
    private TextView messageText;
    private TextView cancelText;
    private Button alternativeButton;
    private Button retryButton;
    ImageView failedImage;
    /**
     * Defaults to 0; steps 2 and 4 switch the title, and only step 4 changes what retry does.
     */
    private int errorStep = 0;
    /**
     * Null or empty means the three built-in tips are shown instead.
     */
    private String message;

    /**
     * Used only by the errorStep 4 retry, which reuses this device on the password page.
     */
    private BleDevice bluetoothDevice;
    private ApItem apItem;

    @Override
    public void initViews() {
        failedImage = contentView.findViewById(R.id.img_failed);
        titleText = contentView.findViewById(R.id.tv_failed);
        messageText = contentView.findViewById(R.id.tv_message);
        cancelText = contentView.findViewById(R.id.tv_cancel);
        alternativeButton = contentView.findViewById(R.id.btn_alternative);
        retryButton = contentView.findViewById(R.id.btn_retry);

        cancelText.setText(SkinResources.getString("adddevice_Cancel_setup"));
        alternativeButton.setText(SkinResources.getString("adddevice_Alternate_Way_to_Setup"));
        retryButton.setText(SkinResources.getString("adddevice_Retry"));

        // For example, setErrorStep(2) shows the UH OH title, but its retry still takes the
        // restart path, since only 4 returns to password entry.
        if(errorStep==4||errorStep==2){
            titleText.setText(SkinResources.getString("adddevice_UH_OH_"));
        }else{
            titleText.setText(SkinResources.getString("adddevice_connection_failed"));
        }

        // The alternative button is always hidden here, though its click listener is still bound
        // and it is still styled.
        alternativeButton.setVisibility(View.GONE);
        if(TextUtils.isEmpty(this.message)){
            String warningString = SkinResources.getString("adddevice_1_Please_make_sure_the_correct_password_is_entered");
            // Tips are joined by blank lines and left aligned, while a single custom message is
            // centered.
            warningString += "\r\n\r\n";
            warningString += SkinResources.getString("adddevice_2_Please_make_sure_the_device_is_powered_up_completely");
            warningString += "\r\n\r\n";
            warningString += SkinResources.getString("adddevice_3_Please_make_sure_the_device_is_close_to_router");
            messageText.setText(warningString);
            messageText.setGravity(Gravity.LEFT|Gravity.TOP);
        }else{
            messageText.setText(this.message);
            messageText.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP);
        }

        setTitle(contentView, SkinResources.getString("adddevice_Wi_Fi_Setup_Timeout"));
        setNextVisibleFlag(contentView, false);
        setPrevVisibleFlag(contentView, false);
        setTitleVisible(contentView, true);

    }

    @Override
    public void bindListeners() {
        alternativeButton.setOnClickListener(v -> ((LinkDeviceAddActivity)getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_SELECT_DEVICE));
        retryButton.setOnClickListener(v -> {
            // Step 4 keeps the chosen access point on the activity and opens password entry for
            // the same device.
            if(4==errorStep){
                ((LinkDeviceAddActivity)getActivity()).setSelectedApItem(apItem);
                FragBLELink3InputPWD fragBLELink3InputPWD=new FragBLELink3InputPWD();
                fragBLELink3InputPWD.setBluetoothDevice(bluetoothDevice);
                ((LinkDeviceAddActivity)getActivity()).showFragment(fragBLELink3InputPWD,false);
            }else {
                // Any other step ends BLE scanning, and the connection where cleanup is enabled,
                // before restarting.
                releaseBleConnection();
                // The restart target is chosen in order: the indicator page if enabled, else the
                // WPS step if enabled, else the power-on step.
                if(AppConfig.indicatorPageEnabled){
                    FragBLELink3IndicatorNotOn indicatorNotOn=new FragBLELink3IndicatorNotOn();
                    indicatorNotOn.setAllowRetry(false);
                    ((LinkDeviceAddActivity)getActivity()).showFragment(indicatorNotOn,false);
                }else if(AppConfig.wpsFlowEnabled) {
                    ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_BLE3_WPS, false);
                } else {
                    ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_BLE3_POWERON, false);
                }
            }
        });
        cancelText.setOnClickListener(v -> onCancelSetup());
    }

    /**
     * Returns when detached or hosted by another activity; stopScan always runs after that, and
     * disconnect only when AppConfig.bleCleanupEnabled is set.
     */
    private void releaseBleConnection() {
        if (getActivity() == null) return;

        if (getActivity() instanceof LinkDeviceAddActivity) {
            if (AppConfig.bleCleanupEnabled) {
                BleManager.getInstance().disconnect();
            }
            BleManager.getInstance().stopScan();
        }
    }
    /**
     * Same tinting steps as styleRetryButton, applied to the alternative button; each call builds
     * its own drawable from btn_background.
     */
    private void styleAlternativeButton() {
        //Drawable图片渲染颜色
        //渐变
        ColorStateList colorStateList = SkinResources.createColorStateList(ThemeColors.buttonGradientStart, ThemeColors.buttonGradientEnd);
        Drawable mDrawable = SkinResources.wrapDrawable(this.getResources().getDrawable(R.drawable.btn_background));
        if (colorStateList != null) {
            mDrawable = SkinResources.tintDrawable(mDrawable, colorStateList);
        }

        if (mDrawable != null && alternativeButton != null) {
            mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth(), mDrawable.getMinimumHeight());
            alternativeButton.setBackground(mDrawable);
            alternativeButton.setTextColor(ThemeColors.buttonTextColor);
        }
    }

    /**
     * Unlike the error-network page, the message uses textColorPrimary; the button styling and the
     * accent-colored cancel text follow.
     */
    private void applyThemeColors() {
        if (titleText != null) {
            titleText.setTextColor(ThemeColors.titleColor);
        }
        if (messageText != null) {
            messageText.setTextColor(ThemeColors.textColorPrimary);
        }
        if(failedImage != null){
            Drawable drawable = SkinResources.tintDrawable("deviceaddflow_addfail_001_an_2", ThemeColors.accentColor);
            if(drawable != null){
                failedImage.setImageDrawable(drawable);
            }
        }
        styleAlternativeButton();
        styleRetryButton();

        if (cancelText != null) {
            cancelText.setTextColor(ThemeColors.accentColor);
        }
    }

    private void styleRetryButton() {
        ColorStateList colorStateList = SkinResources.createColorStateList(ThemeColors.buttonGradientStart, ThemeColors.buttonGradientEnd);
        Drawable mDrawable = SkinResources.wrapDrawable(this.getResources().getDrawable(R.drawable.btn_background));
        if (colorStateList != null) {
            mDrawable = SkinResources.tintDrawable(mDrawable, colorStateList);
        }

        if (mDrawable != null && retryButton != null) {
            mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth(), mDrawable.getMinimumHeight());
            retryButton.setBackground(mDrawable);
            retryButton.setTextColor(ThemeColors.buttonTextColor);
        }
    }

    @Override
    public void refreshView() {
        applyCommonStyle(contentView);
        applyThemeColors();
    }

    @Override
    public void applyFonts() {
        LPFontUtils.getInstance().applyTextType(titleText, LPFontUtils.LP_Enum_Text_Type.Text_Body_Title);
        LPFontUtils.getInstance().applyTextType(messageText, LPFontUtils.LP_Enum_Text_Type.Text_Body_Normal);
        LPFontUtils.getInstance().applyTextType(cancelText, LPFontUtils.LP_Enum_Text_Type.Text_Button);
        LPFontUtils.getInstance().applyTextType(alternativeButton, LPFontUtils.LP_Enum_Text_Type.Text_Button);
        LPFontUtils.getInstance().applyTextType(retryButton, LPFontUtils.LP_Enum_Text_Type.Text_Button);
    }

    /**
     * on add device failed
     * judge if any device has been connected
     */
    protected void onCancelSetup() {
        if (getActivity() == null) return;

        // Finishes when a device is connected and Wi-Fi is off, or when a device is connected with
        // both Wi-Fi and mobile data up. For example, a connected device with Wi-Fi on and mobile
        // off, or no connected device at all, goes to device search.
        if (DeviceManager.getInstance().isConnected() && !NetworkUtils2.isWifiConnected()) {
            getActivity().finish();
        } else if (DeviceManager.getInstance().isConnected() && NetworkUtils2.isWifiConnected() && NetworkUtils2.isMobileConnected()) {
            getActivity().finish();
        } else {
            // otherwise go to search device
            ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH);
        }
    }

    public void setBluetoothDevice(BleDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    /**
     * Must be called before onCreateView, because initViews picks the title from this value.
     */
    public void setErrorStep(int extra) {
        this.errorStep = extra;
    }

    /**
     * Read once in initViews; setting it after the view is built does not change the text.
     */
    public void setMessage(String message){
        this.message = message;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        tag= "FragBLELink3ConnectFailed";
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are looked up in initViews before listeners are bound and colors applied, since
        // both of those steps use them.
        contentView = inflater.inflate(R.layout.frag_blelink3_connect_failed, null);
        initViews();
        bindListeners();
        refreshView();

        setupStepListeners(contentView);
        applyFonts();

        return contentView;
    }

    /**
     * Read only by the errorStep 4 retry, which hands it to the activity.
     */
    public void setApItem(ApItem apItem) {
        this.apItem = apItem;
    }
}
