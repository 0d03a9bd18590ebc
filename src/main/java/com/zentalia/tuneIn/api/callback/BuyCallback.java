package com.zentalia.tuneIn.api.callback;

/** How confirming a TuneIn Premium purchase went. */
public interface BuyCallback {
    void onFailure();

    void onSuccess();
}
