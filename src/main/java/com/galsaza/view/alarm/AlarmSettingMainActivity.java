package com.galsaza.view.alarm;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.albuminfo.AlbumInfoManager;
import com.galsaza.model.albuminfo.AlbumInfoMessage;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.service.DeviceService;
import com.galsaza.view.alarm.bean.AlarmDaysBean;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import org.teleal.cling.support.renderingcontrol.callback.alarm.AlarmInfo;

import java.util.Observable;
import java.util.Observer;

/**
 * Host of the alarm pages of the current speaker: starts on its alarm list (R.id.vfrag), and keeps
 * the alarm being added or edited while its pages (time, days, duration, music) are open. Music
 * picked in another activity (a preset page, a music source) arrives as an alarm-context change.
 */
public class AlarmSettingMainActivity extends FragmentActivity implements Observer {

    private AlarmInfo alarmInfo = new AlarmInfo();
    private AlarmContextItem contextItem;
    private AlarmDaysBean repeatDays = new AlarmDaysBean();
    private String alarmName = "";
    private String playTime = "";
    private AlarmInfo firstAlarmInfo;
    private AlarmInfo secondAlarmInfo;
    private AlarmContextItem firstContextItem;
    private AlarmContextItem secondContextItem;

    /** The service of the speaker whose alarms are shown (the current one). */
    public static DeviceService getDeviceService() {
        return WAApplication.appInstance.getPlayController();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_alarm_host);
        AlbumInfoManager.getInstance().addObserver(this);
        if (savedInstanceState == null) {
            FragmentNavigator.replaceFragment(this, R.id.vfrag, new FragAlarmLists(), false);
        }
    }

    @Override
    protected void onDestroy() {
        AlbumInfoManager.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            FragmentNavigator.goBack(this);
        } else {
            finish();
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof AlbumInfoMessage) {
            AlbumInfoMessage msg = (AlbumInfoMessage) data;
            if (msg.getType() == MessageAlbumType.TYPE_ALARM_CONTEXT_CHANGED && msg.getData() instanceof AlarmContextItem) {
                setContextItem((AlarmContextItem) msg.getData());
            }
        }
    }

    /** Forgets the alarm being edited: a new one starts blank. */
    public void clearSelection() {
        alarmInfo = new AlarmInfo();
        contextItem = null;
        repeatDays = new AlarmDaysBean();
        alarmName = "";
        playTime = "";
    }

    /** The alarm being edited, as it was on the speaker (a new, blank one when adding). */
    public AlarmInfo getAlarmInfo() {
        return alarmInfo;
    }

    public void setOriginalAlarm(AlarmInfo alarm) {
        this.alarmInfo = alarm;
    }

    /** The alarm's own name (clock_1 ... clock_4). */
    public void setAlarmName(String name) {
        this.alarmName = name;
    }

    public String getDeviceName() {
        return alarmName;
    }

    public void setRepeatDays(AlarmDaysBean days) {
        this.repeatDays = days;
    }

    public AlarmDaysBean getRateSettings() {
        return repeatDays;
    }

    /** How long it plays, as the speaker keeps it. */
    public void setPlayTime(String playTime) {
        this.playTime = playTime;
    }

    public String getDurationText() {
        return playTime;
    }

    /** The music picked for the alarm; null while none is picked. */
    public void setContextItem(AlarmContextItem item) {
        this.contextItem = item;
    }

    public AlarmContextItem getContextItem() {
        return contextItem;
    }

    public AlarmInfo getFirstAlarmInfo() {
        return firstAlarmInfo;
    }

    public AlarmInfo getSecondAlarmInfo() {
        return secondAlarmInfo;
    }

    public AlarmContextItem getFirstContextItem() {
        return firstContextItem;
    }

    public AlarmContextItem getSecondContextItem() {
        return secondContextItem;
    }
}
