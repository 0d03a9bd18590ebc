/*
 * Bluetooth setup step for the password of the home network the speaker should join. The picked
 * network is stored on the hosting activity, so this page and the picker it opens share it, and
 * onResume redraws the name whenever the page returns. With nothing picked and no list handed in,
 * the page asks the speaker for its network list and picks the phone's current network or opens
 * the picker. Continue hands the device, name, password and entry to the connecting page.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ble.core.model.BleDevice;
import com.galsaza.R;
import com.galsaza.utils.SsidUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.WiFiUtils;
import com.lp.ble.manager.ApItem;
import com.lp.ble.manager.ApListCallback;
import com.lp.ble.manager.BleManager;
import com.zalsabex.SkinResources;

import java.util.ArrayList;
import java.util.List;

/**
 * Bluetooth setup: the password of the home network picked for the speaker (the network the
 * phone is on, or one picked from the speaker's list), then connecting.
 */
public class FragBLELink3InputPWD extends FragBLELink3Base {

    private BleDevice bluetoothDevice;
    /**
     * Networks the speaker reported: empty until the caller sets them or requestApList fills them,
     * and an empty list is one of the two conditions for the request.
     */
    private List<ApItem> apItems = new ArrayList<>();
    private TextView wifiNameText;
    private EditText passwordEdit;

    public void setBluetoothDevice(BleDevice device) {
        bluetoothDevice = device;
    }

    public void setApItems(List<ApItem> items) {
        apItems = items;
    }

    @Override
    public void initViews() {
        super.initViews();
        wifiNameText = rootView.findViewById(R.id.tv_wifi_name);
        passwordEdit = rootView.findViewById(R.id.edit_password);
        passwordEdit.setHint(SkinResources.getString("adddevice_Please_enter_Wi_Fi_password"));
        ((TextView) rootView.findViewById(R.id.tv_change_wifi)).setText(SkinResources.getString("newadddevice_Change_Wi_Fi"));
        ((Button) rootView.findViewById(R.id.btn_continue)).setText(SkinResources.getString("adddevice_Continue"));
        setTitle(rootView, SkinResources.getString("newadddevice_Device_setup"));
        setNextVisibleFlag(rootView, false);
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        rootView.findViewById(R.id.tv_change_wifi).setOnClickListener(v -> {
            FragBLELink3SelectNetwork fragment = new FragBLELink3SelectNetwork();
            ApItem ap = ((LinkDeviceAddActivity) getActivity()).getSelectedApItem();
            // The picker gets the current pick's SSID, or an empty one with no pick, along with
            // this page's device and network list.
            fragment.setSelectedSsid(ap == null ? "" : ap.getSsid());
            fragment.setBluetoothDevice(bluetoothDevice);
            fragment.setApItems(apItems);
            ((LinkDeviceAddActivity) getActivity()).showFragment(fragment, true);
        });
        rootView.findViewById(R.id.btn_continue).setOnClickListener(v -> {
            ApItem ap = ((LinkDeviceAddActivity) getActivity()).getSelectedApItem();
            // Without a picked network, Continue does nothing; the password is not checked, so an
            // empty one is passed on as typed.
            if (ap == null) {
                return;
            }
            hideKeyboard(passwordEdit);
            FragBLELink3Connecting fragment = new FragBLELink3Connecting();
            fragment.setConnection(bluetoothDevice);
            // The connecting page gets the display SSID as stored on the entry, not the decoded
            // form shown on screen.
            fragment.setSsidAndPassword(ap.getDisplaySSID(), passwordEdit.getText().toString());
            fragment.setApItem(ap);
            ((LinkDeviceAddActivity) getActivity()).showFragment(fragment, true);
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        tag = "FragBLELink3InputPWD";
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_blelink3_input_pwd, null);
        initViews();
        bindListeners();
        refreshView();
        applyCommonStyle(rootView);
        setupStepListeners(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ApItem ap = ((LinkDeviceAddActivity) getActivity()).getSelectedApItem();
        // Runs each time the page resumes, so a network set on the activity while another page was
        // on top shows here.
        wifiNameText.setText(ap == null ? "" : SsidUtils.decode(ap.getDisplaySSID()));
        // The speaker is asked only when both are missing; a list handed in without a pick leaves
        // the name blank until the user changes network.
        if (ap == null && apItems.isEmpty()) {
            requestApList();
        }
    }

    /** No network picked yet (the older Bluetooth list comes straight here): the speaker's list. */
    private void requestApList() {
        BleManager.getInstance().getApList(new ApListCallback() {
            @Override
            public void onSuccess(List<ApItem> list) {
                // The answer can arrive after the page has left its activity; it is then dropped.
                if (getActivity() == null) return;
                apItems = list;
                for (ApItem item : list) {
                    // Names are compared decoded against the phone's current SSID: if the phone is
                    // on Home and the speaker lists Home, that entry becomes the pick, and the
                    // first match ends the search.
                    if (SsidUtils.decode(item.getDisplaySSID()).equals(WiFiUtils.getCurrentSsid())) {
                        ((LinkDeviceAddActivity) getActivity()).setSelectedApItem(item);
                        wifiNameText.setText(SsidUtils.decode(item.getDisplaySSID()));
                        return;
                    }
                }
                // No match, including an empty list, opens the network picker as if Change Wi-Fi
                // had been tapped.
                rootView.findViewById(R.id.tv_change_wifi).performClick();
            }

            @Override
            public void onFailed(Exception e) {
                WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("adddevice_Fail"));
            }
        });
    }
}
