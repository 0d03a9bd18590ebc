/*
 * Applies one step of the group volume slider on the dialog's handler: the slider change since
 * lastProgress is scaled by computeVolumeDelta, added to the master and to each group member with
 * results clamped to 0..100, and then the new slider value is recorded and the mute or sound icon
 * set.
 */
package com.galsaza.view.dialog;

import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceGroupManager;

import java.util.Collections;
import java.util.List;

/*
 * Applies a group volume slider change to the master device and to the
 * other devices of its group.
 * */

class GroupVolumeRunnable implements Runnable {
    private final VolumeListener listener;
    private final int progress;

    GroupVolumeRunnable(VolumeListener listener, int progress) {
        this.listener = listener;
        this.progress = progress;
    }

    @Override
    public void run() {
        // E.g. lastProgress 50 and progress 56 give 6, which computeVolumeDelta may enlarge when
        // some devices are already at a limit.
        int delta = progress - listener.outer.lastProgress;

        delta = listener.outer.computeVolumeDelta(listener.outer.device, delta);
        int masterVolume = listener.outer.device.devInfoExt.getDlnaCurrentVolume();

        // adjust the master volume
        int newVolume = masterVolume + delta;
        if (newVolume <= 0) {
            newVolume = 0;
        } else if (newVolume >= 100) {
            newVolume = 100;
        }

        // A slider at either end overrides the step, so every device is set to exactly 0 or 100
        // even if its clamped sum differs.
        if (progress <= 0) {
            listener.outer.setVolume(listener.outer.device, 0);
        } else if (progress >= 100) {
            listener.outer.setVolume(listener.outer.device, 100);
        } else {
            listener.outer.setVolume(listener.outer.device, newVolume);
        }

        // iterate over the additional group devices
        List<DeviceItem> list = DeviceGroupManager.getInstance()
                .getGroupMembers(listener.outer.device.devStatus.uuid);
        // A null or empty member list leaves only the master changed.
        if (list == null || list.size() <= 0)
            list = Collections.emptyList();
        for (int i = 0, iSize = list.size(); i < iSize; i++) {
            DeviceItem deviceItem = list.get(i);
            if (deviceItem == null)
                continue;

            // adjust the group device volume
            int newSubmasterVolume = deviceItem.devInfoExt.getDlnaCurrentVolume()
                    + delta;

            if (newSubmasterVolume <= 0) {
                newSubmasterVolume = 0;
            } else if (newSubmasterVolume >= 100) {
                newSubmasterVolume = 100;
            }

            if (progress <= 0) {
                listener.outer.setVolume(deviceItem, 0);
            } else if (progress >= 100) {
                listener.outer.setVolume(deviceItem, 100);
            } else {
                listener.outer.setVolume(deviceItem, newSubmasterVolume);
            }
        }

        // reset the last volume
        listener.outer.lastProgress = progress;

        // if the new volume is at zero (muted) set a default icon
        if (progress <= 0) {
            if (listener.outer.defaultIcon != null) {
                listener.volumeIcon.setImageDrawable(listener.outer.defaultIcon);
            }
        } else {
            if (listener.outer.altIcon != null) {
                listener.volumeIcon.setImageDrawable(listener.outer.altIcon);
            }
        }
    }
}
