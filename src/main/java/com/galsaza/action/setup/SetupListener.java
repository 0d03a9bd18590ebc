package com.galsaza.action.setup;

import com.galsaza.model.DeviceItem;

/** How an assisted setup ended: the speaker online on the home network, or not. */
public interface SetupListener {

    void onSuccess(DeviceItem device);

    void onFailure(Exception e);
}
