package com.galsaza.action.vtuner;

import com.galsaza.model.vtuner.VTunerBaseItem;

import java.util.List;

/** The rows of a vTuner list (directories and stations), or why they could not be had. */
public interface TrackListCallback {
    void onSuccess(List<VTunerBaseItem> items);

    void onFailure(Throwable error);
}
