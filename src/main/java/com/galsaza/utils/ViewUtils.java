package com.galsaza.utils;

import android.widget.SeekBar;

/** View touches the app's screens share. */
public class ViewUtils {

    /** After a new progress drawable: one continuous track under the thumb, drawn at the current level. */
    public static void updateSeekBarStyle(SeekBar seekBar) {
        seekBar.setSplitTrack(false);
        seekBar.getProgressDrawable().setLevel(seekBar.getMax() == 0 ? 0 : seekBar.getProgress() * 10000 / seekBar.getMax());
        seekBar.invalidate();
    }
}
