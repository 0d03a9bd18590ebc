package com.jaltalor.platform.ui.base.swipe;

import android.view.MotionEvent;

import androidx.fragment.app.FragmentActivity;

/** A page that closes when swiped to the right from its left edge (over a third of its width). */
public class SwipeBackActivity extends FragmentActivity {
    private float startX = -1;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int width = getWindow().getDecorView().getWidth();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startX = ev.getX() < width / 20f ? ev.getX() : -1;
                break;
            case MotionEvent.ACTION_UP:
                if (startX >= 0 && ev.getX() - startX > width / 3f) {
                    startX = -1;
                    onBackPressed();
                    return true;
                }
                startX = -1;
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
