/*
 * Builds in code a title-less dialog on a transparent window: a dark translucent box with a hidden
 * icon, a spinner and a white message, and a touch outside does not close it. setTimeout only
 * stores a duration, a tick interval and a listener. Each show cancels any running countdown and,
 * when the duration is above zero, starts a new CountDownTimer. At the end the timer clears
 * itself, dismisses the dialog and calls onTimeout. dismiss and cancelTimer stop the timer early,
 * and then onTimeout is not called.
 */
package com.galsaza.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small dialog with a spinner (or an icon) and a message. With a timeout set it closes itself
 * when the time is up, telling the listener each tick and at the end.
 */
public class LoadingDialog extends Dialog {

    public interface TimeoutListener {
        void onTimeout();

        void onTick(long msUntilFinished);
    }

    private final ProgressBar progress;
    private final ImageView icon;
    private final TextView message;
    private long timeoutMs;
    private long tickMs;
    private TimeoutListener timeoutListener;
    private CountDownTimer timer;

    public LoadingDialog(Context context) {
        this(context, true, 0);
    }

    public LoadingDialog(Context context, int theme) {
        this(context, true, theme);
    }

    /** showProgress false: the dialog shows a message (and an icon once set) without the spinner. */
    public LoadingDialog(Context context, boolean showProgress, int theme) {
        super(context, theme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16 dp in pixels, e.g. 16 × 2.0 = 32 px at density 2.0. Half of it separates the message
        // from the views above.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(pad, pad, pad, pad);
        box.setBackgroundColor(0xCC000000);
        icon = new ImageView(context);
        icon.setVisibility(View.GONE);
        progress = new ProgressBar(context);
        progress.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        message = new TextView(context);
        message.setTextColor(Color.WHITE);
        message.setGravity(Gravity.CENTER);
        message.setPadding(0, pad / 2, 0, 0);
        box.addView(icon);
        box.addView(progress);
        box.addView(message);
        setContentView(box);
        if (getWindow() != null) {
            // Transparent, so only the dark box shows and not the window's default frame.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setCanceledOnTouchOutside(false);
    }

    public void setMessage(String text) {
        message.setText(text);
    }

    public void setMessage(String text, int color) {
        message.setText(text);
        message.setTextColor(color);
    }

    public void setLoadingVisible(boolean visible) {
        progress.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setIcon(int resId) {
        icon.setImageResource(resId);
        icon.setVisibility(View.VISIBLE);
    }

    public void setIconVisible(boolean visible) {
        icon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Closes the dialog totalMs after each show. */
    public void setTimeout(long totalMs, long tickMs) {
        // Passing null also drops any listener set before.
        setTimeout(totalMs, tickMs, null);
    }

    public void setTimeout(long totalMs, long tickMs, TimeoutListener listener) {
        this.timeoutMs = totalMs;
        this.tickMs = tickMs;
        // The duration takes effect at the next show, so a running countdown keeps its old one.
        // The listener is read as each callback fires, so a new listener takes effect at once.
        this.timeoutListener = listener;
    }

    /** Stops the timeout of the current showing; the dialog stays up. */
    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void show() {
        super.show();
        // Stops a countdown from an earlier show, so showing again restarts the full duration
        // instead of running two timers.
        cancelTimer();
        if (timeoutMs > 0) {
            // A tickMs of zero or below is no usable interval, so the whole duration is used
            // instead.
            timer = new CountDownTimer(timeoutMs, tickMs > 0 ? tickMs : timeoutMs) {
                @Override
                public void onTick(long msUntilFinished) {
                    if (timeoutListener != null) timeoutListener.onTick(msUntilFinished);
                }

                @Override
                public void onFinish() {
                    // Cleared first so the dismiss below finds no timer to cancel.
                    timer = null;
                    if (isShowing()) dismiss();
                    if (timeoutListener != null) timeoutListener.onTimeout();
                }
            }.start();
        }
    }

    @Override
    public void dismiss() {
        // The countdown stops before the window closes, so onTimeout never follows a back press or
        // any other dismiss.
        cancelTimer();
        super.dismiss();
    }
}
