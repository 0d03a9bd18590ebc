package com.galsaza.action.group;

/** The end of a group change that LPMultiroomManager made and confirmed. */
public interface GroupOperationCallback {
    void onSuccess(String result);

    void onFailure(Exception exception);
}
