/*
 * Final page of the Bluetooth setup: it shows the name of the speaker the activity holds, hides
 * both header buttons, and its Done button closes the whole activity.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.model.DeviceItem;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.zalsabex.SkinResources;

/** Bluetooth setup: the speaker is on the home network; Done ends the setup. */
public class FragBLELink3ConnectSuccess extends FragBLELink3Base {

    @Override
    public void initViews() {
        super.initViews();
        // The device is whatever an earlier step stored with setLinkedDevice; with none stored,
        // the name line stays empty.
        DeviceItem device = ((LinkDeviceAddActivity) getActivity()).getDeviceItem();
        ((TextView) rootView.findViewById(R.id.tv_label1)).setText(SkinResources.getString("adddevice_Connected_to_Network"));
        ((TextView) rootView.findViewById(R.id.tv_label2)).setText(device == null ? "" : device.Name);
        ((Button) rootView.findViewById(R.id.btn_done)).setText(SkinResources.getString("adddevice_Done"));
        setTitle(rootView, SkinResources.getString("adddevice_Connected"));
        // With both header buttons hidden, the page offers no step back into the setup.
        setPrevVisibleFlag(rootView, false);
        setNextVisibleFlag(rootView, false);
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        // exitLink finishes the activity, so the whole wizard and its back stack close, not only
        // this page.
        rootView.findViewById(R.id.btn_done).setOnClickListener(v -> ((LinkDeviceAddActivity) getActivity()).exitLink());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The tag is assigned before super.onCreate so it is already set while the base class's
        // onCreate runs.
        tag = "FragBLELink3ConnectSuccess";
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_blelink3_connect_success, null);
        initViews();
        bindListeners();
        refreshView();
        applyCommonStyle(rootView);
        return rootView;
    }
}
