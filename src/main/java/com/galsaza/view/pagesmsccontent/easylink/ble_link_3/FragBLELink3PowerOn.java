/*
 * Shows the setup step that asks the user to power on the device, styled from the current skin and
 * theme. onCreateView inflates the layout and then runs initViews, bindListeners, refreshView and
 * applyFonts in that order, because the later steps use the views that initViews finds. The next
 * button moves on to the indicator step. Going back either closes the activity, when DeviceManager
 * already has devices, or returns the activity to its device search step.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_3;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.font.FontApplier;
import com.zalsabex.font.FontManager;
import com.zalsabex.font.LPFontUtils;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.service.DeviceManager;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.AppConfig;
import config.ThemeColors;

/**
 * 提示用户打开设备电源
 *
 */
public class FragBLELink3PowerOn extends FragBLELink3Base {
    TextView labelText;
    Button nextButton;
    ImageView iconImage;

    public FragBLELink3PowerOn() {
    }

    /**
     * Replaces the layout's icon only when the skin defines setup_icon_device_poweron and yields a
     * non-null drawable, so a skin without that entry keeps the layout's default image.
     */
    private void checkBluetoothAndStart() {
        if (SkinResources.hasResource("setup_icon_device_poweron")) {
            Drawable d = SkinResources.getDrawable("setup_icon_device_poweron");
            if (d != null) {
                iconImage.setImageDrawable(d);
            }
        }
    }
    /**
     * Applies the theme: the title color on the label, the skinned icon, and a button background
     * tinted with a color list built from the two gradient colors. When no color list is built the
     * wrapped drawable stays untinted. The background and button text color are set only when both
     * the drawable and the button exist.
     */
    private void requestBluetoothEnable() {
        if (labelText != null) {
            labelText.setTextColor(ThemeColors.titleColor);
        }

        checkBluetoothAndStart();

        ColorStateList csl = SkinResources.createColorStateList(ThemeColors.buttonGradientStart, ThemeColors.buttonGradientEnd);
        Drawable d = getResources().getDrawable(R.drawable.btn_background);
        d = SkinResources.wrapDrawable(d);
        if(csl != null) {
            d = SkinResources.tintDrawable(d, csl);
        }
        if (d != null && nextButton != null) {
            d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
            nextButton.setBackground(d);
            nextButton.setTextColor(ThemeColors.buttonTextColor);
        }
    }

    /**
     * Legacy font faces are applied only when AppConfig.useLegacyFontStyle is set. applyFonts runs
     * after this in onCreateView and applies its LP text types in either case.
     */
    private void initBluetoothAdapter() {
        if (AppConfig.useLegacyFontStyle) {
            FontApplier.getInstance().applyFont(labelText, FontManager.getInstance().getTextTypeface());
            FontApplier.getInstance().applyFont(nextButton, FontManager.getInstance().getButtonFont());
        }
    }

    @Override
    public void onPrevClicked() {
        super.onPrevClicked();
        // When devices are already known the whole activity finishes; otherwise the activity
        // switches back to its device search step.
        if (DeviceManager.getInstance().hasDevices()) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else {
            ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH);
        }

    }

    @Override
    public void bindListeners() {
        super.bindListeners();

        this.nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragBLELink3Indicator frag = new FragBLELink3Indicator();
                ((LinkDeviceAddActivity) getActivity()).showFragment(frag, true);

            }

        });

    }

    @Override
    public void refreshView() {
        super.refreshView();

        initBluetoothAdapter();
        applyCommonStyle(rootView);

        requestBluetoothEnable();
    }

    @Override
    public void initViews() {
        super.initViews();
        iconImage =  (ImageView) rootView.findViewById(R.id.iv_icon);
        labelText = (TextView) rootView.findViewById(R.id.tv_label);
        nextButton = (Button) rootView.findViewById(R.id.btn_next);
        // The button label and header title come from the skin's string table, so their wording is
        // changed there.
        nextButton.setText(SkinResources.getString("adddevice_Next"));

        // In the FAQ setup flow the label keeps the text that the layout supplies.
        if(!AppConfig.useFaqSetupFlow) {
            labelText.setText(SkinResources.getString("newadddevice_Please_turn_on_your_device"));
        }

        setTitle(rootView, SkinResources.getString("newadddevice_Device_setup"));
        // Only the back control is shown in the header; moving forward goes through the next
        // button in the body.
        setNextVisibleFlag(rootView, false);
        setTitleVisible(rootView, true);
        setPrevVisibleFlag(rootView, true);
    }

    @Override
    public void applyFonts() {
        LPFontUtils.getInstance().applyTextType(labelText, LPFontUtils.LP_Enum_Text_Type.Text_Body_Title);
        LPFontUtils.getInstance().applyTextType(nextButton, LPFontUtils.LP_Enum_Text_Type.Text_Button);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned ahead of super.onCreate so the field already holds this fragment's name during
        // the base call.
        tag = "FragBLELink3PowerOn";
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_blelink3_poweron, null);
        initViews();
        bindListeners();
        refreshView();
        setupStepListeners(rootView);

        applyFonts();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The location check runs on every resume while canRequestLocation is set, so it repeats
        // each time the fragment returns to the foreground.
        if (canRequestLocation) {
            checkLocationState();
        }
    }

}
