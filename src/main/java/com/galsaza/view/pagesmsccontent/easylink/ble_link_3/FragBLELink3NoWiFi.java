/*
 * Page of the Bluetooth setup shown while the phone's Wi-Fi is off: it puts skinned text on a
 * label and a button, and the button opens the system Wi-Fi settings screen. onCreateView inflates
 * the layout into rootView first, and every later step reads views through that field.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_3;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.R;
import com.zalsabex.SkinResources;

/** Bluetooth setup with the phone's Wi-Fi off: asks to turn it on, with a way to the Wi-Fi settings. */
public class FragBLELink3NoWiFi extends FragBLELink3Base {

    @Override
    public void initViews() {
        super.initViews();
        ((TextView) rootView.findViewById(R.id.tv_label1)).setText(SkinResources.getString("adddevice_Please_turn_on_Wi_Fi"));
        ((Button) rootView.findViewById(R.id.btn_settings)).setText(SkinResources.getString("adddevice_Wi_Fi_Settings"));
        setTitle(rootView, SkinResources.getString("newadddevice_Device_setup"));
        setNextVisibleFlag(rootView, false);
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        // Needs rootView already inflated, so it only works after onCreateView has set it.
        rootView.findViewById(R.id.btn_settings).setOnClickListener(v -> startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the container's layout params are not applied to the root.
        // initViews and bindListeners both look up views in rootView, so it must be set before
        // they run.
        rootView = inflater.inflate(R.layout.frag_blelink3_no_wifi, null);
        initViews();
        bindListeners();
        refreshView();
        applyCommonStyle(rootView);
        setupStepListeners(rootView);
        return rootView;
    }
}
