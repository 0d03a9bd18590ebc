/*
 * Shows a page with a title, a back control and one added button. A tap on the button takes the
 * phone's current local time and sends it to the current speaker as a timeSync command. The page
 * closes when the speaker accepts the time, and shows a failure toast when it does not.
 */
package com.galsaza.view.alarm;

import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.callback.ResultCallback;
import com.galsaza.utils.http.DataService;
import com.zalsabex.SkinResources;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The clock the speaker's alarms go by: set to the phone's time (timeSync:yyyyMMddHHmmss). */
public class AlarmSettingTimeActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_page);
        ((TextView) findViewById(R.id.vtitle)).setText(SkinResources.getString("alarm_Setting_Time"));
        findViewById(R.id.vback).setOnClickListener(v -> finish());
        Button sync = new Button(this);
        sync.setText(SkinResources.getString("alarm_Sync_with_phone_time"));
        ((LinearLayout) findViewById(R.id.vextra)).addView(sync);
        sync.setOnClickListener(v -> {
            DeviceItem device = WAApplication.appInstance.currentDevice;
            // With no current speaker the tap does nothing, and no command is sent.
            if (device == null) return;
            // Locale.US keeps the digits ASCII whatever the phone's language; fourteen digits from
            // year to second, e.g. a time of 09:05:07 ends in 090507.
            String now = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
            // Both outcomes go through runOnUiThread, because finishing the activity and showing a
            // toast must happen on the UI thread, and this callback does not assume which thread
            // it runs on.
            DataService.getInstance(device).command("timeSync:" + now, new ResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    runOnUiThread(() -> finish());
                }

                @Override
                public void onFailure(Exception e) {
                    runOnUiThread(() -> WAApplication.appInstance.showToast(AlarmSettingTimeActivity.this, true, SkinResources.getString("devicelist_Set_fail")));
                }
            });
        });
    }
}
