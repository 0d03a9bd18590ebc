package com.galsaza.view.pagesmsccontent;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

/** Base of the pull-to-refresh list pages, with the lookup their lazy image loading uses. */
public class FragTabPTRBase extends FragTabBackBase {

    /**
     * The image view with the given id inside the list row at the given position (or, for a view
     * that is no list, the child tagged with it), or null when that row is not on screen.
     */
    public static ImageView findImageView(View list, Object position, int imageViewId) {
        if (list == null || position == null) return null;
        View row;
        if (list instanceof AdapterView && position instanceof Integer) {
            AdapterView<?> adapterView = (AdapterView<?>) list;
            row = adapterView.getChildAt((Integer) position - adapterView.getFirstVisiblePosition());
        } else {
            row = list.findViewWithTag(position);
        }
        if (row == null) return null;
        View image = row.findViewById(imageViewId);
        return image instanceof ImageView ? (ImageView) image : null;
    }
}
