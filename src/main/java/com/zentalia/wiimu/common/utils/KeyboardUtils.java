package com.zentalia.wiimu.common.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.galsaza.app.WAApplication;

/** Shows and hides the soft keyboard. */
public final class KeyboardUtils {

    private KeyboardUtils() {
    }

    private static InputMethodManager imm() {
        return (InputMethodManager) WAApplication.appInstance.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /** Shows the keyboard for whichever view has the focus. */
    public static void showSoftInput() {
        InputMethodManager imm = imm();
        if (imm != null) imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /** Shows the keyboard for the view; if the system leaves it hidden, it is toggled on. */
    public static void showSoftInput(View view) {
        InputMethodManager imm = imm();
        if (imm == null || view == null) return;
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED, new KeyboardUtils$1());
    }

    /** Called when a show request left the keyboard hidden. */
    static void onSoftInputResult() {
        showSoftInput();
    }

    public static void hideSoftInput(View view) {
        InputMethodManager imm = imm();
        if (imm != null && view != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideSoftInput(Activity activity) {
        if (activity == null) return;
        View focus = activity.getCurrentFocus();
        hideSoftInput(focus != null ? focus : activity.getWindow().getDecorView());
    }

    /** True when the window's visible area is shorter than its root by more than a keyboard's height. */
    public static boolean isSoftInputVisible(Activity activity) {
        if (activity == null) return false;
        View decor = activity.getWindow().getDecorView();
        Rect visible = new Rect();
        decor.getWindowVisibleDisplayFrame(visible);
        int hidden = decor.getRootView().getHeight() - visible.height();
        return hidden > 200 * activity.getResources().getDisplayMetrics().density;
    }
}
