/*
 * Shows a loading indicator with an optional title and message inside a rounded panel, then hands
 * the finished view to a host display supplied by a builder subclass. A LoadingBuilder gathers the
 * settings with defaults, and build() creates the view. show() fills the panel, attaches the
 * indicator, and only then attaches the whole view to the display; dismiss() detaches both again.
 * All settings live in the builder, which the view keeps for its whole life.
 */
package com.zentalia.wiimu.common.widget.loadingview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.zentalia.wiimu.common.ColorIds;
import com.zentalia.wiimu.common.GifIds;
import com.zentalia.wiimu.common.LayoutIds;
import com.zentalia.wiimu.common.ViewIds;
import com.zentalia.wiimu.common.utils.DensityUtils;
import com.galsaza.utils.StringUtils;
import com.zentalia.wiimu.common.widget.loadingview.builder.DialogBuilder;
import com.zentalia.wiimu.common.widget.loadingview.builder.PopupBuilder;
import com.zentalia.wiimu.common.widget.loadingview.builder.ViewBuilder;
import com.zentalia.wiimu.common.widget.loadingview.indicator.ProgressIndicator;
import com.zentalia.wiimu.common.widget.loadingview.indicator.ViewIndicator;
import com.zentalia.wiimu.common.widget.loadingview.view.GifView;

public class LoadingView extends FrameLayout implements LifecycleObserver {
    /**
     * Marks an unset value; used as the default layoutResId and passed as the default style.
     */
    public static final int INVALID = -1;

    public static ViewBuilder newBuilder(View view) {
        return new ViewBuilder(view);
    }

    public static DialogBuilder newDialogBuilder(Context context) {
        return new DialogBuilder(context);
    }

    public static PopupBuilder newPopupBuilder(View view) {
        return new PopupBuilder(view);
    }

    /**
     * Collects the settings for one loading view; subclasses choose where it appears by returning
     * a LoadingDisplay from getDisplay.
     */
    public static abstract class LoadingBuilder {
        private ViewIndicator indicator;
        private Context context;
        private String title;
        private String message;
        private int backgroundColor;
        private int progressType;
        private float cornerRadius;
        private int maxProgress;
        private int layoutResId;
        private boolean cancelable;
        private boolean showOnCreate;

        public LoadingBuilder(Context context){
            this(context, false);
        }

        /**
         * When showOnCreate is true the view shows itself from its constructor, so getDisplay is
         * already called during build().
         */
        public LoadingBuilder(Context context, boolean showOnCreate) {
            this.context = context;
            this.showOnCreate = showOnCreate;
            this.applyDefaults();
        }

        /**
         * Needs context set first, since both the colour lookup and the GIF view use it; the
         * corner radius is in dp and is converted to pixels at show time.
         */
        private void applyDefaults() {
            this.progressType = 1;
            this.cornerRadius = 10.0f;
            this.maxProgress = 100;
            this.cancelable = true;
            this.layoutResId = INVALID;
            this.backgroundColor = context.getResources().getColor(ColorIds.loading_background, null);
            useDefaultGif();
        }

        /**
         * Private, but the enclosing LoadingView can still call it because this is a nested class.
         */
        private ViewIndicator getIndicator() {
            return indicator;
        }

        private LoadingBuilder setIndicator(ViewIndicator indicator) {
            this.indicator = indicator;

            return this;
        }

        public LoadingBuilder useDefaultGif() {
            return setGifResource(GifIds.loading);
        }

        /**
         * Each call replaces the previous indicator, so the last of useDefaultGif, setGifResource
         * or setCustomView wins.
         */
        public LoadingBuilder setGifResource(int resId) {
            return this.setCustomView(GifView.with(context).asGif(resId));
        }

        public LoadingBuilder setCustomView(View customView) {
            // A null view is rejected here rather than failing later when the indicator is
            // attached.
            if (customView == null) {
                throw new RuntimeException("Custom view must not be null!");
            }
            this.setIndicator(new ViewIndicator(customView));
            return this;
        }

        public abstract LoadingDisplay getDisplay();

        /**
         * Each call creates a new view bound to this same builder.
         */
        public LoadingView build() {
            return new LoadingView(this);
        }

        public int getBackgroundColor() {
            return this.backgroundColor;
        }

        public Context getContext2() {
            return context;
        }

        public float getCornerRadius() {
            return cornerRadius;
        }

        public String getMessage() {
            return message;
        }

        public String getTitle() {
            return title;
        }

        public int getMaxProgress() {
            return maxProgress;
        }

        public boolean isCancelable() {
            return cancelable;
        }
    }

    private LoadingBuilder mBuilder;

    private LoadingView(LoadingBuilder builder) {
        this(builder.getContext2());
        // Inflates the loading layout into this frame; the builder is stored before show because
        // show reads every setting from it.
        LayoutInflater.from(getContext()).inflate(LayoutIds.loading_view, this);
        // Registers as a lifecycle observer when the context is a LifecycleOwner, such as an
        // activity.
        if (getContext() instanceof LifecycleOwner) {
            ((LifecycleOwner) getContext()).getLifecycle().addObserver(this);
        }
        this.mBuilder = builder;
        if(builder.showOnCreate){
            show();
        }
    }

    private void setForegroundContainerBackground() {
        LinearLayout foregroundContainer = (LinearLayout) findViewById(ViewIds.foreground_container);
        GradientDrawable drawable = new GradientDrawable();
        // The radius is in dp, so the default 10 becomes 10 times the screen density in pixels,
        // e.g. 30 px at density 3.
        drawable.setCornerRadius(DensityUtils.dpToPx(mBuilder.getCornerRadius()));
        drawable.setColor(mBuilder.getBackgroundColor());
        foregroundContainer.setBackground(drawable);
    }

    private void setText(int id, String text) {
        TextView textView = (TextView) findViewById(id);
        // Empty or missing text hides the view with GONE, so it takes no space in the panel.
        if (!StringUtils.isEmpty(text)) {
            textView.setText(text);
            textView.setVisibility(VISIBLE);
        } else {
            textView.setVisibility(GONE);
        }
    }

    private LoadingView(Context context) {
        this(context, null);
    }

    private LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, INVALID);
    }

    private LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void dismiss() {
        // The indicator is detached before the display closes.
        mBuilder.getIndicator().detach();
        mBuilder.getDisplay().dismiss();
    }

    public boolean isShowing() {
        return mBuilder.getDisplay().isShowing2();
    }

    public void setMaxProgress(int maxProgress) {
        // Only a ProgressIndicator takes progress; with the default GIF indicator this call and
        // setProgress do nothing.
        if (mBuilder.getIndicator() instanceof ProgressIndicator) {
            ((ProgressIndicator) mBuilder.getIndicator()).setMaxProgress(maxProgress);
        }
    }

    public void setProgress(int progress) {
        if (mBuilder.getIndicator() instanceof ProgressIndicator) {
            ((ProgressIndicator) mBuilder.getIndicator()).setProgress(progress);
        }
    }

    public void show(){
        // Returns early when already showing, so the indicator is not attached twice.
        if(isShowing()){
            return;
        }
        setForegroundContainerBackground();
        setText(ViewIds.title_text, mBuilder.getTitle());
        setText(ViewIds.message_text, mBuilder.getMessage());
        // The indicator goes into the panel's indicator container and gets the builder for its
        // settings; the filled view is handed to the display last.
        mBuilder.getIndicator().attach((ViewGroup) findViewById(ViewIds.indicator_container), mBuilder);
        mBuilder.getDisplay().attach(this);
    }

    /** Hosts the loading view, e.g. in a dialog, a popup or another view. */
    public interface LoadingDisplay {
        /**
         * Reports whether the view is currently displayed; show uses it to avoid attaching twice.
         */
        boolean isShowing2();

        void attach(View view);

        void dismiss();
    }
}
