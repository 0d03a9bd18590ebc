/*
 * Sends one getStatusEx request when the page opens. The JSON reply becomes three lines, network,
 * signal and channel, built on the callback's thread and then swapped into the adapter's list on
 * the UI thread. A failed request or a reply that does not parse shows one failure toast; the list
 * stays empty.
 */
package com.galsaza.view.pagesdevcenter;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.SsidUtils;
import com.galsaza.utils.callback.ResultCallback;
import com.galsaza.utils.http.DataService;
import com.zalsabex.SkinResources;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The current speaker's Wi-Fi: the network it is on, its signal (RSSI, dBm) and channel, asked afresh. */
public class WiFiStrengthActivity extends FragmentActivity {

    /**
     * This is the adapter's own backing list, changed only inside runOnUiThread and followed by
     * notifyDataSetChanged.
     */
    private final List<String> lines = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_page);
        ((TextView) findViewById(R.id.vtitle)).setText(SkinResources.getString("devicelist_Wi_Fi_Strength"));
        findViewById(R.id.vback).setOnClickListener(v -> finish());
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lines);
        ((ListView) findViewById(R.id.vlist)).setAdapter(adapter);
        DeviceItem device = WAApplication.appInstance.currentDevice;
        // With no current speaker the list stays empty and no request is made.
        if (device == null) return;
        DataService.getInstance(device).command("getStatusEx", new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                try {
                    // A reply that is not a JSON object throws here and is passed to onFailure, so
                    // it ends in the same toast as a failed request.
                    JSONObject status = new JSONObject(result.toString());
                    List<String> got = new ArrayList<>();
                    // optString returns "" for a missing key, so a missing field shows its label
                    // with an empty value instead of failing.
                    got.add(SkinResources.getString("devicelist_Network") + ": " + SsidUtils.decode(status.optString("essid")));
                    got.add(SkinResources.getString("devicelist_Signal_strength") + ": " + status.optString("RSSI") + " dBm");
                    got.add(SkinResources.getString("devicelist_Channel") + ": " + status.optString("WifiChannel"));
                    // The new lines are built first, so the list is cleared and refilled in one
                    // step on the UI thread, just before the adapter is told.
                    runOnUiThread(() -> {
                        lines.clear();
                        lines.addAll(got);
                        adapter.notifyDataSetChanged();
                    });
                } catch (Exception e) {
                    onFailure(e);
                }
            }

            @Override
            public void onFailure(Exception e) {
                runOnUiThread(() -> WAApplication.appInstance.showToast(WiFiStrengthActivity.this, true, SkinResources.getString("adddevice_Fail")));
            }
        });
    }
}
