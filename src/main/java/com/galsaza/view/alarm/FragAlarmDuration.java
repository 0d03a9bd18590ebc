/*
 * Fragment screen where the user picks an alarm duration in seconds or chooses no limit.
 * onCreateView inflates the layout once and reuses it, then runs initViews, bindListeners and
 * applyTheme in that order. applyTheme ends in setDurationEnabled, which matches the switch,
 * labels, duration text and arrow icon to the noLimit flag and reports the effective duration to
 * the DurationListener. The switch toggles between no limit and a limit, tapping the duration row
 * opens a DurationPickerDialog, and a picked value is stored and forwarded. setDuration has to be
 * called before the view is created for the starting state to reflect it.
 */
package com.galsaza.view.alarm;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.dialog.DurationPickerDialog;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.ThemeColors;

public class FragAlarmDuration extends FragTabAlarmBase {
    private RelativeLayout headerLayout;
    private Button backButton;
    private TextView titleText;
    private Button moreButton;
    private View layoutView;

    private Switch onOffSwitch;
    private ImageView arrowIcon;

    private TextView durationText;

    private TextView label1;
    private TextView label2;

    private RelativeLayout durationLayout;

    private DurationPickerDialog durationDialog;

    private DurationListener durationListener;

    /**
     * True while the switch is checked and no limit applies; initViews derives it from duration,
     * and setDurationEnabled overwrites it on every call.
     */
    boolean noLimit = true;

    public void setDurationListener(DurationListener listener) {
        durationListener = listener;
    }

    /**
     * Seconds, as formatDuration reads it; zero or less is shown as no limit.
     */
    private int duration;

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Passing true selects no limit and passing false enables the picker row. Switch.setChecked
     * notifies the checked-change listener only when the state actually changes, so a call coming
     * from that listener does not recurse.
     */
    private void setDurationEnabled(boolean shouldLimit) {
        noLimit = shouldLimit;
        if (onOffSwitch != null) {
            onOffSwitch.setChecked(shouldLimit);
        }

        if (shouldLimit) {
            // The earlier pick is discarded, so switching back to a limit reports and shows 0 (no
            // limit) until a new value is picked.
            duration = 0;

            if(durationListener != null) {
                durationListener.onDurationChanged(0);
            }
            if (label2 != null) {
                label2.setTextColor(SkinResources.withAlpha(0.3f, ThemeColors.textColorPrimary));
            }
            if (durationText != null) {
                durationText.setText(SkinResources.getString("alarm_No_limit"));
                durationText.setTextColor(SkinResources.withAlpha(0.3f, ThemeColors.textColorPrimary));
            }

            if (durationLayout != null) {
                durationLayout.setEnabled(false);
            }

            // The arrow gets the same 30% alpha as the text, marking the row as disabled.
            Drawable drawable = SkinResources.tintDrawable("devicemanage_deviceinfo_001_an", SkinResources.withAlpha(0.3f, ThemeColors.textColorPrimary));
            if (arrowIcon != null)
                arrowIcon.setImageDrawable(drawable);
        } else {
            if(durationListener != null) {
                durationListener.onDurationChanged(duration);
            }
            if (label2 != null) {
                label2.setTextColor(ThemeColors.textColorPrimary);
            }
            if (durationText != null) {
                // With duration still 0 after a reset, formatDuration returns the no-limit string
                // here.
                durationText.setText(formatDuration(duration));
                durationText.setTextColor(ThemeColors.textColorPrimary);
            }

            if (durationLayout != null) {
                durationLayout.setEnabled(true);
            }

            Drawable drawable = SkinResources.tintDrawable("devicemanage_deviceinfo_001_an", ThemeColors.textColorPrimary);
            if (arrowIcon != null)
                arrowIcon.setImageDrawable(drawable);
        }
    }

    // Formats a duration in seconds as hours and minutes
    private String formatDuration(long duration) {
        // Zero or negative input shows the no-limit text instead of "0 min".
        if(duration <= 0) {
            return SkinResources.getString("alarm_No_limit");
        }
        // Leftover seconds are dropped: 5400 gives "1 hour 30 min", 7260 gives "2 hours 1 min",
        // 300 gives "5 min" and 59 gives "0 min".
        long hour = duration / 3600;
        long min = duration % 3600 / 60;
        if(hour <= 0) {
            return min + " min";
        } else {
            return hour + " hour" + (hour > 1 ? "s" : "") + " " + min + " min";
        }
    }

    private void updateTheme() {
        if (onOffSwitch != null) {
            onOffSwitch.setBackground(null);
            int tc = ThemeColors.textColorPrimary;
            onOffSwitch.setThumbResource(R.drawable.global_switch_thumb);

            int normal = ThemeColors.accentColor;
            // The track is tinted with a colour state list built from the accent and primary text
            // colours, so checked and unchecked states look different.
            Drawable track = SkinResources.tintDrawable(SkinResources.getDrawable(WAApplication.appInstance, 0, "global_switch_track"), SkinResources.createColorStateList(normal, tc));

            if (track != null) {
                onOffSwitch.setTrackDrawable(track);
            }
        }
        if (label1 != null) {
            label1.setTextColor(ThemeColors.textColorPrimary);
        }

        // Re-running the limit logic recolours the label, text and arrow for the current theme,
        // and it also reports the duration to the listener again.
        setDurationEnabled(noLimit);


        if (headerLayout != null)
            headerLayout.setBackgroundColor(ThemeColors.headerBgColor);
        if (titleText != null)
            titleText.setTextColor(ThemeColors.titleColor);
        ColorStateList btnBackNormal = SkinResources.createColorStateList(ThemeColors.titleColor, ThemeColors.accentColor);
        if (backButton != null && moreButton != null) {
            backButton.setTextColor(btnBackNormal);
            moreButton.setTextColor(btnBackNormal);
        }
    }

    @Override
    public void initViews() {
        layoutView = rootView.findViewById(R.id.vlayout);
        headerLayout = (RelativeLayout) rootView.findViewById(R.id.vheader);
        // The header is assumed to exist, because its children are looked up on it without a null
        // check.
        backButton = (Button) headerLayout.findViewById(R.id.vback);
        moreButton = (Button) headerLayout.findViewById(R.id.vmore);
        titleText = (TextView) headerLayout.findViewById(R.id.vtitle);
        initPageView(rootView);
        onOffSwitch = (Switch) rootView.findViewById(R.id.onOff);

        arrowIcon = (ImageView) rootView.findViewById(R.id.vprev);

        durationText = (TextView) rootView.findViewById(R.id.duration_text);
        label1 = (TextView) rootView.findViewById(R.id.vtxt1);
        label2 = (TextView) rootView.findViewById(R.id.vtxt2);

        durationLayout = (RelativeLayout) rootView.findViewById(R.id.vlayout2);

        // A new dialog is created on each view creation, and bindListeners attaches the picker
        // callback to this instance.
        durationDialog = new DurationPickerDialog(getActivity());

        if (titleText != null)
            titleText.setText(SkinResources.getString("alarm_Duration"));
        if (label1 != null) {
            label1.setText(SkinResources.getString("alarm_No_limit"));
        }
        if (label2 != null) {
            label2.setText(SkinResources.getString("alarm_Duration"));
        }

        // The starting state comes from any duration set before the view was built. A positive
        // value starts in limited mode.
        if(duration > 0) {
            noLimit = false;
        } else {
            noLimit = true;
        }
    }

    @Override
    public void bindListeners() {

        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentNavigator.goBack(getActivity());
                }
            });
        }

        if (onOffSwitch != null) {
            onOffSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    setDurationEnabled(isChecked);
                }
            });
        }

        if (durationLayout != null) {
            durationLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker pops up at the bottom centre of layoutView.
                    durationDialog.showAtLocation(layoutView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            });
        }

        durationDialog.setPickerListener(new DurationPickerDialog.PickerListener() {
            @Override
            public void onDurationPicked(int r) {
                // If a positive value is picked, it is stored, reported and shown. If the pick is
                // 0 or less, the unchecked switch gets checked. That fires
                // setDurationEnabled(true), so the listener receives a second 0.
                duration = r;
                if(durationListener != null) {
                    durationListener.onDurationChanged(r);
                }
                if(r > 0) {
                    durationText.setText(formatDuration(r));
                } else {
                    durationText.setText(SkinResources.getString("alarm_No_limit"));
                    onOffSwitch.setChecked(true);
                }
            }
        });
    }

    @Override
    public void applyTheme() {
        updateTheme();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView survives view recreation. It is detached from its old parent first, because a
        // view already in a parent cannot be added again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_alarm_duration, null);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        initViews();
        bindListeners();
        applyTheme();
        return rootView;
    }

    /**
     * Receives the duration in seconds, and 0 means no limit.
     */
    public interface DurationListener{
        void onDurationChanged(int r);
    }
}
