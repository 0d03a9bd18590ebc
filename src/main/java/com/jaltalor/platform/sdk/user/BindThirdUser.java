package com.jaltalor.platform.sdk.user;

import com.jaltalor.platform.sdk.XmlyRequest;

/** Binding the host app's own user to the SDK. */
public interface BindThirdUser {
    interface BindThirdUserCallback extends XmlyRequest.Result<String> {
    }
}
