/*
 * Lays out a dialog body as a vertical stack of header, content and footer containers filled from
 * a CustomDialog2.CustomDialogBuilder. The containers are found in onFinishInflate, so this view
 * must come from a layout holding those ids, and setBuilder must follow inflation. onMeasure gives
 * header and footer their natural height at the available width and hands the rest to the content;
 * onLayout stacks the three from the top. The builder's content type decides both which view fills
 * the middle and whether that part may shrink.
 */
package com.zentalia.wiimu.common.widget.dialog.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentalia.wiimu.common.LayoutIds;
import com.zentalia.wiimu.common.ViewIds;
import com.zentalia.wiimu.common.utils.ViewUtils;
import com.zentalia.wiimu.common.widget.dialog.CustomDialog2;
import com.zentalia.wiimu.common.widget.dialog.internal.content.AdapterContent;
import com.zentalia.wiimu.common.widget.dialog.internal.content.DialogContent;
import com.zentalia.wiimu.common.widget.dialog.internal.content.GridContent;
import com.zentalia.wiimu.common.widget.dialog.internal.content.ListContent;
import com.zentalia.wiimu.common.widget.dialog.internal.content.ViewContent;

public class ContentLayout extends FrameLayout {
    private FrameLayout mHeaderContainerLL;
    private FrameLayout mContentContainerFl;
    private FrameLayout mFooterContainerLL;
    private CustomDialog2.CustomDialogBuilder mBuilder;
    private CustomDialog2 mDialog;

    public ContentLayout(Context context) {
        this(context, null);
    }

    public ContentLayout(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ContentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.mHeaderContainerLL = (FrameLayout)this.findViewById(ViewIds.headerContainer);
        this.mContentContainerFl = (FrameLayout)this.findViewById(ViewIds.contentContainer);
        this.mFooterContainerLL = (FrameLayout)this.findViewById(ViewIds.footerContainer);
    }

    /**
     * A null root drops the inflated root's layout_ attributes; the container's defaults apply
     * when it is added.
     */
    private View getView(int layoutId) {
        return LayoutInflater.from(this.getContext()).inflate(layoutId, (ViewGroup)null);
    }

    private int getUnSpecified(View view, boolean isHeight) {
        // Measures without limits on both axes to get the natural size; the real measure in
        // onMeasure follows and overwrites it.
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return isHeight ? view.getMeasuredHeight() : view.getMeasuredWidth();
    }

    private int getUnsepcified(boolean heightWrap) {
        int headerValue = this.getUnSpecified(this.mHeaderContainerLL, heightWrap);
        int contentValue = this.getUnSpecified(this.mContentContainerFl, heightWrap);
        int footerValue = this.getUnSpecified(this.mFooterContainerLL, heightWrap);
        // Width takes the widest part and height the sum: header 40, content 200 and footer 60
        // give 300.
        return !heightWrap ? Math.max(Math.max(contentValue, headerValue), footerValue) : headerValue + contentValue + footerValue;
    }

    private int getMeasureHeight(int heightMeasureSpec) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)this.getLayoutParams();
        // The layout params come from the builder and must be FrameLayout.LayoutParams; with spec
        // 1000 and margins 20 and 20 this gives 960.
        int height = MeasureSpec.getSize(heightMeasureSpec) - layoutParams.topMargin - layoutParams.bottomMargin;
        // -2 is WRAP_CONTENT: without a list the height shrinks to the natural stack, min(960,
        // 300) = 300; with a list 960 stays as the ceiling.
        if (layoutParams.height == -2 && !this.hasList(this.mBuilder)) {
            int unsepcifiedHeight = this.getUnsepcified(true);
            height = Math.min(height, unsepcifiedHeight);
        }

        return height;
    }

    private int getMeasureWidth(int widthMeasureSpec) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)this.getLayoutParams();
        int width = MeasureSpec.getSize(widthMeasureSpec) - layoutParams.leftMargin - layoutParams.rightMargin;
        if (layoutParams.width == -2) {
            // With wrap_content the width is clamped to the widest part's natural width.
            width = Math.min(width, this.getUnsepcified(false));
        }

        return width;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = this.getMeasureWidth(widthMeasureSpec);
        int height = this.getMeasureHeight(heightMeasureSpec);
        if (this.mHeaderContainerLL.getVisibility() != View.GONE) {
            // Header and footer fill the width exactly and take their own height; a gone container
            // that was never measured reports 0 below.
            this.mHeaderContainerLL.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }

        if (this.mFooterContainerLL.getVisibility() != View.GONE) {
            this.mFooterContainerLL.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }

        int headerHeight = this.mHeaderContainerLL.getMeasuredHeight();
        int footerHeight = this.mFooterContainerLL.getMeasuredHeight();
        // Content receives what remains: 960 - 40 - 60 = 860.
        int contentHeight = height - headerHeight - footerHeight;
        // A non-empty list gets at most 860 so a short list can shrink the dialog; other content
        // gets exactly 860.
        if (this.hasList(this.mBuilder)) {
            this.mContentContainerFl.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.AT_MOST));
        } else {
            this.mContentContainerFl.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
        }

        int contentMeasuredHeight = this.mContentContainerFl.getMeasuredHeight();
        // Summing the parts instead of using height lets a list dialog end up shorter than its
        // ceiling.
        this.setMeasuredDimension(width, headerHeight + footerHeight + contentMeasuredHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are stacked from the top at x 0 using their measured sizes; the frame's l, t, r
        // and b are not used.
        int topY = 0;
        int headerHeight;
        if (this.mHeaderContainerLL.getVisibility() != View.GONE) {
            headerHeight = topY + this.mHeaderContainerLL.getMeasuredHeight();
            this.mHeaderContainerLL.layout(0, topY, this.mHeaderContainerLL.getMeasuredWidth(), headerHeight);
        }

        headerHeight = this.mHeaderContainerLL.getMeasuredHeight();
        int contentTop = topY + headerHeight;
        this.mContentContainerFl.layout(0, contentTop, this.mContentContainerFl.getMeasuredWidth(), contentTop + this.mContentContainerFl.getMeasuredHeight());
        if (this.mFooterContainerLL.getVisibility() != View.GONE) {
            int tfc = contentTop + this.mContentContainerFl.getMeasuredHeight();
            this.mFooterContainerLL.layout(0, tfc, this.mFooterContainerLL.getMeasuredWidth(), tfc + this.mFooterContainerLL.getMeasuredHeight());
        }

    }

    public void setBuilder(CustomDialog2.CustomDialogBuilder builder, CustomDialog2 dialog) {
        // Both are stored before initView, since the completion listener receives mDialog.
        this.mBuilder = builder;
        this.mDialog = dialog;
        this.initView();
    }

    private void initView() {
        if (this.mBuilder.getBackground() != null) {
            ViewUtils.applyStyle(this, this.mBuilder.getBackground());
        }

        // Replaces this view's params with the builder's; the measure methods read their margins
        // and width and height modes.
        this.setLayoutParams(this.mBuilder.getLayoutParams());
        this.setHeaderContainer();
        this.setContentContainer();
        this.setFooterContainer();
        // Runs last so the listener sees all three containers filled.
        this.handleDialogCompletedListener();
    }

    private void setHeaderContainer() {
        ViewContent header = this.mBuilder.getHeader();
        // A ready view wins over the layout id; the container is made visible only here, so with
        // no header it keeps the visibility set in XML.
        if (header != null) {
            View view = header.getView();
            if (view == null) {
                view = this.getView(header.getLayoutId());
            }

            if (view != null) {
                this.mHeaderContainerLL.removeAllViews();
                this.mHeaderContainerLL.addView(view);
                this.mHeaderContainerLL.setVisibility(VISIBLE);
            }
        }

    }

    private void setContentContainer() {
        View view = null;
        DialogContent dialogContent = this.mBuilder.getContent();
        RecyclerView recyclerView;
        // ViewContent shows a view or inflated layout, ListContent a vertical list and GridContent
        // a grid of getSpanCount columns; any other content, or none, leaves the container as it
        // was.
        if (dialogContent instanceof ViewContent) {
            ViewContent viewContent = (ViewContent)dialogContent;
            view = viewContent.getView();
            if (view == null) {
                view = LayoutInflater.from(this.getContext()).inflate(viewContent.getLayoutId(), (ViewGroup)null);
            }
        } else if (dialogContent instanceof ListContent) {
            AdapterContent listContent = (ListContent)dialogContent;
            // The cast needs the root of dialogRecyclerView to be a RecyclerView.
            recyclerView = (RecyclerView)LayoutInflater.from(this.getContext()).inflate(LayoutIds.dialogRecyclerView, (ViewGroup)null);
            view = recyclerView;
            recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
            recyclerView.setAdapter(listContent.getAdapter());
        } else if (dialogContent instanceof GridContent) {
            GridContent gridContent = (GridContent)dialogContent;
            recyclerView = (RecyclerView)LayoutInflater.from(this.getContext()).inflate(LayoutIds.dialogRecyclerView, (ViewGroup)null);
            view = recyclerView;
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this.getContext(), gridContent.getSpanCount());
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setAdapter(gridContent.getAdapter());
        }

        if (view != null) {
            this.mContentContainerFl.removeAllViews();
            this.mContentContainerFl.addView(view);
        }

    }

    private void setFooterContainer() {
        ViewContent footer = this.mBuilder.getFooter();
        // The footer follows the same rule as the header: ready view first, then layout id, and
        // visible only when set.
        if (footer != null) {
            View view = footer.getView();
            if (view == null) {
                view = this.getView(footer.getLayoutId());
            }

            if (view != null) {
                this.mFooterContainerLL.removeAllViews();
                this.mFooterContainerLL.addView(view);
                this.mFooterContainerLL.setVisibility(VISIBLE);
            }
        }

    }

    private boolean hasList(CustomDialog2.CustomDialogBuilder builder) {
        // True only for adapter content with a non-null adapter holding at least one item; an
        // empty list is measured like fixed content and fills the remaining height exactly.
        boolean hasList = false;
        DialogContent dialogContent = builder.getContent();
        if (dialogContent instanceof AdapterContent) {
            AdapterContent content = (AdapterContent)dialogContent;
            if (content.getAdapter() != null && content.getAdapter().getItemCount() > 0) {
                hasList = true;
            }
        }

        return hasList;
    }

    public void handleDialogCompletedListener() {
        // Public and also called from initView, so each call fires the listener again with a new
        // DialogLayout around this view.
        if (this.mBuilder.getCompletedListener() != null) {
            this.mBuilder.getCompletedListener().onCompleted(this.mDialog, new CustomDialog2.DialogLayout(this));
        }

    }
}
