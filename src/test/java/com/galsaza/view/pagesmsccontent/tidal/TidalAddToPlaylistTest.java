package com.galsaza.view.pagesmsccontent.tidal;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.google.gson.Gson;
import com.musicsdk.tidal.account.TidalUserStore;
import com.zentalia.lpmstidal.bean.TidalUserInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import standin.tidal.TidalService;

/** Tidal's add-to-playlist page, started as a Tidal track's option starts it: the account's playlist tapped gets the track. */
@RunWith(RobolectricTestRunner.class)
public class TidalAddToPlaylistTest {
    private final TidalService tidal = new TidalService();

    @After
    public void stop() {
        TidalUserStore.clear();
        tidal.stop();
    }

    @Test
    public void theTappedPlaylistGetsTheTrack() throws Exception {
        tidal.start();
        signIn();
        String roadTrip = tidal.ownPlaylist("listener", "Road Trip", "110");
        TiDalTracksBaseItem pier = new TiDalTracksBaseItem();
        pier.song_id = 111;
        pier.title = "Pier";
        pier.sourceType = "Tidal";

        Intent intent = new Intent(WAApplication.appInstance, TabTidalMgtActivity.class).putExtra("ADD_TO_PLAYLIST", pier);
        TabTidalMgtActivity page = Robolectric.buildActivity(TabTidalMgtActivity.class, intent).setup().get();
        ListView list = page.findViewById(R.id.vlist);
        waitFor(() -> AppLauncher.texts(laidOut(list)).contains("Road Trip"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitFor(() -> tidal.playlistTracks(roadTrip).size() == 2);
        assertEquals(List.of("110", "111"), tidal.playlistTracks(roadTrip));
    }

    /** Signs in at the stand-in's sign-in form, as the app's Tidal sign-in page does. */
    private void signIn() throws Exception {
        HttpURLConnection form = (HttpURLConnection) new URL(tidal.getBaseUrl() + "login").openConnection();
        form.setInstanceFollowRedirects(false);
        form.setDoOutput(true);
        try (OutputStream out = form.getOutputStream()) {
            out.write("username=listener&password=secret&redirect_uri=x".getBytes(StandardCharsets.UTF_8));
        }
        String redirect = form.getHeaderField("Location");
        HttpURLConnection c = (HttpURLConnection) new URL(tidal.getBaseUrl() + "oauth2/token").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("grant_type=authorization_code&code=" + redirect.substring(redirect.indexOf("code=") + 5)).getBytes(StandardCharsets.UTF_8));
        }
        TidalUserInfo info = new Gson().fromJson(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next(), TidalUserInfo.class);
        TidalUserStore.saveUserInfo(info, info.getAccess_token());
    }

    private static ListView laidOut(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }
}
