/*
 * Two labelled bars, bass then treble, go into the page's vextra layout. Each bar maps its 0 to 20
 * position to -10 to 10. On release it sends the setBass: or setTreble: command, with the value,
 * to whichever speaker is current at that moment; the reply is ignored.
 */
package com.galsaza.view.pagesdevcenter;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.http.DataService;
import com.zalsabex.SkinResources;

/** The current speaker's bass and treble, -10 to 10 each; a value is sent when its bar is let go. */
public class BassTrebleActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_page);
        ((TextView) findViewById(R.id.vtitle)).setText(SkinResources.getString("devicelist_Bass_Treble"));
        findViewById(R.id.vback).setOnClickListener(v -> finish());
        LinearLayout extra = findViewById(R.id.vextra);
        addBar(extra, "devicelist_Bass", "setBass:");
        addBar(extra, "devicelist_Treble", "setTreble:");
    }

    private void addBar(LinearLayout parent, String label, final String command) {
        TextView text = new TextView(this);
        text.setText(SkinResources.getString(label));
        parent.addView(text);
        SeekBar bar = new SeekBar(this);
        // A range of 0 to 20 starting at 10 puts zero in the middle. Each bar opens at 10, not at
        // the speaker's present value.
        bar.setMax(20);
        bar.setProgress(10);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The speaker is read on release, not when the page opened; with no current
                // speaker nothing is sent.
                DeviceItem device = WAApplication.appInstance.currentDevice;
                if (device != null) {
                    // For example, progress 15 sends "setBass:5" and progress 0 sends
                    // "setTreble:-10".
                    DataService.getInstance(device).command(command + (seekBar.getProgress() - 10), null);
                }
            }
        });
        parent.addView(bar);
    }
}
