/*
 * Shows the two slide menu titles from skin resources as rows, and marks as selected the row whose
 * title equals selectedTitle. Setting a new title redraws the list, so the mark moves.
 */
package com.galsaza.adapter.rhapsody;

import android.view.View;
import android.view.ViewGroup;

import com.galsaza.app.WAApplication;
import com.zalsabex.SkinResources;

import java.util.Arrays;

/** The Napster main page's slide menu: My Music and Featured, the chosen one marked. */
public class SlideMenuAdapter extends RhapsodyRowAdapter<String> {
    private String selectedTitle = "";

    public SlideMenuAdapter() {
        super(null);
        setData(Arrays.asList(SkinResources.getString(WAApplication.appInstance, 0, "napster_My_Music"),
                SkinResources.getString(WAApplication.appInstance, 0, "napster_Featured")));
    }

    public void setSelectedTitle(String title) {
        selectedTitle = title;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        // A null selected title matches no row; selection is set true or false on every draw, so
        // recycled rows drop old marks.
        row.setSelected(items.get(position).equals(selectedTitle));
        return row;
    }
}
