package com.galsaza.view.pagesmsccontent;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsaza.R;
import com.galsaza.model.menuslide.MenuSlideManager;

import java.util.Observable;
import java.util.Observer;

/**
 * Base of the content pages that have a header with a back button. A page inflates its
 * rootView, finds its views in initViews, wires them in bindListeners, fills them in initData and
 * colours them in applyTheme, and hands its root to initPageView. The back button closes the page
 * through onBack. Pages observe MenuSlideManager's messages through update.
 */
public class FragTabBackBase extends Fragment implements Observer {

    protected View rootView;

    private boolean pageActive;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MenuSlideManager.getInstance().addObserver(this);
    }

    @Override
    public void onDestroy() {
        MenuSlideManager.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    /** Finds the page's views. */
    public void initViews() {
    }

    /** Finds the page's views in the given root; by default it takes the root as initPageView does. */
    protected void initViews(View view) {
        initPageView(view);
    }

    /** Sets the listeners on the page's views. */
    public void bindListeners() {
    }

    /** Fills the page's views with its data. */
    public void initData() {
    }

    /** Applies the theme colours to the page's views. */
    public void applyTheme() {
    }

    /** Styles the page's views; pages that override it call it first, then add their own. */
    public void initStyle() {
    }

    /** Takes the page's root view: its back button (vback) closes the page. */
    public void initPageView(View view) {
        if (view == null) return;
        if (rootView == null) {
            rootView = view;
        }
        View back = view.findViewById(R.id.vback);
        if (back != null) {
            back.setOnClickListener(v -> onBack());
        }
    }

    /** Whether the page offers a search; pages without one answer false. */
    public boolean isSearchEnabled() {
        return true;
    }

    /** Puts the text in the page's empty view (R.id.emtpy_layout under root), shown when it has nothing to list. */
    public void initEmptyView(View root, String text) {
        View empty = root.findViewById(R.id.emtpy_layout);
        if (!(empty instanceof ViewGroup)) return;
        TextView label = empty.findViewWithTag("empty_text");
        if (label == null) {
            label = new TextView(root.getContext());
            label.setTag("empty_text");
            ((ViewGroup) empty).addView(label);
        }
        label.setText(text);
    }

    /** Asked by the host before it handles Back itself; true when the page has handled it. */
    public boolean handleBackPressed() {
        return false;
    }

    /** Closes the page: pops it off the page stack. */
    public void onBack() {
        FragmentNavigator.goBack(getActivity());
    }

    /** Marks the page as showing its content (set once its data is being loaded). */
    public void setPageActive(boolean active) {
        pageActive = active;
    }

    /** Whether the page is still attached to a live activity. */
    public boolean isPageActive() {
        return isAdded() && getActivity() != null && !getActivity().isFinishing();
    }

    @Override
    public void update(Observable observable, Object data) {
    }
}
