/*
 * Second page of the baby-profile flow: a date picker capped at the current moment, and a next
 * button that writes the chosen day into the host activity's profile as a zero-padded
 * year-month-day string before moving the activity to its next page.
 */
package com.jaltalor.platform.ui.fragment.babyguide.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.jaltalor.platform.ui.activity.BabyGuideProfileActivity;

import java.util.Locale;

/** Step two of the baby profile: the birthday. */
public class ProfileStepTwoFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        final DatePicker date = new DatePicker(getContext());
        // Future days cannot be picked, since the cap is the time the view is built.
        date.setMaxDate(System.currentTimeMillis());
        Button next = new Button(getContext());
        next.setText("下一步");
        next.setOnClickListener(v -> {
            BabyGuideProfileActivity host = (BabyGuideProfileActivity) getActivity();
            // DatePicker months run 0 to 11, hence the +1; Locale.ROOT keeps ASCII digits whatever
            // the device language, so month index 0 and day 9 are written as -01-09 after the
            // four-digit year.
            host.getBabyProfile().birthday = String.format(Locale.ROOT, "%04d-%02d-%02d", date.getYear(), date.getMonth() + 1, date.getDayOfMonth());
            host.nextPage();
        });
        root.addView(date);
        root.addView(next);
        return root;
    }
}
