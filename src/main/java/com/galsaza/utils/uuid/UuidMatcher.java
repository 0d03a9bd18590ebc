package com.galsaza.utils.uuid;

/**
 * Tells whether two uuids name the same speaker: UPnP gives them with a "uuid:" prefix and the
 * speaker's own status without one, in either case.
 */
public class UuidMatcher {

    private static final UuidMatcher instance = new UuidMatcher();

    public static UuidMatcher getInstance() {
        return instance;
    }

    public boolean matches(String uuid1, String uuid2) {
        if (uuid1 == null || uuid2 == null) {
            return false;
        }
        return strip(uuid1).equalsIgnoreCase(strip(uuid2));
    }

    private static String strip(String uuid) {
        return uuid.startsWith("uuid:") ? uuid.substring(5) : uuid;
    }
}
