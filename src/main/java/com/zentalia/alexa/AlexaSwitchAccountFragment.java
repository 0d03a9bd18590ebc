/*
 * Shows a screen for a device that is already signed in to Amazon Alexa and lets the user either
 * switch to another account or skip. onCreateView inflates the layout once into rootView.
 * bindDeviceUi then fills in the device name, hint and button labels and wires the click handlers,
 * and applyFontsAndColors styles the views. Tapping switch runs startAlexaLogin, which picks
 * requestProfileV1 or requestProfileV2 from the device's Alexa version; a profile with all four
 * required fields reaches openSignIn, which replaces this fragment with an AlexaSignInFragment.
 * Tapping skip marks the device as signed in, notifies observers, may open the rename screen and
 * then closes the Alexa activity.
 */
package com.zentalia.alexa;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zentalia.setup.RenameActivity;
import com.zalsabex.SkinResources;
import com.zalsabex.font.LPFontUtils;
import com.galsaza.R;
import com.galsaza.action.alexa.AlexaAccountService;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.model.rightfrag_obervable.MessageDataItem;
import com.galsaza.model.rightfrag_obervable.MessageObservable;
import com.galsaza.utils.callback.ResultCallback;
import com.galsaza.view.pagesmsccontent.amazon.AlexaSettingsActivity;

import config.AppConfig;
import config.ThemeColors;

public class AlexaSwitchAccountFragment extends BaseAlexaFragment {

    /**
     * These views are looked up in onCreateView and can be null if the layout lacks an id;
     * bindDeviceUi and the button styling check them before use.
     */
    private ImageView settingsIcon;
    private TextView deviceNameView;
    private TextView hintView;
    private Button switchButton;
    private Button skipButton;

    /**
     * Treats the device as signed in without any sign-in. It sets bAlexaLogin and posts a
     * MessageDataItem that carries only the device UUID to the shared MessageObservable. With no
     * device item, both steps are skipped.
     */
    private void skipAlexaLogin() {
        AlexaActivity alexaActivity = (AlexaActivity) getActivity();
        //跳过登录的时候直接发广播
        DeviceItem curItem = alexaActivity.getDeviceItem();
        if (curItem != null) {
            curItem.bAlexaLogin = true;
            MessageDataItem msgItem = new MessageDataItem();
            msgItem.strDevUUID = curItem.devInfoExt.getDeviceUUID();
            MessageObservable.getInstance().notifyMessage(msgItem);
        }
        /**判断是否进入重命名*/
        if (AppConfig.showRenameAfterAlexa) {
            // The rename screen is started before returnToAlexaHome, while the fragment is still
            // attached to its activity, which Fragment.startActivity needs.
            Intent intent = new Intent(this.getActivity(), RenameActivity.class);
            this.startActivity(intent);
        }


        // Runs on every skip, even when the device item was null.
        returnToAlexaHome();
    }

    /**
     * Each guard returns silently. With no AlexaActivity host, no device item or no devStatus, the
     * tap does nothing at all.
     */
    private void startAlexaLogin() {

        if (getActivity() == null || !(getActivity() instanceof AlexaActivity))
            return;

        AlexaActivity alexaActivity = (AlexaActivity) getActivity();
        if (alexaActivity.getDeviceItem() == null)
            return;

        //请求数据,检测设备是否支持亚马逊
        DeviceItem deviceItem = alexaActivity.getDeviceItem();
        if (deviceItem.devStatus == null)
            return;


        AppLogger.log("AMAZON-ALEXA", "设备联网状态:" + deviceItem.devStatus.isInternetAccessed() + " netstat: "
                + deviceItem.devStatus.netstat);


        // alexaVer stays 0 and supportAlexa stays false unless the device reports Alexa support,
        // and alexa_ver must then parse as a whole number. For example, "20180604" sets
        // supportAlexa true, while "20180501" leaves it false.
        int alexaVer = 0;
        boolean supportAlexa = false;
        if (deviceItem.devStatus.isSupportAmazonAlexa()) {
            alexaVer = Integer.parseInt(deviceItem.devStatus.alexa_ver);
            AppLogger.log("AMAZON-ALEXA", "alexaVer:  " + alexaVer);
            if (alexaVer >= 20180604) {
                supportAlexa = true;
            }
        }
        // V2 is used only when the app config turns on the new profile API and the device passes
        // the version check. Every other case, including devices without Alexa support, falls back
        // to V1.
        if (AppConfig.useNewAlexaProfileApi && supportAlexa) {
            requestProfileV2(deviceItem);
        } else {
            requestProfileV1(deviceItem);
        }
    }

    /**
     * Called once from onCreateView after bindDeviceUi. The font helpers and the hint color act on
     * the views directly, while backgrounds are set only on buttons that were found.
     */
    private void applyFontsAndColors() {
        applyBackground(rootView);


        LPFontUtils.getInstance().applyTextType(deviceNameView, LPFontUtils.LP_Enum_Text_Type.Text_Title);
        LPFontUtils.getInstance().applyTextType(hintView, LPFontUtils.LP_Enum_Text_Type.Text_Body_Normal);
        LPFontUtils.getInstance().applyTextType(switchButton, LPFontUtils.LP_Enum_Text_Type.Text_Button);
        LPFontUtils.getInstance().applyTextType(skipButton, LPFontUtils.LP_Enum_Text_Type.Text_Button);


        hintView.setTextColor(ThemeColors.textColorPrimary);


        // Each button background is a wrapped drawable tinted with a color state list built from
        // the two gradient theme colors. Switch uses alexa_button1 with buttonTextColor text, and
        // skip uses alexa_button2 with the gradient start color as its text color.
        if (switchButton != null) {
            Drawable switchBtnDrawable = WAApplication.appInstance.getResources().getDrawable(R.drawable.alexa_button1);
            switchBtnDrawable = SkinResources.wrapDrawable(switchBtnDrawable);
            switchBtnDrawable = SkinResources.tintDrawable(switchBtnDrawable, SkinResources.createColorStateList(ThemeColors.buttonGradientStart, ThemeColors.buttonGradientEnd));
            switchButton.setBackground(switchBtnDrawable);
            switchButton.setTextColor(ThemeColors.buttonTextColor);
        }

        if (skipButton != null) {
            Drawable skipBtnDrawable = WAApplication.appInstance.getResources().getDrawable(R.drawable.alexa_button2);
            skipBtnDrawable = SkinResources.wrapDrawable(skipBtnDrawable);
            skipBtnDrawable = SkinResources.tintDrawable(skipBtnDrawable, SkinResources.createColorStateList(ThemeColors.buttonGradientStart, ThemeColors.buttonGradientEnd));
            skipButton.setBackground(skipBtnDrawable);
            skipButton.setTextColor(ThemeColors.buttonGradientStart);
        }
    }

    /**
     * 请求亚马逊账号信息
     */
    private void requestProfileV1(DeviceItem deviceItem) {
        // A null device sends no request, so neither a callback nor a toast follows.
        if (deviceItem == null)
            return;

        // The result arrives in this callback. A null result or one that is not an
        // AlexaProfileInfo is dropped without any message to the user.
        AlexaAccountService.getAlexaProfile(deviceItem, new ResultCallback() {

            @Override
            public void onSuccess(Object result) {
                if (result == null)
                    return;

                if (!(result instanceof AlexaProfileInfo))
                    return;

                AlexaProfileInfo alexaProfileInfo = (AlexaProfileInfo) result;
                if (alexaProfileInfo == null)
                    return;

                // name, client_id, client_secert and url must all be non-empty. If any of them is
                // null or empty, the user sees the retry toast instead of the sign-in screen.
                if (TextUtils.isEmpty(alexaProfileInfo.name)
                        || TextUtils.isEmpty(alexaProfileInfo.client_id)
                        || TextUtils.isEmpty(alexaProfileInfo.client_secert)
                        || TextUtils.isEmpty(alexaProfileInfo.url)) {
                    // getActivity() returns null once the fragment is detached, and a Toast needs
                    // a context, so the message is dropped in that case.
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), SkinResources.getString("alexa_Time_out__please_retry"), Toast.LENGTH_SHORT).show();
                } else {
                    openSignIn(alexaProfileInfo);
                }
            }

            @Override
            public void onFailure(Exception excption) {
                // The exception message is logged only when an exception is given; the toast below
                // is shown either way.
                if (excption != null) {
                    AppLogger.log("AMAZON-ALEXA", "get Alexa Profile faile: " + excption.getMessage());
                }

                if (getActivity() == null)
                    return;

                Toast.makeText(getActivity(), SkinResources.getString("alexa_Time_out__please_retry"), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fills the views from the host's current device item. It returns without touching any view if
     * the host is not an AlexaActivity or has no device.
     */
    public void bindDeviceUi() {
        if (getActivity() == null || !(getActivity() instanceof AlexaActivity))
            return;

        AlexaActivity alexaActivity = (AlexaActivity) getActivity();
        if (alexaActivity.getDeviceItem() == null)
            return;

        // Final so that the settings click handler below can capture this exact item; a later
        // change of the activity's device is not seen by that handler.
        final DeviceItem deviceItem = alexaActivity.getDeviceItem();


        if (deviceNameView != null) {
            deviceNameView.setText(deviceItem.getSpeakerName());
            deviceNameView.setTextColor(ThemeColors.textColorPrimary);
        }


        if (hintView != null) {
            hintView.setText(SkinResources.getString("alexa_You_are_logged_into_Amazon_Alexa__If_you_don_t_need_to_switch_accounts__please_skip_this_step_"));
        }


        if (switchButton != null) {
            switchButton.setText(SkinResources.getString("alexa_Switch_account"));
            switchButton.setOnClickListener(v -> startAlexaLogin());
        }


        if (skipButton != null) {
            skipButton.setText(SkinResources.getString("alexa_Skip"));
            skipButton.setOnClickListener(v -> skipAlexaLogin());
        }


        // The settings icon is tinted between the primary text color and the pressed color. A tap
        // hands the captured device to AlexaSettingsActivity through its static setter before
        // starting that activity.
        if (settingsIcon != null) {
            Drawable settingsIconDrawable = WAApplication.appInstance.getResources().getDrawable(R.drawable.select_icon_dev_setting);
            settingsIconDrawable = SkinResources.wrapDrawable(settingsIconDrawable);
            int color1 = ThemeColors.textColorPrimary;
            int color2 = ThemeColors.moreTextColorPressed;
            settingsIconDrawable = SkinResources.tintDrawable(settingsIconDrawable, SkinResources.createColorStateList(color1, color2));
            settingsIcon.setImageDrawable(settingsIconDrawable);
            settingsIcon.setOnClickListener(v -> {
                AlexaSettingsActivity.setDeviceItem(deviceItem);
                Intent intent = new Intent(getActivity(), AlexaSettingsActivity.class);
                AlexaSwitchAccountFragment.this.startActivity(intent);
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // rootView lives in the base class field. When the view is created again for the same
        // fragment instance, the old layout is returned as it is, and binding and styling are not
        // repeated.
        if (rootView == null) {
            // Inflated with no parent, so the root element's layout parameters are not resolved
            // against the container.
            rootView = inflater.inflate(R.layout.fragmen_alexa_switch_account, null);
            deviceNameView = rootView.findViewById(R.id.tv_device_name);
            hintView = rootView.findViewById(R.id.tv_hint);
            settingsIcon = rootView.findViewById(R.id.img_setting);
            ImageView microphoneIcon = rootView.findViewById(R.id.img_alexa);
            switchButton = rootView.findViewById(R.id.btn_switch);
            skipButton = rootView.findViewById(R.id.btn_skip);

            bindDeviceUi();
            applyFontsAndColors();
        }

        return rootView;
    }


    /**
     * 请求亚马逊账号信息
     */
    private void requestProfileV2(DeviceItem deviceItem) {
        if (deviceItem == null)
            return;

        // Makes the same request and checks as requestProfileV1. The only difference is that
        // onFailure here shows the toast without logging the exception.
        AlexaAccountService.getAlexaProfile(deviceItem, new ResultCallback() {

            @Override
            public void onSuccess(Object result) {
                if (result == null)
                    return;

                if (!(result instanceof AlexaProfileInfo))
                    return;

                AlexaProfileInfo alexaProfileInfo = (AlexaProfileInfo) result;
                if (alexaProfileInfo == null)
                    return;

                if (TextUtils.isEmpty(alexaProfileInfo.name)
                        || TextUtils.isEmpty(alexaProfileInfo.client_id)
                        || TextUtils.isEmpty(alexaProfileInfo.client_secert)
                        || TextUtils.isEmpty(alexaProfileInfo.url)) {
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), SkinResources.getString("alexa_Time_out__please_retry"), Toast.LENGTH_SHORT).show();
                } else {
                    openSignIn(alexaProfileInfo);
                }
            }

            @Override
            public void onFailure(Exception excption) {
                if (getActivity() == null)
                    return;

                Toast.makeText(getActivity(), SkinResources.getString("alexa_Time_out__please_retry"), Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Passes the checked profile to a new AlexaSignInFragment and swaps it into the Alexa
     * container with addToBackStack set to true.
     */
    private void openSignIn(AlexaProfileInfo alexaProfileInfo) {
        AlexaSignInFragment fragment = new AlexaSignInFragment();
        fragment.setProfileInfo(alexaProfileInfo);
        showFragment(fragment, true);
    }
}
