/*
 * Confirmation page shown after an automatic sync succeeds. onCreateView inflates the layout once.
 * initViews then finds the widgets and fills their texts, and setListeners and refreshTheme wire
 * and colour them. Both buttons finish the hosting activity, which closes the whole sync flow
 * instead of popping back to an earlier page.
 */
package com.galsaza.view.pagesdevcenter.sync_audio_settings;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalsabex.SkinResources;
import com.galsaza.R;

import config.ThemeColors;

public class FragAutoSyncSuccess extends Fragment {
    private View rootView;
    private Button backButton;
    private View headerView;
    private TextView descView;
    private TextView tipView;
    private Button doneButton;
    private TextView titleView;

    /**
     * Bolds the manual-sync phrase inside the description by wrapping every occurrence in b tags
     * and parsing the result with Html.fromHtml. If the translated description does not contain
     * the phrase exactly, it is shown without bolding. The whole translated string is parsed as
     * HTML, so any angle brackets or entities in it are interpreted rather than displayed.
     */
    private void populateTexts() {
        String manualSyncString = SkinResources.getString("devicelist_Manually_Syncing");
        String tString = SkinResources.getString("devicelist_Play_some_music_to_make_sure_everything_s_ok__If_some_adjustment_is_still_needed__try_Manually_Synci");

        String boldString = "<b>" + manualSyncString + "</b>";
        tString = tString.replace(manualSyncString, boldString);
        Spanned result = Html.fromHtml(tString);
        descView.setText(result);

        tipView.setText(SkinResources.getString("devicelist_All_done_"));
        titleView.setText(SkinResources.getString("devicelist_Sync_Audio"));
        doneButton.setText(SkinResources.getString("devicelist_OK"));
    }

    private void applyThemeColors() {
        if (headerView != null) {
            headerView.setBackgroundColor(ThemeColors.headerBgColor);
        }
        descView.setTextColor(ThemeColors.titleColor);
        tipView.setTextColor(ThemeColors.titleColor);
        doneButton.setTextColor(ThemeColors.titleColor);
        doneButton.setBackgroundResource(R.drawable.selector_auto_sync);
    }

    public void setListeners() {
        // Finishing the activity, not going back, ends the flow from both the header and the done
        // button.
        backButton.setOnClickListener(v -> getActivity().finish());
        doneButton.setOnClickListener(v -> getActivity().finish());
    }

    public void refreshTheme() {
        applyThemeColors();
    }

    public void initViews() {
        descView = rootView.findViewById(R.id.sync_audio_done_des);
        tipView = rootView.findViewById(R.id.sync_audio_done_tip);
        doneButton = rootView.findViewById(R.id.sync_audio_done_btn);
        headerView = rootView.findViewById(R.id.vheader);
        backButton = headerView.findViewById(R.id.vback);
        titleView = headerView.findViewById(R.id.vtitle);

        populateTexts();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_sync_audio_done, null);
        }
        initViews();
        setListeners();
        refreshTheme();
        return rootView;
    }
}
