package com.galsaza.view.pagesdevconfig.bt_transmitter;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTDeviceItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.widget.FragBTDevicesInfo;
import com.galsaza.view.pagesdevconfig.bt_transmitter.widget.FragNewAvailableSpeaker;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.util.List;

/**
 * The current speaker's Bluetooth transmitter pages (in R.id.frmlayout_bt): the speakers paired
 * before ("bt history array") when there are any ("bt history"), else the search for a new one.
 */
public class BTSpeakersSettingActivity extends FragmentActivity {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.frmlayout_bt);
        setContentView(container);
        if (savedInstanceState != null) return;
        // the speaker the transmitter pages configure
        WAApplication.appInstance.configDevice = WAApplication.appInstance.currentDevice;
        if (getIntent().getBooleanExtra("bt history", false)) {
            FragBTDevicesInfo page = new FragBTDevicesInfo();
            page.setDeviceList((List<BTDeviceItem>) getIntent().getSerializableExtra("bt history array"));
            FragmentNavigator.addFragment(this, R.id.frmlayout_bt, page, false);
        } else {
            FragmentNavigator.addFragment(this, R.id.frmlayout_bt, new FragNewAvailableSpeaker(), false);
        }
    }
}
