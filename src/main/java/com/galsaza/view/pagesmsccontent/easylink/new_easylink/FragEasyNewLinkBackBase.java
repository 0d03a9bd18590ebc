/*
 * Base fragment for the device-add wizard steps. It wires a layout's previous and next buttons to
 * the overridable onPrev and onNext hooks. It also offers helpers that set the title and button
 * text or visibility by looking up fixed view ids under a given root. Subclasses call
 * initListeners with their inflated root. When LinkDeviceAddActivity.needTranslateHeaderMenu() is
 * true, initListeners also defers LinkDeviceAddActivity.translateHeaderMenu until the first global
 * layout pass.
 */
package com.galsaza.view.pagesmsccontent.easylink.new_easylink;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsaza.R;
import com.galsaza.action.log.AppLogger;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

public class FragEasyNewLinkBackBase extends Fragment {
    /**
     * INVISIBLE keeps the view's space in the layout, so neighbouring views do not shift; the
     * *VisibleInvisible setters use this.
     */
    private void setVisibleOrInvisible(View view, boolean isVisible) {
        if (isVisible)
            view.setVisibility(View.VISIBLE);
        else
            view.setVisibility(View.INVISIBLE);
    }

    /**
     * GONE removes the view from layout, so siblings can take its space.
     */
    private void setVisibleOrGone(View view, boolean isVisible) {
        if (isVisible)
            view.setVisibility(View.VISIBLE);
        else
            view.setVisibility(View.GONE);
    }

    /**
     * Returns exactly what needTranslateHeaderMenu() returns; initListeners uses it to decide
     * whether to attach the header layout listener.
     */
    protected boolean isLinkActivityAvailable() {
        if (!LinkDeviceAddActivity.needTranslateHeaderMenu())
            return false;
        return true;
    }


    /**
     * The given root must contain vtxt_title; if findViewById returns null, setText throws
     * NullPointerException.
     */
    public void setTitleText(View view, String text) {
        TextView txtTitle = (TextView) view.findViewById(R.id.vtxt_title);
        txtTitle.setText(text);
    }

    public void setNextText(View view, String text) {
        Button btnPrev = (Button) view.findViewById(R.id.veasy_link_next);
        btnPrev.setText(text);
    }

    public void setPrevText(View view, String text) {
        Button btnPrev = (Button) view.findViewById(R.id.veasy_link_prev);
        btnPrev.setText(text);
    }

    public void setPrevVisible(View view, boolean isVisible) {
        View btnPrev = view.findViewById(R.id.veasy_link_prev);
        setVisibleOrGone(btnPrev, isVisible);
    }

    public void setPrevVisibleInvisible(View view, boolean isVisible) {
        View btnPrev = view.findViewById(R.id.veasy_link_prev);
        setVisibleOrInvisible(btnPrev, isVisible);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getSimpleName logs the concrete subclass, so each wizard step shows up under its own
        // name.
        AppLogger.info("UI", "page=" + this.getClass().getSimpleName() + ":" + "onCreate");
    }

    /**
     * Call this after the root view is inflated. Both buttons are null-checked, so layouts that
     * lack a previous or next button still work.
     */
    public void initListeners(final View view) {
        // 布局完成后调整标题栏菜单
        if (isLinkActivityAvailable()) {
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first, so translateHeaderMenu runs once per
                    // initListeners call, after views have sizes, rather than on every later
                    // layout pass.
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    LinkDeviceAddActivity.translateHeaderMenu(view);
                }
            });
        }

        // 添加设备通用按钮
        View viewBottom = view.findViewById(R.id.easy_link_step_btm);

        final View btnPrev = view.findViewById(R.id.veasy_link_prev);
        if (btnPrev != null) {
            btnPrev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dispatches to the subclass override; the base implementation does nothing.
                    onPrev();
                }
            });
        }
        final View btnNext = view.findViewById(R.id.veasy_link_next);
        if (btnNext != null) {
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNext();
                }
            });
        }

    }

    public void setNextVisible(View view, boolean isVisible) {
        View btnNext = view.findViewById(R.id.veasy_link_next);
        setVisibleOrGone(btnNext, isVisible);
    }

    public void setNextVisibleInvisible(View view, boolean isVisible) {
        View btnNext = view.findViewById(R.id.veasy_link_next);
        setVisibleOrInvisible(btnNext, isVisible);
    }

    public void setTitleVisible(View view, boolean isVisible) {
        View viewTitle = view.findViewById(R.id.vtxt_title);
        setVisibleOrGone(viewTitle, isVisible);
    }

    // 子类重写
    public void onPrev() {

    }

    /**
     * Default is a no-op; subclasses override it to react to the next button.
     */
    public void onNext() {

    }

}
