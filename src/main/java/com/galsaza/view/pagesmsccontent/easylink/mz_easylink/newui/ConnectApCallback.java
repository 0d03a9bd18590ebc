/*
 * Receives the speaker's reply to the router-join request sent by connectAp and hands the next
 * step back to the fragment.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import com.galsaza.action.log.LogHelper.ActionLogger;
import com.galsaza.model.ApInfo;
import com.galsaza.utils.callback.ResultCallback;

class ConnectApCallback extends ResultCallback {
    final FragEasyLinkNetWorkConfig fragment;

    final ApInfo item;

    final String password;

    ConnectApCallback(FragEasyLinkNetWorkConfig config, ApInfo scanResult, String str) {
        fragment = config;
        item = scanResult;
        password = str;
    }

    @Override
    public void onFailure(Exception cause) {
        super.onFailure(cause);
        fragment.setLoading(false);
        ActionLogger.e("DIRECT-LINK", "FragEasyLinkNetWorkConfig connectAp 设置设备连接路由器失败");
        // Failure is handled on the UI thread because it may switch the host's step.
        fragment.activity.runOnUiThread(new ConnectApFailureRunnable(this));
    }

    @Override
    public void onSuccess(Object o) {
        super.onSuccess(o);
        ActionLogger.e("DIRECT-LINK", "FragEasyLinkNetWorkConfig connectAp 设置设备连接路由器成功");
        // Success waits 3 s on the fragment's main handler before the phone tries the router, so a
        // Cancel tap, which clears that handler, also drops this step.
        fragment.handler.postDelayed(new ConnectApSuccessRunnable(this), 3000);
    }
}
