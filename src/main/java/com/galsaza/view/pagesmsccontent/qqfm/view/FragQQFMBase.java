package com.galsaza.view.pagesmsccontent.qqfm.view;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

/**
 * Shared state for the QQFM pages. The ids stay "0" and the names stay empty until their setters
 * are called.
 */
public class FragQQFMBase extends FragTabBackBase {
    String categoryId = "0";
    String albumId = "0";
    String categoryName = "";
    String albumName = "";

    public void setCategoryId(String cid) {
        this.categoryId = cid;
    }

    public void setCategoryName(String name) {
        this.categoryName = name;
    }

    @Override
    public void initPageView(View parent) {
        super.initPageView(parent);
    }

    @Override
    public void onBack() {
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        // Inside the pager activity this pops one page. In any other host the whole activity is
        // closed.
        if (activity instanceof MusicContentPagersActivity) {
            FragmentNavigator.goBack(activity);
        } else {
            activity.finish();
        }
    }
}
