/*
 * Bluetooth setup page listing the Wi-Fi networks the speaker reported. Before the view is built,
 * the caller hands in the device, the scanned networks and any SSID chosen earlier. initViews
 * turns these into a single-choice list. A tap records the tapped network on the host activity and
 * opens the password page, passing on the same device and network list.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ble.core.model.BleDevice;
import com.galsaza.R;
import com.galsaza.utils.SsidUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.lp.ble.manager.ApItem;
import com.zalsabex.SkinResources;

import java.util.ArrayList;
import java.util.List;

/** Bluetooth setup: the networks the speaker sees; the one tapped goes on to its password. */
public class FragBLELink3SelectNetwork extends FragBLELink3Base {

    private BleDevice bluetoothDevice;
    private List<ApItem> apItems = new ArrayList<>();
    private String selectedSsid = "";

    public void setSelectedSsid(String ssid) {
        selectedSsid = ssid;
    }

    public void setBluetoothDevice(BleDevice device) {
        bluetoothDevice = device;
    }

    public void setApItems(List<ApItem> items) {
        // Null becomes an empty list so that the loops and the adapter in initViews never get
        // null. A non-null list is kept as given.
        apItems = items == null ? new ArrayList<>() : items;
    }

    @Override
    public void initViews() {
        super.initViews();
        ((TextView) rootView.findViewById(R.id.tv_label1)).setText(SkinResources.getString("adddevice_Select_network"));
        setTitle(rootView, SkinResources.getString("newadddevice_Device_setup"));
        setNextVisibleFlag(rootView, false);
        List<String> names = new ArrayList<>();
        for (ApItem ap : apItems) {
            // Rows show the decoded display name, while the preselection below matches on getSsid,
            // so the two names of an item may differ.
            names.add(SsidUtils.decode(ap.getDisplaySSID()));
        }
        ListView list = rootView.findViewById(R.id.vlist);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_single_choice, names));
        for (int i = 0; i < apItems.size(); i++) {
            // Items with a null SSID are skipped. Every item whose SSID equals selectedSsid is
            // checked, and in single-choice mode the last match stays checked.
            if (apItems.get(i).getSsid() != null && apItems.get(i).getSsid().equals(selectedSsid)) {
                list.setItemChecked(i, true);
            }
        }
        list.setOnItemClickListener((parent, view, position, id) -> {
            ((LinkDeviceAddActivity) getActivity()).setSelectedApItem(apItems.get(position));
            FragBLELink3InputPWD fragment = new FragBLELink3InputPWD();
            fragment.setBluetoothDevice(bluetoothDevice);
            fragment.setApItems(apItems);
            ((LinkDeviceAddActivity) getActivity()).showFragment(fragment, true);
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the tag is already in place for anything the base does
        // there.
        tag = "FragBLELink3SelectNetwork";
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_blelink3_select_network, null);
        initViews();
        bindListeners();
        refreshView();
        applyCommonStyle(rootView);
        setupStepListeners(rootView);
        return rootView;
    }
}
