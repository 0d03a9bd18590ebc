package com.galsaza.utils;

import android.os.Handler;
import android.os.Looper;

/** The setup pages' timed animations. */
public class animation {

    public static final animation instance = new animation();

    public final RadarAnimator radarAnimator = new RadarAnimator();

    /** The search radar's sweep: one turn takes TURN_MS. */
    public static class RadarAnimator {
        private static final long TURN_MS = 3000;
        private final Handler handler = new Handler(Looper.getMainLooper());

        /** Starts the sweep; unless it repeats, it stops after one turn. */
        public void startAnimation(boolean repeat, SetupFlowState.FlowStateCallback callback) {
            handler.post(callback::onStart);
            if (!repeat) {
                handler.postDelayed(callback::onStop, TURN_MS);
            }
        }
    }
}
