/*
 * Shows the end-user terms as a stack of text views built in code. onCreateView inflates the
 * layout once and reuses it. initViews finds the header widgets and fills the text group through
 * addContentViews on the first pass only. refreshTheme then recolours the background, header and
 * title. Every string is looked up in SkinResources by key, so the text follows the current skin's
 * translations.
 */
package com.galsaza.view.pagesdevcenter.local.virtuoz;

import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.ThemeColors;

public class EULAFragment extends Fragment {
    private View rootView;
    private Button backButton;
    private LinearLayout textGroup;
    private TextView titleView;
    private View headerView;

    /**
     * Article headings read in order by addContentViews: entry k appears at child index 2k+2.
     */
    private String[] articleKeys = {
            "setting_Art_1__D_finitions",
            "setting_Art_2__Objet_de_l_Application",
            "setting_Art_3__Acc_s___l_Application",
            "setting_Art_4__Conditions_financi_res",
            "setting_Art_5__Propri_t__Intellectuelle",
            "setting_Art_6__Droits_d_Utilisation",
            "setting_Art_7__Obligations_de_l_Utilisateur",
            "setting_Art_8__Responsabilit_",
            "setting_Art_9__Protection_des_donn_es_Personnelles",
            "setting_Art_10__R_siliation",
            "setting_Art_11__Service_client_le",
            "setting_Art_12__Loi_applicable"
    };

    /**
     * Prefix for article body keys. addContentViews appends a two-digit article number, so the
     * full keys end in 001 through 012.
     */
    private String noteKey = "setting_CONDITIONS_Note_0";

    /**
     * Multiplies dp by the application's display density and adds 0.5 so that a later int cast
     * rounds to nearest. For example, 20dp at density 2.75 gives 55 + 0.5 = 55.5, which casts to
     * 55.
     */
    private float dpToPx(int dp) {
        WAApplication application = WAApplication.appInstance;
        Resources res = application.getResources();
        float scale = res.getDisplayMetrics().density;
        float x = dp * scale;
        return x + 0.5f;
    }

    private void addContentViews() {
        // title, note, then one heading and one note text per article
        final int cMaxCount = 11 * 2 + 4;
        // The loop makes 26 children. Index 0 is the main title and index 1 the note. Even indices
        // 2 to 24 are the twelve headings and odd indices 3 to 25 the twelve bodies. The count
        // must agree with articleKeys, since index 24 reads its last entry.
        for (int i = 0; i < cMaxCount; i++) {
            TextView child = new TextView(getActivity());
            String txt = null;
            if (i == 0) {
                txt = SkinResources.getString("setting_CONDITIONS_GENERALES_D_UTILISATION___APPLICATION_MOBILE_VIRTUOZ__");
                child.setGravity(Gravity.CENTER);
                float fontSize = SkinResources.getDimension(WAApplication.appInstance, 0, "font_17");
                child.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            } else if (i == 1) {
                txt = SkinResources.getString("setting_CONDITIONS_Note_String");
                float fontSize = SkinResources.getDimension(WAApplication.appInstance, 0, "font_13");
                child.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                child.setGravity(Gravity.CENTER);
            } else if (i % 2 == 0) {
                // Maps an even index to a heading: i = 6 reads articleKeys[2], the third article.
                txt = SkinResources.getString(articleKeys[i / 2 - 1]);
                float fontSize = SkinResources.getDimension(WAApplication.appInstance, 0, "font_15");
                child.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                child.setGravity(Gravity.CENTER_VERTICAL);
                child.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            } else {
                // Maps an odd index to an article number: i = 3 gives 1 and key suffix 001, and i
                // = 25 gives 12 and suffix 012. The extra zero is added only below 10 so the
                // number keeps two digits.
                int tmp = (i + 1) / 2 - 1;
                if (tmp > 9) {
                    txt = SkinResources.getString(noteKey + tmp);
                } else {
                    txt = SkinResources.getString(noteKey + "0" + tmp);
                }
                float fontSize = SkinResources.getDimension(WAApplication.appInstance, 0, "font_13");
                child.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            }

            child.setText(txt);
            // Every child gets the same 20dp bottom gap and title colour, whatever its role.
            int tmp = (int) dpToPx(20);
            child.setPadding(0, 0, 0, tmp);
            child.setTextColor(ThemeColors.titleColor);
            // Children are dropped if the layout has no txt_group view.
            if (textGroup != null) {
                textGroup.addView(child);
            }
        }
    }

    private void applyThemeColors() {
        rootView.setBackgroundColor(ThemeColors.contentBgColor);
        if (headerView != null) {
            headerView.setBackgroundColor(ThemeColors.contentBgColor);
        }
        if (titleView != null) {
            titleView.setTextColor(ThemeColors.textColorPrimary);
        }
    }

    private void applyTheme() {
        applyThemeColors();
    }

    public void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentNavigator.goBack(getActivity());
            }
        });
    }

    public void refreshTheme() {
        applyTheme();
    }

    public void initViews() {
        // Read before textGroup is assigned, so it is true only on the first call. The root view
        // keeps its children when the fragment's view is recreated, so filling it again would
        // duplicate every paragraph.
        boolean firstInit = textGroup == null;
        headerView = rootView.findViewById(R.id.vheader);
        textGroup = (LinearLayout) rootView.findViewById(R.id.txt_group);
        backButton = (Button) rootView.findViewById(R.id.vback);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        if (firstInit) {
            addContentViews();
        }
        titleView.setText(SkinResources.getString("setting_Conditions_G_n_rales_d_Utilisation__CGU_"));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_eula, null);
        } else {
            // A reused root view is detached from its previous parent so the framework can attach
            // it again.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        initViews();
        setListeners();
        refreshTheme();

        return rootView;
    }
}
