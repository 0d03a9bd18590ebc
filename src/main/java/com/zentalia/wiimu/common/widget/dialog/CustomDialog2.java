/*
 * Builds dialogs from a chain of setters: CustomDialogBuilder only records settings, and build or
 * show passes the builder to the constructor, which wraps it in a ContentView and sizes the window
 * to the whole screen. The builder stays the dialog's source of settings after construction and
 * exposes them through getters for layout params, animations, texts and listeners. The constructor
 * can write the builder's content field, so a builder used again for a second dialog keeps the
 * content view the first one was given.
 */
package com.zentalia.wiimu.common.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zentalia.wiimu.common.widget.dialog.confirm.ConfirmDialog;
import com.zentalia.wiimu.common.widget.dialog.internal.ContentLayout;
import com.zentalia.wiimu.common.widget.dialog.internal.ContentView;
import com.zentalia.wiimu.common.widget.dialog.internal.content.DialogContent;
import com.zentalia.wiimu.common.widget.dialog.internal.content.ViewContent;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog made by a builder: a full-screen window whose ContentView places the panel (header,
 * content, footer laid out by ContentLayout) at the builder's gravity and margins. builder() makes
 * one of a content view, or (show) a confirm dialog; newBuilder() one of header and footer layouts
 * around a content such as a list.
 */
public class CustomDialog2 extends Dialog {

    /** Called once the panel is filled, with the dialog and its views. */
    public interface OnDialogCompletedListener {
        /**
         * Receives the dialog together with its filled panel, whose setters reach views by id.
         */
        void onCompleted(CustomDialog2 dialog, DialogLayout layout);
    }

    /** The dialog's show, dismiss, cancel and back-key events. */
    public interface CustomDialogListener {
        void onShow(CustomDialog2 dialog);

        void onDismiss(CustomDialog2 dialog);

        void onCancel(CustomDialog2 dialog);

        void onBackPressed(CustomDialog2 dialog);
    }

    public static CustomDialogBuilder builder(Context context) {
        return new CustomDialogBuilder(context);
    }

    /**
     * Same as builder: both return a fresh builder with default settings, which are centred,
     * cancelable, not expanded and without margins.
     */
    public static CustomDialogBuilder newBuilder(Context context) {
        return new CustomDialogBuilder(context);
    }

    /**
     * A non-null contentView replaces the builder's content with a ViewContent of it before
     * ContentView reads the builder; build passes null, so content set on the builder is kept.
     */
    protected CustomDialog2(CustomDialogBuilder builder, View contentView) {
        super(builder.context);
        // The no-title feature has to be requested before setContentView, because Android refuses
        // window features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (contentView != null) builder.content = new ViewContent(contentView);
        setContentView(new ContentView(this, builder));
        // With cancelable false the back key no longer cancels the dialog.
        setCancelable(builder.cancelable);
        // The window covers the screen; ContentView places the panel and dims nothing itself.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Set after setContentView so that the window fills the screen in both directions instead
        // of wrapping the panel.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /** Fills the header and footer once the dialog is made. */
    public interface OnBindViewListener {
        void onBind(CustomDialog2 dialog, BindViewHolder holder);
    }

    /** The dialog's views, set by id. */
    public static class BindViewHolder {
        private final View root;

        /**
         * Not public; DialogLayout's public constructor is the way to make one from outside the
         * package.
         */
        BindViewHolder(View root) {
            this.root = root;
        }

        public BindViewHolder setText(int viewId, CharSequence text) {
            // Looks the id up under the root on each call; an id that is missing, or that names a
            // view which is not a TextView, is skipped.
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

    /** The filled panel of a dialog. */
    public static class DialogLayout extends BindViewHolder {
        /**
         * The ContentLayout itself is the root, so the setters reach header, content and footer
         * views alike.
         */
        public DialogLayout(ContentLayout layout) {
            super(layout);
        }
    }

    public static class CustomDialogBuilder {
        final Context context;
        int gravity = Gravity.CENTER;
        boolean cancelable = true;
        boolean expanded;
        /**
         * Margins in pixels, placed around the panel by getLayoutParams.
         */
        int left, top, right, bottom;
        Drawable background;
        ViewContent header, footer;
        DialogContent content;
        OnDialogCompletedListener completedListener;
        /**
         * Final and returned as-is by getListeners, so listeners are added to the builder through
         * that returned list.
         */
        final List<CustomDialogListener> listeners = new ArrayList<>();
        /**
         * Texts start empty rather than null, so a confirm dialog whose texts were never set shows
         * a blank title and blank buttons.
         */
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

        /**
         * Has the same effect as the constructor's contentView argument: a ready view with no
         * layout id.
         */
        public CustomDialogBuilder setContentView(View contentView) {
            this.content = new ViewContent(contentView);
            return this;
        }

        public CustomDialogBuilder setOnDialogCreatedListener(OnDialogCompletedListener listener) {
            this.completedListener = listener;
            return this;
        }

        public CustomDialogBuilder setHeaderLayout(int layoutId) {
            // Stored as a layout id with no view; ViewContent marks that case with a null view.
            header = new ViewContent(layoutId);
            return this;
        }

        public CustomDialogBuilder setFooterLayout(int layoutId) {
            footer = new ViewContent(layoutId);
            return this;
        }

        public CustomDialogBuilder setMargins(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
            return this;
        }

        /** The panel as wide as the screen. */
        public CustomDialogBuilder setExpanded() {
            expanded = true;
            return this;
        }

        public CustomDialogBuilder setBackground(Drawable background) {
            this.background = background;
            return this;
        }

        public CustomDialogBuilder setOnBindViewListener(OnBindViewListener listener) {
            // Adapts the bind listener into a completed listener, which works because DialogLayout
            // is a BindViewHolder; it shares one field with setOnDialogCreatedListener, so
            // whichever of the two is called later wins.
            completedListener = listener::onBind;
            return this;
        }

        public CustomDialogBuilder setContentHolder(DialogContent content) {
            this.content = content;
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

        public boolean isCancelable() {
            return cancelable;
        }

        public Drawable getBackground() {
            return background;
        }

        /** The panel's place in the full-screen frame: gravity, margins, full width when expanded. */
        public FrameLayout.LayoutParams getLayoutParams() {
            // Example: the defaults give width WRAP_CONTENT, height WRAP_CONTENT and gravity
            // CENTER; after setExpanded the width becomes MATCH_PARENT while the height still
            // wraps.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    expanded ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
            // The four values are used as given, as pixels with no density scaling.
            params.setMargins(left, top, right, bottom);
            return params;
        }

        public ViewContent getHeader() {
            return header;
        }

        public ViewContent getFooter() {
            return footer;
        }

        public DialogContent getContent() {
            return content;
        }

        public OnDialogCompletedListener getCompletedListener() {
            return completedListener;
        }

        public List<CustomDialogListener> getListeners() {
            return listeners;
        }

        /** No style is set by any dialog: the frame keeps its inflated look. */
        public Integer getStyle() {
            return null;
        }

        public Animation getEnterAnimation() {
            return fade(0f, 1f);
        }

        public Animation getExitAnimation() {
            return fade(1f, 0f);
        }

        private static Animation fade(float from, float to) {
            Animation animation = new AlphaAnimation(from, to);
            // Both fades run 200 ms; each call returns a new Animation, so enter and exit never
            // share state.
            animation.setDuration(200);
            return animation;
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

        /** The dialog, not shown yet. */
        public CustomDialog2 build() {
            // Passing null keeps whatever content the builder already holds.
            return new CustomDialog2(this, null);
        }

        /** Shows a confirm dialog of the title and button texts, and returns it. */
        public ConfirmDialog show() {
            // ConfirmDialog supplies its own layout as content view, so any content set on the
            // builder is replaced.
            ConfirmDialog dialog = new ConfirmDialog(this);
            // Shown before it is returned, so the caller gets a dialog that is already visible and
            // can keep or dismiss it.
            dialog.show();
            return dialog;
        }
    }
}
