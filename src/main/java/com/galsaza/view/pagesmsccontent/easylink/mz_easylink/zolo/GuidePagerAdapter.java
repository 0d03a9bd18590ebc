/*
 * FragmentPagerAdapter over a fixed list of fragments, paged in list order. The list is kept as
 * passed, so its size gives the page count, and each position returns the fragment stored there.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.zolo;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages a fixed list of fragments, one page each, in list order.
 */
public class GuidePagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> pages;

    public GuidePagerAdapter(FragmentManager fm, List<Fragment> pages) {
        super(fm);
        this.pages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }
}
