/*
 * Hands a fragment to a new HostActivity through a static field: start stores it and launches the
 * activity, and the activity's onCreate adds it to a frame of its own and then clears the field.
 * Only one fragment can wait at a time, so a second start before the page is created replaces the
 * first.
 */
package com.jaltalor.platform.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/** Opens one of the SDK's pages (a fragment) in a page of its own (HostActivity). */
public class PlayerLauncher {
    private static Fragment pending;
    private final Activity activity;

    private PlayerLauncher(Activity activity) {
        this.activity = activity;
    }

    public static PlayerLauncher with(Activity activity) {
        return new PlayerLauncher(activity);
    }

    public void start(Fragment fragment) {
        pending = fragment;
        activity.startActivity(new Intent(activity, HostActivity.class));
    }

    /** The page that shows the fragment handed to start. */
    public static class HostActivity extends FragmentActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout frame = new FrameLayout(this);
            frame.setId(android.R.id.content + 1);
            setContentView(frame);
            // When the activity is re-created with saved state, its fragment manager restores the
            // fragment itself, so the fragment is added only on a first creation.
            if (savedInstanceState == null && pending != null) {
                getSupportFragmentManager().beginTransaction().add(frame.getId(), pending).commitNow();
                pending = null;
            }
        }
    }
}
