/*
 * The state is the data list and the selected index. setData clamps the index, setSelected clamps
 * it and reports it, touch drags feed setSelected, and onDraw paints up to five rows around the
 * selection.
 */
package com.galsaza.view.alarm;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galsaza.view.alarm.bean.ItemPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of texts (hours, minutes, AM/PM): the selected entry is drawn large in the
 * middle, its neighbours smaller above and below. Dragging moves the selection one entry per row
 * height; the listener hears each selection.
 */
public class PickerScrollView extends View {

    public interface OnSelectListener {
        void onSelect(ItemPicker pickers, int index);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<ItemPicker> data = new ArrayList<>();
    private int selected;
    private float mMaxTextSize = 40f;
    private float mMinTextSize = 24f;
    private OnSelectListener listener;
    private float lastY;
    private float dragged;

    public PickerScrollView(Context context) {
        this(context, null);
    }

    public PickerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(0xff333333);
    }

    public void setData(List<ItemPicker> data) {
        this.data = data == null ? new ArrayList<ItemPicker>() : data;
        // Keeps the old selection but clamps it into the new list, without telling the listener;
        // e.g. selected 10 with a new list of 4 gives 3, and an empty list gives 0.
        selected = Math.min(selected, Math.max(0, this.data.size() - 1));
        invalidate();
    }

    /** Selects the entry at index; the listener hears it. */
    public void setSelected(int index) {
        // On an empty list nothing is selected or reported.
        if (data.isEmpty()) return;
        // Out-of-range indexes stick at the ends, and the listener is told even when the index did
        // not change.
        selected = Math.max(0, Math.min(data.size() - 1, index));
        if (listener != null) listener.onSelect(data.get(selected), selected);
        invalidate();
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public void setmMaxTextSize(float size) {
        mMaxTextSize = size;
        invalidate();
    }

    public void setmMinTextSize(float size) {
        mMinTextSize = size;
        invalidate();
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /**
     * Row spacing follows the large text size: 40 gives 64 pixels per row.
     */
    private float rowHeight() {
        return mMaxTextSize * 1.6f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true on the down event claims the gesture, so the move events come
                // here.
                lastY = event.getY();
                dragged = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Drag distance is summed and only whole rows are used; the rest is kept, so slow
                // moves still add up. E.g. 150 px with rows of 64 gives 2 rows and leaves 22. A
                // drag downwards is positive and moves to lower indexes; the int cast truncates
                // toward zero for both directions.
                dragged += event.getY() - lastY;
                lastY = event.getY();
                int rows = (int) (dragged / rowHeight());
                if (rows != 0) {
                    dragged -= rows * rowHeight();
                    setSelected(selected - rows);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Draws the selection and two neighbours on each side, skipping indexes outside the list.
        for (int d = -2; d <= 2; d++) {
            int i = selected + d;
            if (i < 0 || i >= data.size()) continue;
            paint.setTextSize(d == 0 ? mMaxTextSize : mMinTextSize);
            paint.setAlpha(d == 0 ? 255 : 120);
            // Shifting the baseline down by a third of the text size roughly centres the glyphs on
            // their row.
            canvas.drawText(data.get(i).getShowContent(), cx, cy + d * rowHeight() + paint.getTextSize() / 3, paint);
        }
    }
}
