/*
 * Handles the cloud's reply to CloudDeviceListActivity's client registration. On success the body
 * is parsed as a ProjectDeviceListCallBack, and its result list becomes both the activity's
 * deviceList and the adapter's data. Any failure hides the loading indicator and shows a toast.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import com.galsaza.app.WAApplication;
import com.galsaza.utils.http.DataService;
import com.galsaza.utils.http.ResponseData;
import com.galsaza.view.iotaccountcontrol.model.callback.ProjectDeviceListCallBack;
import com.galsaza.view.iotaccountcontrol.util.JsonUtil;

/** The cloud's answer to the device list page's client registration: the account's speakers fill its list. */
class ClientRegisterCallback implements DataService.DataCallback<Object> {

    private final CloudDeviceListActivity activity;

    ClientRegisterCallback(CloudDeviceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object response) {
        WAApplication.appInstance.showLoading(activity, false, null);
        // The response is cast to ResponseData. A null parse or a code other than "0" is sent to
        // onFailure, so a bad answer and a failed request end with the same toast.
        ProjectDeviceListCallBack list = JsonUtil.fromJson(((ResponseData) response).body, ProjectDeviceListCallBack.class);
        if (list == null || !"0".equals(list.getCode())) {
            onFailure(new Exception("no device list"));
            return;
        }
        activity.deviceList = list.getResult();
        activity.deviceAdapter.setData(activity.deviceList);
        activity.deviceAdapter.notifyDataSetChanged();
        // Runs after the adapter update, so the empty state reflects the new list.
        activity.updateEmptyState();
    }

    @Override
    public void onFailure(Exception e) {
        WAApplication.appInstance.showLoading(activity, false, null);
        WAApplication.appInstance.showToast(activity, true, "fail");
    }
}
