/*
 * Replacement for the range bar of the views library the app used (not served by any registry): a
 * bar over a few fixed choices (ticks); the choice is reported when the thumb is let go.
 */
package com.views.view.seekbar.rbalarm;

import android.content.Context;
import android.widget.SeekBar;

public class AlarmRangeBar extends SeekBar {

    public interface OnRangeSelectListener {
        /** the thumb was let go on the choice at index */
        void onRangeSelected(AlarmRangeBar bar, int index);

        /** the thumb moves over the choice at index */
        void onRangeChanged(AlarmRangeBar bar, int index);
    }

    private OnRangeSelectListener listener;

    public AlarmRangeBar(Context context) {
        super(context);
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && listener != null) listener.onRangeChanged(AlarmRangeBar.this, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) listener.onRangeSelected(AlarmRangeBar.this, getProgress());
            }
        });
    }

    /** the number of choices */
    public void setTickCount(int count) {
        setMax(Math.max(0, count - 1));
    }

    /** puts the thumb on the choice at index */
    public void setThumbIndices(int index) {
        setProgress(index);
    }

    public void setOnRangeSelectListener(OnRangeSelectListener listener) {
        this.listener = listener;
    }
}
