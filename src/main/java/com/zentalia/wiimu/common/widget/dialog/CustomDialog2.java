package com.zentalia.wiimu.common.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import com.zentalia.wiimu.common.widget.dialog.confirm.ConfirmDialog;

/**
 * A dialog made by a builder: a content view placed at a gravity of the screen, or (show) a
 * confirm dialog with a title and confirm and cancel buttons.
 */
public class CustomDialog2 extends Dialog {

    public interface OnDialogCreatedListener {
        void onCreated(CustomDialog2 dialog, View contentView);
    }

    public static CustomDialogBuilder builder(Context context) {
        return new CustomDialogBuilder(context);
    }

    protected CustomDialog2(CustomDialogBuilder builder, View contentView) {
        super(builder.context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(contentView);
        setCancelable(builder.cancelable);
        getWindow().setGravity(builder.gravity);
        if (builder.createdListener != null) builder.createdListener.onCreated(this, contentView);
    }

    public static class CustomDialogBuilder {
        final Context context;
        int gravity = Gravity.CENTER;
        boolean cancelable = true;
        View contentView;
        OnDialogCreatedListener createdListener;
        String title = "";
        String confirmText = "";
        String cancelText = "";
        ConfirmDialog.OnConfirmListener confirmListener;

        CustomDialogBuilder(Context context) {
            this.context = context;
        }

        public CustomDialogBuilder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public CustomDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public CustomDialogBuilder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        public CustomDialogBuilder setOnDialogCreatedListener(OnDialogCreatedListener listener) {
            this.createdListener = listener;
            return this;
        }

        public CustomDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public CustomDialogBuilder setConfirmText(String confirmText) {
            this.confirmText = confirmText;
            return this;
        }

        public CustomDialogBuilder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public CustomDialogBuilder setOnConfirmListener(ConfirmDialog.OnConfirmListener listener) {
            this.confirmListener = listener;
            return this;
        }

        public Context getContext() {
            return context;
        }

        public String getTitle() {
            return title;
        }

        public String getConfirmText() {
            return confirmText;
        }

        public String getCancelText() {
            return cancelText;
        }

        public ConfirmDialog.OnConfirmListener getConfirmListener() {
            return confirmListener;
        }

        /** The dialog of the content view, not shown yet. */
        public CustomDialog2 build() {
            return new CustomDialog2(this, contentView);
        }

        /** Shows a confirm dialog of the title and button texts, and returns it. */
        public ConfirmDialog show() {
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.show();
            return dialog;
        }
    }
}
