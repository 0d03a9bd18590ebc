package com.galsaza.utils;

import android.view.View;
import android.widget.SeekBar;

/** View touches the app's screens share. */
public class ViewUtils {

    /** After a new progress drawable: one continuous track under the thumb, drawn at the current level. */
    public static void applyStyle(SeekBar seekBar) {
        seekBar.setSplitTrack(false);
        seekBar.getProgressDrawable().setLevel(seekBar.getMax() == 0 ? 0 : seekBar.getProgress() * 10000 / seekBar.getMax());
        seekBar.invalidate();
    }

    /** After a view's state changed: its drawables follow the new state. */
    public static void applyStyle(View view) {
        view.refreshDrawableState();
        view.invalidate();
    }

    /** A click listener that lets one tap through and ignores further taps for half a second. */
    public static void setOnSingleClickListener(View view, View.OnClickListener listener) {
        if (view == null) return;
        view.setOnClickListener(new View.OnClickListener() {
            private long last = -500;

            @Override
            public void onClick(View v) {
                long now = android.os.SystemClock.elapsedRealtime();
                if (now - last < 500) return;
                last = now;
                listener.onClick(v);
            }
        });
    }
}
