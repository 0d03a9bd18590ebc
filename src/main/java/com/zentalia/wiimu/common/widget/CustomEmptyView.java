/*
 * Builds an empty-state panel: the base constructor inflates the layout and bindViews looks up two
 * text rows and a frame. The fluent setters fill a row and collapse it when its text is empty, and
 * ofImage and ofView put one illustration in the frame, replacing whatever was there. Each setter
 * returns this so calls can be chained after create.
 */
package com.zentalia.wiimu.common.widget;

import android.content.Context;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentalia.wiimu.common.LayoutIds;
import com.galsaza.utils.StringUtils;
import com.zentalia.wiimu.common.ViewIds;

public class CustomEmptyView extends CustomView$ByFindView {
    /**
     * Assigned from bindViews during the base constructor; these fields must stay without
     * initializers, since a field initializer would run after the super call and reset them to
     * null.
     */
    private TextView mTips;
    private TextView mSubTips;
    private FrameLayout ofViewFrame;

    public CustomEmptyView(Context context) {
        super(context);
    }

    public CustomEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomEmptyView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    public static CustomEmptyView create(Context context) {
        return new CustomEmptyView(context);
    }

    public CustomEmptyView setTips(String tips) {
        mTips.setText(tips);
        setGone(mTips, StringUtils.isEmpty(tips));
        return this;
    }

    public CustomEmptyView setSubTips(Spanned tips) {
        mSubTips.setText(tips);
        // Emptiness is judged on the plain characters, so a Spanned with styling but no text still
        // collapses the row.
        setGone(mSubTips, StringUtils.isEmpty(tips.toString()));
        return this;
    }

    public CustomEmptyView setSubTips(String tips) {
        mSubTips.setText(tips);
        setGone(mSubTips, StringUtils.isEmpty(tips));
        return this;
    }

    public CustomEmptyView ofImage(int imageId) {
        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(imageId);
        ofView(imageView);
        return this;
    }

    public CustomEmptyView ofView(View view) {
        // Clearing first keeps at most one view in the frame; calling ofView twice shows only the
        // second.
        ofViewFrame.removeAllViews();
        ofViewFrame.addView(view);
        return this;
    }

    public CustomEmptyView ofView(int layoutId) {
        // With a null root the inflated layout's own layout_ attributes are dropped, and the
        // frame's default params apply when it is added.
        View view = LayoutInflater.from(getContext()).inflate(layoutId, null, false);
        ofView(view);
        return this;
    }

    private void setGone(View view, boolean gone) {
        view.setVisibility(gone ? View.GONE : View.VISIBLE);
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.customEmptyView;
    }

    @Override
    protected void bindViews() {
        mTips = findViewById(ViewIds.tips);
        mSubTips = findViewById(ViewIds.subTips);
        ofViewFrame = findViewById(ViewIds.contentContainer);
    }

    @Override
    protected void bindListeners() {
    }
}
