/*
 * Both methods send the speaker's details to the account cloud through IOTAccountManager and parse
 * the reply body as a NormalCallBack. A call succeeds only when the code is "0"; an unparseable
 * body or a request error ends in onFailure. register closes its own loading dialog, while
 * updateDevice leaves its dialog for the caller.
 */
package com.galsaza.view.iotaccountcontrol.register;

import com.galsaza.action.iotaccountcontrol.IOTAccountManager;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.http.DataService;
import com.galsaza.utils.http.ResponseData;
import com.galsaza.view.iotaccountcontrol.IOTRegistDeviceParam;
import com.galsaza.view.iotaccountcontrol.model.callback.NormalCallBack;
import com.galsaza.view.iotaccountcontrol.util.JsonUtil;

/** Binds a speaker to the signed-in cloud account. */
public class IOTDeviceRegister {

    public interface RegisterCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * Registers the speaker (uuid, MAC, name, and its name before a rename) with the account of
     * the stored access token; with bShowDlg a loading dialog shows on param.cxt meanwhile.
     */
    public static void register(IOTRegistDeviceParam param, RegisterCallback callback) {
        DeviceItem item = param.deviceItem;
        if (param.bShowDlg) {
            WAApplication.appInstance.showLoading(param.cxt, true, null);
        }
        // devStatus.uuid is used unless it is empty, in which case item.uuid is used. For example,
        // a devStatus.uuid of "" with an item.uuid of "u1" registers under "u1".
        IOTAccountManager.Companion.getInstance().registerDevice(item.devStatus.uuid.isEmpty() ? item.uuid : item.devStatus.uuid,
                item.devStatus.mac, item.Name, param.oldDeviceName, new DataService.DataCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        // Closed before the callback runs, so the callback is free to show its own
                        // screens.
                        if (param.bShowDlg) {
                            WAApplication.appInstance.showLoading(param.cxt, false, null);
                        }
                        // A null parse result counts as a failure, the same as any code other than
                        // "0".
                        NormalCallBack reply = JsonUtil.fromJson(((ResponseData) data).body, NormalCallBack.class);
                        if (reply != null && "0".equals(reply.getCode())) {
                            callback.onSuccess();
                        } else {
                            callback.onFailure();
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        if (param.bShowDlg) {
                            WAApplication.appInstance.showLoading(param.cxt, false, null);
                        }
                        callback.onFailure();
                    }
                });
    }

    /**
     * Updates the bound speaker's name on the account; with bShowDlg a loading dialog shows on
     * param.cxt, left for the caller to close.
     */
    public static void updateDevice(IOTRegistDeviceParam param, boolean bShowDlg, RegisterCallback callback) {
        DeviceItem item = param.deviceItem;
        // This method follows its own bShowDlg argument; param.bShowDlg is not read here.
        if (bShowDlg) {
            WAApplication.appInstance.showLoading(param.cxt, true, null);
        }
        IOTAccountManager.Companion.getInstance().updateDevice(item.devStatus.uuid.isEmpty() ? item.uuid : item.devStatus.uuid,
                item.Name, new DataService.DataCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        // Unlike register, neither branch closes the loading dialog.
                        NormalCallBack reply = JsonUtil.fromJson(((ResponseData) data).body, NormalCallBack.class);
                        if (reply != null && "0".equals(reply.getCode())) {
                            callback.onSuccess();
                        } else {
                            callback.onFailure();
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        callback.onFailure();
                    }
                });
    }
}
