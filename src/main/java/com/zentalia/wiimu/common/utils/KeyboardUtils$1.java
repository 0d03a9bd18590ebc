/*
 * Receives the result code of a soft-input request and calls KeyboardUtils.onSoftInputResult only
 * for the two hidden outcomes; every other code is ignored.
 */
package com.zentalia.wiimu.common.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

final class KeyboardUtils$1 extends ResultReceiver {
    protected KeyboardUtils$1() {
        super((Handler) null);
    }

    @Override
    protected void onReceiveResult(int i, Bundle bundle) {
        // 1 and 3: the soft input is hidden
        if (i == 1 || i == 3) {
            KeyboardUtils.onSoftInputResult();
        }
    }
}
