/*
 * Runnable that hands a loaded preset list, with the callback's selectionOnly flag, to the
 * activity's showPresets when the handler runs it.
 */
package com.galsaza.view.pagesdevcenter;

import java.util.List;

class DeliverListTask implements Runnable {
    final StatusCallback statusCallback;
    final List presets;
    DeliverListTask(StatusCallback statusCallback, List presets){
        this.statusCallback = statusCallback;
        this.presets = presets;
    }

    @Override
    public void run() {
        statusCallback.activity.showPresets(statusCallback.selectionOnly, presets);
    }
}
