/*
 * Builds the rows of the device settings menu from a list of items and a list of timer choices
 * that the owner supplies before the list is drawn. getView inflates a new row every time. It
 * reads the current speaker's switch states from the application's current device. When it builds
 * the sleep timer row, it keeps that row's value text, switch and range bar in fields, so the
 * owner can update them through the getters until release clears them. Changes made by the user go
 * out through the setting listener as a type and a value.
 */
package com.galsaza.view.dlg.dlg_options;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.views.view.seekbar.rbalarm.AlarmRangeBar;
import com.zalsabex.SkinResources;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The rows of the device settings menu: icon and name; a disabled row (status 2) greyed. The sleep
 * timer row shows the time left, a switch (off cancels the timer) and a bar over the timer
 * choices; the beep, indicator light and EQ sync rows show a switch for their setting.
 */
public class DlgSettingOptionsAdapter extends BaseAdapter {

    private final Context context;
    private final ListView listView;
    private List<DlgPopupOptionsItemBase> items = new ArrayList<>();
    private final List<String> timerOptions = new ArrayList<>();
    /**
     * Handed to the range bar only when the sleep timer row is built, so a listener set after that
     * row is drawn reaches the next build only.
     */
    private AlarmRangeBar.OnRangeSelectListener rangeListener;
    /**
     * Read when a switch changes, not when the row is built, so it may be set at any time; while
     * it is null, changes go nowhere.
     */
    private DlgDevSettingOptions_2.SettingListener settingListener;
    private SeekBar.OnSeekBarChangeListener seekBarListener;
    /**
     * This field and the two below belong to the most recently built sleep timer row. Each rebuild
     * replaces them. They are null until that row is drawn and again after release.
     */
    private TextView timerText;
    private Switch timerSwitch;
    private AlarmRangeBar rangeBar;

    public DlgSettingOptionsAdapter(Context context, ListView listView) {
        this.context = context;
        this.listView = listView;
    }

    public void setRangeListener(AlarmRangeBar.OnRangeSelectListener listener) {
        this.rangeListener = listener;
    }

    public void setSettingListener(DlgDevSettingOptions_2.SettingListener listener) {
        this.settingListener = listener;
    }

    public void setSeekBarListener(SeekBar.OnSeekBarChangeListener listener) {
        this.seekBarListener = listener;
    }

    /** the timer choices by their index */
    public void setTimerMap(Map<Integer, String> timers) {
        // Reads the map by keys 0 to size minus 1, in order. For keys {0, 1, 2} it adds three
        // choices. For keys {0, 2} it adds get(0) and a null for the missing index 1, and key 2 is
        // never read.
        timerOptions.clear();
        for (int i = 0; i < timers.size(); i++) {
            timerOptions.add(timers.get(i));
        }
    }

    public List<String> getTimerOptions() {
        // The live list, not a copy.
        return timerOptions;
    }

    public TextView getTimerText() {
        return timerText;
    }

    public Switch getTimerSwitch() {
        return timerSwitch;
    }

    public AlarmRangeBar getRangeBar() {
        return rangeBar;
    }

    public void setItems(List<DlgPopupOptionsItemBase> items) {
        // Keeps the caller's list itself; the rows change only after the list view redraws.
        this.items = items;
    }

    public List<DlgPopupOptionsItemBase> getItems() {
        return items;
    }

    /**
     * Drops the held sleep timer views so the adapter no longer keeps the last row alive; the
     * getters return null until that row is built again.
     */
    public void release() {
        timerText = null;
        timerSwitch = null;
        rangeBar = null;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow the list order rather than the items.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // rows differ by type (switches, the timer bar): each is built afresh
        View view = LayoutInflater.from(context).inflate(R.layout.item_dlg_setting_option, parent, false);
        final DlgPopupOptionsItemBase item = items.get(position);
        ImageView icon = view.findViewById(R.id.vicon);
        // The icon is looked up by drawable name. When none is found, the icon view keeps whatever
        // the layout gave it.
        Drawable drawable = SkinResources.getDrawable(item.icon);
        if (drawable != null) {
            icon.setImageDrawable(drawable);
        }
        TextView name = view.findViewById(R.id.vtitle);
        name.setText(item.name);
        // Only status 1 leaves the row enabled. Status 2, or any other value, greys the row and
        // its name.
        view.setEnabled(item.status == 1);
        name.setEnabled(item.status == 1);
        TextView value = view.findViewById(R.id.vvalue);
        Switch toggle = view.findViewById(R.id.vswitch);
        // May be null. The switch rows then skip setChecked and keep their unset state.
        DeviceItem device = WAApplication.appInstance.currentDevice;
        switch (item.type) {
            case "sleep_timer":
                timerText = value;
                timerSwitch = toggle;
                toggle.setVisibility(View.VISIBLE);
                toggle.setOnCheckedChangeListener((b, checked) -> {
                    // isPressed limits this to a user tap, so the owner can call setChecked on the
                    // held switch without sending a setting. Only turning it off sends anything,
                    // with the value 0.
                    if (!checked && b.isPressed() && settingListener != null) {
                        settingListener.onSettingChanged(item.type, 0);
                    }
                });
                // Each build makes a new bar with one tick per timer choice, so setTimerMap has to
                // run before this row is drawn.
                rangeBar = new AlarmRangeBar(context);
                rangeBar.setTickCount(timerOptions.size());
                rangeBar.setOnRangeSelectListener(rangeListener);
                ((LinearLayout) view.findViewById(R.id.vextra)).addView(rangeBar,
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                break;
            case "beep_setting":
            case "indicatorlight":
            case "eqsync":
                toggle.setVisibility(View.VISIBLE);
                // The switch can be used only when the row's status is 1.
                toggle.setEnabled(item.status == 1);
                if (device != null) {
                    // beep_setting reads prompt_status, indicatorlight reads indicator_light, and
                    // eqsync falls through to eq_sync. A value of 1 checks the switch; any other
                    // value leaves it unchecked.
                    int state = item.type.equals("beep_setting") ? device.devStatus.prompt_status
                            : item.type.equals("indicatorlight") ? device.devStatus.indicator_light : device.devStatus.eq_sync;
                    toggle.setChecked(state == 1);
                }
                // The listener is attached after setChecked, so showing the stored state sends
                // nothing. Any later change sends 1 when checked and 0 when unchecked.
                toggle.setOnCheckedChangeListener((b, checked) -> {
                    if (settingListener != null) settingListener.onSettingChanged(item.type, checked ? 1 : 0);
                });
                break;
            // Rows of other types show just the icon and the name.
            default:
                break;
        }
        return view;
    }
}
