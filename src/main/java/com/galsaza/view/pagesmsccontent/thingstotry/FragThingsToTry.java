/*
 * Shows a page that is one centred text view, holding the skin's "things to try" string in the
 * theme's title colour.
 */
package com.galsaza.view.pagesmsccontent.thingstotry;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;

import config.ThemeColors;

/** The source menu's "things to try" entry: its page shows the entry's title. */
public class FragThingsToTry extends FragTabBackBase {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView title = new TextView(inflater.getContext());
        title.setText(SkinResources.getString("things_to_try"));
        title.setTextColor(ThemeColors.titleColor);
        title.setGravity(Gravity.CENTER);
        // A clickable view takes the touches, so they don't reach views under the page.
        title.setClickable(true);
        return title;
    }
}
