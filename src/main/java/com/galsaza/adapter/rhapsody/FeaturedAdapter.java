/*
 * Shows a genre page's four fixed options as RhapsodyRowAdapter rows whose items are the option
 * titles read from skin resources. The page sets each option's picture by position once it is
 * known. getView draws the shared row first, then loads that picture over the cover and attaches
 * the option's click handler.
 */
package com.galsaza.adapter.rhapsody;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.utils.glide.GlideMgtUtil;
import com.zalsabex.SkinResources;

import java.util.Arrays;

/**
 * A genre page's four options (new releases, featured, popular, stations), each with the picture
 * of its first item once known; a tap hands the option's position to the listener.
 */
public class FeaturedAdapter extends RhapsodyRowAdapter<String> {
    public interface OnOptionClickListener {
        void onOptionClick(int position);
    }

    /**
     * Holds one slot per option, indexed like the rows; setImageUrl accepts only positions 0 to 3,
     * and any other position throws.
     */
    private final String[] imageUrls = new String[4];
    private OnOptionClickListener optionClickListener;

    public FeaturedAdapter(Fragment fragment) {
        super(fragment);
        setData(Arrays.asList(SkinResources.getString(WAApplication.appInstance, 0, "napster_New_Releases"),
                SkinResources.getString(WAApplication.appInstance, 0, "napster_Featured"),
                SkinResources.getString(WAApplication.appInstance, 0, "napster_Popular"),
                SkinResources.getString(WAApplication.appInstance, 0, "napster_Stations")));
    }

    public void setOnOptionClickListener(OnOptionClickListener listener) {
        optionClickListener = listener;
    }

    public void setImageUrl(int position, String url) {
        imageUrls[position] = url;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        // Until a URL arrives, the superclass has already set the default artwork, because a
        // String item has no art.
        if (imageUrls[position] != null) {
            GlideMgtUtil.loadStringRes(parent.getContext(), (ImageView) row.findViewById(R.id.rhapsody_row_cover),
                    imageUrls[position], GlideMgtUtil.defConfig, null);
        }
        // The handler is set on every draw, so a recycled row reports its current position.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (optionClickListener != null) optionClickListener.onOptionClick(position);
            }
        });
        return row;
    }
}
