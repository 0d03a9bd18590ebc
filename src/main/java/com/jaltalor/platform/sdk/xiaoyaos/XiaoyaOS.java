package com.jaltalor.platform.sdk.xiaoyaos;

import android.content.Context;

/** The voice OS SDK, when the host app ships it (sdk set); this build has none. */
public enum XiaoyaOS {
    instance;

    public Sdk sdk;

    public boolean isSupported() {
        return sdk != null;
    }

    public interface Sdk {
        void initSDK(Context context, String appKey, String appSecret, String sn, String deviceId);

        void understand(String text, NluCallback callback);
    }
}
