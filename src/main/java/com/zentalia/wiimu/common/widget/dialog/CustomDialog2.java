package com.zentalia.wiimu.common.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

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

    /** A dialog of a header layout, a content and a footer layout (newBuilder). */
    protected CustomDialog2(Context context, View contentView, int gravity, boolean expanded, Drawable background) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(contentView);
        getWindow().setGravity(gravity);
        if (background != null) getWindow().setBackgroundDrawable(background);
        if (expanded) getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** The middle of a newBuilder dialog. */
    public interface ContentHolder {
        View createView(Context context);
    }

    /** Fills the header and footer once the dialog is made. */
    public interface OnBindViewListener {
        void onBind(CustomDialog2 dialog, BindViewHolder holder);
    }

    /** The dialog's views, set by id. */
    public static class BindViewHolder {
        private final View root;

        BindViewHolder(View root) {
            this.root = root;
        }

        public BindViewHolder setText(int viewId, CharSequence text) {
            View v = root.findViewById(viewId);
            if (v instanceof TextView) ((TextView) v).setText(text);
            return this;
        }

        public BindViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
            View v = root.findViewById(viewId);
            if (v != null) v.setOnClickListener(listener);
            return this;
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /** Builds a dialog of a header layout, a content (a list) and a footer layout. */
    public static class Builder {
        private final Context context;
        private int headerLayout, footerLayout;
        private int left, top, right, bottom;
        private int gravity = Gravity.CENTER;
        private boolean expanded;
        private Drawable background;
        private OnBindViewListener bindListener;
        private ContentHolder contentHolder;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setHeaderLayout(int layoutId) {
            headerLayout = layoutId;
            return this;
        }

        public Builder setFooterLayout(int layoutId) {
            footerLayout = layoutId;
            return this;
        }

        public Builder setMargins(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /** The dialog as wide as the screen. */
        public Builder setExpanded() {
            expanded = true;
            return this;
        }

        public Builder setBackground(Drawable background) {
            this.background = background;
            return this;
        }

        public Builder setOnBindViewListener(OnBindViewListener listener) {
            bindListener = listener;
            return this;
        }

        public Builder setContentHolder(ContentHolder holder) {
            contentHolder = holder;
            return this;
        }

        public CustomDialog2 create() {
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setPadding(left, top, right, bottom);
            LayoutInflater inflater = LayoutInflater.from(context);
            if (headerLayout != 0) root.addView(inflater.inflate(headerLayout, root, false));
            if (contentHolder != null) root.addView(contentHolder.createView(context));
            if (footerLayout != 0) root.addView(inflater.inflate(footerLayout, root, false));
            CustomDialog2 dialog = new CustomDialog2(context, root, gravity, expanded, background);
            if (bindListener != null) bindListener.onBind(dialog, new BindViewHolder(root));
            return dialog;
        }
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
