package com.galsaza.view.pagesdevcenter.audioinput.devicesource.data;

import android.os.Handler;
import android.os.Looper;

import com.galsaza.model.DeviceItem;
import com.galsaza.utils.callback.ResultCallback;
import com.galsaza.utils.http.DataService;
import com.zalsabex.SkinResources;
import com.zentalia.wiimu.common.support.http.callback.HttpCallback;

import org.greenrobot.eventbus.EventBus;

import java.util.Arrays;
import java.util.List;

/**
 * A speaker's input sources (Line In, Optical, HDMI, ...) under names the user gives them: the
 * name a source shows (setSourceName) and whether the speaker switches to it by itself when a
 * signal comes (get/setSourceRecommend), each by the source's type key.
 */
public class DeviceSourceHelper {

    /** The texts of the source pages, by key. */
    public static class DeviceSourceStrings {
        public static final String sourceTitleFormat = SkinResources.getString("devicelist_Rename_%s");
        public static final String recommendedTitleFormat = SkinResources.getString("devicelist_Switch_to_%s_automatically");
        public static final String recommendNameTitle = SkinResources.getString("devicelist_Source_Name");
        public static final String saveText = SkinResources.getString("devicelist_Save");
        public static final String customNameTitle = SkinResources.getString("devicelist_Custom_name");
        public static final String recommendedNamesTitle = SkinResources.getString("devicelist_Recommended_names");
        public static final String customNameHint = SkinResources.getString("devicelist_Enter_a_name");
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Sources that take a name of the user's (not Wi-Fi or Bluetooth: those name themselves). */
    public static boolean isRenamable(String type) {
        return type != null && !type.equals("wifi") && !type.equals("bluetooth");
    }

    public static List<String> getSuggestedNames() {
        return Arrays.asList(SkinResources.getStringArray("devicelist_source_names"));
    }

    public static void getRecommendSwitch(DeviceItem device, String type, HttpCallback<String> callback) {
        send(device, "getSourceRecommend:" + type, callback, null);
    }

    public static void setRecommendSwitch(DeviceItem device, String type, boolean on, HttpCallback<String> callback) {
        send(device, "setSourceRecommend:" + type + ":" + (on ? 1 : 0), callback, null);
    }

    /** Names the source; done, the pages showing it hear of the new name (EventModel). */
    public static void uploadRecommendName(DeviceItem device, String type, String name, HttpCallback<String> callback) {
        send(device, "setSourceName:" + type + ":" + name, callback,
                new DeviceSourceHelper$Event$EventModel(device.uuid, type, name));
    }

    private static void send(DeviceItem device, String command, final HttpCallback<String> callback, final Object event) {
        DataService.getInstance(device).command(command, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                String body = result.toString().trim();
                MAIN.post(() -> {
                    if (event != null) EventBus.getDefault().post(event);
                    callback.onSuccess(body);
                });
            }

            @Override
            public void onFailure(Exception e) {
                MAIN.post(() -> callback.onFailure(e));
            }
        });
    }
}
