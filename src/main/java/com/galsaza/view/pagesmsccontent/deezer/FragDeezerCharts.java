/*
 * Shows Deezer charts under four tabs (tracks, albums, artists, playlists), and each tab has its
 * own child fragment in deezer_charts_container. The owner hands in a charts entry through
 * setEntry. onResume passes it through refreshCharts to applyCharts, which sorts its items by type
 * into the four per-tab entries and fragments. Only the tracks fragment is placed in the container
 * at that point. Later tab switches go through the checked-change listener: it highlights the tab
 * with selectTab, gives the matching fragment its stored entry, swaps that fragment into the
 * container and changes the header title. Views are built once per rootView, and initViews runs
 * before bindListeners.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import config.ThemeColors;

/**
 * Tab state lives in the per-tab entry and fragment fields below. applyCharts and the tab listener
 * both read and fill them, so a fragment created by one is reused by the other.
 */
public class FragDeezerCharts extends FragDeezerBase
{
    private TextView titleView;
    private Button backButton;
    private Button moreButton;
    private RadioGroup tabGroup;

    /**
     * Whole charts response as given to setEntry; its content.items holds one entry per chart
     * kind, which applyCharts picks apart.
     */
    private DeezerEntry chartsEntry=null;

    /**
     * tracksEntry also records the last tracks chart placed in the container, so showTracks can
     * skip one with the same id.
     */
    private DeezerEntry tracksEntry=null;
    private DeezerEntry albumsEntry=null;
    private DeezerEntry artistsEntry=null;
    private DeezerEntry playlistsEntry=null;

    /**
     * Child fragments are created lazily and kept, so returning to a tab reuses the same instance;
     * showTracks is the one place that always makes a new tracks fragment.
     */
    private FragDeezerTracks tracksFrag=null;
    private FragDeezerAlbums albumsFrag=null;
    private FragDeezerArtists artistsFrag=null;
    private FragDeezerPlaylists playlistsFrag=null;


    /**
     * Shared by the back and more buttons: back goes through FragmentNavigator, and more opens the
     * search page in the main vfrag container.
     */
    private View.OnClickListener clickListener=new View.OnClickListener()
    {
        @Override
        public void onClick(View arg0) {

            if(arg0==backButton)
            {
                FragmentNavigator.goBack(getActivity());
            }
            else if(arg0==moreButton)
            {
                FragDeezerSearch fap=new FragDeezerSearch();
                replaceFragment(getActivity(), R.id.vfrag, fap,true);
            }
        }
    };

    /**
     * Returns quietly until an entry with at least one item has been set, so a resume before
     * setEntry does nothing.
     */
    private void refreshCharts()
    {
        if(chartsEntry==null)
        {
            return;
        }
        if(chartsEntry.content==null)
        {
            return;
        }
        if(chartsEntry.content.items==null || chartsEntry.content.items.size()<=0)
        {
            return;
        }
        applyCharts(chartsEntry);
    }

    /**
     * Creates the four tab buttons in code, in the fixed order tracks, albums, artists, playlists.
     * The listener and selectTab address them by child index 0 to 3, so this order must match
     * those indexes.
     */
    private void buildTabs()
    {
        if(tabGroup==null)
        {
            return;
        }
        // One LayoutParams with MATCH_PARENT and weight 1 is shared by all four buttons, so they
        // split the group's width evenly.
        RadioGroup.LayoutParams lay=new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.MATCH_PARENT);
        lay.weight=1;
        RadioButton rb0 = new RadioButton(getActivity());
        // With no button drawable only the text remains, and the selected tab is marked by the
        // background that selectTab sets.
        rb0.setButtonDrawable(null);
        rb0.setChecked(false);
        rb0.setTextColor(SkinResources.getColor(ThemeColors.textColorSelected,ThemeColors.textColorPrimary));
        rb0.setSingleLine(true);
        rb0.setEllipsize(TextUtils.TruncateAt.END);
        rb0.setGravity(Gravity.CENTER);
        rb0.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.font_16));
        rb0.setText(SkinResources.getString(WAApplication.appInstance,0,"deezer_Tracks"));
        rb0.setLayoutParams(lay);

        RadioButton rb1 = new RadioButton(getActivity());
        rb1.setButtonDrawable(null);
        rb1.setChecked(false);
        rb1.setTextColor(SkinResources.getColor(ThemeColors.textColorSelected,ThemeColors.textColorPrimary));
        rb1.setSingleLine(true);
        rb1.setEllipsize(TextUtils.TruncateAt.END);
        rb1.setGravity(Gravity.CENTER);
        rb1.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.font_16));
        rb1.setText(SkinResources.getString(WAApplication.appInstance,0,"deezer_Albums"));
        rb1.setLayoutParams(lay);

        RadioButton rb2 = new RadioButton(getActivity());
        rb2.setButtonDrawable(null);
        rb2.setChecked(false);
        rb2.setTextColor(SkinResources.getColor(ThemeColors.textColorSelected,ThemeColors.textColorPrimary));
        rb2.setSingleLine(true);
        rb2.setEllipsize(TextUtils.TruncateAt.END);
        rb2.setGravity(Gravity.CENTER);
        rb2.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.font_16));
        rb2.setText(SkinResources.getString(WAApplication.appInstance,0,"deezer_Artists"));
        rb2.setLayoutParams(lay);

        RadioButton rb3 = new RadioButton(getActivity());
        rb3.setButtonDrawable(null);
        rb3.setChecked(false);
        rb3.setTextColor(SkinResources.getColor(ThemeColors.textColorSelected,ThemeColors.textColorPrimary));
        rb3.setSingleLine(true);
        rb3.setEllipsize(TextUtils.TruncateAt.END);
        rb3.setGravity(Gravity.CENTER);
        rb3.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.font_16));
        rb3.setText(SkinResources.getString(WAApplication.appInstance,0,"deezer_Playlists"));
        rb3.setLayoutParams(lay);


        tabGroup.addView(rb0);
        tabGroup.addView(rb1);
        tabGroup.addView(rb2);
        tabGroup.addView(rb3);

        // initViews runs before bindListeners, so checking here fires no listener and swaps no
        // fragment. selectTab is called directly to mark tab 0. The tracks fragment is placed
        // later by showTracks.
        rb0.setChecked(true);
        selectTab(0);
    }

    /**
     * The title starts as Top Tracks to match tab 0, which buildTabs marks as selected.
     */
    @Override
    public void initViews() {
        rootView.findViewById(R.id.vheader);
        titleView=(TextView)rootView.findViewById(R.id.vtitle);
        titleView.setText(SkinResources.getString(WAApplication.appInstance,0,"deezer_Top_Tracks"));
        backButton=(Button)rootView.findViewById(R.id.vback);
        moreButton=(Button)rootView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);

        initPageView(rootView);

        // tabGroup must be assigned before buildTabs runs; if rg_tab is not found, buildTabs
        // returns and no tabs are created.
        tabGroup=(RadioGroup)rootView.findViewById(R.id.rg_tab);
        buildTabs();

    }

    @Override
    public void bindListeners() {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);

        // Runs when a different tab gets checked. Each branch follows the same steps: highlight
        // the tab, reuse or create its fragment, hand it the stored entry, replace the container,
        // retitle. The stored entry is still null if applyCharts has not seen that chart.
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Block further tab switches briefly while the fragment is replaced
                setGroupEnabled(tabGroup,false);
                // Buttons come back on 500 ms later through the base class handler, so taps within
                // that window land on disabled tabs.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setGroupEnabled(tabGroup,true);
                    }
                },500);
                // The buttons were added without explicit ids, so each branch compares checkedId
                // with the id of the child at that index in the group.
                if(checkedId==tabGroup.getChildAt(0).getId())
                {
                    selectTab(0);
                    if(tracksFrag==null)
                    {
                        tracksFrag=new FragDeezerTracks();
                    }
                    tracksFrag.setDeezerEntry(tracksEntry);
                    FragDeezerBase.replaceFragment(getActivity(), R.id.deezer_charts_container,tracksFrag,false,true);
                    titleView.setText(SkinResources.getString(WAApplication.appInstance,0,"deezer_Top_Tracks"));
                }
                else if(checkedId==tabGroup.getChildAt(1).getId())
                {
                    selectTab(1);
                    if(albumsFrag==null)
                    {
                        albumsFrag=new FragDeezerAlbums();
                    }
                    albumsFrag.setEntry(albumsEntry);
                    FragDeezerBase.replaceFragment(getActivity(), R.id.deezer_charts_container,albumsFrag,false,true);
                    titleView.setText(SkinResources.getString(WAApplication.appInstance,0,"deezer_Top_Albums"));
                }

                else if(checkedId==tabGroup.getChildAt(2).getId())
                {
                    selectTab(2);
                    if(artistsFrag==null)
                    {
                        artistsFrag=new FragDeezerArtists();
                    }
                    artistsFrag.setEntry(artistsEntry);
                    FragDeezerBase.replaceFragment(getActivity(), R.id.deezer_charts_container,artistsFrag,false,true);
                    titleView.setText(SkinResources.getString(WAApplication.appInstance,0,"deezer_Top_Artists"));
                }
                else if(checkedId==tabGroup.getChildAt(3).getId())
                {
                    selectTab(3);
                    if(playlistsFrag==null)
                    {
                        playlistsFrag=new FragDeezerPlaylists();
                    }
                    playlistsFrag.setEntry(playlistsEntry);
                    // Compact mode is set both here and in applyCharts, so the playlists fragment
                    // has it whichever path gives it its entry.
                    playlistsFrag.setCompactMode(true);
                    FragDeezerBase.replaceFragment(getActivity(), R.id.deezer_charts_container,playlistsFrag,false,true);
                    titleView.setText(SkinResources.getString(WAApplication.appInstance,0,"deezer_Top_Playlists"));

                }
            }
        });
    }

    @Override
    public void applyTheme() {

    }

    /**
     * Inflates and wires the view only while rootView is null; later calls return the same view
     * with its tabs and listeners already in place.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if(rootView==null)
        {
            rootView = inflater.inflate(
                    R.layout.frag_deezer_charts, null);
            initViews();
            bindListeners();
            applyTheme();
        }
        return rootView;
    }

    /**
     * Every resume re-applies the charts entry. showTracks skips a tracks chart whose id matches
     * the one already shown, so resuming with the same entry does not swap the fragment again.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshCharts();
    }

    /**
     * Example: a first call with tracks id a stores it and places a new tracks fragment. A later
     * call with id a returns early. A call with id b drops the old fragment instance and places a
     * fresh one.
     */
    private void showTracks(DeezerEntry entry)
    {
        if(entry==null)
        {
            return;
        }
        // The stored entry's id must be non-null, since equals is called on it.
        if(tracksEntry!=null && tracksEntry.id.equals(entry.id))
        {
            return;
        }

        tracksEntry=entry;
        tracksFrag=new FragDeezerTracks();
        tracksFrag.setDeezerEntry(tracksEntry);
        FragDeezerBase.replaceFragment(getActivity(), R.id.deezer_charts_container,tracksFrag,false,true);
    }

    /**
     * Matches each item against the four chart kinds by a substring of its lowercased type. For
     * example, Charts.Albums becomes charts.albums and lands in the albums branch. continue keeps
     * an item from reaching a later branch, and items of other types are skipped. Only the tracks
     * chart is shown now; the other three wait until their tab is picked.
     */
    private void applyCharts(DeezerEntry entry)
    {
        if(entry==null || entry.content==null ||entry.content.items==null || entry.content.items.size()==0)
        {
            return;
        }

        for(int i=0;i<entry.content.items.size();i++)
        {
            DeezerEntry temp=entry.content.items.get(i);
            if(temp==null)
            {
                continue;
            }
            else
            {
                // type must be non-null here, since toLowerCase is called on it.
                if(temp.type.toLowerCase().contains("charts.tracks"))
                {
                    showTracks(temp);
                    continue;
                }

                if(temp.type.toLowerCase().contains("charts.albums"))
                {
                    albumsEntry=temp;
                    if(albumsFrag==null)
                    {
                        albumsFrag=new FragDeezerAlbums();
                    }
                    albumsFrag.setEntry(albumsEntry);
                    continue;
                }

                if(temp.type.toLowerCase().contains("charts.artists"))
                {
                    artistsEntry=temp;
                    if(artistsFrag==null)
                    {
                        artistsFrag=new FragDeezerArtists();
                    }
                    artistsFrag.setEntry(artistsEntry);
                    continue;
                }

                if(temp.type.toLowerCase().contains("charts.playlists"))
                {
                    playlistsEntry=temp;
                    if(playlistsFrag==null)
                    {
                        playlistsFrag=new FragDeezerPlaylists();
                    }
                    playlistsFrag.setEntry(playlistsEntry);
                    playlistsFrag.setCompactMode(true);
                    continue;
                }
            }
        }
    }

    /**
     * Only stores the entry; nothing changes on screen until the next onResume runs refreshCharts.
     */
    public void setEntry(DeezerEntry entry) {
        chartsEntry=entry;
    }
    /**
     * Sets the enabled flag on every child button; the tab listener uses it to block tab taps and
     * then restore them.
     */
    public void setGroupEnabled(RadioGroup group, boolean enabled) {
        for(int i=0;i<group.getChildCount();i++)
        {
            group.getChildAt(i).setEnabled(enabled);
        }
    }
    /**
     * Highlight drawable, built on the first selectTab and then reused. Only one tab holds it at a
     * time because the others are cleared first.
     */
    Drawable tabBackground=null;
    /**
     * Clears all four tab backgrounds, then gives tabBackground to the child at index. An index
     * outside 0 to 3 leaves every tab without a highlight. Expects the four children that
     * buildTabs creates.
     */
    private void selectTab(int index)
    {
        if(tabBackground==null)
        {
            Drawable dd= WAApplication.appInstance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color);
            tabBackground= SkinResources.tintDrawable(SkinResources.wrapDrawable(dd), ThemeColors.textColorPrimary);
        }

        tabGroup.getChildAt(0).setBackground(null);
        tabGroup.getChildAt(1).setBackground(null);
        tabGroup.getChildAt(2).setBackground(null);
        tabGroup.getChildAt(3).setBackground(null);
        if(tabBackground!=null)
        {
            if(index==0)
            {
                tabGroup.getChildAt(0).setBackground(tabBackground);
            }
            else if(1==index)
            {
                tabGroup.getChildAt(1).setBackground(tabBackground);
            }
            else if(2==index)
            {
                tabGroup.getChildAt(2).setBackground(tabBackground);
            }
            else if(3==index)
            {
                tabGroup.getChildAt(3).setBackground(tabBackground);
            }
        }
    }
}
