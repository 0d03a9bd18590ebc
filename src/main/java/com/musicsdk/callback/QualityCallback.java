package com.musicsdk.callback;

/** The streaming quality the player uses: 0 normal, 1 high, 2 HiFi. */
public interface QualityCallback {
    void onQuality(int quality);

    void onError(Exception e);
}
