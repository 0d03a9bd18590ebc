/*
 * Lets the user choose a two-hour window for a silent device upgrade and sends that window to the
 * current device. onCreateView builds the twelve window options and preselects the window the
 * device already reports. The list adapter checks the row whose text equals selectedTime, and
 * tapping a row replaces selectedTime and redraws the list. Save shows a wait dialog and sends the
 * chosen window. On success, the callback stores the window under the device's uuid, broadcasts
 * UPDATE_DEVICE_PROPERTIES and closes the activity.
 */
package com.galsaza.view.pagesdevconfig;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.callback.ResultCallback;
import com.galsaza.utils.upgrade.DeviceUpgradeSender;
import com.galsaza.utils.upgrade.TimeFormatUtil;
import com.galsaza.utils.upgrade.UpgradeStatusManager;
import com.galsaza.utils.StringUtils;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

public class FragSilenceUpgrade extends Fragment {

    private ListView timeList;
    private TimeListAdapter adapter;
    private View rootView = null;
    private Button backButton;
    private Button saveButton;
    private TextView title;
    private RelativeLayout content;
    private View header;
    /**
     * Shared by the adapter, the row click listener and the upgrade callback. Rows are checked by
     * exact string equality with this value, so it must use the same "HH:00-HH:00" form as the
     * entries in timeOptions.
     */
    private String selectedTime = "";
    private List<String> timeOptions;
    /**
     * Assigned in onResume, which runs after onCreateView, and read only by startUpgrade when Save
     * is tapped.
     */
    private DeviceItem device;

    /**
     * Receives the result of sendUpgradeTime. Success persists the window and closes the screen;
     * failure only shows a "Failed" message for 1500 ms and leaves the screen open so the user can
     * retry.
     */
    ResultCallback upgradeCallback = new ResultCallback() {
        @Override
        public void onSuccess(Object result) {
            AppLogger.log("MUZO-UI", "silence upgrade successful");
            // The window is saved before the activity check, so it is recorded even when the
            // fragment is no longer attached.
            UpgradeStatusManager.getInstance().saveUpgradeTime(selectedTime, WAApplication.appInstance.currentDevice.uuid);
            if (getActivity() == null) {
                return;
            }
            WAApplication.appInstance.showLoading(getActivity(), true, "Successful", 1500);
            LocalBroadcastManager.getInstance(getActivity())
                    .sendBroadcast(new Intent("UPDATE_DEVICE_PROPERTIES"));

            // Finishing the activity is what dismisses this screen after a successful save; the
            // broadcast just before it lets other listeners reload the device properties.
            getActivity().finish();
        }

        @Override
        public void onFailure(Exception e) {
            AppLogger.log("MUZO-UI", "silence upgrade failed");
            WAApplication.appInstance.showLoading(getActivity(), true, "Failed", 1500);
        }
    };

    /**
     * The wait dialog shown here is replaced by the callback's "Successful" or "Failed" message,
     * each with a 1500 ms duration.
     */
    private void startUpgrade() {
        WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("devicelist_Please_wait"));
        DeviceUpgradeSender.sendUpgradeTime(device, selectedTime, upgradeCallback);
    }

    /**
     * Only even hours produce an entry, so the list holds 12 windows: 00:00-02:00 through
     * 22:00-24:00.
     */
    private void buildTimeOptions() {
        timeOptions = new ArrayList<>();
        for (int hour = 0; hour < 24; hour++) {
            if (hour % 2 == 0) {
                int nextHour = hour + 2;
                String startTime = "";
                // The three branches pad single-digit hours with a leading zero. For example, hour
                // 0 gives "00:00-02:00", and hour 8 gives "08:00-10:00" because only the start
                // hour is padded. Hour 10 falls to the last branch and gives "10:00-12:00".
                if (nextHour < 10) {
                    startTime = "0" + hour + ":00-0" + nextHour + ":00";
                } else if (hour < 10) {
                    startTime = "0" + hour + ":00-" + nextHour + ":00";
                } else {
                    startTime = hour + ":00-" + nextHour + ":00";
                }
                timeOptions.add(startTime);
            }
        }

        // With no stored window, the first option is selected. Otherwise the stored value is split
        // on "-" and each part is formatted so it can match a list entry.
        if (StringUtils.isEmpty(WAApplication.appInstance.currentDevice.devStatus.silenceUpgradeTime)) {
            selectedTime = timeOptions.get(0);
        } else {
            String[] parts = WAApplication.appInstance.currentDevice.devStatus.silenceUpgradeTime.split("-");
            String start = TimeFormatUtil.formatTime(parts[0]);
            if (parts.length > 1) {
                String end = TimeFormatUtil.formatTime(parts[1]);
                // A formatted end of 00:00 becomes 24:00, so a stored window ending at midnight
                // matches the last option, "22:00-24:00".
                if (end.equals("00:00")) {
                    end = "24:00";
                }
                selectedTime = start + "-" + end;
            } else {
                selectedTime = start;
            }
        }
    }

    private void applyTheme() {
        // Draws a 1-pixel divider in the theme divider colour between rows.
        timeList.setDivider(new ColorDrawable(ThemeColors.dividerColor));
        timeList.setDividerHeight(1);
        if (header != null)
            header.setBackgroundColor(ThemeColors.headerBgColor);
        if (title != null)
            title.setTextColor(ThemeColors.titleColor);
        if (content != null)
            content.setBackgroundColor(ThemeColors.contentBgColor);
        // The back icon is tinted with a colour state list built from the title and divider
        // colours, and it is applied only when both the icon and the button exist.
        Drawable backIcon = WAApplication.appInstance.getResources()
                .getDrawable(R.drawable.select_icon_menu_back);
        Drawable tintedIcon = SkinResources.tintDrawable(
                SkinResources.wrapDrawable(backIcon),
                SkinResources.createColorStateList(ThemeColors.titleColor, ThemeColors.dividerColor));
        if (tintedIcon != null && backButton != null)
            backButton.setBackground(tintedIcon);
    }

    private void refreshTheme() {
        applyTheme();
    }

    public void bindListeners() {
        backButton.setOnClickListener(v -> getActivity().finish());
        saveButton.setOnClickListener(v -> startUpgrade());
        // Tapping a row replaces the selection and redraws every row, which moves the checkmark to
        // the tapped row. Nothing is sent to the device until Save is tapped.
        timeList.setOnItemClickListener((parent, view, position, id) -> {
            selectedTime = timeOptions.get(position);
            adapter.notifyDataSetChanged();
        });
    }

    public void setupTheme() {
        refreshTheme();
    }

    public void initViews() {
        buildTimeOptions();

        // The adapter keeps the same list object that buildTimeOptions filled, so buildTimeOptions
        // must run first.
        adapter = new TimeListAdapter(getContext(), timeOptions);
        timeList = rootView.findViewById(R.id.time_list);
        timeList.setAdapter(adapter);

        header = rootView.findViewById(R.id.vheader);
        content = rootView.findViewById(R.id.content);
        backButton = rootView.findViewById(R.id.vback);
        title = rootView.findViewById(R.id.vtitle);
        saveButton = rootView.findViewById(R.id.vmore);

        // Pads the Save button by the width_10 dimension on all four sides, converted to whole
        // pixels.
        int padding = (int) getResources().getDimension(R.dimen.width_10);
        saveButton.setPadding(padding, padding, padding, padding);

        title.setText(SkinResources.getString("devicelist_Upgrade_Time_Selection").toUpperCase());

        saveButton.setVisibility(View.VISIBLE);
        saveButton.setBackgroundColor(getResources().getColor(R.color.transparent));
        saveButton.setText(SkinResources.getString("devicelist_Save"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is reused when the fragment's view is recreated. However, initViews,
        // bindListeners and setupTheme run again on every call, which rebuilds the options and the
        // adapter.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.silence_upgrade_settings_layout, null);
        }

        // initViews must run first because the listeners and the theme both use the views it looks
        // up.
        initViews();
        bindListeners();
        setupTheme();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        device = WAApplication.appInstance.currentDevice;
    }

    class TimeItemHolder {
        public RelativeLayout root;
        public TextView timeText;
        public ImageView checkIcon;
    }

    /**
     * Renders one row per window. Each row shows a tinted check icon and text in the accent colour
     * when the row equals selectedTime, and a hidden icon and primary text colour otherwise.
     */
    class TimeListAdapter extends BaseAdapter {
        private List<String> items = new ArrayList<>();
        private Context context;
        /**
         * A single holder field is overwritten on each getView call. It is used only within that
         * call, while each row keeps its own holder in its tag.
         */
        private TimeItemHolder holder;

        public TimeListAdapter(Context context, List<String> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the item id.
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            // A new row is inflated only when there is no recycled view to reuse. Recycled rows
            // get their holder back from the view tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.frag_silenceupgrade_list_item, null);
                holder = new TimeItemHolder();
                holder.timeText = (TextView) convertView.findViewById(R.id.selected_time);
                holder.checkIcon = (ImageView) convertView.findViewById(R.id.selected_img);
                holder.root = (RelativeLayout) convertView;
                convertView.setTag(holder);
            } else {
                holder = (TimeItemHolder) convertView.getTag();
            }
            Drawable icon = WAApplication.appInstance.getResources()
                    .getDrawable(R.drawable.global_choice_an);
            Drawable tintedIcon = SkinResources.tintDrawable(WAApplication.appInstance, icon, ThemeColors.accentColor);
            holder.checkIcon.setImageDrawable(tintedIcon);
            holder.timeText.setText(items.get(i));

            String item = items.get(i);
            // An item that equals selectedTime shows the check icon. INVISIBLE rather than GONE
            // keeps the icon's space, so the text does not shift between rows.
            if (selectedTime.equals(item)) {
                holder.checkIcon.setVisibility(View.VISIBLE);
                holder.timeText.setTextColor(ThemeColors.accentColor);
            } else {
                holder.checkIcon.setVisibility(View.INVISIBLE);
                holder.timeText.setTextColor(ThemeColors.textColorPrimary);
            }
            return convertView;
        }
    }
}
