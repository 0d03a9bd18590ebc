package com.lpms.config;

/** Which Tidal pages the source menu opens: the older ones (tidal/FragTidalInit) or the newer lpmstidalui pages. */
public class LpmsConfig {
    public static boolean useOldTidal = true;
}
