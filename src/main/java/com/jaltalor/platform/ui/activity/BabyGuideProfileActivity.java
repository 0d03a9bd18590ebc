/*
 * Runs a three-step baby profile wizard in a pager and keeps one profile object that
 * getBabyProfile exposes. onCreate sets the layout, wires the title bar, finds the views and then
 * builds the pager, in that order, because setupViewPager uses the views found by initViews. A
 * page-change listener keeps the heading in step with the current page and tells step pages when
 * they are shown or hidden. nextPage and goToPage move between steps, and finishWithProfile hands
 * the profile back as the activity result.
 */
package com.jaltalor.platform.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.galsaza.R;
import com.jaltalor.platform.common.cache.BabyProfileCache;
import com.jaltalor.platform.common.utils.StatusBarCompat;
import com.jaltalor.platform.common.utils.StatusBarUtils;
import com.jaltalor.platform.page.PageLifecycleListener;
import com.jaltalor.platform.ui.fragment.babyguide.profile.ProfileStepOneFragment;
import com.jaltalor.platform.ui.fragment.babyguide.profile.ProfileStepTwoFragment;
import com.jaltalor.platform.ui.fragment.babyguide.profile.ProfileStepThreeFragment;
import com.jaltalor.platform.ui.base.adapter.FragmentPagerTabAdapter;
import com.jaltalor.platform.ui.base.swipe.SwipeBackActivity;
import com.jaltalor.platform.ui.view.CirclePageIndicator;
import com.jaltalor.platform.ui.view.CommonTitleView;
import com.jaltalor.platform.ui.widget.IsScrollViewPager;

public class BabyGuideProfileActivity extends SwipeBackActivity {

    private TextView titleText;
    private IsScrollViewPager viewPager;
    private CommonTitleView titleView;

    /**
     * The page last reported as shown; it is null until the first selection, so the first
     * onPageSelected call has no page to hide.
     */
    private Fragment currentFragment;
    /**
     * Created with the activity and never reassigned in this class, so every caller of
     * getBabyProfile works on this same instance.
     */
    private BabyProfileCache babyProfile = new BabyProfileCache();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setFullScreen(this);
        StatusBarCompat.renderStatusBarTheme(this, true);

        setContentView(R.layout.jaltalor_activity_baby_guide_profile);

        initTitleBar();
        initViews();

        // Must come after initViews, since the pager setup and its listener dereference viewPager
        // and titleText.
        setupViewPager();
    }

    private void setupViewPager() {
        final FragmentPagerTabAdapter adapter = new FragmentPagerTabAdapter(getSupportFragmentManager());
        adapter.addFragment(new ProfileStepOneFragment(), getResources().getString(R.string.jaltalor_baby_guide_profile_title));
        adapter.addFragment(new ProfileStepTwoFragment(), getResources().getString(R.string.jaltalor_baby_guide_profile_title));
        // Adapter order is step order, positions 0 to 2; the first two steps share one title, and
        // only the last step gets its own.
        adapter.addFragment(new ProfileStepThreeFragment(), getResources().getString(R.string.jaltalor_baby_guide_profile_title_last_step));
        viewPager.setAdapter(adapter);

        CirclePageIndicator indicator = findViewById(R.id.page_indicator);
        indicator.setViewPager(viewPager);

        ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // ignore
            }

            @Override
            public void onPageSelected(int position) {
                titleText.setText(viewPager.getAdapter().getPageTitle(position));
                Fragment fragment = adapter.getItem(position);
                // notify the newly shown page, then the one being left
                if (fragment instanceof PageLifecycleListener) {
                    ((PageLifecycleListener) fragment).onPageShown();
                }
                // The newly selected page is shown before the old one is hidden; on the first call
                // currentFragment is null, so only onPageShown fires.
                if (currentFragment instanceof PageLifecycleListener) {
                    ((PageLifecycleListener) currentFragment).onPageHidden();
                }
                currentFragment = fragment;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        viewPager.addOnPageChangeListener(pageListener);
        // ViewPager does not report the initial page through onPageSelected, so it is called by
        // hand to set the first title and show step one.
        pageListener.onPageSelected(0);
    }

    private void initViews() {
        titleText = findViewById(R.id.tv_baby_guide_title);
        viewPager = findViewById(R.id.viewPager);
    }

    protected void initTitleBar() {
        titleView = findViewById(R.id.music_title_view);
        titleView.setActivity(this);
        // Fixed text for the top bar, separate from the per-page heading in titleText.
        CommonTitleView.Config navButtonLeft = CommonTitleView.buildConfig("宝贝档案");
        titleView.applyConfig(navButtonLeft);
        titleView.setBackBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes the title bar's back button through the same path as the system back key.
                onBackPressed();
            }
        });
    }

    public void nextPage() {
        // With three pages, from index 2 the test 2 < 2 fails, so on the last step the call does
        // nothing.
        if (viewPager.getCurrentItem() < viewPager.getAdapter().getCount() - 1) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
        }
    }

    public void goToPage(int pageIndex) {
        // Out-of-range indices are ignored silently; with three pages, goToPage(3) or goToPage(-1)
        // leaves the current page unchanged.
        if (pageIndex < 0 || pageIndex >= viewPager.getAdapter().getCount()) {
            return;
        }
        viewPager.setCurrentItem(pageIndex, true);
    }

    public BabyProfileCache getBabyProfile() {
        return babyProfile;
    }

    public void finishWithProfile() {
        if (babyProfile != null) {
            Intent data = new Intent();
            // The caller reads the profile from the result intent under the "babyProfile" key.
            data.putExtra("babyProfile", babyProfile);
            setResult(RESULT_OK, data);
            finish();
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }
}
