package com.galsaza.action.security;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The security mode each newly set-up speaker reported, by its IP address. */
public class SecurityModeCache {

    private static final Map<String, String> modes = new ConcurrentHashMap<>();

    public static void put(String ip, String securityMode) {
        modes.put(ip, securityMode);
    }
}
