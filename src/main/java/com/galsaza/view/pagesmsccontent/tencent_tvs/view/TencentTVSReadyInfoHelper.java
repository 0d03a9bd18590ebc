package com.galsaza.view.pagesmsccontent.tencent_tvs.view;

import android.app.Activity;

import com.galsaza.view.pagesmsccontent.tencent_tvs.model.TencentTVSDataInfo;
import com.voice.tvs.TvsManager;

/**
 * The TVS (Tencent voice service) step of a speaker, as its ready page's sign-in button takes it:
 * a speaker already signed in is done with the step (in a setup, the setup ends, as after the
 * other voice services); else the TVS sign-in starts (TvsManager).
 */
public class TencentTVSReadyInfoHelper {
    private final Activity activity;
    private final TencentTVSDataInfo dataInfo;
    private final boolean hasLogin;

    public TencentTVSReadyInfoHelper(Activity activity, TencentTVSDataInfo dataInfo, boolean hasLogin) {
        this.activity = activity;
        this.dataInfo = dataInfo;
        this.hasLogin = hasLogin;
    }

    public void clickLogin() {
        if (activity == null) return;
        if (hasLogin) {
            activity.finish();
        } else {
            TvsManager.getInstance().startSetup(activity, dataInfo.getDeviceItem());
        }
    }
}
