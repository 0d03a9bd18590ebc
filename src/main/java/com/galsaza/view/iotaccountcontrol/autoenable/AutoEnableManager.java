package com.galsaza.view.iotaccountcontrol.autoenable;

import android.os.Handler;
import android.os.Looper;

import com.galsaza.action.iotaccountcontrol.IOTLocalPreference;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.StringUtils;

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
}
