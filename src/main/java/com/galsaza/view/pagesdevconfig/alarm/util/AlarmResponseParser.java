package com.galsaza.view.pagesdevconfig.alarm.util;

import com.galsaza.view.pagesdevconfig.alexa_alarm.model.AlarmStatusInfoItem;
import com.galsaza.view.pagesdevconfig.alexa_alarm.model.AlexaAlarmItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Reads the speaker's getAlarmList reply: {"alarms":[{"Time":..., "LocalTime":...}, ...]}. */
public class AlarmResponseParser {

    /** The alarms of the reply; none when it is not such a list. */
    public static AlexaAlarmItem parse(String response) {
        AlexaAlarmItem item = new AlexaAlarmItem();
        try {
            JSONArray alarms = new JSONObject(response).optJSONArray("alarms");
            for (int i = 0; alarms != null && i < alarms.length(); i++) {
                JSONObject alarm = alarms.getJSONObject(i);
                AlarmStatusInfoItem info = new AlarmStatusInfoItem();
                info.setTime(alarm.optString("Time"));
                info.setLocalTime(alarm.optString("LocalTime"));
                item.getmAlarmsList().add(info);
            }
        } catch (JSONException | NullPointerException e) {
            // not an alarm list: no alarms
        }
        return item;
    }
}
