/*
 * Keeps the alarm list and the index of at most one open (swiped) row; setAlarms and closeSwipes
 * reset that index, and a left swipe sets it. The enable switch and the delete button act through
 * the current speaker's DeviceService. An enable change is written to the shown alarm only after
 * the speaker accepts it. A deletion notifies AlbumInfoManager's observers instead of removing the
 * row here.
 */
package com.galsaza.view.alarm.adapter;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.albuminfo.AlbumInfoManager;
import com.galsaza.service.DeviceService;
import com.galsaza.service.callback.ServiceCallback;
import com.galsaza.view.alarm.AlarmSettingMainActivity;
import com.galsaza.view.alarm.FragAlarmSetting;
import com.galsaza.view.alarm.bean.AlarmDaysBean;

import org.teleal.cling.support.renderingcontrol.callback.alarm.AlarmInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The rows of the alarm list: when each alarm rings, on which days and what it plays, and a
 * switch that turns it on or off on the speaker. A row swiped to the left shows its delete button.
 */
public class AlarmListAdapter extends BaseAdapter {

    private final Activity activity;
    private final Handler handler;
    private List<AlarmInfo> alarms = new ArrayList<>();
    private boolean use24Hour;
    /**
     * -1 means no row shows its delete button; a swipe opens one row and closes any other.
     */
    private int openPosition = -1;

    public AlarmListAdapter(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    public void setAlarms(List<AlarmInfo> alarms) {
        this.alarms = alarms == null ? new ArrayList<AlarmInfo>() : alarms;
        // A new list closes any open row, since its position may now hold another alarm.
        openPosition = -1;
        notifyDataSetChanged();
    }

    public List<AlarmInfo> getAlarms() {
        return alarms;
    }

    public void setUse24Hour(boolean use24Hour) {
        this.use24Hour = use24Hour;
    }

    public boolean hasOpenItem() {
        return openPosition >= 0;
    }

    public void closeSwipes() {
        if (openPosition < 0) return;
        openPosition = -1;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return alarms.size();
    }

    @Override
    public Object getItem(int position) {
        return alarms.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(activity).inflate(R.layout.item_alarm, parent, false);
        final AlarmInfo alarm = alarms.get(position);
        ((TextView) row.findViewById(R.id.alarm_item_time)).setText(formatTime(alarm.getLocalTime()));
        AlarmDaysBean days = new AlarmDaysBean();
        days.setDays(alarm.getDaysSpecial());
        // Removes a clock_N prefix (with an optional underscore) and everything from _#~ on; e.g.
        // clock_1_Radio_#~x shows Radio.
        String music = alarm.getContext().replaceAll("clock_\\d[_]?", "");
        if (music.contains("_#~")) music = music.substring(0, music.indexOf("_#~"));
        ((TextView) row.findViewById(R.id.alarm_item_info)).setText(FragAlarmSetting.describeRepeat(days) + "  " + music);

        Switch enable = row.findViewById(R.id.alarm_item_enable);
        // The old listener is removed before setChecked, so a recycled row does not send its
        // previous alarm's listener a change.
        enable.setOnCheckedChangeListener(null);
        enable.setChecked(alarm.getEnable() == AlarmInfo.AlarmEnable.Enable);
        enable.setOnCheckedChangeListener((button, checked) -> setEnabled(alarm, checked));

        Button delete = row.findViewById(R.id.alarm_item_delete);
        delete.setText(SkinResources.getString("alarm_setting_delete"));
        // Each rebind hides delete on every row except the open one.
        delete.setVisibility(position == openPosition ? View.VISIBLE : View.GONE);
        delete.setOnClickListener(v -> remove(alarm));

        row.setOnTouchListener(new View.OnTouchListener() {
            float downX;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    downX = event.getX();
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP && downX - event.getX() > v.getWidth() / 4f) {
                    openPosition = position;
                    notifyDataSetChanged();
                    return true;
                }
                return false;
            }
        });
        return row;
    }

    /** "HH:mm" or "h:mm AM/PM" of a local "yyyy-MM-dd HH:mm:ss". */
    private String formatTime(String local) {
        // A missing time, or one without a date part, shows --:--.
        if (local == null || !local.contains(" ")) return "--:--";
        String[] hm = local.split(" ")[1].split(":");
        int h = Integer.parseInt(hm[0]);
        if (use24Hour) return hm[0] + ":" + hm[1];
        String ampm = SkinResources.getString(h < 12 ? "alarm_AM" : "alarm_PM");
        // Hour 0 shows 12 AM, 12 shows 12 PM and 13 shows 1 PM; in 24-hour mode the hour text is
        // kept as the speaker gave it.
        int h12 = h % 12 == 0 ? 12 : h % 12;
        return h12 + ":" + hm[1] + " " + ampm;
    }

    private void setEnabled(final AlarmInfo alarm, final boolean enabled) {
        DeviceService service = AlarmSettingMainActivity.getDeviceService();
        if (service == null) return;
        // Works on a copy, so the alarm in the list changes only once the speaker accepts.
        final AlarmInfo changed = alarm.deepCopy();
        changed.setEnable(enabled ? AlarmInfo.AlarmEnable.Enable : AlarmInfo.AlarmEnable.Disable);
        service.setAlarm(changed, new ServiceCallback() {
            @Override
            public void onSuccess(Map map) {
                // The switch already shows the new state, so the row is not redrawn.
                alarm.setEnable(changed.getEnable());
            }

            @Override
            public void onFailure(Throwable throwable) {
                WAApplication.appInstance.showToast(activity, true, SkinResources.getString("alarm_Set_fail"));
                // Redrawing resets the switch from the unchanged alarm; it is posted through the
                // handler given at construction.
                handler.post(() -> notifyDataSetChanged());
            }
        });
    }

    private void remove(AlarmInfo alarm) {
        DeviceService service = AlarmSettingMainActivity.getDeviceService();
        if (service == null) return;
        // The speaker removes the alarm by its name.
        service.removeAlarm(alarm.getName(), new ServiceCallback() {
            @Override
            public void onSuccess(Map map) {
                WAApplication.appInstance.showToast(activity, true, SkinResources.getString("alarm_Delete_success"));
                AlbumInfoManager.getInstance().notifyChanged();
            }

            @Override
            public void onFailure(Throwable throwable) {
                WAApplication.appInstance.showToast(activity, true, SkinResources.getString("alarm_Delete_fail"));
            }
        });
    }
}
