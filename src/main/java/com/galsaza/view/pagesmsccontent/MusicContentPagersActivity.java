package com.galsaza.view.pagesmsccontent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;

import com.galsaza.R;
import com.galsaza.app.WAApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: its pages side by side in a pager (the source menu, the play view and the
 * speakers found on the network, FragMenuContentRT), and the pages (R.id.vfrag) that the source
 * menu and the play view open for the current one.
 */
public class MusicContentPagersActivity extends FragmentActivity {

    /** The pager's pages, left to right. */
    private final List<Fragment> pages = new ArrayList<>();
    private RUDY_ViewPagerCompat pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_music_content_pagers);
        pages.add(new MenuPage());
        pages.add(new FragMenuContentCT());
        pages.add(new FragMenuContentRT());
        pager = findViewById(R.id.vpager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }
        });
        navigateToMiddlePage(false);
    }

    /** Closes the page on top of R.id.vfrag. */
    public void goBack(boolean fromPage) {
        FragmentNavigator.goBack(this);
    }

    /** Shows or hides the loading indicator over the main screen. */
    public void setLoadingVisible(boolean visible) {
        WAApplication.appInstance.showLoading(this, visible, null);
    }

    /** Drops every page stacked in R.id.vfrag. */
    public void clearBackStack() {
        FragmentNavigator.popAll(this);
    }

    /** Shows or hides the pages the source menu opens (R.id.vfrag). */
    public void setPagerVisible(boolean visible) {
        findViewById(R.id.vfrag).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Turns the pager to the source menu (its first page). Hiding the menu leaves the pager where
     * it is: the pages the menu opens show on the menu's page or over the pager (R.id.vfrag).
     */
    public void setMenuVisible(boolean visible) {
        if (visible) pager.setCurrentItem(0);
    }

    /** A source's sign-in changed: the pager's pages are shown again. */
    public void refreshTabs() {
        if (pager.getAdapter() != null) pager.getAdapter().notifyDataSetChanged();
    }

    /** Closes every page R.id.vfrag shows, back to the main screen's pages. */
    public void closePages(boolean animate) {
        FragmentNavigator.clearAll(this);
    }

    /** Redraws the pager's pages, after a sign-in or sign-out changed what they show. */
    public void refreshContent() {
        if (pager.getAdapter() != null) pager.getAdapter().notifyDataSetChanged();
    }

    /**
     * Shows the play view (the pager, turned to the play view page, its now-playing panel open)
     * over the pages of R.id.vfrag, or the pages again.
     */
    public void showPlayView(boolean show) {
        findViewById(R.id.vfrag).setVisibility(show ? View.GONE : View.VISIBLE);
        if (show) navigateToMiddlePage(false);
        FragMenuContentCT.setPanelExpanded(this, show);
    }

    /** While a page is edited, the pager doesn't turn on a swipe. */
    public void setEditMode(boolean editing) {
        RUDY_ViewPagerCompat.bScrollLeftRight = !editing;
    }

    /** Turns the pager to the play view page (the middle one, after the source menu). */
    public void navigateToMiddlePage(boolean smooth) {
        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i) instanceof FragMenuContentCT) pager.setCurrentItem(i, smooth);
        }
    }

    /** Turns the pager to the speakers found (the last page). */
    public void showDeviceList(boolean smooth) {
        pager.setCurrentItem(pages.size() - 1, smooth);
    }

    /** Shows or hides the mini-bar (R.id.vfooter, in the play view page). */
    public void setFooterVisible(boolean visible) {
        View footer = findViewById(R.id.vfooter);
        if (footer != null) footer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** The pager's first page: the source menu (FragMenuContentLT), and the pages it opens for a source over it. */
    public static class MenuPage extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            FrameLayout root = new FrameLayout(inflater.getContext());
            root.setId(R.id.vmenu_frame);
            return root;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            if (getChildFragmentManager().findFragmentByTag("menu") == null) {
                getChildFragmentManager().beginTransaction().add(view.getId(), new FragMenuContentLT(), "menu").commitNow();
            }
        }
    }
}
