/*
 * Lists the current device's details as "label: value" rows in a plain ListView, with labels taken
 * from SkinResources. The back view closes the page.
 */
package com.galsaza.view.pagesdevconfig;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.zalsabex.SkinResources;

import java.util.ArrayList;
import java.util.List;

/** About the current speaker: its name, address, MAC, uuid and firmware version. */
public class AboutDeviceActivity extends FragmentActivity {

    /** Posted to close the device settings menu behind this page. */
    public static class CloseSettingsEvent {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_page);
        ((TextView) findViewById(R.id.vtitle)).setText(SkinResources.getString("devicelist_Speaker_Info"));
        findViewById(R.id.vback).setOnClickListener(v -> finish());
        // The device is read once at creation, so the rows do not follow later changes to it.
        DeviceItem device = WAApplication.appInstance.currentDevice;
        List<String> lines = new ArrayList<>();
        // With no current device the list stays empty and the page shows only its title.
        if (device != null) {
            // Rows keep this order. The MAC and firmware come from device.devStatus, and the other
            // values come from the device item itself.
            lines.add(SkinResources.getString("devicelist_Speaker_Name") + ": " + device.Name);
            lines.add(SkinResources.getString("devicelist_IP_Address") + ": " + device.IP);
            lines.add(SkinResources.getString("devicelist_MAC_Address") + ": " + device.devStatus.mac);
            lines.add(SkinResources.getString("devicelist_UUID") + ": " + device.uuid);
            lines.add(SkinResources.getString("devicelist_Firmware_Version") + ": " + device.devStatus.firmware);
        }
        ((ListView) findViewById(R.id.vlist)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lines));
    }
}
