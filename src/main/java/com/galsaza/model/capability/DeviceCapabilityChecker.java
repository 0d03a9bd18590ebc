package com.galsaza.model.capability;

/**
 * Whether a speaker supports a music service (the service's bit in its streams field) or a feature
 * (the feature's bit in capability, bits 32 and up in cap1).
 */
public class DeviceCapabilityChecker {

    public static boolean isSupported(DeviceCapability capability, int service) {
        return service >= 0 && service < 32 && ((capability.streams >>> service) & 1) == 1;
    }

    public static boolean hasCapability(DeviceCapability capability, int feature) {
        if (feature < 0 || feature >= 64) return false;
        int bits = feature < 32 ? capability.capability : capability.cap1;
        return ((bits >>> (feature % 32)) & 1) == 1;
    }
}
