/*
 * A Robolectric test that opens the "Internet Radio" row through the SourceMenu helper against a
 * local radio server. It checks that the station groups are listed in a fixed order and that a
 * tapped station plays on the speaker. rows() lays out the list before reading its texts, and
 * waitFor() polls with the looper advanced between tries.
 */
package com.zentalia.linkplayradioui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.view.pagesmsccontent.SourceMenu;
import com.zentalia.linkplayradioui.page.FragZentaliaRadioIndex;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.Callable;

import standin.vendorradio.VendorRadioServer;

/**
 * The vendor's radio, opened from the source menu's "Internet Radio" row: the station groups are
 * listed and a tapped station plays on the speaker.
 */
@RunWith(RobolectricTestRunner.class)
public class VendorRadioTest {
    private final SourceMenu menu = new SourceMenu();
    private final VendorRadioServer radio = new VendorRadioServer();

    @After
    public void stop() {
        menu.stop();
        radio.stop();
    }

    @Test
    public void aListedStationPlaysOnTheSpeaker() throws Exception {
        radio.start();
        menu.start();
        menu.open("Internet Radio");
        FragZentaliaRadioIndex index = menu.top(FragZentaliaRadioIndex.class);
        // Waits until the page has a view and at least one row.
        waitFor(() -> index.getView() != null && rows(index).size() > 0);
        RecyclerView list = index.getView().findViewById(R.id.frag_lpr_main_rv);
        // A RecyclerView creates child views only in layout, so this 1080×1920 pass builds the
        // rows that are clicked below.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals("[Featured, Morning Waves, Evening Classics, Chill, Lounge Room]", rows(index).toString());

        for (int i = 0; i < list.getChildCount(); i++) {
            // The cast requires each row to be a TextView, and any other view type throws
            // ClassCastException.
            TextView row = (TextView) list.getChildAt(i);
            if (row.getText().toString().equals("Evening Classics")) row.performClick();
        }
        // Both must hold together: the speaker is playing, and its uri is the server's stream for
        // r2, the station tapped.
        waitFor(() -> "play".equals(menu.speakers.get(0).player("status"))
                && radio.streamUrl("r2").equals(menu.speakers.get(0).player("uri")));
    }

    private static List<String> rows(FragZentaliaRadioIndex index) {
        RecyclerView list = index.getView().findViewById(R.id.frag_lpr_main_rv);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return AppLauncher.texts((ViewGroup) list);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Advances the main looper by 100 ms of simulated time, so work posted with short
            // delays also runs.
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }
}
