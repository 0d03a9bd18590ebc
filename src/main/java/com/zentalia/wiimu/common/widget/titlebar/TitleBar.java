/*
 * Builds a horizontal header in code: a left container holding the back button, which starts
 * hidden, then a title that takes all the remaining width, then a right container. Items are
 * created hidden and added to one of the two containers; the Item wrapper lets the caller style
 * them and call show, and addAction does all of this in one call. Sizes go through dp, so padding
 * and height scale with screen density.
 */
package com.zentalia.wiimu.common.widget.titlebar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A page header: a back button on the left, the title in the middle and items (texts, images or
 * any view) added on the left or the right.
 */
public class TitleBar extends LinearLayout {

    public enum APosition {
        LEFT, RIGHT
    }

    /** An item added to the bar; it stays hidden until show. */
    public static class Item<V extends View> {
        private final V view;

        Item(V view) {
            this.view = view;
            // Hidden on creation, so addTextItem and addImageItem return items that stay invisible
            // until show is called.
            view.setVisibility(GONE);
        }

        public V getView() {
            return view;
        }

        public Item<V> setTextColor(int color) {
            if (view instanceof TextView) ((TextView) view).setTextColor(color);
            return this;
        }

        public Item<V> setTextSize(float sizeSp) {
            // The size is in sp, the unit TextView.setTextSize uses for a plain float.
            if (view instanceof TextView) ((TextView) view).setTextSize(sizeSp);
            return this;
        }

        public Item<V> setOnClickListener(View.OnClickListener listener) {
            view.setOnClickListener(listener);
            return this;
        }

        public Item<V> show() {
            view.setVisibility(VISIBLE);
            return this;
        }
    }

    private final LinearLayout left;
    private final LinearLayout right;
    private final TextView back;
    private final TextView title;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 8 dp of padding; at density 2.625 this becomes 21 px after truncation.
        int pad = dp(8);
        setPadding(pad, pad, pad, pad);
        setMinimumHeight(dp(48));
        left = new LinearLayout(context);
        left.setGravity(Gravity.CENTER_VERTICAL);
        right = new LinearLayout(context);
        right.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        back = new TextView(context);
        back.setText("<");
        back.setTextSize(20);
        back.setPadding(pad, 0, pad, 0);
        // Stays hidden until setBackListener gives it a listener.
        back.setVisibility(GONE);
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(18);
        title.setTextColor(Color.WHITE);
        title.setSingleLine(true);
        left.addView(back);
        addView(left, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Zero width with weight 1 makes the title take the space left between the two containers,
        // and its text is centred within that space.
        addView(title, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        addView(right, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public TitleBar setTitle(String text) {
        title.setText(text);
        return this;
    }

    public TitleBar setTitleColor(int color) {
        title.setTextColor(color);
        // The back arrow follows the title colour; items already added keep the colour they were
        // given.
        back.setTextColor(color);
        return this;
    }

    /** Shows the back button, which calls the listener. */
    public TitleBar setBackListener(View.OnClickListener listener) {
        back.setOnClickListener(listener);
        // A null listener hides the back button again.
        back.setVisibility(listener != null ? VISIBLE : GONE);
        return this;
    }

    public Item<TextView> addTextItem(String text, APosition position) {
        TextView view = new TextView(getContext());
        view.setText(text);
        // Takes the title's colour at the moment of adding; a later setTitleColor does not reach
        // this item.
        view.setTextColor(title.getCurrentTextColor());
        view.setPadding(dp(8), 0, dp(8), 0);
        return add(view, position);
    }

    public Item<ImageView> addImageItem(int resId, APosition position) {
        ImageView view = new ImageView(getContext());
        view.setImageResource(resId);
        view.setPadding(dp(8), 0, dp(8), 0);
        return add(view, position);
    }

    /** Adds the view, shown at once, with the click listener. */
    public TitleBar addAction(View view, APosition position, View.OnClickListener listener) {
        // add returns a hidden item, so show is needed here for the view to appear.
        add(view, position).setOnClickListener(listener).show();
        return this;
    }

    private <V extends View> Item<V> add(V view, APosition position) {
        (position == APosition.LEFT ? left : right).addView(view);
        return new Item<>(view);
    }

    private int dp(int value) {
        // Converts dp to pixels with the display density and drops the fraction; for example, 48
        // dp at density 1.5 gives 72.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
