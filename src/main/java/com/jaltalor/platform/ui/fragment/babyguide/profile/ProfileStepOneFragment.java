/*
 * First page of the baby-profile flow: it collects a nickname and a boy or girl choice, writes
 * them into the profile object owned by the hosting BabyGuideProfileActivity, and asks that
 * activity to move to its next page. The fragment keeps no state of its own, so the shared profile
 * is what carries the values to the later steps.
 */
package com.jaltalor.platform.ui.fragment.babyguide.profile;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.jaltalor.platform.common.cache.BabyProfileCache;
import com.jaltalor.platform.ui.activity.BabyGuideProfileActivity;
import com.jaltalor.platform.utils.ToastUtils;

/** Step one of the baby profile: the baby's name and gender; an empty name is refused. */
public class ProfileStepOneFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        final EditText name = new EditText(getContext());
        name.setHint("宝贝昵称");
        final RadioGroup gender = new RadioGroup(getContext());
        final RadioButton boy = new RadioButton(getContext());
        boy.setText("男孩");
        RadioButton girl = new RadioButton(getContext());
        girl.setText("女孩");
        gender.addView(boy);
        gender.addView(girl);
        // Boy is preselected so the group always has a checked button and the gender written below
        // is never undecided.
        boy.setChecked(true);
        Button next = new Button(getContext());
        next.setText("下一步");
        next.setOnClickListener(v -> {
            // Trimmed so that a name made only of spaces counts as empty and is refused with a
            // toast, leaving the page and the profile unchanged.
            String nickname = name.getText().toString().trim();
            if (TextUtils.isEmpty(nickname)) {
                ToastUtils.show("请输入宝贝昵称");
                return;
            }
            // The cast throws a ClassCastException if the fragment is placed in any other
            // activity.
            BabyGuideProfileActivity host = (BabyGuideProfileActivity) getActivity();
            BabyProfileCache profile = host.getBabyProfile();
            profile.nickname = nickname;
            // Only two values are ever written: "boy" when the first button is checked, otherwise
            // "girl".
            profile.gender = boy.isChecked() ? "boy" : "girl";
            // The profile is filled before nextPage, so the following step already sees the name
            // and gender.
            host.nextPage();
        });
        root.addView(name);
        root.addView(gender);
        root.addView(next);
        return root;
    }
}
