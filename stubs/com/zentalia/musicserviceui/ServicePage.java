/*
 * Stand-in for the pages of a music-service UI module that is not in this project (Calm Radio,
 * Radio Paradise, SoundCloud, SoundMachine): the source menu opens them, and each shows only the
 * service's name, with a back arrow that leaves the page.
 */
package com.zentalia.musicserviceui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsaza.view.pagesmsccontent.FragmentNavigator;

public class ServicePage extends Fragment {

    private final String serviceName;
    private boolean showBack = true;

    public ServicePage(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setShowBack(boolean showBack) {
        this.showBack = showBack;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setClickable(true);
        if (showBack) {
            TextView back = new TextView(inflater.getContext());
            back.setText("<");
            back.setPadding(32, 32, 32, 32);
            back.setOnClickListener(v -> FragmentNavigator.goBack(getActivity()));
            root.addView(back);
        }
        TextView title = new TextView(inflater.getContext());
        title.setText(serviceName);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(20);
        root.addView(title);
        return root;
    }
}
