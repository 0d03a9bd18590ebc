/*
 * A single-row tab bar built on a GridView, with one column per title, where each tab is an
 * inflated item_tab_box view holding an image and a label. Callers supply the selected drawables,
 * the unselected drawables and the titles through chained setters, then call installTabs, which
 * builds tabViewList and attaches TabAdapter and SegmentItemClickListener. performClickTabItem
 * records the chosen index, restyles every tab through updateTabBackground and then notifies the
 * TabItemClickListener.
 */
package com.galsaza.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.galsaza.R;

import java.util.ArrayList;
import java.util.List;

public class SegmentControlView extends GridView{
	/**
	 * -1 means no tab is selected, so the first performClickTabItem with any valid index gets past
	 * its duplicate check.
	 */
	int selectIndex = -1;
	
	TabAdapter adapter;
	/**
	 * Holds one view per title in title order, so index i lines up with index i of both drawable
	 * arrays.
	 */
	List<View> tabViewList = new ArrayList<View>();
    
	int[] drawableSelectIds;
	int[] drawableUnselectIds;
	String[] tabTitles;
	
	TabItemClickListener tabItemClickListener;
	
	Context context;
	boolean isInstalled = false;
	
    public SegmentControlView(Context context) {
		super(context);
        this.context = context;
	}
    
    public SegmentControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
    
    public SegmentControlView setDrawableSelectIds(int[] drawableSelectIds) {
        this.drawableSelectIds = drawableSelectIds;
        return this;
    }
    
    public SegmentControlView setDrawableUnselectIds(int[] drawableUnselectIds) {
        this.drawableUnselectIds = drawableUnselectIds;
        return this;
    }
    
    public SegmentControlView setTabTitles(String[] tabTitles) {
        this.tabTitles = tabTitles;
        return this;
    }
    
    /**
     * Returns without installing if tabs are already installed, if either drawable array is null,
     * if there are no titles, or if the three arrays differ in length; for example, 3 titles with
     * 2 selected drawables installs nothing.
     */
    public void installTabs() {
        if(isInstalled) {
            return;
        }
    	
    	if(drawableSelectIds == null || drawableUnselectIds == null) {
    		return;
    	}
    	
    	if(tabTitles.length == 0) {
    		return;
    	}
    	
    	if(drawableSelectIds.length != drawableUnselectIds.length || drawableUnselectIds.length != tabTitles.length) {
    		return;
    	}
    	
    	// Set only after every check passes, so a rejected call can be retried.
    	isInstalled = true;
    	
        for(int i = 0;i < tabTitles.length;i ++) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_tab_box, null);
            
            ImageView imgView = (ImageView) view.findViewById(R.id.tab_img);
            
            TextView txtView = (TextView) view.findViewById(R.id.tab_txt);
            txtView.setText(tabTitles[i]);
            
            // Every tab starts with its unselected image, so nothing looks selected until a
            // selection is made.
            imgView.setBackgroundResource(drawableUnselectIds[i]);
            
            tabViewList.add(view);
        }
        
        adapter = new TabAdapter(this);
        setNumColumns(tabTitles.length);
    	
        // An empty drawable replaces the grid's default press highlight, leaving the tab images to
        // show the selection.
        setSelector(new ColorDrawable());
		setAdapter(adapter);
		setOnItemClickListener(new SegmentItemClickListener(this));
    }
    
    /**
     * Resets every tab to black text and its unselected image, then gives only selectIndex white
     * text and its selected image; installTabs must have succeeded first.
     */
    public void updateTabBackground(int selectIndex) {
		this.selectIndex = selectIndex;
    	
    	for(int i = 0;i < tabTitles.length;i ++) {
    		View view = tabViewList.get(i);

            ImageView imgView = (ImageView) view.findViewById(R.id.tab_img);
            
            TextView txtView = (TextView) view.findViewById(R.id.tab_txt);
            txtView.setTextColor(Color.BLACK);
            
            imgView.setBackgroundResource(drawableUnselectIds[i]);
		}
		
		View view = tabViewList.get(selectIndex);
		ImageView imgView = (ImageView) view.findViewById(R.id.tab_img);
		
		TextView txtView = (TextView) view.findViewById(R.id.tab_txt);
        txtView.setTextColor(Color.WHITE);
		
		imgView.setBackgroundResource(drawableSelectIds[selectIndex]);
		
		adapter.notifyDataSetChanged();
    }
    
    public void performClickTabItem(int selectIndex) {
    	// Clicking the already selected tab does nothing
    	if(this.selectIndex == selectIndex) {
    		return;
    	}
    	    	
    	this.selectIndex = selectIndex;

        updateTabBackground(selectIndex);

		if(tabItemClickListener != null) {
			tabItemClickListener.onTabItemClick(selectIndex, tabViewList.get(selectIndex));
		}
    }
    
    public void setTabItemClickListener(TabItemClickListener tabItemClickListener) {
        this.tabItemClickListener = tabItemClickListener;
    }
    
    /**
     * Returns the TabAdapter field, which is null until installTabs succeeds.
     */
    @Override
    public ListAdapter getAdapter() {
    	return adapter;
    }
}
