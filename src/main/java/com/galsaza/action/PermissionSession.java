/*
 * Stores one boolean flag that says whether the permission prompt should be shown, in a private
 * SharedPreferences file opened through the application instance. The public static methods pass
 * straight to a nested holder, whose preferences field is set up the first time that holder class
 * is used. Reads return true until a value has been saved.
 */
package com.galsaza.action;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsaza.app.WAApplication;

import java.io.Serializable;

public class PermissionSession implements Serializable {

    /**
     * 获取权限提示框是否显示
     */
    public static boolean getPermissionVisible() {
        return PermissionPreferences.loadPermissionStatus();
    }

    /**
     * 保存权限提示框是否显示
     *
     * @param visible 是否显示
     */
    public static void savePermissionVisible(boolean visible) {
        PermissionPreferences.savePermissionStatus(visible);
    }


    private static class PermissionPreferences {

        static final SharedPreferences preferences = WAApplication.appInstance.getSharedPreferences("app_permission_shared", Context.MODE_PRIVATE);

        public static void savePermissionStatus(boolean visible) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("permission_status", visible);
            // commit writes synchronously and returns only after the value is on disk, so a read
            // straight after a save sees the new value.
            editor.commit();
        }

        public static boolean loadPermissionStatus() {
            return preferences.getBoolean("permission_status", true);
        }
    }
}
