/*
 * Declares the callback type for id-to-url maps and the device types whose code is sent as os:
 * PHONE 2, SPEAKER 3.
 */
package com.jaltalor.platform.sdk.burl;

import com.jaltalor.platform.sdk.XmlyRequest;

import java.util.Map;

/** Play addresses of tracks for a device. */
public interface GetBurl {
    interface BatchAudioUrlCallback extends XmlyRequest.Result<Map<Long, String>> {
    }

    enum PlayDeviceType {
        PHONE(2), SPEAKER(3);

        public final int code;

        PlayDeviceType(int code) {
            this.code = code;
        }
    }
}
