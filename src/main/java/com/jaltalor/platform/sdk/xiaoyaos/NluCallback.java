package com.jaltalor.platform.sdk.xiaoyaos;

/** The outcome of understanding a sentence. */
public interface NluCallback {
    void onResult(String intent, String slots);

    void onError(String message);
}
