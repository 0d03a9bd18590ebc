/*
 * Base full-screen dialog built around the binding field. onCreate configures the window from that
 * binding's root, registers with the context's lifecycle when the context is a LifecycleOwner, and
 * only then calls bindContent so subclasses fill views in a ready window. The binding must be set
 * before onCreate runs.
 */
package com.zentalia.wiimu.common.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.viewbinding.ViewBinding;

import com.zentalia.wiimu.common.ColorIds;

public abstract class CustomDialog<VB extends ViewBinding> extends Dialog implements LifecycleObserver {

    protected VB binding;

    protected CustomDialog(Context context) {
        super(context);
    }

    private void configureWindow() {
        // Android requires window features to be requested before content is set, so this call
        // must stay ahead of setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(binding.getRoot());
        getWindow().setBackgroundDrawableResource(ColorIds.dialogBackground);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setCancelable(false);

        // Translucent status exists only from KitKat, so older releases fall back to full screen.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    private void observeLifecycle(Context context) {
        if (context instanceof LifecycleOwner) {
            ((LifecycleOwner) context).getLifecycle().addObserver(this);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configureWindow();
        observeLifecycle(getContext());
        bindContent(binding);
    }

    protected abstract void bindContent(VB binding);

}
