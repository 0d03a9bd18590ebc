/*
 * Shows a featured page with a title bar and two radio tabs, each of which swaps its own child
 * fragment into R.id.container: one lists all posts and the other lists staff picks. onCreateView
 * builds the view only once, and then calls initViews, bindListeners and initData in that order.
 * initData highlights the first tab and shows the all-posts fragment. setPageType and setDataList
 * only take effect if they are called before the view is created. Child fragments are cached in
 * fields, so switching tabs reuses the same instances.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.rhapsody.FeaturedItem;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.ThemeColors;

import java.util.List;

public class FragRhapsodyFeatured extends FragRhapsodyBase
{

    /**
     * The more button is found only so that initViews can hide it.
     */
    private Button  backButton, moreButton = null;
    private TextView     titleView = null;

    private RadioGroup tabGroup;
    private RadioButton allPostsRadio;
    private RadioButton staffPicksRadio;
    private List<FeaturedItem> dataList = null;
    /**
     * Holds only 1 or 2, because setPageType ignores any other value. Mode 2 makes the all-posts
     * child show dataList; mode 1 leaves it to its own mode-1 behaviour.
     */
    private int pageType = 1;


    /**
     * Built once on first use and then moved between the two tabs, so at most one tab carries it
     * at a time.
     */
    Drawable            tabHighlightDrawable               = null;
    private FragRhapsodyAllPosts allPostsFragment;
    private FragRhapsodyStaffPicks staffPicksFragment;

    @Override
    public void initViews()
    {
        super.initViews();

        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        backButton = (Button) rootView.findViewById(R.id.vback);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.INVISIBLE);

        initPageView(rootView);

        titleView.setText(SkinResources.getString(WAApplication.appInstance, 0, "napster_Featured"));
        tabGroup = (RadioGroup)rootView.findViewById(R.id.rg_tab);
        allPostsRadio = (RadioButton)rootView.findViewById(R.id.radio_one);
        staffPicksRadio = (RadioButton)rootView.findViewById(R.id.radio_two);
        allPostsRadio.setText(SkinResources.getString(WAApplication.appInstance, 0, "napster_All_Posts"));
        // The dimension is resolved to pixels and applied with COMPLEX_UNIT_PX, so the text size
        // is not scaled a second time.
        allPostsRadio.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.font_18));
        staffPicksRadio.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.font_18));
        staffPicksRadio.setText(SkinResources.getString(WAApplication.appInstance, 0, "napster_Staff_Picks"));
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == R.id.radio_one)
                {
                    updateTabSelection(0);
                    // Creates the fragment only if the field is still empty, using the same setup
                    // as initData, so a fragment made here behaves the same.
                    if(null == allPostsFragment)
                    {
                        allPostsFragment = new FragRhapsodyAllPosts();
                        if(2 == pageType)
                        {
                            allPostsFragment.setPosts(dataList);
                            allPostsFragment.setPageMode(2);
                        }
                        else
                        {
                            allPostsFragment.setPageMode(1);
                        }
                    }

                    // Passes the cached instance, so each switch back to this tab shows the same
                    // fragment object.
                    FragmentNavigator.replaceFragment(getActivity(), R.id.container, allPostsFragment, false);
                }
                else if(checkedId == R.id.radio_two)
                {
                    updateTabSelection(1);
                    if(null == staffPicksFragment)
                    {
                        staffPicksFragment = new FragRhapsodyStaffPicks();
                    }

                    FragmentNavigator.replaceFragment(getActivity(), R.id.container, staffPicksFragment, false);
                }
            }
        });

        backButton.setOnClickListener(backClickListener);
    }

    private void resetTabColors() {
        // Each radio gets a color state list built from the primary and selected theme colors. The
        // first tab is then highlighted as the starting state.
        allPostsRadio.setTextColor(SkinResources.createColorStateList(ThemeColors.textColorPrimary, ThemeColors.textColorSelected));
        staffPicksRadio.setTextColor(SkinResources.createColorStateList(ThemeColors.textColorPrimary, ThemeColors.textColorSelected));
        updateTabSelection(0);
    }

    /**
     * Index 0 highlights the all-posts tab and 1 the staff-picks tab. Any other index clears both
     * backgrounds and highlights nothing.
     */
    private void updateTabSelection(int index) {
        // 按钮背景色
        if (null == tabHighlightDrawable) {
            tabHighlightDrawable = WAApplication.appInstance.getResources().getDrawable(R.drawable.select_rhapsody_tab);
            tabHighlightDrawable = SkinResources.wrapDrawable(tabHighlightDrawable);
            int hltColor = ThemeColors.textColorPrimary;
            tabHighlightDrawable = SkinResources.tintDrawable(tabHighlightDrawable, hltColor);
        }

        // Both backgrounds are cleared first, because the drawable is shared and must end up on
        // only one tab.
        allPostsRadio.setBackground(null);
        staffPicksRadio.setBackground(null);
        if (null != tabHighlightDrawable) {
            if (index == 0) {
                allPostsRadio.setBackground(tabHighlightDrawable);
            } else if (1 == index) {
                staffPicksRadio.setBackground(tabHighlightDrawable);
            }
        }
    }

    private View.OnClickListener backClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            // The listener checks its source, so it acts only when attached to the back button.
            if (v == backButton)
            {
                FragmentNavigator.goBack(getActivity());
            }
        }
    };

    @Override
    public void initData() {
        super.initData();
        resetTabColors();

        // Always creates a new all-posts fragment, replacing any cached one. The choice between
        // mode 2 with the list and mode 1 uses whatever setPageType and setDataList stored before
        // this point.
        allPostsFragment = new FragRhapsodyAllPosts();
        if(2 == pageType)
        {
            allPostsFragment.setPosts(dataList);
            allPostsFragment.setPageMode(2);
        }
        else
        {
            allPostsFragment.setPageMode(1);
        }

        FragmentNavigator.replaceFragment(getActivity(), R.id.container, allPostsFragment, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Keeping rootView means a later call returns the existing view without running setup
        // again.
        if (rootView == null)
        {
            AppLogger.log("MUZO-UI", "FragRhapsodyFeatured  onCreateView");
            rootView = inflater.inflate(R.layout.frag_rhapsody_featured, null);
            initViews();
            bindListeners();
            initData();
        }
        return rootView;
    }


    public void setPageType(int pageType)
    {
        // Values other than 1 or 2 are ignored; for example, setPageType(3) leaves the previous
        // type in place.
        if(1 == pageType || 2 == pageType)
        {
            this.pageType = pageType;
        }
    }

    public void setDataList(List<FeaturedItem> items)
    {
        // The list is stored as given and is only handed to the all-posts fragment when the page
        // type is 2.
        this.dataList = items;
    }
}
