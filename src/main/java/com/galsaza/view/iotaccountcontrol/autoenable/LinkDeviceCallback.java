/*
 * Handles the reply of the speaker list fetched for a fragment's page. The loading dialog is
 * closed on every outcome. The page's activity is finished when the reply mentions the speaker's
 * uuid; otherwise a "fail" toast is shown.
 */
package com.galsaza.view.iotaccountcontrol.autoenable;

import androidx.fragment.app.Fragment;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.http.DataService;
import com.galsaza.utils.http.ResponseData;

/**
 * The account's speakers after the skill was enabled: when the speaker is among them the flow is
 * done, otherwise it failed.
 */
public class LinkDeviceCallback implements DataService.DataCallback {
    private final Fragment page;
    /**
     * The speaker uuid searched for in the reply.
     */
    private final String uuid;

    public LinkDeviceCallback(Fragment page, String uuid, DeviceItem deviceItem) {
        this.page = page;
        this.uuid = uuid;
    }

    @Override
    public void onSuccess(Object data) {
        // Closed before either outcome, so the dialog never outlives the request.
        WAApplication.appInstance.showLoading(page.getActivity(), false, null);
        // A plain text match on the raw body rather than a parse. For uuid abc it needs exactly
        // "deviceUid":"abc", with no spaces around the colon.
        if (((ResponseData) data).body.contains("\"deviceUid\":\"" + uuid + "\"")) {
            // getActivity is null once the fragment is detached, and then nothing is finished.
            if (page.getActivity() != null) page.getActivity().finish();
        } else {
            WAApplication.appInstance.showToast(page.getActivity(), true, "fail");
        }
    }

    @Override
    public void onFailure(Exception e) {
        WAApplication.appInstance.showLoading(page.getActivity(), false, null);
        WAApplication.appInstance.showToast(page.getActivity(), true, "fail");
    }
}
