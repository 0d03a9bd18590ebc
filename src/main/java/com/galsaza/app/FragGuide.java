/*
 * Shows a four-page guide in a ViewPager and keeps a row of four dot indicators in step with the
 * selected page. onCreateView inflates the layout once and reuses it on later calls. initViews
 * builds fresh pages and a new adapter each time and highlights the first dot, then
 * setPageChangeListener re-tints the dots whenever a page is selected. The pager indexes pages 0
 * to 3, while each GuidePager is numbered 1 to 4.
 */
package com.galsaza.app;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.zolo.GuidePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import config.ThemeColors;

public class FragGuide extends Fragment {

	private View rootView = null;
	private ViewPager viewPager;
	private GuidePagerAdapter pagerAdapter;

	private ImageView point1;
	private ImageView point2;
	private ImageView point3;
	private ImageView point4;
	private ImageView[] pointViews;

	private List<Fragment> createPagers(){
		List<Fragment> list = new ArrayList<Fragment>();
		// The page count must stay equal to the four dot views, because updatePointIndicator walks
		// indices 0 to 3 of pointViews.
		int total = 4;
		for (int i = 0; i < total; ++i) {
			GuidePager pager = new GuidePager();
			// GuidePager picks its content by 1-based number, so pager index 0 becomes page 1 and
			// index 3 becomes page 4, the one with the start button.
			pager.setPosition(i + 1);
			list.add(pager);
		}
		return list;
	}

	/**
	 * pos is the ViewPager index; for pos 2 the third dot gets the accent-tinted drawable and the
	 * other three get the normal one. Both drawables are fetched again on every call.
	 */
	private void updatePointIndicator(int pos) {
		Drawable checkedPoint = SkinResources.tintDrawable(
				"guide_hints_checked", ThemeColors.accentColor);
		Drawable normalPoint = SkinResources.getDrawable(
				WAApplication.appInstance, 0, "guide_hint_normal");
		for (int i = 0; i < 4; ++i) {
			if (i == pos) {
				pointViews[i].setImageDrawable(checkedPoint);
			} else {
				pointViews[i].setImageDrawable(normalPoint);
			}
		}
	}

	public void setPageChangeListener() {
		// setOnPageChangeListener replaces any earlier listener rather than adding one, so
		// rebuilding the view does not stack callbacks.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int pos) {
				updatePointIndicator(pos);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	public void initViews() {
		point1 = (ImageView) rootView.findViewById(R.id.point_1);
		point2 = (ImageView) rootView.findViewById(R.id.point_2);
		point3 = (ImageView) rootView.findViewById(R.id.point_3);
		point4 = (ImageView) rootView.findViewById(R.id.point_4);
		// The array order sets the dot index, so point_1 must be the dot for the first page.
		pointViews = new ImageView[] { point1, point2, point3, point4 };

		
		viewPager = (ViewPager) rootView.findViewById(R.id.viewpager_img);
		// Pages are managed by this fragment's child fragment manager.
		pagerAdapter = new GuidePagerAdapter(getChildFragmentManager(), createPagers());
		viewPager.setAdapter(pagerAdapter);
		// Setting an adapter does not fire onPageSelected for the first page, so the first dot is
		// highlighted explicitly here.
		updatePointIndicator(0);
	
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across calls and inflated without a parent. initViews still
		// runs every time, so each call replaces the adapter and its pages.
		if(rootView==null) {
			rootView = inflater.inflate(R.layout.act_guide, null);
		}
		initViews();
		setPageChangeListener();
		afterViewInit();
		return rootView;
	}

	
	public void afterViewInit() {
		
	}

}
