package com.galsaza.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** The source menu's list of the speaker's inputs (line-in, Bluetooth, USB ...); one is highlighted. */
public class MenuListAdapter extends MenuGridAdapter {

    public MenuListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView text = (TextView) super.getView(position, convertView, parent);
        text.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        return text;
    }
}
