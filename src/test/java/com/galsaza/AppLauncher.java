package com.galsaza;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsaza.model.albuminfo.AlbumInfoManager;
import com.galsaza.model.menuslide.MenuSlideManager;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Starts the app the way the launcher does and follows the activities it starts. */
public final class AppLauncher {

    public final List<Activity> started = new ArrayList<>();
    /** The app the observers were last cleared for: the app's classes stay loaded from test to test. */
    private static Application cleared;

    /** Starts the manifest's launcher activity and every activity that follows from it. */
    public Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null) throw new AssertionError("the manifest names no launcher activity");
        if (cleared != app) { // the pages an earlier test left open no longer hear each track change
            cleared = app;
            AlbumInfoManager.getInstance().deleteObservers();
            MenuSlideManager.getInstance().deleteObservers();
        }
        start(launch);
        return follow();
    }

    /** Starts each activity started since the last call; returns the one on top. */
    public Activity follow() {
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> pending = new ArrayList<>();
        Intent next;
        while ((next = Shadows.shadowOf(app).getNextStartedActivity()) != null) {
            pending.add(0, next); // Robolectric hands back the newest first
        }
        for (Intent intent : pending) {
            start(intent);
        }
        if (!pending.isEmpty()) return follow();
        for (int i = started.size() - 1; i >= 0; i--) {
            if (!started.get(i).isFinishing()) return started.get(i);
        }
        throw new AssertionError("every started activity has finished");
    }

    private void start(Intent intent) {
        if (RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0) == null) {
            throw new AssertionError(intent.getComponent() + " is not in the manifest");
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            started.add(controller.get());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts of the visible text views under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            if (t != null && t.length() > 0) out.add(t.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    /**
     * A sign-in stand-in's form sent as a browser would: the page's address (its query string
     * holds the form's hidden fields) with the typed fields. Redirects are not followed, so the
     * caller reads where the page sends the browser.
     */
    public static HttpURLConnection postForm(String url, String fields) throws IOException {
        String[] parts = url.split("\\?", 2);
        HttpURLConnection c = (HttpURLConnection) new URL(parts[0]).openConnection();
        c.setInstanceFollowRedirects(false);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write((parts[1] + "&" + fields).getBytes(StandardCharsets.UTF_8));
        }
        return c;
    }
}
