package com.zentalia.setup;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.http.DataService;
import com.galsaza.utils.http.ResponseData;
import com.zalsabex.SkinResources;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The account's speakers, fetched before a rename on the cloud path: a name that another speaker
 * of the account already has is refused; otherwise (or when the list can't be had) the speaker is
 * renamed.
 */
class CloudNameCallback implements DataService.DataCallback<Object> {
    private final RenameActivity activity;
    private final String uuid;
    private final String name;
    private final DeviceItem device;

    CloudNameCallback(RenameActivity activity, String uuid, String name, DeviceItem device) {
        this.activity = activity;
        this.uuid = uuid;
        this.name = name;
        this.device = device;
    }

    @Override
    public void onSuccess(Object data) {
        try {
            JSONArray list = new JSONObject(((ResponseData) data).body).optJSONArray("result");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                if (name.equals(item.optString("deviceName")) && !uuid.equals(item.optString("deviceUid"))) {
                    activity.runOnUiThread(() -> {
                        WAApplication.appInstance.showLoading(activity, false, null);
                        WAApplication.appInstance.showToast(activity, true, SkinResources.getString("adddevice_The_name_already_exists"));
                    });
                    return;
                }
            }
        } catch (Exception e) {
            // an unreadable list does not stop the rename
        }
        activity.runOnUiThread(() -> activity.setDeviceName(device, name));
    }

    @Override
    public void onFailure(Exception e) {
        activity.runOnUiThread(() -> activity.setDeviceName(device, name));
    }
}
