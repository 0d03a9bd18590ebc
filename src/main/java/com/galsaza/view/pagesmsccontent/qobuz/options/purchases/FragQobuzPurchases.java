/*
 * Hosts the purchases screen: a title bar with back and "more" buttons, two radio tabs, and a
 * container where the album or track fragment is added. initViews clears the shared static
 * selectedGenres, styles the tabs and the tinted "more" icon, then adds a FragPurchasesAlbums as
 * the first content. Checking a tab adds the lazily created fragment for that tab and re-applies
 * the tab backgrounds. The "more" button opens QobuzGenresActivity, and each resume recounts the
 * checked genres in selectedGenres to set the count badge. applyTheme, run once at view creation,
 * sets the tab text colors and the tinted left and right backgrounds.
 */
package com.galsaza.view.pagesmsccontent.qobuz.options.purchases;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.playlist.GenresItem;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzBase;
import com.galsaza.view.pagesmsccontent.qobuz.QobuzGenresActivity;

import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

public class FragQobuzPurchases extends FragQobuzBase {
    /**
     * Static, so it is shared by every instance and outlives this fragment; applyRefreshMode casts
     * each entry to GenresItem, so any other type fails there.
     */
    public static List<QobuzBaseItem> selectedGenres = new ArrayList<>();

    private Resources resources = null;
    private TextView titleView = null;
    private TextView genreCountView = null;
    private Button backButton = null;
    private Button moreButton = null;

    private RadioGroup tabGroup = null;
    private RadioButton albumsTab = null;
    private RadioButton tracksTab = null;

    private Fragment albumsFragment = null;
    private Fragment tracksFragment = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private Handler handler15 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    private void refreshState() {
        showLogoutDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept, so view set-up, including clearing selectedGenres, happens once per
        // fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_qobuz_main_purchases, null);

            initViews();
            bindListeners();
            applyTheme();
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputed whenever the fragment returns to the foreground, for example after the
        // activity started by moreButton closes.
        applyRefreshMode();
    }

    @Override
    public void initViews() {
        resources = WAApplication.appInstance.getResources();

        titleView = rootView.findViewById(R.id.vtitle);
        backButton = rootView.findViewById(R.id.vback);
        moreButton = rootView.findViewById(R.id.vmore);
        genreCountView = rootView.findViewById(R.id.vgenre_count);

        tabGroup = rootView.findViewById(R.id.radiogroup);
        albumsTab = rootView.findViewById(R.id.radio_one);
        tracksTab = rootView.findViewById(R.id.radio_two);
        albumsTab.setText(SkinResources.getString("qobuz_Albums"));
        tracksTab.setText(SkinResources.getString("qobuz_Tracks"));
        // These mid-segment backgrounds are replaced by the left and right ones when applyTheme
        // runs refreshState.
        albumsTab.setBackgroundDrawable(resources.getDrawable(R.drawable.selector_qobuz_radiobtn_midbg));
        tracksTab.setBackgroundDrawable(resources.getDrawable(R.drawable.selector_qobuz_radiobtn_midbg));
        albumsTab.setTextColor(SkinResources.createColorStateList(ThemeColors.textColorPrimary, ThemeColors.secondaryTextColor));
        tracksTab.setTextColor(SkinResources.createColorStateList(ThemeColors.textColorPrimary, ThemeColors.secondaryTextColor));

        titleView.setText(SkinResources.getString("qobuz_Purchases"));

        initPageView(rootView);

        moreButton.setVisibility(View.VISIBLE);
        // The icon is tinted with accentColor and textColorPrimary; if either the drawable or the
        // color list is null, the button keeps its default look.
        Drawable drawable = SkinResources.wrapDrawable(WAApplication.appInstance.getResources().getDrawable(R.drawable.selector_icon_qobuz_more));
        ColorStateList colorStateList = SkinResources.getColor(ThemeColors.accentColor, ThemeColors.textColorPrimary);
        if (colorStateList != null && drawable != null) {
            drawable = SkinResources.tintDrawable(drawable, colorStateList);
            moreButton.setTextColor(colorStateList);
            moreButton.setBackground(drawable);
        }

        // Starts each new view with no genre selection, so the badge stays hidden until genres are
        // picked.
        if (selectedGenres != null) {
            selectedGenres.clear();
        }

        if (albumsFragment == null) {
            albumsFragment = new FragPurchasesAlbums();
        }
        // Albums are shown first even though the shown code never checks a tab.
        FragmentNavigator.addFragment(getActivity(), R.id.purchases_container, albumsFragment, false);
    }

    @Override
    public void bindListeners() {
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), QobuzGenresActivity.class);
                // The genre type 2 is passed under this exact key string, which the genres
                // activity must read.
                intent.putExtra("QobuzGenresActivity genre type", 2);
                ((MusicContentPagersActivity)getActivity()).startActivity(intent);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppConfig.useCustomDialog) {
                    hideLoading();
                }

                FragmentNavigator.goBack(getActivity());
            }
        });

        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // i is the id of the newly checked RadioButton, compared against the tab ids in
                // switchTab.
                switchTab(i);
            }
        });
    }

    @Override
    public void applyTheme() {
        super.applyTheme();

        genreCountView.setTextColor(ThemeColors.textColorPrimary);
        // Finishes theming by setting the tab text colors and backgrounds through refreshState.
        refreshState();
    }

    /**
     * Tinted tab backgrounds are built once on first use and reused on every later tab switch.
     */
    Drawable albumsBackground = null;
    Drawable tracksBackground = null;

    /**
     * Each tab's fragment is created once and reused; an id matching neither tab changes no
     * content but still re-applies the backgrounds.
     */
    private void switchTab(int id) {
        if (albumsTab.getId() == id) {
            if (albumsFragment == null) {
                albumsFragment = new FragPurchasesAlbums();
            }

            FragmentNavigator.addFragment(getActivity(), R.id.purchases_container, albumsFragment, false);
        } else if (tracksTab.getId() == id) {
            if (tracksFragment == null) {
                tracksFragment = new FragPurchasesTracks();
            }

            FragmentNavigator.addFragment(getActivity(), R.id.purchases_container, tracksFragment, false);
        }

        updateTabBackgrounds();
    }

    /**
     * Example: with 5 genres listed and 2 checked, the badge shows "2"; with 0 or all 5 checked it
     * is hidden, since that is no real filter. INVISIBLE keeps the badge's layout space.
     */
    private void applyRefreshMode() {
        if (selectedGenres != null && selectedGenres.size() > 0) {
            int selectedCount = 0;
            for (int i = 0; i < selectedGenres.size(); ++i) {
                GenresItem item = (GenresItem) selectedGenres.get(i);
                if (item.bChecked) {
                    selectedCount++;
                }
            }

            if (selectedCount > 0 && selectedCount < selectedGenres.size()) {
                genreCountView.setText(selectedCount + "");
                genreCountView.setVisibility(View.VISIBLE);
            } else {
                genreCountView.setText("");
                genreCountView.setVisibility(View.INVISIBLE);
            }
        } else {
            genreCountView.setText("");
            genreCountView.setVisibility(View.INVISIBLE);
        }
    }

    private void showLogoutDialog() {
        updateTabTextColors();
        updateTabBackgrounds();
    }

    private void updateTabBackgrounds() {
        int fontColor = ThemeColors.textColorPrimary;
        // Both arguments are the same color, so the tab backgrounds get a single tint.
        ColorStateList stateList = SkinResources.createColorStateList(fontColor, fontColor);
        if (albumsBackground == null) {
            Drawable drawLeft = WAApplication.appInstance.getResources().getDrawable(R.drawable.selector_qobuz_radiobtn_leftbg);
            drawLeft = SkinResources.wrapDrawable(drawLeft);
            albumsBackground = SkinResources.tintDrawable(drawLeft, stateList);
        }

        if (tracksBackground == null) {
            Drawable drawRight = WAApplication.appInstance.getResources().getDrawable(R.drawable.selector_qobuz_radiobtn_rightbg);
            drawRight = SkinResources.wrapDrawable(drawRight);
            tracksBackground = SkinResources.tintDrawable(drawRight, stateList);
        }

        // Clears first so that a null tint result leaves the tab with no background instead of an
        // old one.
        albumsTab.setBackground(null);
        tracksTab.setBackground(null);

        if (albumsBackground != null) {
            albumsTab.setBackground(albumsBackground);
        }

        if (tracksBackground != null) {
            tracksTab.setBackground(tracksBackground);
        }
    }

    private void updateTabTextColors() {
        int normalFontColor = ThemeColors.textColorPrimary;
        int selectedFontColor = ThemeColors.textColorSelected;

        // A separate ColorStateList is created for each tab with the same normal and selected
        // colors.
        albumsTab.setTextColor(SkinResources.createColorStateList(normalFontColor, selectedFontColor));
        tracksTab.setTextColor(SkinResources.createColorStateList(normalFontColor, selectedFontColor));
    }
}
