package com.galsaza.view.iotaccountcontrol.autoenable;

import android.os.Handler;
import android.os.Looper;

import com.galsaza.action.iotaccountcontrol.IOTAccountManager;
import com.galsaza.action.iotaccountcontrol.IOTLocalPreference;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.http.DataService;
import com.galsaza.utils.http.ResponseData;
import com.galsaza.view.iotaccountcontrol.model.callback.NormalCallBack;
import com.galsaza.view.iotaccountcontrol.util.JsonUtil;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Whether the app holds a session on the account cloud, the first step of every cloud page's work. */
public class AutoEnableManager {

    public static final AutoEnableManager INSTANCE = new AutoEnableManager();

    private final Handler handler = new Handler(Looper.getMainLooper());

    /** Answers true, on the main thread, while a signed-in account's access token is stored. */
    public void checkCloudToken(DeviceItem device, Function1<Boolean, Unit> result) {
        boolean signedIn = !StringUtils.isEmpty(IOTLocalPreference.Companion.getAccessToken());
        handler.post(() -> result.invoke(signedIn));
    }

    /** Has the skill discover the account's speakers again, so the linked skill finds this one. */
    public void enableSkill(DeviceItem device, Function1<Boolean, Unit> result) {
        IOTAccountManager.Companion.getInstance().discoverReportEvent(IOTLocalPreference.Companion.getLoginInfo(),
                new DataService.DataCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        NormalCallBack reply = JsonUtil.fromJson(((ResponseData) data).body, NormalCallBack.class);
                        result.invoke(reply != null && "0".equals(reply.getCode()));
                    }

                    @Override
                    public void onFailure(Exception e) {
                        result.invoke(false);
                    }
                });
    }
}
