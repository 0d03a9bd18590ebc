package com.galsaza.service.callback;

import java.util.Map;

/** The outcome of an action on a speaker: its output arguments by name, or what went wrong. */
public interface ServiceCallback {
    void onSuccess(Map map);

    void onFailure(Throwable throwable);
}
