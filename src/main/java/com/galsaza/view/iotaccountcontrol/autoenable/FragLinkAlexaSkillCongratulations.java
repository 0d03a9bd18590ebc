/*
 * Shows the final confirmation screen after a skill link. Its wording depends on
 * AppConfig.showDeviceTypeText and, when that is set, on whether the attached device is a mirror
 * project. onCreateView inflates the layout once, then runs bindViews, bindListeners, initSkin and
 * bindClickListeners in that order, so the labels exist before any text or colour is set. dataInfo
 * is only read while the view is first built, so setDataInfo affects the wording only if it is
 * called before that. The Done button either closes the activity or, outside the setup flow,
 * enables the skill for the device and refreshes the account.
 */
package com.galsaza.view.iotaccountcontrol.autoenable;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.iotaccountcontrol.IOTAccountManager;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.view.iotaccountcontrol.AccountLoginActivity;
import com.galsaza.view.iotaccountcontrol.FragIOTAccountLoginBase;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;

import config.AppConfig;
import config.ThemeColors;

public class FragLinkAlexaSkillCongratulations extends FragIOTAccountLoginBase
{

    private View rootView = null;
    DataInfo dataInfo = null;

    private TextView titleLabel;
    private TextView messageLabel;
    private TextView hintLabel;
    private Button doneButton;
    private ImageView logoView;

    /**
     * Colours the three labels, gives the Done button the gradient-tinted "btn_background"
     * drawable and swaps in the logo. Each view is null-checked, so this can run before bindViews
     * without failing. The button keeps its layout look when the drawable can't be loaded or
     * tinted.
     */
    private void applyTheme(){
        if(titleLabel!=null) titleLabel.setTextColor(ThemeColors.textColorPrimary);
        if(messageLabel!=null) messageLabel.setTextColor(ThemeColors.textColorPrimary);
        if(hintLabel != null) hintLabel.setTextColor(ThemeColors.textColorPrimary);

        int startColor = ThemeColors.buttonGradientStart;
        int endColor = ThemeColors.buttonGradientEnd;
        Drawable shapedr1 = SkinResources.getDrawable("btn_background");
        Drawable drawable1 = SkinResources.tintDrawable(shapedr1,
                SkinResources.createColorStateList(startColor, endColor));
        if (doneButton != null && drawable1 != null) {
            doneButton.setTextColor(ThemeColors.buttonTextColor);
            doneButton.setBackground(drawable1);
        }

        if(logoView != null){
            Drawable d = SkinResources.getDrawable("setup_ble3_logo");
            if(d != null) logoView.setImageDrawable(d);
        }
    }

    /**
     * Runs the base class theme over the whole root view first and this screen's own colours
     * second, so the screen-specific settings are the last ones applied.
     */
    private void refreshSkin() {
        applyTheme(rootView);
        applyTheme();
    }

    public void bindListeners() {
        // The click does more than finish only when device-type text is on and a device is
        // attached. Even then, inside the setup flow it just finishes; otherwise it calls
        // linkDevice and does not finish the activity here. The host must be an
        // AccountLoginActivity for the cast to succeed.
        doneButton.setOnClickListener(view -> {
            if (AppConfig.showDeviceTypeText && dataInfo != null && dataInfo.deviceItem != null) {
                if(((AccountLoginActivity)getActivity()).isSetupFlow()) {
                    getActivity().finish();
                    return;
                }
                linkDevice(dataInfo.deviceItem);
            }else{
                if (getActivity() != null) getActivity().finish();
            }
        });
    }

    public void initSkin() {
        refreshSkin();
    }

    public void bindViews() {
        titleLabel = (TextView) rootView.findViewById(R.id.tv_label1);
        messageLabel = (TextView) rootView.findViewById(R.id.tv_label2);
        hintLabel = (TextView) rootView.findViewById(R.id.tv_label3);
        TextView tv4 = (TextView) rootView.findViewById(R.id.tv_label4);
        doneButton = (Button) rootView.findViewById(R.id.btn_done);
        logoView = (ImageView) rootView.findViewById(R.id.iv_logo);

        setBackVisible(rootView,false);
        setMoreVisible(rootView, false);
        setTitle(rootView, SkinResources.getString(""));

        titleLabel.setText(SkinResources.getString("Congratulations"));

        // Example: a device whose project isMirror accepts fills both sentences with "mirror". Any
        // other device, or no DataInfo at all, gives "bath fan" in the message and "fan" in the
        // hint. Both branches overwrite the initial values.
        if(AppConfig.showDeviceTypeText){
            String deviceType = "mirror";
            String name="mirror";
            if( dataInfo!=null && dataInfo.deviceItem !=null && DeviceProperty.DeviceCapability.isMirror(dataInfo.deviceItem.project)) {
                deviceType = name = "mirror";
            }else{
                name = "fan";
                deviceType = "bath fan";
            }
            // These two sentences are built with String.format directly rather than looked up
            // through SkinResources.getString.
            messageLabel.setText(String.format("You have successfully set up your BRIGHTWAY Alexa %s and it is ready for your Alexa Commands.", deviceType));
            hintLabel.setText(String.format("Please see your Instruction Manual for commands specifically created for your BRIGHTWAY Alexa %s. For feature specifically related to Alexa products, please feel free to search for 'Learn What Alexa Can Do'.", name));
        }else {
            messageLabel.setText(SkinResources.getString("You have successfully set up your HOMEWERKS Alexa bath fan and it is ready for your Alexa Commands."));
            hintLabel.setText(SkinResources.getString("Please see your Instruction Manual for commands specifically created for your HOMEWERKS Alexa fan. For feature specifically related to Alexa products, please feel free to search for 'Learn What Alexa Can Do'."));
        }
        doneButton.setText(SkinResources.getString("Done"));
    }

    public void setDataInfo(DataInfo dataInfo){
        this.dataInfo = dataInfo;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView survives view re-creation, so binding, listeners and theming happen only on the
        // first call, and later calls return the same inflated view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_iot_alexa_skill_congratulation, null);
            bindViews();
            bindListeners();
            initSkin();
            bindClickListeners(rootView);
        }

        return rootView;
    }

    /**
     * Shows a loading indicator and asks AutoEnableManager to enable the skill. On success it
     * refreshes the IoT account and hands the device's uuid and item to LinkDeviceCallback. On
     * failure it hides the indicator and shows a "fail" toast. The uuid is read from devStatus
     * before the asynchronous call starts. The lambda returns null to satisfy the callback's
     * return type.
     */
    private void linkDevice(DeviceItem deviceItem) {
        String uuid = deviceItem.devStatus.uuid;
        WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("devicelist_Please_wait"));
        AutoEnableManager.INSTANCE.enableSkill(deviceItem, (ok)->{
            if(ok) {
                IOTAccountManager.Companion.getInstance().refreshAccount(new LinkDeviceCallback(this, uuid,deviceItem));
            }else{
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                WAApplication.appInstance.showToast(getActivity(), true, "fail");
            }
            return null;
        });
    }
}
