/*
 * Shows one step of the add-device flow: a hint screen with an image, two skinned texts and a Next
 * button. The button moves to the BLE WPS step only when fine location permission is already
 * granted. onCreateView runs initViews, bindNextButton and styleViews in that order, and the last
 * two use the view fields that initViews fills. Back leads to the device search step or closes the
 * activity, depending on a static flag.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link.views;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.ThemeColors;

public class FragBLELink2P4G extends FragBLEBase {
    private View rootView = null;
    private Button nextButton = null;
    TextView hintText ,helpText;
    ImageView image;
    Resources resources = WAApplication.appInstance.getResources();

    public void bindNextButton() {
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without fine location this only shows a toast and stays on the screen; this
                // handler never requests the permission itself.
                if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    WAApplication.appInstance.showToast(getActivity(), true,  SkinResources.getString("Please open location permissions"));
                    return;
                }
                ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_BLE_WPS);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated tree is kept across onCreateView calls, but the lookups, listener and
        // styling below still run each time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_ble_link_24g, null);
        }
        initViews();
        bindNextButton();
        applyStyle();
        return rootView;
    }

    public void applyStyle() {
        styleViews();
    }

    public void initViews() {
        nextButton = rootView.findViewById(R.id.vnext);
        hintText = rootView.findViewById(R.id.vtxt1);
        helpText = rootView.findViewById(R.id.vtxt2);
        image = rootView.findViewById(R.id.vimg);
        nextButton.setText(SkinResources.getString("adddevice_Next"));
        hintText.setText(SkinResources.getString("adddevice_Make_sure_your_phone_is_connected_to_2_4G_Wi_Fi__not_5G_"));
        helpText.setText(SkinResources.getString("adddevice_Not_sure_what_you_re_currently_using__Refer_to_your_router_s_user_guide_for_more_info_"));
        Drawable d = SkinResources.getDrawable(WAApplication.appInstance, 0, "deviceaddflow_001");
        // The skinned image is applied only when the skin supplies one; otherwise the layout's own
        // background stays.
        if(d != null){
            image.setBackgroundDrawable(d);
        }
        String strTitle = SkinResources.getString("adddevice_Add_Device").toUpperCase();
        setTitle(rootView, strTitle);
        setNextVisible(rootView, false);
        setPrevVisible(rootView, true);
        setTitleVisible(rootView, true);
        setupStepListeners(rootView);
    }

    public void styleViews() {
        applyCommonStyle(rootView);
        Drawable drawable = resources.getDrawable(R.drawable.btn_background);
        Drawable wrappedDrawable = SkinResources.wrapDrawable(drawable);
        // Tinting happens only when a color state list can be built from the two gradient colors;
        // otherwise the wrapped drawable keeps its own colors.
        ColorStateList cls = SkinResources.createColorStateList(ThemeColors.buttonGradientStart, ThemeColors.buttonGradientEnd);
        if(cls != null){
            wrappedDrawable = SkinResources.tintDrawable(wrappedDrawable, cls);
        }
        // The button is styled only when both the background drawable and the button exist;
        // hintText is colored on its own separate check.
        if(drawable != null && nextButton != null){
            nextButton.setBackground(wrappedDrawable);
            nextButton.setTextColor(ThemeColors.buttonTextColor);
        }
        if(hintText != null){
            hintText.setTextColor(ThemeColors.textColorPrimary);
        }
    }

    @Override
    public void onPrevClicked() {
        super.onPrevClicked();
        // The static isFromDeviceSearch flag picks the Back target: the device search step when
        // set, otherwise the whole add-device activity closes.
        if (LinkDeviceAddActivity.isFromDeviceSearch) {
            ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH);
        } else {
            getActivity().finish();
        }
    }
}
