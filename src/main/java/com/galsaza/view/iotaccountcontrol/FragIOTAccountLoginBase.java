/*
 * Base fragment for the account login pages: it holds helpers that find the standard header views
 * (back, more, close, title, header) by id inside a given root view, then style, show, hide or
 * retitle them, and most helpers do nothing when the layout lacks the view. A subclass inflates
 * its layout, calls applyTheme to color the header, title and status bar, set the back icon and
 * set the page background, and calls bindClickListeners so the three header buttons reach
 * onBackClick, onMoreClick and onCloseClick. Those handlers are empty here, so a subclass
 * overrides the ones its page needs.
 */
package com.galsaza.view.iotaccountcontrol;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.ui.FragmentUtils;

import config.AppConfig;
import config.ThemeColors;

public class FragIOTAccountLoginBase extends Fragment {
    public void onInitExtra() {}

    public void onReleaseExtra() {}

    /**
     * Builds a two-state back icon from the default and highlighted skin images, tinted with
     * iconColor and iconPressedColor, and puts it on the left of the back button; with no back
     * button or no drawable from the skin, the button is left as it is.
     */
    private void applyBackIcon(View view) {
        Button btnBack = view.findViewById(R.id.vback);
        if (btnBack == null) {
            return;
        }
        Drawable drawable = SkinResources.getGradientDrawable(WAApplication.appInstance, "global_back_default_an", ThemeColors.iconColor, "global_back_highlighted_an", ThemeColors.iconPressedColor);
        if (drawable != null) {
            // setCompoundDrawables draws the drawable inside its own bounds, so the bounds must be
            // set first; without them the icon would have an empty rectangle and not show.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            btnBack.setCompoundDrawables(drawable, null, null, null);
        }
    }

    /**
     * The three click handlers below are empty defaults that bindClickListeners routes header taps
     * to; a page overrides only the ones it uses.
     */
    public void onMoreClick() {}

    public void onBackClick() {}

    public void onCloseClick() {}

    public void showCloseButton(View view, boolean visible) {
        setViewVisible(view.findViewById(R.id.vclose), visible);
    }

    /**
     * Must run after the layout is inflated, because every step looks views up by id in the given
     * root; the header and title are colored only if found.
     */
    public void applyTheme(View view) {
        View header = view.findViewById(R.id.vheader);
        TextView txt = view.findViewById(R.id.vtitle);
        if (header != null) header.setBackgroundColor(ThemeColors.headerBgColor);
        if (txt != null) txt.setTextColor(ThemeColors.titleColor);
        
        FragmentUtils.fitStatusBar(view, true);
        // The status bar gets the same headerBgColor as the header, so the two show as one colored
        // band.
        FragmentUtils.setStatusBarColor(getActivity(), true, ThemeColors.headerBgColor);
        applyBackIcon(view);
        
        Drawable bgDrawable;
        // The background is the flat contentBgColor when AppConfig.useSolidBackground is set,
        // otherwise the launch image drawable; a null result leaves the layout's own background.
        if (AppConfig.useSolidBackground) {
            bgDrawable = new ColorDrawable(ThemeColors.contentBgColor);
        } else {
            bgDrawable = WAApplication.appInstance.getResources().getDrawable(R.drawable.launchflow_launchimage_001_an);
        }
        if (bgDrawable != null) {
            view.setBackground(bgDrawable);
        }
    }

    /**
     * Hiding uses INVISIBLE rather than GONE, so the view keeps its space and the other header
     * views do not shift; a null view is ignored.
     */
    public void setViewVisible(View view, boolean visible) {
        if (view == null) {
            return;
        }
        if (visible) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.INVISIBLE);
        }
    }

    public void setBackVisible(View view, boolean visible) {
        View backView = view.findViewById(R.id.vback);
        setViewVisible(backView, visible);
    }

    public void setMoreBackground(View parentView, Drawable drawable) {
        Button btn = parentView.findViewById(R.id.vmore);
        if (btn != null) {
            if (drawable != null) {
                btn.setBackground(drawable);
            } else {
                btn.setBackground(null);
            }
        }
    }

    /**
     * A null color list leaves the button's current text color unchanged.
     */
    public void setMoreTextColor(View parentView, ColorStateList mcolor) {
        Button btn = parentView.findViewById(R.id.vmore);
        if (btn != null && mcolor != null) {
            btn.setTextColor(mcolor);
        }
    }

    public void setMoreText(View parentView, String txt) {
        Button btn = parentView.findViewById(R.id.vmore);
        btn.setText(txt);
    }

    public void setTitle(View parentView, String txt) {
        TextView txtTitle = parentView.findViewById(R.id.vtitle);
        if (txtTitle != null) {
            txtTitle.setText(txt);
        }
    }

    /**
     * The handlers only forward to the overridable methods. A view missing from the layout is
     * skipped.
     */
    public void bindClickListeners(View view) {
        View viewBack = view.findViewById(R.id.vback);
        if (viewBack != null) {
            viewBack.setOnClickListener(v -> onBackClick());
        }
        View viewMore = view.findViewById(R.id.vmore);
        if (viewMore != null) {
            viewMore.setOnClickListener(v -> onMoreClick());
        }
        View viewClose = view.findViewById(R.id.vclose);
        if (viewClose != null) {
            viewClose.setOnClickListener(v -> onCloseClick());
        }
    }

    /** Wires the page's header buttons (back, more, close) to its handlers. */
    public void initPageView(View view) {
        bindClickListeners(view);
    }

    public void setMoreVisible(View view, boolean visible) {
        View moreView = view.findViewById(R.id.vmore);
        setViewVisible(moreView, visible);
    }

    /**
     * Goes through getActivity(), so it needs the fragment to be attached; HIDE_NOT_ALWAYS hides
     * the keyboard unless it was shown with SHOW_FORCED, and nothing happens when no input method
     * is active.
     */
    protected void hideKeyboard(EditText et) {
        if (et == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(et.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
