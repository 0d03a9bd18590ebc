/*
 * Builds a vertical radio group of the quality names and checks the stored choice. Each new choice
 * is written to the "quality" preferences file under the "quality" key.
 */
package com.galsaza.view.pagesdevcenter.local;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.zalsabex.SkinResources;

/** The content settings' quality page: the streaming quality chosen, kept in the app's preferences. */
public class FragQualityChooser extends FragTabBackBase {

    private static final String[] QUALITIES = {"Normal", "High"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RadioGroup group = new RadioGroup(getActivity());
        group.setOrientation(LinearLayout.VERTICAL);
        final android.content.SharedPreferences prefs = WAApplication.appInstance.getSharedPreferences("quality", Context.MODE_PRIVATE);
        int chosen = prefs.getInt("quality", 0);
        for (int i = 0; i < QUALITIES.length; i++) {
            RadioButton button = new RadioButton(getActivity());
            // Ids are the index plus one, so a stored 0 checks id 1 ("Normal") and a stored 1
            // checks id 2 ("High").
            button.setId(i + 1);
            button.setText(SkinResources.getString(QUALITIES[i]));
            group.addView(button);
        }
        // A stored value with no matching button, such as 5, checks nothing.
        group.check(chosen + 1);
        // The listener is set after check, so the initial selection is not written back.
        group.setOnCheckedChangeListener((g, id) -> prefs.edit().putInt("quality", id - 1).apply());
        return group;
    }
}
