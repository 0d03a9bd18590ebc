package com.galsaza.view.pagesdevcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.view.dlg.SettingsMenu;
import com.galsaza.view.pagesmsccontent.ContainerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import config.AppConfig;

import standin.speaker.StandInSpeaker;
import standin.speaker.StandInSpeakers;

/**
 * The parametric EQ page (the settings menu's EQ entry, listed under the brand's MCU settings,
 * opens it in ContainerActivity): bands' gains
 * typed in their rows' dialogs go to the speaker, the EQ is saved as a named preset through the
 * preset list's add row (a name with punctuation refused), and the preset tapped loads it back.
 */
@RunWith(RobolectricTestRunner.class)
public class EqualizerTest {
    private List<StandInSpeaker> speakers;

    @After
    public void stop() {
        for (StandInSpeaker s : speakers) s.stop();
        System.clearProperty("upnp.search.hosts");
        AppConfig.mcuSettings = false;
    }

    @Test
    public void aBandIsSetAndTheEqSavedAsAPreset() throws Exception {
        speakers = StandInSpeakers.start("Den:eq-den:0");
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));
        AppConfig.mcuSettings = true; // the brand's MCU settings: the menu lists EQ once the speaker answers its EQ query
        SettingsMenu menu = SettingsMenu.open("Den");
        waitFor(() -> SettingsMenu.layOut(menu.popup.getContentView()) && AppLauncher.texts(menu.menu).contains("devicelist_EQ"));
        Activity page = menu.tap("devicelist_EQ");
        assertTrue(page instanceof ContainerActivity);
        StandInSpeaker speaker = speakers.get(0);
        waitFor(() -> speaker.received().stream().anyMatch(c -> c.contains("EQv2GetBand")));
        RecyclerView bands = page.findViewById(R.id.rvPeqList);
        waitFor(() -> layOut(bands) && bands.getChildCount() > 2);
        setGain(speaker, bands, 1, "a_gain", "3.5");
        setGain(speaker, bands, 2, "b_gain", "-1.5");

        View header = bands.getLayoutManager().findViewByPosition(0);
        header.findViewById(R.id.tv_save).performClick();
        save("Late,Night");
        header.findViewById(R.id.tv_save).performClick();
        save("Evening");
        waitFor(() -> speaker.received().contains("httpapi:EQv2Save:Evening"));
        assertFalse(speaker.received().stream().anyMatch(c -> c.contains("Late")));
        RecyclerView presets = page.findViewById(R.id.rvCustomList);
        waitFor(() -> layOut(presets) && AppLauncher.texts(presets).contains("Evening"));

        // the preset loaded back restores both bands set before it was saved
        setGain(speaker, bands, 1, "a_gain", "0.0");
        presets.getChildAt(0).performClick();
        waitFor(() -> speaker.received().stream().anyMatch(c -> c.startsWith("httpapi:EQLoad:") && c.contains("\"Name\":\"Evening\"")));
        waitFor(() -> layOut(bands) && AppLauncher.texts(bands.getChildAt(1)).contains("3.5")
                && AppLauncher.texts(bands.getChildAt(2)).contains("-1.5"));
        // and the bands not set: all four (after the header row), the first still the low shelf
        assertEquals(5, bands.getAdapter().getItemCount());
        assertEquals(Arrays.asList("1", "LS", "3.5", "0.71", "100"), AppLauncher.texts(bands.getChildAt(1)));
    }

    /** A band's row (after the header row): its gain opens the band's dialog; the typed gain goes to the speaker. */
    private static void setGain(StandInSpeaker speaker, RecyclerView bands, int row, String param, String gain) throws Exception {
        layOut(bands);
        bands.getChildAt(row).findViewById(R.id.tv_gain).performClick();
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) editTexts(edit.getWindow().getDecorView()).get(0)).setText(gain);
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> speaker.received().stream().anyMatch(c -> c.contains("EQv2SetBand")
                && c.contains("\"param_name\":\"" + param + "\",\"value\":" + gain)));
    }

    /** The preset list's add row, then the name. */
    private static void save(String name) {
        View list = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        layOut(list);
        list.findViewById(R.id.ll_add_item).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) editTexts(dialog.getWindow().getDecorView()).get(0)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static List<View> editTexts(View view) {
        List<View> out = new java.util.ArrayList<>();
        if (view instanceof EditText) out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(editTexts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    private static boolean layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        return true;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }
}
