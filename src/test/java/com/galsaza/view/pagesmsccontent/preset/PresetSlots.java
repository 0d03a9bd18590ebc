package com.galsaza.view.pagesmsccontent.preset;

import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galsaza.AppLauncher;
import com.galsaza.view.dlg.PresetDialog;
import com.galsaza.view.pagesmsccontent.SourceMenu;
import com.zalsabex.SkinResources;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import standin.speaker.StandInSpeaker;

/**
 * For the tests that save music into a speaker preset: the slot picked in the popup the preset
 * helper (PubPresetFuc) shows, and the speaker's own preset key pressed.
 */
public final class PresetSlots {
    private PresetSlots() {
    }

    /** Picks slot n (1-based) once the popup lists the speaker's ten slots; returns them when it is saved. */
    public static ListView pick(int n) throws Exception {
        SourceMenu.waitFor(() -> popup() instanceof PresetDialog && popup().isShowing() && slots().getCount() == 10);
        ShadowToast.reset();
        slots().performItemClick(null, n - 1, n - 1);
        SourceMenu.waitFor(() -> SkinResources.getString("preset_Preset_OK").equals(ShadowToast.getTextOfLatestToast()));
        return slots();
    }

    /** Presses the speaker's preset key n, as its own button does: it plays what the slot holds. */
    public static void press(StandInSpeaker speaker, int n) throws Exception {
        AppLauncher.postForm("http://" + speaker.getAddress() + "/upnp/PlayQueue/PlayKeyMapping?Index=" + n, "").getResponseCode();
    }

    private static PopupWindow popup() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static ListView slots() {
        LinearLayout box = (LinearLayout) popup().getContentView();
        return (ListView) box.getChildAt(box.getChildCount() - 1);
    }
}
