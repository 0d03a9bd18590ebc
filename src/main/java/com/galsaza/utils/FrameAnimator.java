package com.galsaza.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.List;

/** Shows a list of pictures one after another in an image view. */
public class FrameAnimator {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ImageView view;
    private List<Integer> frames;
    private int index;
    private boolean repeat;
    private int intervalMs;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            view.setImageResource(frames.get(index));
            index++;
            if (index >= frames.size()) {
                if (!repeat) return;
                index = 0;
            }
            handler.postDelayed(this, intervalMs);
        }
    };

    public void setFrames(ImageView view, List<Integer> frames) {
        this.view = view;
        this.frames = frames;
    }

    /** Starts at the first picture, moving on every intervalMs; repeat starts over after the last. */
    public void start(boolean repeat, int intervalMs) {
        stop();
        this.repeat = repeat;
        this.intervalMs = intervalMs;
        index = 0;
        handler.post(next);
    }

    public void stop() {
        handler.removeCallbacks(next);
    }
}
