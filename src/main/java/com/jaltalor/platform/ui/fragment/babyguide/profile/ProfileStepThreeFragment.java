/*
 * Last page of the baby-profile flow: it shows one line summing up the nickname, gender and
 * birthday held in the host activity's profile, and its done button asks that activity to finish
 * with the profile. The summary is filled both when the view is built and on each onPageShown
 * call, so values entered on earlier pages appear even if this view was created before them.
 */
package com.jaltalor.platform.ui.fragment.babyguide.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jaltalor.platform.common.cache.BabyProfileCache;
import com.jaltalor.platform.page.PageLifecycleListener;
import com.jaltalor.platform.ui.activity.BabyGuideProfileActivity;

/** The last step of the baby profile: what was entered, and done (the profile goes back to the caller). */
public class ProfileStepThreeFragment extends Fragment implements PageLifecycleListener {
    private TextView summary;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        summary = new TextView(getContext());
        Button done = new Button(getContext());
        done.setText("完成");
        done.setOnClickListener(v -> ((BabyGuideProfileActivity) getActivity()).finishWithProfile());
        root.addView(summary);
        root.addView(done);
        // Fills the summary at once; the guards in onPageShown make the call do nothing when the
        // host is missing.
        onPageShown();
        return root;
    }

    @Override
    public void onPageShown() {
        // Page callbacks can arrive before the view exists or after the fragment has left its
        // activity; both cases return without drawing.
        if (summary == null || getActivity() == null) return;
        BabyProfileCache p = ((BabyGuideProfileActivity) getActivity()).getBabyProfile();
        // Any gender other than "girl", null included, shows the boy label, and a field still null
        // is printed as the word null by the concatenation.
        summary.setText(p.nickname + " · " + ("girl".equals(p.gender) ? "女孩" : "男孩") + " · " + p.birthday);
    }

    @Override
    public void onPageHidden() {
    }
}
