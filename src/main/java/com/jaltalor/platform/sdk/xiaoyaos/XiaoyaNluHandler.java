package com.jaltalor.platform.sdk.xiaoyaos;

import android.content.Context;

import com.jaltalor.platform.xiaoyaos.NluRegistry;

/** Understands a sentence through the voice OS; without it the sentence is refused. */
public class XiaoyaNluHandler implements NluRegistry.Handler {
    @Override
    public void handle(Context context, String text, NluCallback callback) {
        if (!XiaoyaOS.instance.isSupported()) {
            callback.onError("voice OS not supported");
            return;
        }
        XiaoyaOS.instance.sdk.understand(text, callback);
    }
}
