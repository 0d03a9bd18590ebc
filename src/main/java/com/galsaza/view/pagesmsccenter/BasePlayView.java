/*
 * Base fragment for play views, with helpers that read the app's current device. They check for
 * Spotify through its DLNA play medium and track source, test whether the device can play, and
 * store album art in static fields that are announced through AlbumInfoManager. currentDeviceUuid
 * and currentClassName are static, so every play view shares them, and onCreate records the class
 * name of the one created most recently.
 */
package com.galsaza.view.pagesmsccenter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.albuminfo.AlbumInfoManager;
import com.galsaza.model.capability.DeviceCapability;
import com.galsaza.model.capability.DeviceCapabilityChecker;

public class BasePlayView extends Fragment {
    /** Put before the play views' log lines. */
    public static final String LOG_PREFIX = "PLAYVIEW";

    /**
     * This field is static, so every play view instance shares one album drawable. updateAlbumArt
     * replaces it.
     */
    public static BitmapDrawable albumDrawable;

    public static Bitmap albumBitmap;

    protected static String currentDeviceUuid = "";

    protected static String currentClassName = "";

    protected String defaultImageName = "unkown_image";

    protected boolean needsRefresh = false;

    protected DeviceItem getCurrentDevice() {
        return WAApplication.appInstance.currentDevice;
    }

    protected DeviceInfoExt getCurrentDeviceInfo() {
        DeviceItem deviceItem = WAApplication.appInstance.currentDevice;
        if (deviceItem != null) {
            return deviceItem.devInfoExt;
        }

        return null;
    }

    protected boolean isSpotifyMedium() {
        DeviceInfoExt deviceInfoExt = this.getCurrentDeviceInfo();
        if (deviceInfoExt != null) {
            String medium = deviceInfoExt.getDlnaPlayMedium();
            if (TextUtils.isEmpty(medium)) {
                return false;
            }

            // The medium is trimmed and compared without regard to case, so " spotify " counts as
            // Spotify.
            if (medium.trim().toUpperCase().equals("SPOTIFY".toUpperCase())) {
                return true;
            }
            return false;
        }

        return false;
    }

    protected boolean isSpotifyPodcast() {
        DeviceInfoExt deviceInfoExt = this.getCurrentDeviceInfo();
        if (deviceInfoExt != null) {
            String medium = deviceInfoExt.getDlnaPlayMedium();
            String source = deviceInfoExt.getDlnaTrackSource();

            if (TextUtils.isEmpty(medium)) {
                return false;
            }

            if (medium.trim().toUpperCase().equals("SPOTIFY".toUpperCase())) {
                // With a Spotify medium, only a source starting with spotify:show or
                // spotify:episode, in any case, counts as a podcast. For example,
                // "spotify:episode:x" gives true and "spotify:track:x" gives false.
                if (source.trim().toUpperCase().startsWith("spotify:show".toUpperCase()) || source.trim().toUpperCase().startsWith("spotify:episode".toUpperCase())) {
                    return true;
                }
                return false;
            }
        }

        return false;
    }

    protected boolean hasPlayCapability() {
        DeviceItem deviceItem = this.getCurrentDevice();
        if (deviceItem != null && deviceItem.devStatus != null) {
            // The result is true if the checker supports capability 1 or 2, or if the device
            // reports a non-empty usb value. It is false when there is no device or no status.
            DeviceCapability capability = new DeviceCapability(deviceItem.devStatus.capability, deviceItem.devStatus.plm_support, deviceItem.devStatus.streams);
            if (DeviceCapabilityChecker.isSupported(capability, 1)) {
                return true;
            }

            if (DeviceCapabilityChecker.isSupported(capability, 2)) {
                return true;
            }

            if (!TextUtils.isEmpty(deviceItem.devStatus.usb)) {
                return true;
            }
        }

        return false;
    }

    protected void updateAlbumArt(Bitmap album) {
        if (album == null) {
            albumDrawable = null;
        } else {
            // A null album clears the shared drawable. Listeners are notified in both cases, with
            // the bitmap, null or not, as the only element of the array.
            albumDrawable = new BitmapDrawable(album);
        }

        AlbumInfoManager.getInstance().notifyCoverChanged(new Object[]{album});
    }

    protected void saveAlbumBitmap(Bitmap bitmap) {
        // albumBitmap is static, so writing it through this changes the value for every instance.
        this.albumBitmap = bitmap;
        AlbumInfoManager.getInstance().notifyAlbumChanged(null);
    }

    protected boolean isCurrentDevice(String uuid) {
        // The uuid starts as "". Before setCurrentDeviceUuid is called, only "" matches, and a
        // null uuid never matches.
        return this.currentDeviceUuid.equals(uuid);
    }

    protected void setCurrentDeviceUuid(String uuid) {
        this.currentDeviceUuid = uuid;
    }

    protected boolean isCurrentDeviceInfo(DeviceInfoExt deviceInfoExt) {
        // deviceInfoExt must not be null, because its uuid is read without a check.
        String uuid = deviceInfoExt.getDeviceUUID();
        if (isCurrentDevice(uuid)) {
            return true;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentClassName = getClass().getName();
    }
}
