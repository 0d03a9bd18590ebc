package com.galsaza.model.capability;

/** Whether a speaker supports a music service: the service's bit in the speaker's streams field. */
public class DeviceCapabilityChecker {

    public static boolean isSupported(DeviceCapability capability, int service) {
        return service >= 0 && service < 32 && ((capability.streams >>> service) & 1) == 1;
    }
}
