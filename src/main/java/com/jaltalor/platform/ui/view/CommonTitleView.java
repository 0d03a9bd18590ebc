package com.jaltalor.platform.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The SDK's title bar: back (finishes the page's activity), the title, and a right button. */
public class CommonTitleView extends LinearLayout {
    private final Button back;
    private final TextView title;
    private final Button right;
    private Activity activity;

    public CommonTitleView(Context context) {
        this(context, null);
    }

    public CommonTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        back = new Button(context);
        back.setText("<");
        back.setOnClickListener(v -> {
            if (activity != null) activity.finish();
        });
        title = new TextView(context);
        title.setTextColor(Color.BLACK);
        right = new Button(context);
        right.setVisibility(GONE);
        addView(back);
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(right);
    }

    /** How the bar looks: its title and the right button's style (0 none). */
    public static class Config {
        public String title;
        public int rightStyle = 1;
    }

    public static Config buildConfig(String title) {
        Config c = new Config();
        c.title = title;
        return c;
    }

    public void applyConfig(Config config) {
        title.setText(config.title);
        right.setVisibility(config.rightStyle == 0 ? GONE : right.getVisibility());
    }

    /** Replaces what the back button does (by default it finishes the activity). */
    public void setBackBtnClickListener(View.OnClickListener listener) {
        back.setOnClickListener(listener);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setTitleAlpha(int alpha) {
        title.setAlpha(alpha / 255f);
    }

    /** Shows the right button with a text and an action; null hides it. */
    public void setRightButton(String text, View.OnClickListener action) {
        right.setText(text);
        right.setOnClickListener(action);
        right.setVisibility(text == null ? GONE : VISIBLE);
    }

    public Button getRightButton() {
        return right;
    }
}
