package com.galsaza.view.pagesdevconfig.bt_transmitter;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.galsaza.R;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTDeviceItem;
import com.zalsabex.SkinResources;

import java.util.ArrayList;
import java.util.List;

/** The Bluetooth speakers the current speaker's transmitter paired before ("bt history array"). */
public class BTSpeakersSettingActivity extends FragmentActivity {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_page);
        ((TextView) findViewById(R.id.vtitle)).setText(SkinResources.getString("devicelist_Bluetooth_Setting"));
        findViewById(R.id.vback).setOnClickListener(v -> finish());
        List<String> names = new ArrayList<>();
        if (getIntent().getBooleanExtra("bt history", false)) {
            for (BTDeviceItem item : (List<BTDeviceItem>) getIntent().getSerializableExtra("bt history array")) {
                names.add(item.name);
            }
        }
        ((ListView) findViewById(R.id.vlist)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }
}
