/*
 * Parses status messages for one device into its fields and records which field each message
 * changed. updateResponse removes a fixed prefix and every "&", repairs a fan_time payload that
 * lacks its closing quote, and reads the result as JSON. The first key present and non-null,
 * checked in a fixed order, sets one field and the type tag. The instance is then stored in a
 * static map under the uuid plus that tag, where getResponseItem can find it.
 */
package com.galsaza.view.pagesdevcenter.iotlightsetting.homenetwerks;

import android.text.TextUtils;

import com.galsaza.action.log.AppLogger;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * iot设备状态的返回值对象
 */
public class HomeNetworksResponse implements Serializable {
    public String light_power = "OFF";
    public String fan_power = "OFF";
    public String fan_time = "00:00:00";
    public int percentage = 0;
    public int colorTemperature = 0;
    public String uuid = "";
    public String type;
    public static final String POWER_ON = "ON";
    public static final String POWER_OFF = "OFF";
    public static final String light_power_type = "light_power_type";
    public static final String fan_power_type = "fan_power_type";
    public static final String fan_time_type = "fan_time_type";
    public static final String percentage_type = "percentage_type";
    public static final String colortemperature_type = "colortemperature_type";

    /**
     * Shared by all instances and keyed by plain string concatenation, so uuid "a1" with
     * light_power_type gives "a1light_power_type"; entries are replaced on later updates but never
     * removed here.
     */
    private static Map<String, HomeNetworksResponse> responseMap = new HashMap<>();


    public HomeNetworksResponse(String uuid) {
        this.uuid = uuid;
    }


    /** 根据uuid和type返回自己想要的对象 */
    public static HomeNetworksResponse getResponseItem(String uuid, String type) {
        // Returns null until an instance with this uuid has parsed a message of this type.
        return responseMap.get(uuid + type);
    }

    public String getUuid() {
        return uuid;
    }


    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void updateResponse(String result) {

        if (TextUtils.isEmpty(result))
            return;

        AppLogger.log("DEMO-UI", "updateResponse: " + result);

        // Every "&" is dropped, including any that appear inside values.
        result = result.replace("MCU+PAS+", "").replace("&", "");

        // A payload such as {"fan_time":"00:10:00} fails this check, loses its last character and
        // gains a quote and brace, giving {"fan_time":"00:10:00"}.
        if (result.contains("{\"fan_time\":") && !result.endsWith("\"}")) {
            int len = result.length();
            result = result.substring(0, len - 1) + "\"}";
        }

        try {
            JSONObject jsonObject = new JSONObject(result);
            // Only one field is applied per message, so a payload carrying both light_power and
            // percentage updates only light_power.
            if (jsonObject.has("light_power") && !jsonObject.isNull("light_power")) {
                light_power = jsonObject.getString("light_power");
                type = light_power_type;
                responseMap.put(uuid + light_power_type, this);
            } else if (jsonObject.has("fan_power") && !jsonObject.isNull("fan_power")) {
                fan_power = jsonObject.getString("fan_power");
                type = fan_power_type;
                responseMap.put(uuid + fan_power_type, this);
            } else if (jsonObject.has("fan_time") && !jsonObject.isNull("fan_time")) {
                fan_time = jsonObject.getString("fan_time");
                type = fan_time_type;
                responseMap.put(uuid + fan_time_type, this);
            } else if (jsonObject.has("percentage") && !jsonObject.isNull("percentage")) {
                percentage = jsonObject.getInt("percentage");
                type = percentage_type;
                responseMap.put(uuid + percentage_type, this);
            } else if (jsonObject.has("colorTemperature") && !jsonObject.isNull("colorTemperature")) {
                colorTemperature = jsonObject.getInt("colorTemperature");
                type = colortemperature_type;
                responseMap.put(uuid + colortemperature_type, this);
            }

        } catch (JSONException e) {
            e.printStackTrace();

        }


    }


}
