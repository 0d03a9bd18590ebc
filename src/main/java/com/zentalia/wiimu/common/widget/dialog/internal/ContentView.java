/*
 * Builds the root view of a CustomDialog2 by inflating a layout that holds a ContentLayout,
 * styling it from the builder and playing the builder's enter and exit animations on that inner
 * panel. It also wires the attached dialog's click, dismiss, cancel, back-key and show callbacks
 * to the builder's listeners. The public constructor sets mAttachDialog and mBuilder before
 * initView runs, because every later step reads both. When the builder's context is a
 * LifecycleOwner, this view registers itself as an observer of that lifecycle.
 */
package com.zentalia.wiimu.common.widget.dialog.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.zentalia.wiimu.common.LayoutIds;
import com.zentalia.wiimu.common.ViewIds;
import com.zentalia.wiimu.common.widget.dialog.CustomDialog2;

public class ContentView extends FrameLayout implements LifecycleObserver {

    /**
     * Inner panel that holds the dialog content; it receives the enter and exit animations and is
     * measured inside this full-size frame.
     */
    ContentLayout mContentLayout;

    private CustomDialog2 mAttachDialog;
    private CustomDialog2.CustomDialogBuilder mBuilder;

    public ContentView(CustomDialog2 attachDialog, CustomDialog2.CustomDialogBuilder builder) {
        // Delegates to the private chain so the layout is inflated and mContentLayout is found
        // before the fields below are set and initView uses them.
        this(builder.getContext());
        mAttachDialog = attachDialog;
        mBuilder = builder;
        if (mBuilder.getContext() instanceof LifecycleOwner) {
            ((LifecycleOwner)mBuilder.getContext()).getLifecycle().addObserver(this);
        }
        // Runs last because it reads both mAttachDialog and mBuilder.
        initView();
    }

    private ContentView(Context context) {
        this(context, null);
    }

    private ContentView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    private ContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Inflating with this as root attaches the layout as a child of this frame, so
        // findViewById below searches the new hierarchy.
        View view = LayoutInflater.from(this.getContext()).inflate(
                LayoutIds.dialog_content_view,
                this);
        this.mContentLayout = (ContentLayout) view.findViewById(ViewIds.content_layout);
    }

    private void onDialogDismiss() {
        // Plays the exit animation on the inner panel only; it is started from the dismiss, cancel
        // and back-key callbacks.
        mContentLayout.startAnimation(mBuilder.getExitAnimation());
    }

    private void setCancelableInternal() {
        if (mBuilder.isCancelable()) {
            // Clicks on the frame around the content dismiss the dialog, but only when the builder
            // is cancelable.
            ContentView.this.setOnClickListener((v) -> mAttachDialog.dismiss());
            // Consume clicks on the content so they don't dismiss the dialog
            mContentLayout.setOnClickListener((v) -> {
            });
        } else {
            ContentView.this.setOnClickListener(null);
        }
    }

    private void setDialogListener() {
        // Each callback below runs the builder's listeners in order; a listener that throws is
        // skipped, so the rest still get the event.
        mAttachDialog.setOnDismissListener((dialogInterface) -> {
            onDialogDismiss();
            for (CustomDialog2.CustomDialogListener l : mBuilder.getListeners()) {
                try {
                    l.onDismiss(mAttachDialog);
                } catch (Exception ignore) {

                }

            }
        });
        mAttachDialog.setOnCancelListener((dialogInterface) -> {
            onDialogDismiss();
            for (CustomDialog2.CustomDialogListener l : mBuilder.getListeners()) {
                try {
                    l.onCancel(mAttachDialog);
                } catch (Exception ignore) {

                }
            }
        });
        mAttachDialog.setOnKeyListener((dialog, keyCode, event) -> {
            // Only the release of the back key counts, so one press runs the exit animation and
            // onBackPressed once instead of on both down and up.
            if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                onDialogDismiss();
                for (CustomDialog2.CustomDialogListener l : mBuilder.getListeners()) {
                    try {
                        l.onBackPressed(mAttachDialog);
                    } catch (Exception ignore) {
                    }
                }
            }
            // Returning false leaves the key unconsumed, so the dialog's own back handling still
            // runs.
            return false;
        });
        mAttachDialog.setOnShowListener((dialogInterface -> {
            // Plays the enter animation on the inner panel each time the dialog shows.
            mContentLayout.startAnimation(mBuilder.getEnterAnimation());
            for (CustomDialog2.CustomDialogListener l : mBuilder.getListeners()) {
                try {
                    l.onShow(mAttachDialog);
                } catch (Exception ignore) {

                }
            }
        }));
    }

    public void initView() {
        // Style is optional; a null style keeps the inflated look.
        if (mBuilder.getStyle() != null)
            ViewStyler.apply(this, mBuilder.getStyle());
        setCancelableInternal();
        setDialogListener();
        mContentLayout.setBuilder(mBuilder, mAttachDialog);
        // The enter animation starts as soon as the view is built, before the dialog is shown.
        mContentLayout.startAnimation(mBuilder.getEnterAnimation());
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy(LifecycleOwner owner) {
        // Unregisters first so the owner no longer holds this observer, then dismisses the dialog.
        owner.getLifecycle().removeObserver(this);
        mAttachDialog.dismiss();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The frame takes the full size from the specs whatever their mode, so a 1080x1920 spec
        // gives 1080x1920, while the inner panel measures itself against the same specs.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        mContentLayout.measure(widthMeasureSpec, heightMeasureSpec);
        this.setMeasuredDimension(widthSize, heightSize);
    }

    public void setCancelable(boolean cancelable) {
        // Stores the flag in the builder first because setCancelableInternal reads it from there.
        mBuilder.setCancelable(cancelable);
        setCancelableInternal();
    }
}
