package com.galsaza.view.pagesdevcenter.audioinput.devicesource.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.MenuSlideItem;
import com.galsaza.utils.callback.ResultCallback;
import com.galsaza.utils.http.DataService;
import com.zalsabex.SkinResources;
import com.galsaza.view.pagesdevcenter.audioinput.devicesource.data.model.MenuItem;
import com.zentalia.wiimu.common.support.http.callback.HttpCallback;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

    /** The names given on this phone to the speakers' sources: uuid + "/" + type to name. */
    private static final Map<String, String> NAMES = new HashMap<>();

    private static SharedPreferences names() {
        return WAApplication.appInstance.getSharedPreferences("device_source_names", Context.MODE_PRIVATE);
    }

    /** Whether the speaker has inputs to switch between (its plm_support field). */
    public static boolean isPlmDevice(DeviceItem device) {
        return device != null && device.devStatus.plm_support != 0;
    }

    /** Before the speaker's sources are listed: the names given to them here are read in. */
    public static void prepareDevice(DeviceItem device) {
        if (device == null) return;
        for (Map.Entry<String, ?> e : names().getAll().entrySet()) {
            if (e.getKey().startsWith(device.uuid + "/")) NAMES.put(e.getKey(), String.valueOf(e.getValue()));
        }
    }

    /** Keeps the name given to one of the speaker's sources, and names it so on the speaker. */
    public static void persistRecommendName(DeviceItem device, String type, String name) {
        NAMES.put(device.uuid + "/" + type, name);
        names().edit().putString(device.uuid + "/" + type, name).apply();
        uploadRecommendName(device, type, name, new HttpCallback<String>(WAApplication.appInstance) {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onFailure(Throwable e) {
            }
        });
    }

    /**
     * The rows of a list of the speaker's inputs: one per input entry of the source menu (type
     * without its "plm_" prefix, the skin's name for it, its plm_support bit), with the name given
     * to it and an info control where it takes one.
     */
    public static List<MenuItem> buildMenuItems(DeviceItem device, List<MenuSlideItem> source) {
        List<MenuItem> items = new ArrayList<>();
        if (source == null) return items;
        for (MenuSlideItem entry : source) {
            if (entry.slideGroup != MenuSlideItem.EnumSlideGroup.TYPE_PLM_SWITCHMODE_GROUP) continue;
            String type = entry.type.startsWith("plm_") ? entry.type.substring(4) : entry.type;
            MenuItem item = new MenuItem(type, SkinResources.getString(entry.type),
                    SkinResources.getDrawableId(entry.type.replace('-', '_')), entry.getSelectedType());
            String name = device == null ? null : NAMES.get(device.uuid + "/" + type);
            if (name != null) item.setRecommendName(name);
            item.setShowInfo(isRenamable(type));
            items.add(item);
        }
        return items;
    }
}
