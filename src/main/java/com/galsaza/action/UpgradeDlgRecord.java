package com.galsaza.action;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsaza.app.WAApplication;

/** Which firmware upgrade (by its dialog title) was offered to each speaker (by uuid), kept in preferences. */
public class UpgradeDlgRecord {

    public static final UpgradeDlgRecord instance = new UpgradeDlgRecord();

    private SharedPreferences preferences() {
        return WAApplication.appInstance.getSharedPreferences("upgrade_dlg_record", Context.MODE_PRIVATE);
    }

    public void saveShown(String uuid, String title) {
        preferences().edit().putString(uuid, title).apply();
    }
}
