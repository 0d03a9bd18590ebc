/*
 * Lets the user create or edit an alarm on the current playback device, with wheels for AM/PM,
 * hour and minute, a repeat switch with seven day boxes, and rows for volume, duration, music and
 * delete. onCreateView runs initViews, bindListeners, initData and applyTheme in that order, and
 * initData ends in bindAlarmInfo, which loads the stored alarm from AlarmSettingMainActivity, so
 * setUse24Hour, setEditMode and setAlarmIndex must be called before the view is created. Done
 * converts the picked time, reads the device's date and time, then submitAlarm turns the chosen
 * music context into a queue string and scheduleAlarm saves the alarm, first creating a backup
 * queue when there is one. A Handler timeout hides the loading indicator when the device does not
 * answer. The fragment also observes AlbumInfoManager to refresh the repeat and music text, while
 * Rx timers keep refreshing the current device.
 */
package com.galsaza.view.alarm;

import com.galsaza.service.DeviceManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.blankj.utilcode.util.NetworkUtils;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.DeviceActions;
import com.galsaza.action.iheartradio.IHeartRadioAccountManager;
import com.galsaza.action.log.AppLogger;
import com.galsaza.action.rhapsody.RhapsodyAccountManager;
import com.galsaza.action.tidal.TidalUserManager;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlarmSourceData;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.albuminfo.AlbumInfoManager;
import com.galsaza.model.albuminfo.AlbumInfoMessage;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo;
import com.galsaza.service.DeviceService;
import com.galsaza.service.PlayService;
import com.galsaza.service.callback.ServiceCallback;
import com.galsaza.view.MyScrollView;
import com.galsaza.view.alarm.bean.AlarmDaysBean;
import com.galsaza.view.alarm.bean.AlarmTimeHolder;
import com.galsaza.view.alarm.bean.ItemPicker;
import com.galsaza.view.dialog.QueueHelper;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.AppConfig;
import config.ThemeColors;

import io.reactivex.Flowable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.TimeUnit;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.model.a;
import org.teleal.cling.support.renderingcontrol.callback.alarm.AlarmInfo;

public class FragAlarmSetting extends FragTabAlarmBase implements View.OnClickListener, Observer {

    /**
     * Inflated once and kept across onCreateView calls; a later call detaches it from its old
     * parent and reuses it instead of inflating again.
     */
    private View rootView;

    private TextView queueNameText, repeatText, volumePercentText, titleText, deleteText;

    private TextView durationText, durationLabel, volumeLabel, musicLabel, rateLabel;

    private CheckBox dayCheckOne, dayCheckTwo, dayCheckThree, dayCheckFour, dayCheckFive,
            dayCheckSix, dayCheckSeven;

    private PickerScrollView ampmPicker, hourPicker, minutePicker;

    private List<ItemPicker> amPmItems, hourItems, minuteItems;

    private MyScrollView scrollView;

    private RelativeLayout pickerGroupLayout, musicLayout, rateLayout, durationLayout,
            ampmPickerLayout, repeatLayout, repeatDaysLayout, deleteLayout;

    private LinearLayout midLayout;

    View lineTop, lineMiddle, lineBottom;

    private Switch repeatSwitch;

    private SeekBar volumeSeekBar;

    private ImageView volumeIcon;

    private Button doneButton, cancelButton;

    /**
     * The items last chosen on the three wheels, set by the onSelect listeners or by restoreAmPm,
     * restoreHour and restoreMinute; applyPickedTime reads them when Done is pressed.
     */
    private ItemPicker selectedAmPm, selectedHour, selectedMinute;

    /**
     * Holds the picked hour and minute as strings; saveAlarm converts them to a UTC time using the
     * device's own date and time.
     */
    AlarmTimeHolder alarmTimeHolder;

    /**
     * Created when the fragment is constructed, so posted runnables run on that thread's looper;
     * it carries both the save timeout and the preset lookup timeout.
     */
    Handler handler = new Handler();

    /**
     * Localized AM and PM labels, loaded in initViews; applyPickedTime compares the selected AM/PM
     * item to amText to decide how to convert the hour.
     */
    private String amText = null;

    private String pmText = null;

    /**
     * Serialized queue built by submitAlarm; when it is non-null, scheduleAlarm creates a backup
     * queue from it before saving the alarm.
     */
    String queueContent = null;

    /**
     * The device's date and time joined by a space, fetched when Done is pressed and passed to
     * AlarmTimeHolder.toUtcTime.
     */
    private String deviceTime = "";

    /**
     * 1 or 2 makes submitAlarm and bindAlarmInfo use the first or second context item and alarm
     * info of the activity; any other value uses the activity's current ones.
     */
    private int alarmIndex;

    /**
     * Alarm play duration; 0 or less is shown as no limit. saveAlarm sends it as the alarm's play
     * time string.
     */
    private int durationMinutes;

    /**
     * Localized week labels; restoreRepeatDays uses only their count to bound its loop.
     */
    private String[] weekNames = null;

    /**
     * Must be set before initData builds the hour items, because createHourItems, toPickerIndex
     * and restoreHour all read it.
     */
    private boolean use24Hour = false;

    /**
     * Holds the two device refresh timers; cleared by startRefreshTimers and disposed in
     * onDestroy.
     */
    CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Chooses the title text, shows the delete row, lets submitAlarm fall back to the stored
     * context, and enables the preset name lookup in bindAlarmInfo.
     */
    private boolean editMode = false;

    /**
     * Posted 12 seconds ahead by scheduleAlarm and removed by each result path, so the loading
     * indicator is hidden even when no device callback arrives.
     */
    private Runnable timeoutRunnable = new Runnable() {

        @Override
        public void run() {
            WAApplication.appInstance.showLoading(getActivity(), false, null);
        }
    };

    /**
     * Stored context of the alarm with the clock prefix removed; bindAlarmInfo caches the browsed
     * queue under this key.
     */
    private String queueName;

    String deviceName = null;

    /**
     * Name sent as the alarm context: device name plus item name, or for presets the preset index,
     * which then marks a key-map alarm.
     */
    String alarmName = null;

    /**
     * Copy of alarmName taken before the PresetSongs and Douban branches overwrite alarmName, used
     * as the title inside built queues.
     */
    String alarmTitle = null;

    /**
     * Failure text shown by every error path of scheduleAlarm, createQueueAndAlarm and saveAlarm.
     */
    String errorMessage;

    /**
     * Index 0 is AM and index 1 is PM; restoreAmPm relies on that order. It runs after initViews,
     * so both labels are already loaded.
     */
    private List<ItemPicker> createAmPmItems() {
        List<ItemPicker> arr = new ArrayList<ItemPicker>();
        arr.add(new ItemPicker(amText));
        arr.add(new ItemPicker(pmText));
        return arr;
    }

    /**
     * Builds the hour wheel: 24 items for a 24-hour clock, otherwise 12 items labelled 1 to 12
     * with no leading zero.
     */
    private List<ItemPicker> createHourItems() {
        List<ItemPicker> arr = new ArrayList<ItemPicker>();
        if (use24Hour) {
            for (int i = 0; i < 24; i++) {
                // The width-2 format pads with a space, which is then replaced by zero, so 5
                // becomes "05" and the list runs "00" to "23".
                String label = String.format("%2d", i);
                label = label.replace(" ", "0");
                arr.add(new ItemPicker(label));
            }

        } else {
            for (int i = 1; i <= 12; i++)
                arr.add(new ItemPicker(String.valueOf(i)));
        }
        return arr;
    }

    /**
     * Maps a 0-23 hour to its wheel position. In 24-hour mode the hour is the position. In 12-hour
     * mode the items run "1".."12", so 0 and 12 both land on index 11 ("12"), 13 gives 13-12-1 = 0
     * ("1"), and 7 gives 6 ("7").
     */
    private int toPickerIndex(int originHour) {
        if (use24Hour)
            return originHour;
        if (originHour >= 12) {
            if (originHour == 12)
                return 11;
            else
                return originHour - 12 - 1;
        } else {
            if (originHour == 0)
                return 11;
            else
                return originHour - 1;
        }
    }

    /**
     * Builds the 12-hour label for a 0-23 hour to match createHourItems: 0 and 12 stay "12", 19
     * gives "7", 9 gives "9".
     */
    private ItemPicker createHourItem(int h) {
        String s = "12";
        if (h >= 12) {
            if (h != 12)
                s = String.valueOf(h - 12);
        } else {
            if (h != 0)
                s = String.valueOf(h);
        }
        return new ItemPicker(s);
    }

    /**
     * Two-digit minute labels "00" to "59", so a wheel position equals the minute value, which
     * restoreMinute relies on.
     */
    private List<ItemPicker> createMinuteItems() {
        List<ItemPicker> arr = new ArrayList<ItemPicker>();
        for (int i = 0; i < 60; i++) {
            if (i < 10 && i >= 0)
                arr.add(new ItemPicker("0" + i));
            else
                arr.add(new ItemPicker("" + i));
        }

        return arr;
    }

    /**
     * Looks up every view, loads localized texts and sets wheel font sizes. Most lookups are not
     * null-checked, so the inflated layout must contain those ids.
     */
    @Override
    public void initViews() {
        // Loaded before initData builds the AM/PM items, which would otherwise hold null labels.
        amText = SkinResources.getString("alarm_AM");
        pmText = SkinResources.getString("alarm_PM");
        musicLabel = rootView.findViewById(R.id.textView11);
        if (musicLabel != null) musicLabel.setText(SkinResources.getString("alarm_Music"));
        rateLabel = rootView.findViewById(R.id.alarm_rate_text);
        if (rateLabel != null) rateLabel.setText(SkinResources.getString("alarm_Rate"));
        volumeLabel = rootView.findViewById(R.id.vtxt_volume);
        durationLabel = rootView.findViewById(R.id.textView16);
        if (volumeLabel != null) volumeLabel.setText(SkinResources.getString("alarm_Volume"));
        if (durationLabel != null) durationLabel.setText(SkinResources.getString("alarm_Duration"));
        volumeIcon =  rootView.findViewById(R.id.vdevice_select_volimg1);
        ampmPicker =  rootView.findViewById(R.id.pickerscrlllview);
        ampmPicker.setClickable(false);
        hourPicker =  rootView.findViewById(R.id.pickerscrlllview1);
        minutePicker =  rootView.findViewById(R.id.pickerscrlllview2);
        doneButton =  rootView.findViewById(R.id.vmore);
        cancelButton =  rootView.findViewById(R.id.vback);
        titleText =  rootView.findViewById(R.id.vtitle);
        durationText =  rootView.findViewById(R.id.duration_text);
        cancelButton.setText(SkinResources.getString("alarm_Cancel"));
        doneButton.setText(SkinResources.getString("alarm_Done"));
        // Done is the button that starts the save; it is shown on every layout.
        doneButton.setVisibility(View.VISIBLE);

        // scrollView
        scrollView = rootView.findViewById(R.id.alarm_setting_sc);
        pickerGroupLayout = rootView.findViewById(R.id.picker_group);
        if (scrollView != null && pickerGroupLayout != null) {
            scrollView.setListView(pickerGroupLayout);
        }

        lineTop = rootView.findViewById(R.id.v_line_1);
        lineMiddle = rootView.findViewById(R.id.v_line_2);
        lineBottom = rootView.findViewById(R.id.vlin6);

        dayCheckOne =  rootView.findViewById(R.id.rb_one);
        dayCheckTwo =  rootView.findViewById(R.id.rb_two);
        dayCheckThree =  rootView.findViewById(R.id.rb_thr);
        dayCheckFour =  rootView.findViewById(R.id.rb_four);
        dayCheckFive =  rootView.findViewById(R.id.rb_fiv);
        dayCheckSix =  rootView.findViewById(R.id.rb_six);
        dayCheckSeven =  rootView.findViewById(R.id.rb_seven);
        // Its length bounds the day loop in restoreRepeatDays.
        weekNames = SkinResources.getStringArray("alarm_Rate_Weeks");

        ampmPickerLayout =  rootView.findViewById(R.id.picker_relative);
        repeatLayout =  rootView.findViewById(R.id.ll_repeat);
        repeatDaysLayout =  rootView.findViewById(R.id.repeat_rl);
        midLayout =  rootView.findViewById(R.id.ll_mid);
        repeatSwitch =  rootView.findViewById(R.id.onOff);

        // editMode must already be set through setEditMode, because the title is chosen only here.
        if (!editMode)
            titleText.setText(SkinResources.getString("alarm_New_Clock"));
        else
            titleText.setText(SkinResources.getString("alarm_Edit_clock"));

        initPageView(rootView);

        cancelButton.setBackground(null);
        doneButton.setBackground(null);

        musicLayout = rootView.findViewById(R.id.relative_music);
        rateLayout =  rootView.findViewById(R.id.relative_pinglu);
        durationLayout =  rootView.findViewById(R.id.rl_duration);
        deleteLayout =  rootView.findViewById(R.id.rl_del);
        deleteText =  rootView.findViewById(R.id.tv_del);
        if (deleteText != null) deleteText.setText(SkinResources.getString("alarm_setting_delete"));

        volumePercentText =rootView.findViewById(R.id.alarm_volume_text);
        volumeSeekBar =rootView.findViewById(R.id.vdevice_select_volseeker1);
        repeatText =rootView.findViewById(R.id.choos_music_text1);
        queueNameText = rootView.findViewById(R.id.choos_music_text);

        // The duration row is hidden unless the configuration asks for it; its click handler is
        // still bound in bindListeners.
        if (AppConfig.showDurationLayout) {
            durationLayout.setVisibility(View.VISIBLE);
        }

        // Only an existing alarm can be deleted, so the delete row appears only in edit mode.
        if (editMode)
            deleteLayout.setVisibility(View.VISIBLE);

        // The AM/PM wheel is shown only for the 12-hour clock; applyPickedTime skips the AM/PM
        // step in 24-hour mode.
        if (!use24Hour)
            ampmPicker.setVisibility(View.VISIBLE);

        // Each wheel draws its centre item at the larger size and the others at the smaller size.
        ampmPicker.setmMaxTextSize(WAApplication.appInstance.getResources().getDimension(R.dimen.font_20));
        ampmPicker.setmMinTextSize(WAApplication.appInstance.getResources().getDimension(R.dimen.font_14));
        hourPicker.setmMaxTextSize(WAApplication.appInstance.getResources().getDimension(R.dimen.font_20));
        hourPicker.setmMinTextSize(WAApplication.appInstance.getResources().getDimension(R.dimen.font_14));
        minutePicker.setmMaxTextSize(WAApplication.appInstance.getResources().getDimension(R.dimen.font_20));
        minutePicker.setmMinTextSize(WAApplication.appInstance.getResources().getDimension(R.dimen.font_14));

        // The custom skin with the new alarm layout enlarges only the hour and minute wheels,
        // overriding the sizes set just above.
        if (AppConfig.isCustomSkin && AppConfig.isNewAlarmLayout) {
            hourPicker.setmMaxTextSize(WAApplication.appInstance.getResources().getDimension(R.dimen.font_30));
            hourPicker.setmMinTextSize(WAApplication.appInstance.getResources().getDimension(R.dimen.font_17));

            minutePicker.setmMaxTextSize(WAApplication.appInstance.getResources().getDimension(R.dimen.font_30));
            minutePicker.setmMinTextSize(WAApplication.appInstance.getResources().getDimension(R.dimen.font_17));
        }

        RelativeLayout v = rootView.findViewById(R.id.vheader);
        RelativeLayout v3 = rootView.findViewById(R.id.picker_rel);
    }

    /**
     * Wires clicks on Done, music, rate, duration and delete to onClick, and keeps the selected
     * wheel items and the volume label in step with the user's input.
     */
    @Override
    public void bindListeners() {
        if (dayCheckOne != null) {
            dayCheckOne.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                }
            });
        }

        // day2
        if (dayCheckTwo != null) {
            dayCheckTwo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                }
            });
        }

        // day3
        if (dayCheckThree != null) {
            dayCheckThree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {


                }
            });
        }

        // day4
        if (dayCheckFour != null) {
            dayCheckFour.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {


                }
            });
        }

        // day5
        if (dayCheckFive != null) {
            dayCheckFive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {


                }
            });
        }

        // day6
        if (dayCheckSix != null) {
            dayCheckSix.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {


                }
            });
        }

        // day7
        if (dayCheckSeven != null) {
            dayCheckSeven.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {


                }
            });
        }

        doneButton.setOnClickListener(this);
        musicLayout.setOnClickListener(this);
        rateLayout.setOnClickListener(this);

        if (durationLayout != null) {
            durationLayout.setOnClickListener(this);
        }

        if (deleteLayout != null) {
            deleteLayout.setOnClickListener(this);
        }

        if (repeatSwitch != null) {
            // Turning repeat on shows the day boxes and checks all seven; turning it off hides
            // them and clears all. restoreRepeatDays sets the switch before the boxes, so its own
            // values win over this reset.
            repeatSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        if (repeatDaysLayout != null) {
                            repeatDaysLayout.setVisibility(View.VISIBLE);
                            dayCheckOne.setChecked(true);
                            dayCheckTwo.setChecked(true);
                            dayCheckThree.setChecked(true);
                            dayCheckFour.setChecked(true);
                            dayCheckFive.setChecked(true);
                            dayCheckSix.setChecked(true);
                            dayCheckSeven.setChecked(true);
                        }
                    } else {
                        if (repeatDaysLayout != null) {
                            repeatDaysLayout.setVisibility(View.GONE);
                            dayCheckOne.setChecked(false);
                            dayCheckTwo.setChecked(false);
                            dayCheckThree.setChecked(false);
                            dayCheckFour.setChecked(false);
                            dayCheckFive.setChecked(false);
                            dayCheckSix.setChecked(false);
                            dayCheckSeven.setChecked(false);
                        }
                    }
                }
            });
        }

        // Consumes every touch that reaches the root so it does not pass through to views behind
        // this fragment.
        rootView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Only the last item the wheel reports is kept; the index is ignored.
        ampmPicker.setOnSelectListener(new PickerScrollView.OnSelectListener() {

            @Override
            public void onSelect(ItemPicker pickers, int index) {
                selectedAmPm = pickers;
            }
        });
        hourPicker.setOnSelectListener(new PickerScrollView.OnSelectListener() {

            @Override
            public void onSelect(ItemPicker pickers, int index) {
                selectedHour = pickers;
            }
        });
        minutePicker.setOnSelectListener(new PickerScrollView.OnSelectListener() {

            @Override
            public void onSelect(ItemPicker pickers, int index) {
                selectedMinute = pickers;
            }
        });

        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The percentage label changes only when the drag ends, not while the thumb moves.
                volumePercentText.setText(seekBar.getProgress() + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });
        // Clears the activity's selection before leaving, so a later open does not reuse the
        // chosen music.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlarmSettingMainActivity main = (AlarmSettingMainActivity) getActivity();
                main.clearSelection();
                FragmentNavigator.goBack(main);
            }
        });
    }

    /**
     * Fills the wheels, centres each one, then lets bindAlarmInfo move them to the stored alarm
     * time when one exists.
     */
    @Override
    public void initData() {
        amPmItems = createAmPmItems();
        hourItems = createHourItems();
        minuteItems = createMinuteItems();
        alarmTimeHolder = new AlarmTimeHolder();
        ampmPicker.setData(amPmItems);
        hourPicker.setData(hourItems);
        minutePicker.setData(minuteItems);
        // Centring by size/2 puts the AM/PM wheel on PM (index 1), the 12-hour wheel on "7" (index
        // 6) or the 24-hour wheel on "12", and the minute wheel on "30".
        ampmPicker.setSelected(amPmItems.size() / 2);
        hourPicker.setSelected(hourItems.size() / 2);
        minutePicker.setSelected(minuteItems.size() / 2);

        bindAlarmInfo();

    }

    /**
     * Handles the rows registered in bindListeners; the music, rate and duration choices open on
     * top of this fragment in the activity's R.id.vfrag container.
     */
    @Override
    public void onClick(final View v) {
        AlarmSettingMainActivity alarmSettingMainActivity = (AlarmSettingMainActivity) getActivity();
        if (v == doneButton) {
            // The picked time is stored before the device call, so submitAlarm and saveAlarm read
            // a fixed value even if the wheels move later.
            applyPickedTime();
            final DeviceItem device = WAApplication.appInstance.currentDevice;
            if (device == null) return;
            // The device's own date and time are needed to turn the local alarm time into UTC; the
            // save starts only from onSuccess, so no alarm is written without them.
            DeviceActions.getDeviceProperty(device, new DeviceActions.DevicePropertyCallback() {
                @Override
                public void onSuccess(String uuid, DeviceProperty property) {
                    deviceTime = property.date + " " + property.time;
                    submitAlarm();

                }

                @Override
                public void onFailure(Throwable error) {
                }
            });
        } else if (v == musicLayout) {
            if (alarmSettingMainActivity == null) return;

            FragmentNavigator.addFragment(alarmSettingMainActivity, R.id.vfrag,
                    new FragAlarmMusicChooser(), true);


        } else if (v == rateLayout) {

            // The rate chooser opens only on the old layout; the new layout edits days through the
            // switch and day boxes.
            if (!AppConfig.isNewAlarmLayout) {
                if (alarmSettingMainActivity == null) return;

                FragAlarmRateChooser chooser = new FragAlarmRateChooser();
                chooser.setRateSettings(alarmSettingMainActivity.getRateSettings());

                FragmentNavigator.addFragment(alarmSettingMainActivity, R.id.vfrag,
                        chooser, true);
            }
        } else if (v == durationLayout) {

            if (alarmSettingMainActivity == null) return;

            FragAlarmDuration alarmDuration = new FragAlarmDuration();
            // The listener writes the chosen minutes back into durationMinutes and the label; 0 or
            // less shows the no-limit text.
            alarmDuration.setDurationListener(new FragAlarmDuration.DurationListener() {
                @Override
                public void onDurationChanged(int minutes) {
                    durationMinutes = minutes;
                    if (durationText != null) {
                        if (minutes > 0) {
                            durationText.setText(formatDuration(durationMinutes));
                        } else {
                            durationText.setText(SkinResources.getString("alarm_No_limit"));
                        }
                    }
                }
            });
            // Passes the current value so the duration screen opens on it.
            alarmDuration.setDuration(durationMinutes);
            FragmentNavigator.addFragment(alarmSettingMainActivity, R.id.vfrag,
                    alarmDuration, true);
        } else if (v == deleteLayout) {
            AlarmSettingMainActivity alarmSettingActivity = (AlarmSettingMainActivity) getActivity();
            if (alarmSettingActivity == null) return;

            // Deletes the activity's current alarm info, whatever alarmIndex is.
            deleteAlarm(alarmSettingActivity.getAlarmInfo());
        }

    }

    /**
     * Converts the selected labels to a 0-23 hour. In 12-hour mode AM 12 becomes 0, PM 12 stays 12
     * and other PM hours add 12, so "7" PM gives 19 and "12" AM gives 0. It needs selectedHour and
     * selectedMinute, and selectedAmPm in 12-hour mode, to be set.
     */
    private void applyPickedTime() {
        int h = Integer.valueOf(selectedHour.getShowContent());
        int m = Integer.valueOf(selectedMinute.getShowContent());
        if (!use24Hour) {
            if (selectedAmPm.getShowContent().equals(amText)) {
                if (h == 12) h = 0;
            } else {
                if (h == 12) {
                    h = 12;
                } else {
                    h += 12;
                }
            }
        }

        AppLogger.log("ALARM-UI", "ALARM hour: " + h + "  minute:" + m);
        // Hour and minute are stored without padding, so 7:05 is stored as "7" and "5".
        alarmTimeHolder.setHour(String.valueOf(h));
        alarmTimeHolder.setMinute(String.valueOf(m));
    }

    /**
     * Picks the music context item, derives the alarm name, and for each source type builds
     * queueContent and calls scheduleAlarm; PresetSongs calls it as a key-map alarm. A type that
     * matches no branch, or a branch whose extras have the wrong class, schedules nothing.
     */
    private void submitAlarm() {
        // Drops any timeout still pending from an earlier attempt before scheduleAlarm posts a new
        // one.
        handler.removeCallbacks(timeoutRunnable);
        errorMessage = SkinResources.getString("alarm_Set_fail");

        AlarmSettingMainActivity alarmSettingMainActivity = (AlarmSettingMainActivity) getActivity();
        if (alarmSettingMainActivity == null) return;
        AlarmContextItem item = alarmSettingMainActivity.getContextItem();

        // With no item picked in this session, the slot's own stored item is used for the first or
        // second alarm.
        if (alarmIndex == 1 && item == null) {
            item = alarmSettingMainActivity.getFirstContextItem();
        } else if (alarmIndex == 2 && item == null) {
            item = alarmSettingMainActivity.getSecondContextItem();
        }

        String type = null;
        deviceName = alarmSettingMainActivity.getDeviceName();

        // When editing without a new choice, the stored context name is kept unchanged; a new
        // alarm must have a chosen item or the save stops with a toast.
        if (isEditMode()) {
            if (item != null) {
                alarmName = deviceName + "_" + item.getName();
            } else {
                alarmName = alarmSettingMainActivity.getAlarmInfo().getContext();
            }
        } else {
            if (item != null) {
                alarmName = deviceName + "_" + item.getName();
            } else {
                WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("alarm_Content_is_empty__please_choose_a_valid_music"));
                return;
            }
        }
        // Kept apart because the PresetSongs and Douban branches replace alarmName below.
        alarmTitle = alarmName;

        if (item != null)
            type = item.getType();

        if (type != null) {
            // For the first alarm slot a SourceItemBase extra takes precedence over the type
            // checks below; it is renamed to the alarm title and marked as a custom list before
            // being serialized.
            if (alarmIndex == 1 && item.getExtras() != null && item.getExtras() instanceof SourceItemBase) {
                SourceItemBase sourceItem = (SourceItemBase) item.getExtras();
                sourceItem.Name = alarmTitle;
                sourceItem.bCustomList = true;
                queueContent = org.teleal.cling.c.a.a.n.f(sourceItem);
                scheduleAlarm(false);
            } else if (type.equals(org.teleal.cling.c.a.a.z.a.d)) {
                String queueUri = item.getSearchUrl();
                if (item.getExtras() != null) {
                    List favInfoTuneInList = (List) item.getExtras();
                    queueContent = org.teleal.cling.c.a.a.v.a.e(new a(alarmTitle, org.teleal.cling.c.a.a.z.a.d, queueUri), favInfoTuneInList);
                    scheduleAlarm(false);
                }
            } else if (type.equals("MyFavouriteQueue")) {
                // A single favourite album is wrapped in a one-item list and built together with
                // its play URI.
                if (item.getExtras() instanceof AlbumInfo) {
                    AlbumInfo info = (AlbumInfo) item.getExtras();
                    List<AlbumInfo> list = new ArrayList<>();
                    list.add(info);
                    queueContent = org.teleal.cling.c.a.a.v.a.c(new a(alarmTitle, "MyFavouriteQueue", info.playUri), list);
                    scheduleAlarm(false);
                }
            } else if (type.equals("PresetSongs")) {
                queueContent = null;
                alarmName = String.valueOf(item.getPresetIndex());
                scheduleAlarm(true);
            } else if (type.equals("iHeartRadio")) {
                if (item.getExtras() instanceof IHeartRadioAlbumInfo) {
                    IHeartRadioAlbumInfo info = (IHeartRadioAlbumInfo) item.getExtras();
                    a cPlayAlbum = new a(alarmTitle, "iHeartRadio", info.presetSearchUrl);
                    cPlayAlbum.n = IHeartRadioAccountManager.getInstance().getUserInfo(WAApplication.appInstance.currentDevice.uuid).name;
                    queueContent = org.teleal.cling.c.a.a.v.a.a(cPlayAlbum);
                    scheduleAlarm(false);
                }
            } else if (type.equals("TuneIn")) {
                if (item.getExtras() != null && item.getExtras() instanceof ArrayList) {
                    List favInfoTuneInList = (List) item.getExtras();
                    SourceItemBase sourceItem = new SourceItemBase();
                    sourceItem.Name = alarmName;
                    sourceItem.Source = "TuneIn";
                    sourceItem.SearchUrl = item.getSearchUrl();
                    sourceItem.isRadio = true;
                    sourceItem.bCustomList = true;
                    queueContent = org.teleal.cling.c.a.a.n.a(sourceItem, favInfoTuneInList, 0);
                    scheduleAlarm(false);
                }
            } else if (type.equals("newTuneIn")) {
                if (item.getExtras() != null && item.getExtras() instanceof ArrayList) {
                    List favInfoTuneInList = (List) item.getExtras();
                    SourceItemBase sourceItem = new SourceItemBase();
                    sourceItem.Name = alarmName;
                    sourceItem.Source = "newTuneIn";
                    sourceItem.SearchUrl = item.getSearchUrl();
                    sourceItem.isRadio = true;
                    sourceItem.bCustomList = true;
                    queueContent = org.teleal.cling.c.a.a.n.a(sourceItem, favInfoTuneInList, 0);
                    scheduleAlarm(false);
                }
            } else if (type.equals("Qingtingfm")) {
                // Reuses the source item carried in the AlarmSourceData, renamed and marked as a
                // custom list, with its item list.
                if (item.getExtras() != null && item.getExtras() instanceof AlarmSourceData) {
                    AlarmSourceData sourceData = (AlarmSourceData) item.getExtras();
                    SourceItemBase si = sourceData.sourceItem;
                    si.Name = alarmName;
                    si.bCustomList = true;
                    queueContent = org.teleal.cling.c.a.a.n.a(si, sourceData.itemList, 0);
                    scheduleAlarm(false);
                }
            } else if (type.equals("Douban")) {
                // Douban saves without a queue under the item's own name as a play-queue alarm.
                queueContent = null;
                alarmName = item.getName();
                scheduleAlarm(false);
            } else if (type.equals("Rhapsody")) {
                if (item.getExtras() != null && item.getExtras() instanceof a) {
                    a sCloudMusic = (a) item.getExtras();
                    sCloudMusic.a = alarmTitle;
                    sCloudMusic.b = "";

                    sCloudMusic.n = RhapsodyAccountManager.getInstance().getUserInfo(WAApplication.appInstance.currentDevice.uuid, "Rhapsody").username;

                    queueContent = org.teleal.cling.c.a.a.v.a.b(sCloudMusic, null);
                    scheduleAlarm(false);
                }
            } else if (type.equalsIgnoreCase("Tidal")) {
                if (item.getExtras() != null && item.getExtras() instanceof a) {
                    a sCloudMusic = (a) item.getExtras();
                    sCloudMusic.a = alarmTitle;
                    sCloudMusic.b = "";

                    sCloudMusic.n = TidalUserManager.getInstance().getUserInfo(WAApplication.appInstance.currentDevice.uuid).username;
                    sCloudMusic.m = true;
                    queueContent = org.teleal.cling.c.a.a.v.a.f(sCloudMusic, null);
                    scheduleAlarm(false);
                } else if (item.getExtras() != null && item.getExtras() instanceof AlarmSourceData) {
                    AlarmSourceData tidalMusic = (AlarmSourceData) item.getExtras();
                    SourceItemBase base = tidalMusic.sourceItem;
                    a sCloudMusic = new a();
                    sCloudMusic.c = base.SearchUrl;
                    sCloudMusic.a = alarmTitle;
                    sCloudMusic.b = "";
                    sCloudMusic.m = true;
                    sCloudMusic.n = TidalUserManager.getInstance().getUserInfo(WAApplication.appInstance.currentDevice.uuid).username;

                    queueContent = org.teleal.cling.c.a.a.v.a.f(sCloudMusic, tidalMusic.itemList);
                    scheduleAlarm(false);
                }
            } else if (type.equalsIgnoreCase("Ximalaya") || type.equalsIgnoreCase("")) {
                if (item.getExtras() != null && item.getExtras() instanceof AlarmSourceData) {
                    AlarmSourceData base = (AlarmSourceData) item.getExtras();
                    SourceItemBase ximalayaFm = base.sourceItem;
                    ximalayaFm.Name = alarmName;
                    ximalayaFm.bCustomList = true;
                    queueContent = org.teleal.cling.c.a.a.n.a(ximalayaFm, base.itemList, 0);
                    scheduleAlarm(false);
                }
            } else if (type.equalsIgnoreCase("Deezer")) {
                if (item.getExtras() != null && item.getExtras() instanceof AlarmSourceData) {
                    AlarmSourceData deezerSong = (AlarmSourceData) item.getExtras();
                    SourceItemBase source = deezerSong.sourceItem;
                    source.Name = alarmName;
                    source.bCustomList = false;
                    queueContent = org.teleal.cling.c.a.a.n.a(source);
                    scheduleAlarm(false);
                }
            } else if (type.equalsIgnoreCase("Prime")) {
                if (item.getExtras() != null && item.getExtras() instanceof AlarmSourceData) {
                    AlarmSourceData base = (AlarmSourceData) item.getExtras();
                    SourceItemBase source = base.sourceItem;
                    source.Name = alarmName;
                    source.bCustomList = false;
                    queueContent = org.teleal.cling.c.a.a.n.b(source);
                    scheduleAlarm(false);
                }
            } else if (type.equalsIgnoreCase("UPnPServer")) {
                if (item.getExtras() != null && item.getExtras() instanceof AlarmSourceData) {
                    AlarmSourceData dlnaMusic = (AlarmSourceData) item.getExtras();
                    SourceItemBase base = dlnaMusic.sourceItem;
                    base.Name = deviceName + "_" + base.Name;
                    base.bCustomList = true;
                    base.LastPlayIndex = String.valueOf(item.getPresetIndex());
                    queueContent = org.teleal.cling.c.a.a.n.a(base, dlnaMusic.itemList, item.getPresetIndex());
                    scheduleAlarm(false);
                }
            }
        } else {
            // A context of at most two characters is a preset key number
            scheduleAlarm(alarmName != null && alarmName.length() <= 2);
        }
    }

    /**
     * Registers for album info messages and starts the device refresh timers; onDestroy undoes
     * both.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlbumInfoManager.getInstance().addObserver(this);
        startRefreshTimers();
    }

    /**
     * Runs initViews, bindListeners, initData and applyTheme on each call, also for a reused root
     * view, so wheels and texts are rebuilt from the activity's current alarm every time.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            if (AppConfig.useAltLayout) {
                rootView = inflater.inflate(R.layout.frag_alarm_picker_layout_new, null);
            } else {
                rootView = inflater.inflate(R.layout.frag_alarm_picker_layout_new, null);
            }

            // The custom skin with the new alarm layout replaces the view inflated just above.
            if (AppConfig.isCustomSkin && AppConfig.isNewAlarmLayout) {
                rootView = inflater.inflate(R.layout.frag_alarm_picker_layout_muzo2, null);
            }

        } else {
            // A view can have only one parent, so the kept root is removed from its old container
            // before being returned again.
            if (rootView.getParent() != null) {
                ViewGroup parent = (ViewGroup) rootView.getParent();
                parent.removeView(rootView);
            }
        }
        initViews();
        bindListeners();
        initData();
        applyTheme();
        return rootView;
    }

    /**
     * Sizes the seven day boxes as equal squares that fill the screen width. Example: a 1080 px
     * screen with width_24 = 72, width_15 = 45 and width_12 = 36 leaves 1080 - 144 - 270 - 72 =
     * 594, so each box is 594 / 7 = 84 px.
     */
    private void layoutRepeatBoxes() {
        DisplayMetrics dm  =getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int padding = getResources().getDimensionPixelSize(R.dimen.width_24) * 2;
        int lineSize = getResources().getDimensionPixelSize(R.dimen.width_15) * 6;
        int buttonSize = getResources().getDimensionPixelSize(R.dimen.width_12) * 2;
        // The six width_15 gaps match the left margins given to boxes two to seven below; integer
        // division drops the remainder.
        int squareSize = screenWidth - padding - lineSize - buttonSize;
        int size = squareSize / 7;

        LinearLayout.LayoutParams lp0 = new LinearLayout.LayoutParams(size, size);
        lp0.gravity = Gravity.CENTER_VERTICAL;
        dayCheckOne.setLayoutParams(lp0);

        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(size, size);
        lp1.gravity = Gravity.CENTER_VERTICAL;
        lp1.leftMargin = getResources().getDimensionPixelSize(R.dimen.width_15);
        dayCheckTwo.setLayoutParams(lp1);

        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(size, size);
        lp2.gravity = Gravity.CENTER_VERTICAL;
        lp2.leftMargin = getResources().getDimensionPixelSize(R.dimen.width_15);
        dayCheckThree.setLayoutParams(lp2);

        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(size, size);
        lp3.gravity = Gravity.CENTER_VERTICAL;
        lp3.leftMargin = getResources().getDimensionPixelSize(R.dimen.width_15);
        dayCheckFour.setLayoutParams(lp3);

        LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(size, size);
        lp4.gravity = Gravity.CENTER_VERTICAL;
        lp4.leftMargin = getResources().getDimensionPixelSize(R.dimen.width_15);
        dayCheckFive.setLayoutParams(lp4);

        LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(size, size);
        lp5.gravity = Gravity.CENTER_VERTICAL;
        lp5.leftMargin = getResources().getDimensionPixelSize(R.dimen.width_15);
        dayCheckSix.setLayoutParams(lp5);

        LinearLayout.LayoutParams lp6 = new LinearLayout.LayoutParams(size, size);
        lp6.gravity = Gravity.CENTER_VERTICAL;
        lp6.leftMargin = getResources().getDimensionPixelSize(R.dimen.width_15);
        dayCheckSeven.setLayoutParams(lp6);
    }

    /**
     * Colors the views from the theme. The custom skin branch runs after the general label colors
     * and overrides them, and the new alarm layout also restyles row backgrounds, the switch and
     * the day boxes.
     */
    public void applyTheme() {
        // Adjust repeat box sizes for the custom skin
        if (AppConfig.isCustomSkin && AppConfig.isNewAlarmLayout) {
            layoutRepeatBoxes();
        }
        // The volume icon is wrapped and tinted with the primary text color for both states of the
        // color list.
        Drawable tintable = WAApplication.appInstance.getResources().getDrawable(R.drawable.devicemanage_alarmsetting_002_an);
        tintable = SkinResources.wrapDrawable(tintable);
        int tipPrimary = ThemeColors.textColorPrimary;
        tintable = SkinResources.tintDrawable(tintable, SkinResources.createColorStateList(tipPrimary, tipPrimary));
        if (volumeIcon != null && tintable != null) {
            volumeIcon.setImageDrawable(tintable);
        }

        if (musicLabel != null) {
            musicLabel.setTextColor(ThemeColors.secondaryTextColor);
        }

        if (rateLabel != null) {
            rateLabel.setTextColor(ThemeColors.secondaryTextColor);
        }
        if (volumeLabel != null) {
            volumeLabel.setTextColor(ThemeColors.secondaryTextColor);
        }
        if (durationLabel != null) {
            durationLabel.setTextColor(ThemeColors.secondaryTextColor);
        }

        // Both helpers run on every layout; the custom skin branch then sets the same chevrons on
        // the repeat and music rows again.
        styleVolumeSeekBar();
        applyArrowIcons();

        View delete  =rootView.findViewById(R.id.v_empty_1);
        if (delete != null) {
            delete.setBackgroundColor(Color.TRANSPARENT);
        }
        if (AppConfig.isCustomSkin) {
            if (hourPicker != null) {
                hourPicker.setTextColor(ThemeColors.titleColor);
            }
            if (minutePicker != null) {
                minutePicker.setTextColor(ThemeColors.titleColor);
            }
            if (ampmPicker != null) {
                ampmPicker.setTextColor(ThemeColors.titleColor);
            }

            if (musicLabel != null) {
                musicLabel.setTextColor(ThemeColors.titleColor);
            }

            if (rateLabel != null) {
                rateLabel.setTextColor(ThemeColors.titleColor);
            }
            if (volumeLabel != null) {
                volumeLabel.setTextColor(ThemeColors.titleColor);
            }
            if (durationLabel != null) {
                durationLabel.setTextColor(ThemeColors.titleColor);
            }

            Drawable chevron0 = SkinResources.tintDrawable(SkinResources.getDrawable("devicelist_settings_more_default"), ColorStateList.valueOf(ThemeColors.secondaryTextColor));
            repeatText.setCompoundDrawablesWithIntrinsicBounds(null, null, chevron0, null);
            queueNameText.setCompoundDrawablesWithIntrinsicBounds(null, null, chevron0, null);

            if (durationText != null) {
                durationText.setCompoundDrawablesWithIntrinsicBounds(null, null, chevron0, null);
            }

            lineTop.setBackgroundColor(WAApplication.resourcesHolder.getColor(R.color.color_9B9B9B));
            lineMiddle.setBackgroundColor(WAApplication.resourcesHolder.getColor(R.color.color_9B9B9B));
            if (lineBottom != null) {
                lineBottom.setBackgroundColor(WAApplication.resourcesHolder.getColor(R.color.color_9B9B9B));
            }

            if (AppConfig.isNewAlarmLayout) {
                if (ampmPickerLayout != null) {
                    // Tints row backgrounds with the title color at 4% alpha; each of these rows
                    // must have a background in the layout, since getBackground is not
                    // null-checked.
                    ampmPickerLayout.getBackground().setTint(SkinResources.withAlpha(0.04f, ThemeColors.titleColor));
                }

                if (repeatLayout != null) {
                    repeatLayout.getBackground().setTint(SkinResources.withAlpha(0.04f, ThemeColors.titleColor));
                }

                if (midLayout != null) {
                    midLayout.getBackground().setTint(SkinResources.withAlpha(0.04f, ThemeColors.titleColor));
                }

                if (durationLayout != null) {
                    durationLayout.getBackground().setTint(SkinResources.withAlpha(0.04f, ThemeColors.titleColor));
                }

                if (deleteLayout != null) {
                    deleteLayout.getBackground().setTint(SkinResources.withAlpha(0.04f, ThemeColors.titleColor));
                }

                if (repeatSwitch != null) {
                    repeatSwitch.setBackground(null);
                    int primary = ThemeColors.textColorPrimary;
                    repeatSwitch.setThumbResource(R.drawable.global_switch_thumb);
                    Drawable drawable = SkinResources.getDrawable(WAApplication.appInstance, 0, "global_switch_track");
                    // The track is tinted from a color list of the disabled color and the primary
                    // color, so the off and on states differ.
                    drawable = SkinResources.tintDrawable(drawable, SkinResources.createColorStateList(ThemeColors.disabledColor, primary));
                    if (drawable != null) {
                        repeatSwitch.setTrackDrawable(drawable);
                    }
                }

                // Each day box gets a state list: checked shows the checked background tinted with
                // the primary color, unchecked shows the plain background with a 1-width stroke in
                // the title color at 50% alpha. The other six boxes repeat the same setup.
                if (dayCheckOne != null) {
                    StateListDrawable shape = new StateListDrawable();
                    GradientDrawable drawable = (GradientDrawable) getResources().getDrawable(R.drawable.alarm_rate_bg);
                    drawable.setStroke(getResources().getDimensionPixelSize(R.dimen.width_1), SkinResources.withAlpha(0.5f, ThemeColors.titleColor));
                    Drawable stateChecked = getResources().getDrawable(R.drawable.alarm_rate_checked_bg);
                    stateChecked.setTint(ThemeColors.textColorPrimary);
                    shape.addState(new int[] { android.R.attr.state_checked }, stateChecked);
                    shape.addState(new int[] { -android.R.attr.state_checked }, drawable);
                    ColorStateList list = SkinResources.createColorStateList(SkinResources.withAlpha(0.5f, ThemeColors.titleColor), getResources().getColor(R.color.black));
                    dayCheckOne.setBackground(shape);
                    dayCheckOne.setTextColor(list);
                }

                if (dayCheckTwo != null) {
                    StateListDrawable shape = new StateListDrawable();
                    GradientDrawable drawable = (GradientDrawable) getResources().getDrawable(R.drawable.alarm_rate_bg);
                    drawable.setStroke(getResources().getDimensionPixelSize(R.dimen.width_1), SkinResources.withAlpha(0.5f, ThemeColors.titleColor));
                    Drawable stateChecked = getResources().getDrawable(R.drawable.alarm_rate_checked_bg);
                    stateChecked.setTint(ThemeColors.textColorPrimary);
                    shape.addState(new int[] { android.R.attr.state_checked }, stateChecked);
                    shape.addState(new int[] { -android.R.attr.state_checked }, drawable);
                    ColorStateList list = SkinResources.createColorStateList(SkinResources.withAlpha(0.5f, ThemeColors.titleColor), getResources().getColor(R.color.black));
                    dayCheckTwo.setBackground(shape);
                    dayCheckTwo.setTextColor(list);
                }

                if (dayCheckThree != null) {
                    StateListDrawable shape = new StateListDrawable();
                    GradientDrawable drawable = (GradientDrawable) getResources().getDrawable(R.drawable.alarm_rate_bg);
                    drawable.setStroke(getResources().getDimensionPixelSize(R.dimen.width_1), SkinResources.withAlpha(0.5f, ThemeColors.titleColor));
                    Drawable stateChecked = getResources().getDrawable(R.drawable.alarm_rate_checked_bg);
                    stateChecked.setTint(ThemeColors.textColorPrimary);
                    shape.addState(new int[] { android.R.attr.state_checked }, stateChecked);
                    shape.addState(new int[] { -android.R.attr.state_checked }, drawable);
                    ColorStateList list = SkinResources.createColorStateList(SkinResources.withAlpha(0.5f, ThemeColors.titleColor), getResources().getColor(R.color.black));
                    dayCheckThree.setBackground(shape);
                    dayCheckThree.setTextColor(list);
                }

                if (dayCheckFour != null) {
                    StateListDrawable shape = new StateListDrawable();
                    GradientDrawable drawable = (GradientDrawable) getResources().getDrawable(R.drawable.alarm_rate_bg);
                    drawable.setStroke(getResources().getDimensionPixelSize(R.dimen.width_1), SkinResources.withAlpha(0.5f, ThemeColors.titleColor));
                    Drawable stateChecked = getResources().getDrawable(R.drawable.alarm_rate_checked_bg);
                    stateChecked.setTint(ThemeColors.textColorPrimary);
                    shape.addState(new int[] { android.R.attr.state_checked }, stateChecked);
                    shape.addState(new int[] { -android.R.attr.state_checked }, drawable);
                    ColorStateList list = SkinResources.createColorStateList(SkinResources.withAlpha(0.5f, ThemeColors.titleColor), getResources().getColor(R.color.black));
                    dayCheckFour.setBackground(shape);
                    dayCheckFour.setTextColor(list);
                }

                if (dayCheckFive != null) {
                    StateListDrawable shape = new StateListDrawable();
                    GradientDrawable drawable = (GradientDrawable) getResources().getDrawable(R.drawable.alarm_rate_bg);
                    drawable.setStroke(getResources().getDimensionPixelSize(R.dimen.width_1), SkinResources.withAlpha(0.5f, ThemeColors.titleColor));
                    Drawable stateChecked = getResources().getDrawable(R.drawable.alarm_rate_checked_bg);
                    stateChecked.setTint(ThemeColors.textColorPrimary);
                    shape.addState(new int[] { android.R.attr.state_checked }, stateChecked);
                    shape.addState(new int[] { -android.R.attr.state_checked }, drawable);
                    ColorStateList list = SkinResources.createColorStateList(SkinResources.withAlpha(0.5f, ThemeColors.titleColor), getResources().getColor(R.color.black));
                    dayCheckFive.setBackground(shape);
                    dayCheckFive.setTextColor(list);
                }

                if (dayCheckSix != null) {
                    StateListDrawable shape = new StateListDrawable();
                    GradientDrawable drawable = (GradientDrawable) getResources().getDrawable(R.drawable.alarm_rate_bg);
                    drawable.setStroke(getResources().getDimensionPixelSize(R.dimen.width_1), SkinResources.withAlpha(0.5f, ThemeColors.titleColor));
                    Drawable stateChecked = getResources().getDrawable(R.drawable.alarm_rate_checked_bg);
                    stateChecked.setTint(ThemeColors.textColorPrimary);
                    shape.addState(new int[] { android.R.attr.state_checked }, stateChecked);
                    shape.addState(new int[] { -android.R.attr.state_checked }, drawable);
                    ColorStateList list = SkinResources.createColorStateList(SkinResources.withAlpha(0.5f, ThemeColors.titleColor), getResources().getColor(R.color.black));
                    dayCheckSix.setBackground(shape);
                    dayCheckSix.setTextColor(list);
                }

                if (dayCheckSeven != null) {
                    StateListDrawable shape = new StateListDrawable();
                    GradientDrawable drawable = (GradientDrawable) getResources().getDrawable(R.drawable.alarm_rate_bg);
                    drawable.setStroke(getResources().getDimensionPixelSize(R.dimen.width_1), SkinResources.withAlpha(0.5f, ThemeColors.titleColor));
                    Drawable stateChecked = getResources().getDrawable(R.drawable.alarm_rate_checked_bg);
                    stateChecked.setTint(ThemeColors.textColorPrimary);
                    shape.addState(new int[] { android.R.attr.state_checked }, stateChecked);
                    shape.addState(new int[] { -android.R.attr.state_checked }, drawable);
                    ColorStateList list = SkinResources.createColorStateList(SkinResources.withAlpha(0.5f, ThemeColors.titleColor), getResources().getColor(R.color.black));
                    dayCheckSeven.setBackground(shape);
                    dayCheckSeven.setTextColor(list);
                }
            }
        }
    }

    /**
     * Puts the tinted chevron at the right end of the repeat and music rows.
     */
    private void applyArrowIcons() {
        Drawable chevron = SkinResources.tintDrawable(SkinResources.getDrawable("devicelist_settings_more_default"), ColorStateList.valueOf(ThemeColors.secondaryTextColor));
        repeatText.setCompoundDrawablesWithIntrinsicBounds(null, null, chevron, null);
        queueNameText.setCompoundDrawablesWithIntrinsicBounds(null, null, chevron, null);
    }

    /**
     * Replaces the seek bar track with flat colors: gray background and secondary progress, and an
     * accent-colored progress layer.
     */
    private void styleVolumeSeekBar() {
        if (volumeSeekBar == null) {
            return;
        }
        Drawable background = new ColorDrawable(WAApplication.resourcesHolder.getColor(R.color.gray));
        Drawable secondary = new ColorDrawable(WAApplication.resourcesHolder.getColor(R.color.gray));
        // ScaleDrawable grows with the drawable level that SeekBar sets from progress; horizontal
        // scale 1.0 anchored left makes the bar fill from the left, and a negative vertical scale
        // leaves height unscaled.
        Drawable progress = new ScaleDrawable(new ColorDrawable(ThemeColors.accentColor), Gravity.LEFT, 1.0f, -1.0f);
        // SeekBar finds its layers by these three standard ids, so the ids must match the layer
        // order.
        LayerDrawable layer = new LayerDrawable(new Drawable[] { background, secondary, progress });
        layer.setId(0, android.R.id.background);
        layer.setId(1, android.R.id.secondaryProgress);
        layer.setId(2, android.R.id.progress);
        // The new drawable starts without bounds, so the old drawable's bounds are copied across
        // to draw correctly before the next layout.
        Rect bounds = volumeSeekBar.getProgressDrawable().getBounds();
        volumeSeekBar.setProgressDrawable(layer);
        volumeSeekBar.getProgressDrawable().setBounds(bounds);
    }

    /**
     * Unregisters first so no message reaches a destroyed fragment, then disposes the timers; a
     * disposed CompositeDisposable rejects later additions.
     */
    @Override
    public void onDestroy() {
        AlbumInfoManager.getInstance().deleteObserver(this);
        super.onDestroy();
        if (!disposables.isDisposed()) {
            disposables.dispose();
        }
    }

    /**
     * Called by AlbumInfoManager; only AlbumInfoMessage payloads are handled, anything else is
     * ignored.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof AlbumInfoMessage) {
            onAlbumInfoChanged((AlbumInfoMessage) data);
        }
    }

    /**
     * Loads the activity's repeat days into the switch and day boxes; without an activity the
     * switch is just disabled. Day index 0 maps to the first box and 6 to the seventh.
     */
    public void restoreRepeatDays() {
        AlarmSettingMainActivity mainActivity = (AlarmSettingMainActivity) getActivity();
        if (mainActivity != null) {
            repeatSwitch.setEnabled(true);
            AlarmDaysBean rateSettings = mainActivity.getRateSettings();
            // A one-time alarm turns repeat off and hides the day boxes.
            if (rateSettings.isOnce()) {
                repeatSwitch.setChecked(false);
                repeatDaysLayout.setVisibility(View.GONE);
            } else {
                // Setting the switch fires its listener, which checks all seven boxes; the loop
                // below then sets each box from the stored days.
                repeatSwitch.setChecked(true);
                repeatDaysLayout.setVisibility(View.VISIBLE);
                // Bounded by both the label count and index 6, so extra labels never reach a box
                // that does not exist.
                for (int i = 0; i < weekNames.length; i++) {
                    if (i <= 6) {
                        if (rateSettings.isDaySet(i)) {
                            if (i == 0) {
                                dayCheckOne.setChecked(true);
                            }

                            if (i == 1) {
                                dayCheckTwo.setChecked(true);
                            }

                            if (i == 2) {
                                dayCheckThree.setChecked(true);
                            }

                            if (i == 3) {
                                dayCheckFour.setChecked(true);
                            }

                            if (i == 4) {
                                dayCheckFive.setChecked(true);
                            }

                            if (i == 5) {
                                dayCheckSix.setChecked(true);
                            }

                            if (i == 6) {
                                dayCheckSeven.setChecked(true);
                            }
                        } else {
                            if (i == 0) {
                                dayCheckOne.setChecked(false);
                            }

                            if (i == 1) {
                                dayCheckTwo.setChecked(false);
                            }

                            if (i == 2) {
                                dayCheckThree.setChecked(false);
                            }

                            if (i == 3) {
                                dayCheckFour.setChecked(false);
                            }

                            if (i == 4) {
                                dayCheckFive.setChecked(false);
                            }

                            if (i == 5) {
                                dayCheckSix.setChecked(false);
                            }

                            if (i == 6) {
                                dayCheckSeven.setChecked(false);
                            }
                        }
                    }
                }
            }
        } else {
            repeatSwitch.setEnabled(false);
        }
    }

    /**
     * Clears earlier subscriptions first so repeated calls do not stack timers. Each refresh runs
     * only while the app is in front, Wi-Fi is connected and a current device exists.
     */
    public void startRefreshTimers() {
        disposables.clear();
        // Refresh the player state once a second for five ticks, then every 15 seconds
        disposables.add(Flowable.intervalRange(0, 5, 0, 1, TimeUnit.SECONDS, Schedulers.io())
                .filter(l -> com.blankj.utilcode.util.AppUtils.isAppForeground())
                .filter(l -> NetworkUtils.isWifiConnected())
                .filter(l -> WAApplication.appInstance.currentDevice != null)
                .subscribe((tick) -> {
                    DeviceManager.getInstance().refreshDevice(WAApplication.appInstance.currentDevice.uuid);
                }));

        // Emits first at 15 seconds and then every 15 seconds until disposed, on the io scheduler.
        disposables.add(Flowable.interval(15, 15, TimeUnit.SECONDS, Schedulers.io())
                .filter(l -> com.blankj.utilcode.util.AppUtils.isAppForeground())
                .filter(l -> NetworkUtils.isWifiConnected())
                .filter(l -> WAApplication.appInstance.currentDevice != null)
                .subscribe((tick) -> {
                    DeviceManager.getInstance().refreshDevice(WAApplication.appInstance.currentDevice.uuid);
                }));
    }

    /**
     * Starts the 12-second timeout and the loading indicator, then saves directly when
     * queueContent is null or builds the backup queue first. A synchronous exception shows the
     * error, hides loading, returns to the previous screen and notifies album observers.
     */
    private void scheduleAlarm(boolean isKeyMap) {
        final DeviceService deviceService = AlarmSettingMainActivity.getDeviceService();
        handler.postDelayed(timeoutRunnable, 12 * 1000);
        WAApplication.appInstance.showLoading(getActivity(), true, null);
        try {
            if (queueContent == null) {
                saveAlarm(deviceService, deviceName, alarmName, isKeyMap, errorMessage);
            } else {
                createQueueAndAlarm(deviceService, queueContent, deviceName, alarmName, errorMessage);
            }
        } catch (Exception e) {
            WAApplication.appInstance.showToast(getActivity(), true, errorMessage);
            WAApplication.appInstance.showLoading(getActivity(), false, null);
            FragmentNavigator.goBack(getActivity());
            AlbumInfoManager.getInstance().notifyChanged();
        }
    }

    /**
     * The new alarm layout always uses the 24-hour clock, whatever value is passed.
     */
    public void setUse24Hour(boolean use24Hour) {
        this.use24Hour = use24Hour;

        if (AppConfig.isNewAlarmLayout) {
            this.use24Hour = true;
        }
    }

    /**
     * The alarm is saved only after the backup queue is created, and always as a play-queue alarm;
     * on failure no alarm is written and the loading state is cleared.
     */
    private void createQueueAndAlarm(final DeviceService deviceService, final String content, final String deviceName,
                                     final String alarmTitle, final String errorMsg) {
        deviceService.makeBackupQueue(content, new ServiceCallback() {

            @Override
            public void onSuccess(Map model) {
                saveAlarm(deviceService, deviceName, alarmTitle, false, errorMsg);
            }

            @Override
            public void onFailure(Throwable error) {
                WAApplication.appInstance.showToast(null, true, errorMsg);
                handler.removeCallbacks(timeoutRunnable);
                WAApplication.appInstance.showLoading(getActivity(), false, null);
            }
        });
    }

    /**
     * Sends a backup queue whose result is only logged; saveAlarm uses it to resend the cached
     * queue context after a save attempt.
     */
    private void backupDlnaQueue(DeviceService deviceService, String content, final String errorMsg) {
        deviceService.makeBackupQueue(content, new ServiceCallback() {

            @Override
            public void onSuccess(Map model) {
                AppLogger.log("ALARM-UI", "makeDlnaBackUpQueue success ");
            }

            @Override
            public void onFailure(Throwable error) {
                AppLogger.log("ALARM-UI", "makeDlnaBackUpQueue failure ");
            }
        });
    }

    /**
     * Builds the AlarmInfo from the form and sends it. The device name is the alarm's name and the
     * passed title is its context. isKeyMap selects PlayKeyMap instead of PlayQueue, and each
     * result path removes the timeout and hides loading.
     */
    private void saveAlarm(final DeviceService deviceService, String deviceName, String alarmTitle, boolean isKeyMap, final String errorMsg) {
        AlarmSettingMainActivity alarmSettingActivity = (AlarmSettingMainActivity) getActivity();
        if (alarmSettingActivity == null) return;

        AlarmInfo alarmInfo = new AlarmInfo();
        alarmInfo.setName(deviceName);
        if (isKeyMap) {
            alarmInfo.setMethod(AlarmInfo.AlarmMethod.PlayKeyMap);
        } else {
            alarmInfo.setMethod(AlarmInfo.AlarmMethod.PlayQueue);
        }

        int volume = volumeSeekBar.getProgress();
        AppLogger.log("ALARM-UI", "ALARM Progress: " + volume);
        // A volume of 0 is sent as 50.
        if (volume == 0) {
            volume = 50;
        }
        alarmInfo.setVolume(volume);

        alarmInfo.setPlayTime("" + durationMinutes);
        alarmInfo.setEnable(AlarmInfo.AlarmEnable.Enable);

        alarmInfo.setContext(alarmTitle);
        // On the new layout the trigger comes from the switch and the days from the boxes, seventh
        // box to day 6 and first box to day 0; on the old layout both come from the activity's
        // rate settings.
        if (AppConfig.isNewAlarmLayout) {
            AlarmDaysBean daysBean = new AlarmDaysBean();
            if (!repeatSwitch.isChecked()) {
                alarmInfo.setTrigger(AlarmInfo.AlarmTrigger.Once);
            } else {
                alarmInfo.setTrigger(AlarmInfo.AlarmTrigger.EveryDay);
            }
            if (dayCheckSeven.isChecked()) {
                daysBean.addDay(6);
            } else {
                daysBean.removeDay(6);
            }

            if (dayCheckSix.isChecked()) {
                daysBean.addDay(5);
            } else {
                daysBean.removeDay(5);
            }

            if (dayCheckFive.isChecked()) {
                daysBean.addDay(4);
            } else {
                daysBean.removeDay(4);
            }

            if (dayCheckFour.isChecked()) {
                daysBean.addDay(3);
            } else {
                daysBean.removeDay(3);
            }

            if (dayCheckThree.isChecked()) {
                daysBean.addDay(2);
            } else {
                daysBean.removeDay(2);
            }

            if (dayCheckTwo.isChecked()) {
                daysBean.addDay(1);
            } else {
                daysBean.removeDay(1);
            }

            if (dayCheckOne.isChecked()) {
                daysBean.addDay(0);
            } else {
                daysBean.removeDay(0);
            }

            alarmInfo.setDaysSpecial(daysBean.getDays());
        } else {
            AlarmDaysBean daysBean = alarmSettingActivity.getRateSettings();
            if (daysBean.isOnce()) {
                alarmInfo.setTrigger(AlarmInfo.AlarmTrigger.Once);
            } else {
                alarmInfo.setTrigger(AlarmInfo.AlarmTrigger.EveryDay);
            }
            alarmInfo.setDaysSpecial(daysBean.getDays());
        }

        // Converts the stored local hour and minute with the device's date and time to the UTC
        // string the device expects.
        String sendTime = alarmTimeHolder.toUtcTime(WAApplication.appInstance, deviceTime);
        AppLogger.log("ALARM-UI", "ALARM sendTime: " + sendTime);
        alarmInfo.setUTCTime(sendTime);
        if (deviceService != null) {
            deviceService.setAlarm(alarmInfo, new ServiceCallback() {

                @Override
                public void onSuccess(Map model) {
                    handler.removeCallbacks(timeoutRunnable);
                    // Looks up the queue context that bindAlarmInfo cached under the current queue
                    // name and sends it again as a backup, on success and on failure alike.
                    String contextString = WAApplication.queueContexts.get(WAApplication.currentQueueName);
                    AppLogger.log("ALARM-UI", "Alarm save " + WAApplication.currentQueueName);
                    backupDlnaQueue(deviceService, contextString, "");
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                    WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("alarm_Successfully_Set"));
                    FragmentNavigator.goBack(FragAlarmSetting.this.getActivity());
                    // Tells observers that the alarms changed after leaving this screen.
                    AlbumInfoManager.getInstance().notifyChanged();
                }

                @Override
                public void onFailure(Throwable error) {
                    error.printStackTrace();
                    String contextString = WAApplication.queueContexts.get(WAApplication.currentQueueName);
                    backupDlnaQueue(deviceService, contextString, "");
                    handler.removeCallbacks(timeoutRunnable);
                    WAApplication.appInstance.showToast(getActivity(), true, errorMsg);
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                    FragmentNavigator.goBack(FragAlarmSetting.this.getActivity());
                }
            });
        } else {
            // Without a device service nothing is sent; the error is shown and loading is hidden.
            handler.removeCallbacks(timeoutRunnable);
            WAApplication.appInstance.showToast(getActivity(), true, errorMsg);
            WAApplication.appInstance.showLoading(getActivity(), false, null);
        }
    }

    private boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }


    /**
     * Fills the form from the alarm chosen by alarmIndex: repeat text, volume, duration, queue
     * name and time. Any exception in that part shows the failure toast. Edit mode with a short
     * context then looks up the preset name, and the new layout restores the day boxes.
     */
    private void bindAlarmInfo() {

        final AlarmSettingMainActivity alarmSettingActivity = (AlarmSettingMainActivity) getActivity();
        if (alarmSettingActivity == null) return;

        AlarmInfo alarmInfo = alarmSettingActivity.getAlarmInfo();
        if (alarmIndex == 1) {
            alarmInfo = alarmSettingActivity.getFirstAlarmInfo();
        } else if (alarmIndex == 2) {
            alarmInfo = alarmSettingActivity.getSecondAlarmInfo();
        }
        try {
            repeatText.setText(describeRepeat(alarmSettingActivity.getRateSettings()));
            // Uses the alarm's stored volume, or the device's current volume when that cannot be
            // parsed.
            int volumeVal = parseVolume(alarmInfo);
            volumePercentText.setText(volumeVal + "%");
            volumeSeekBar.setProgress(volumeVal);
            // A duration text that is not a number leaves durationMinutes unchanged.
            if (!TextUtils.isEmpty(alarmSettingActivity.getDurationText())) {
                try {
                    durationMinutes = Integer.parseInt(alarmSettingActivity.getDurationText());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            if (durationText != null) {
                if (durationMinutes > 0) {
                    durationText.setText(formatDuration(durationMinutes));
                } else {
                    durationText.setText(SkinResources.getString("alarm_No_limit"));
                }
            }
            // The display name drops "clock_" plus one digit and an optional underscore, then
            // anything from "_#~" on; "clock_1_Morning_#~x" shows as "Morning".
            queueNameText.setText(stripQueueSuffix(alarmInfo.getContext().replaceAll("clock_\\d[_]?", "")));
            // The key keeps the underscore, because this pattern removes only "clock_" and the
            // digit: "clock_1_Morning" gives "_Morning".
            WAApplication.currentQueueName = queueName = alarmInfo.getContext().replaceAll("clock_\\d", "");
            AppLogger.log("ALARM-UI", "current queueName= " + queueName);

            // Caches the queue's context under queueName so saveAlarm can send it as a backup
            // later.
            PlayService.browseQueue(WAApplication.appInstance.currentDevice, queueName, new PlayService.QueueBrowseCallback() {
                @Override
                public void onFailure(Throwable error) {
                    error.printStackTrace();
                    AppLogger.log("ALARM-UI", "queueName_queueContext browseQueue   onFailed  " + error.getMessage());
                }

                @Override
                public void onSuccess(String queueContext) {
                    WAApplication.queueContexts.put(queueName, queueContext);
                    AppLogger.log("ALARM-UI", "save queueName   queueContext = " + queueName + "    " );
                }
            });

            String locTime = alarmInfo.getLocalTime();
            AppLogger.log("ALARM-UI", "ALARM locTime: " + locTime);
            String splitStr = String.valueOf(' ');
            // Takes the part after the first space, such as "07:30:00", and restores hour "07" and
            // minute "30"; a value without a space or colon leaves the centred wheels.
            if (locTime != null && locTime.contains(splitStr) && locTime.contains(":")) {
                String time = locTime.split(splitStr)[1];
                restoreHour(time.split(":")[0]);
                restoreMinute(time.split(":")[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            WAApplication.appInstance.showToast(null, true, SkinResources.getString("alarm_Fail"));
        }
        // A context of at most two characters is treated as a preset number, and its display name
        // has to be looked up from the device's presets.
        if (editMode && alarmInfo.getContext() != null && alarmInfo.getContext().length() <= 2) {
            queryQueueName(alarmInfo);
        }

        if (AppConfig.isNewAlarmLayout) {
            restoreRepeatDays();
        }
    }

    /**
     * Keeps the part before the first "_#~"; "Morning_#~x" becomes "Morning", and text without the
     * marker is returned as it is.
     */
    private String stripQueueSuffix(String context) {
        if (context.contains("_#~")) {
            context = context.substring(0, context.indexOf("_#~"));
        }
        return context;
    }

    /**
     * Shows loading, hides it after 10 seconds if no answer arrives, then loads the presets and
     * shows the name of the one the alarm context points to.
     */
    private void queryQueueName(final AlarmInfo info) {
        WAApplication.appInstance.showLoading(getActivity(), true, null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.appInstance.showLoading(getActivity(), false, null);

            }
        }, 10 * 1000);
        PlayService.loadPresets(WAApplication.appInstance.currentDevice, new PlayService.PresetServiceCallback() {
            @Override
            public void onSuccess(final List<org.teleal.cling.c.a.a.x.b_2> presetList) {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                if (handler == null) return;
                // Drops every pending callback and message on the handler, including the 10-second
                // fallback and any save timeout.
                handler.removeCallbacksAndMessages(null);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        int preset_key = WAApplication.appInstance.currentDevice.devStatus.preset_key;

                        int max = AppConfig.maxPresetCount;

                        // Limits the presets to the smaller of the device's preset_key and the
                        // configured maximum, such as 6 when preset_key is 10 and the maximum is
                        // 6.
                        int size = preset_key > max ? max : preset_key;

                        List<org.teleal.cling.c.a.a.x.b_2> presets = QueueHelper.limitPresets(presetList, size);

                        try {
                            // The context is 1-based, so "3" selects index 2, and anything below 1
                            // is clamped to index 0; a parse or range error leaves the text
                            // unchanged.
                            int index = Integer.parseInt(info.getContext()) - 1;
                            index = index < 0 ? 0 : index;
                            org.teleal.cling.c.a.a.x.b_2 presetItem = presets.get(index);
                            queueNameText.setText(stripQueueSuffix(QueueHelper.extractName(presetItem.a)));
                        } catch (Exception e) {
                        }
                    }
                });
            }

            @Override
            public void onFailure(Throwable error) {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                handler.removeCallbacksAndMessages(null);
            }
        });
    }

    /**
     * Removes the alarm by its name; on success it notifies observers, clears the activity's
     * selection and returns. Without a device service nothing happens.
     */
    private void deleteAlarm(AlarmInfo alarmInfo) {
        DeviceService deviceService = AlarmSettingMainActivity.getDeviceService();
        if (deviceService != null) {
            WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("alarm_Deleting____"));
            deviceService.removeAlarm(alarmInfo.getName(), new ServiceCallback() {
                @Override
                public void onSuccess(Map model) {
                    WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("alarm_Delete_success"));
                    AlbumInfoManager.getInstance().notifyChanged();
                    AlarmSettingMainActivity main = (AlarmSettingMainActivity) getActivity();
                    main.clearSelection();
                    FragmentNavigator.goBack(main);
                }

                @Override
                public void onFailure(Throwable error) {
                    WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("alarm_Delete_fail"));
                }
            });
        }
    }

    /**
     * Starts from the device's current volume and replaces it with the alarm's stored volume when
     * that parses, so a missing or non-numeric value, or a null alarm, keeps the device volume or
     * 0.
     */
    private int parseVolume(AlarmInfo alarmInfo) {
        DeviceItem curDevItem = WAApplication.appInstance.currentDevice;
        int volumeVal = 0;
        if (curDevItem != null) {
            volumeVal = curDevItem.devInfoExt.getDlnaCurrentVolume();
        }

        try {
            volumeVal = Integer.parseInt(alarmInfo.getVolume());
        } catch (Exception e) {
        }
        return volumeVal;
    }

    /**
     * Index 0 is AM and 1 is PM, matching createAmPmItems.
     */
    private void restoreAmPm(int index) {
        ampmPicker.setSelected(index);
        selectedAmPm = new ItemPicker(index == 0 ? amText : pmText);
    }

    /**
     * Moves the hour wheel and rebuilds selectedHour for a 0-23 hour. In 24-hour mode the text is
     * kept as given, such as "07"; in 12-hour mode 19 selects "7" and PM.
     */
    private void restoreHour(String time) {
        int h = Integer.valueOf(time);
        int index = toPickerIndex(h);
        hourPicker.setSelected(index);
        if (use24Hour) {
            selectedHour = new ItemPicker(String.valueOf(time));
        } else {
            selectedHour = createHourItem(h);
            if (h >= 12) {
                restoreAmPm(1);
            } else {
                restoreAmPm(0);
            }
        }
    }

    /**
     * The minute is the wheel position; the width-2 format pads with spaces that become zeros, so
     * "5" turns into "05".
     */
    private void restoreMinute(String time) {
        int m = Integer.valueOf(time);
        minutePicker.setSelected(m);
        String s = String.format("%2s", time);
        s = s.replace(" ", "0");
        selectedMinute = new ItemPicker(s);
    }

    /**
     * Splits the value by 3600 for hours and takes the rest by 60 for minutes: 7260 gives "2 hours
     * 1 min", 3600 gives "1 hour 0 min", 600 gives "10 min", and 0 or less gives the no-limit
     * text.
     */
    private String formatDuration(long totalSeconds) {
        if (totalSeconds <= 0) {
            return SkinResources.getString("alarm_No_limit");
        }
        long h = totalSeconds / 3600;
        long m = (totalSeconds % 3600) / 60;
        if (h <= 0) {
            return m + " min";
        }
        return h + " hour" + (h > 1 ? "s" : "") + " " + m + " min";
    }

    public void setAlarmIndex(int index) {
        this.alarmIndex = index;
    }

    /**
     * Returns the once or everyday text, or lists each set day's label separated by spaces. Day
     * index i uses label i+1 for i below 6, and day 6 uses label 0.
     */
    public static String describeRepeat(AlarmDaysBean daysBean) {
        StringBuffer sb = new StringBuffer();
        if (daysBean.isOnce()) {
            sb.append(SkinResources.getString("alarm_Once"));
        } else if (daysBean.isEveryDay()) {
            sb.append(SkinResources.getString("alarm_Everyday"));
        } else {
            String[] weeks = SkinResources.getStringArray("alarm_Rate_Weeks");
            for (int i = 0; i < weeks.length; i++) {
                if (daysBean.isDaySet(i)) {
                    if (i < 6) {
                        sb.append(SkinResources.getString(weeks[i + 1]) + " ");
                    } else {
                        sb.append(SkinResources.getString(weeks[0]) + " ");
                    }
                }
            }
            // Drops the trailing space and relies on at least one day having been appended.
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Reacts only to alarm context changes and only while the view exists: repeat days refresh the
     * repeat text from the activity, and a context item updates the music name.
     */
    private void onAlbumInfoChanged(AlbumInfoMessage message) {
        if (rootView == null) return;

        if (message.getType() == MessageAlbumType.TYPE_ALARM_CONTEXT_CHANGED) {
            final Object data = message.getData();
            if (data == null) return;

            if (data instanceof AlarmDaysBean) {
                if (repeatText != null) {

                    AlarmSettingMainActivity alarmSettingActivity = (AlarmSettingMainActivity) getActivity();
                    if (alarmSettingActivity == null) return;

                    repeatText.setText(describeRepeat(alarmSettingActivity.getRateSettings()));
                }
            } else if (data instanceof AlarmContextItem) {
                // Posted to the handler so the text change runs on the handler's thread, whichever
                // thread sent the message.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        AlarmContextItem item = (AlarmContextItem) data;
                        queueNameText.setText(stripQueueSuffix(QueueHelper.extractName(item.getName())));
                    }
                });
            }
        }
    }

}
