package com.galsaza.view.pagesmsccontent.dueros.helper;

import com.galsaza.model.DeviceItem;

import config.AppConfig;

/** How the app's speakers hear DuerOS, from the build's DuerOS mode: 4 far-field, 2 near-field, 0 neither. */
public class DeviceTypeResolver {

    public static int getDeviceType(DeviceItem device) {
        if (AppConfig.duerosFarField) return 4;
        return AppConfig.duerosNearField ? 2 : 0;
    }
}
