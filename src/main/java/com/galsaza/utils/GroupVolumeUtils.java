package com.galsaza.utils;

import android.app.Activity;

import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceGroupManager;
import com.galsaza.view.dialog.DlgOperateGroupDevice;

import java.util.List;

/** A group's volume (the mean of its master's and slaves' volumes) and the one group volume dialog. */
public class GroupVolumeUtils {

    private static DlgOperateGroupDevice dialog;

    public static int getGroupVolume(DeviceItem master) {
        if (master == null) return 0;
        int sum = master.devInfoExt.getDlnaCurrentVolume();
        List<DeviceItem> slaves = DeviceGroupManager.getInstance().getGroupMembers(master.uuid);
        for (DeviceItem slave : slaves) {
            sum += slave.devInfoExt.getDlnaCurrentVolume();
        }
        return Math.round((float) sum / (slaves.size() + 1));
    }

    /** Opens the group's volume dialog of the given kind for master. */
    public static void showGroupVolumeDialog(Activity activity, DeviceItem master, DlgOperateGroupDevice.GroupState state) {
        if (activity == null || master == null || isGroupDialogShowing()) return;
        dialog = new DlgOperateGroupDevice(activity).create();
        dialog.setGroupType(state.type).setDevice(master).show();
    }

    public static boolean isGroupDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    /** The group the dialog shows has no members left: the dialog closes. */
    public static void handleEmptyGroup() {
        if (dialog != null) {
            dialog.dismissAndRelease();
            dialog = null;
        }
    }
}
