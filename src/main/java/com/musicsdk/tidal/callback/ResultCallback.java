package com.musicsdk.tidal.callback;

/** The body of an answer of the service and the URL it came from, or what went wrong. */
public interface ResultCallback {
    void onSuccess(String src, String sourcePath);

    void onError(Exception e);
}
