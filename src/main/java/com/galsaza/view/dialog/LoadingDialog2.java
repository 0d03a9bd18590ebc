/*
 * Builds in code a dialog with a spinner above a Stop button, reporting to one listener. Stop
 * dismisses the dialog, then calls onStop. A back press or other cancel calls onCancel through the
 * dialog's cancel listener. A plain dismiss does not count as a cancel, so Stop never fires
 * onCancel as well.
 */
package com.galsaza.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.zalsabex.SkinResources;

/**
 * A waiting dialog with a spinner and a Stop button. Stop dismisses it and calls onStop;
 * cancelling it (back) calls onCancel.
 */
public class LoadingDialog2 extends Dialog {

    public interface LoadingDialogListener {
        void onCancel();

        void onStop();
    }

    private LoadingDialogListener listener;

    public LoadingDialog2(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(new ProgressBar(context));
        Button stop = new Button(context);
        stop.setText(SkinResources.getString("Stop"));
        stop.setOnClickListener(v -> {
            dismiss();
            if (listener != null) listener.onStop();
        });
        layout.addView(stop);
        setContentView(layout);
        setOnCancelListener(d -> {
            if (listener != null) listener.onCancel();
        });
    }

    public void setListener(LoadingDialogListener listener) {
        this.listener = listener;
    }
}
