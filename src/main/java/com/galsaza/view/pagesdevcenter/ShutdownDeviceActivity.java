/*
 * Builds two parallel lists, labels and minutes, where the same index means the same choice. The
 * first choice is always Off with 0 minutes, and each later entry of the skin array adds a label
 * and a minute count. A tap sends the minutes, as seconds, to the current speaker through
 * DeviceActions. Success closes the page; failure shows a toast and keeps the page open.
 */
package com.galsaza.view.pagesdevcenter;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.galsaza.R;
import com.galsaza.action.DeviceActions;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.zalsabex.SkinResources;

import java.util.ArrayList;
import java.util.List;

/**
 * The sleep timer: the speaker switches off after the chosen minutes ("devicemanage_devicehome_shutdown"
 * after its first entry, each a minute count); Off cancels the timer.
 */
public class ShutdownDeviceActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_page);
        ((TextView) findViewById(R.id.vtitle)).setText(SkinResources.getString("devicelist_Sleep_Timer"));
        findViewById(R.id.vback).setOnClickListener(v -> finish());
        String[] timers = SkinResources.getStringArray("devicemanage_devicehome_shutdown");
        final List<String> labels = new ArrayList<>();
        final List<Integer> minutes = new ArrayList<>();
        // Off takes index 0 in both lists, in place of the array's first entry, which the loop
        // below skips by starting at 1.
        labels.add(SkinResources.getString("devicelist_Off"));
        minutes.add(0);
        for (int i = 1; i < timers.length; i++) {
            // Each array entry is also a skin key; its text plus the "min" text makes the label.
            labels.add(SkinResources.getString(timers[i]) + SkinResources.getString("devicelist_Min"));
            // All digits of the entry, joined, give the minute count, so an entry "15 min" gives
            // 15. Each entry after the first needs at least one digit for parseInt to succeed.
            minutes.add(Integer.parseInt(timers[i].replaceAll("[^0-9]", "")));
        }
        ListView list = findViewById(R.id.vlist);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
        // The tapped position picks the minutes; 30 becomes 1800 seconds, and Off sends 0.
        list.setOnItemClickListener((parent, view, position, id) -> setTimer(minutes.get(position) * 60));
    }

    private void setTimer(int seconds) {
        DeviceItem device = WAApplication.appInstance.currentDevice;
        // With no current speaker the tap does nothing and shows no loading view.
        if (device == null) return;
        WAApplication.appInstance.showLoading(this, true, SkinResources.getString("devicelist_Please_wait"));
        DeviceActions.makeDeviceShutdownAt(device, seconds, new DeviceActions.TimerCallback() {
            @Override
            public void onSuccess(String result) {
                runOnUiThread(() -> {
                    WAApplication.appInstance.showLoading(ShutdownDeviceActivity.this, false, null);
                    finish();
                });
            }

            @Override
            public void onFailure(Throwable error) {
                runOnUiThread(() -> {
                    WAApplication.appInstance.showLoading(ShutdownDeviceActivity.this, false, null);
                    WAApplication.appInstance.showToast(ShutdownDeviceActivity.this, true, SkinResources.getString("devicelist_Set_fail"));
                });
            }
        });
    }
}
