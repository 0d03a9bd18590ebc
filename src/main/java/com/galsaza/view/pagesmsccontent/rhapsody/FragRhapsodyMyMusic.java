/*
 * Shows a fixed "my music" menu whose rows come from a skin string array, under a header with back
 * and more buttons. onCreateView inflates the layout only while rootView is null and then runs
 * initViews, bindListeners and initData in that order, so later calls reuse the built view.
 * initViews fills musicItems and the list adapter, and bindListeners reads the buttons and list
 * that initViews assigned. A row tap is turned into a menu index, and openItemPage pushes the
 * matching fragment into the R.id.vfrag container.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.adapter.rhapsody.RhapsodyListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.rhapsody.RhapsodyMusicItem;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.util.ArrayList;
import java.util.List;

public class FragRhapsodyMyMusic extends FragRhapsodyBase
{
    private Button backButton;
    private TextView titleView;
    private Button moreButton;
    View headerView;
    /**
     * Stays null until loadMyMusicItems runs; the item click handler reads its size to bound tap
     * indexes.
     */
    private List<RhapsodyMusicItem> musicItems = null;
    private RhapsodyListAdapter listAdapter = null;

    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Both buttons share this listener, so the clicked view is told apart by identity.
            if (v == backButton)
            {
                FragmentNavigator.goBack(getActivity());
            }
            else if (v == moreButton)
            {
                // The more button opens the search screen in the same container that menu
                // destinations use.
                FragRhapsodySearch f = new FragRhapsodySearch();
                addFragment(getActivity(), R.id.vfrag, f, true);
            }
        }
    };

    @Override
    public void initViews()
    {
        headerView = rootView.findViewById(R.id.vheader);
        headerView.setVisibility(View.VISIBLE);
        backButton = (Button) rootView.findViewById(R.id.vback);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        // The title text is looked up by key through SkinResources rather than from Android string
        // resources.
        titleView.setText(SkinResources.getString(WAApplication.appInstance, 0, "napster_My_Music"));
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);

        initPageView(rootView);
        listView = (PTRListView) rootView.findViewById(R.id.vlist);
        // A divider height of 0 removes the separator lines between menu rows.
        listView.getRefreshableView().setDividerHeight(0);

        loadMyMusicItems();
    }

    private void loadMyMusicItems()
    {
        musicItems = new ArrayList<RhapsodyMusicItem>();

        // Each array entry is itself a key that is resolved again through getString to get the row
        // title; an empty array gives an empty list.
        String[] arraySource = SkinResources.getStringArray("napster_mymusic_array");
        for (int i = 0; i < arraySource.length; i++)
        {
            RhapsodyMusicItem item = new RhapsodyMusicItem();
            item.title = SkinResources.getString(arraySource[i]);
            musicItems.add(item);
        }
        listAdapter = new RhapsodyListAdapter();
        listAdapter.setData(musicItems);
        listView.setAdapter(listAdapter);
    }

    @Override
    public void bindListeners()
    {
        // The base listeners are bound first, then this screen's own buttons and list.
        super.bindListeners();
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // the list's first row is the pull-to-refresh header
                int idx = position - 1;
                // With the header at position 0, a tap there gives idx -1 and is ignored, and so
                // is any position at or past the item count. For example, position 3 gives idx 2,
                // which opens the playlists screen.
                if (idx < 0 || idx >= musicItems.size())
                {
                    return;
                }
                openItemPage(idx);
            }
        });
    }

    @Override
    public void initData()
    {
        super.initData();
        // initData runs the base setup and then this screen's refreshData.
        refreshData();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The view is built only once; without this check, returning to the fragment would inflate
        // a new layout and rebind everything.
        if(rootView == null)
        {
            rootView = inflater.inflate(R.layout.frag_rhapsody_listview, null);
            initViews();
            bindListeners();
            initData();
        }

        return rootView;
    }

    private void openItemPage(int pos)
    {
        // Cases 0 to 6 must follow the row order of the string array, and indexes above 6 do
        // nothing. The mode does not equal the row index: row 1 passes mode 2, row 5 passes mode 6
        // and row 6 passes mode 1.
        switch (pos)
        {
            case 0:
            {
                FragRhapsodyMemberData f = new FragRhapsodyMemberData();
                f.setMode(0);
                addFragment(getActivity(), R.id.vfrag, f, true);
                break;
            }
            case 1:
            {
                FragRhapsodyMemberData f = new FragRhapsodyMemberData();
                f.setMode(2);
                addFragment(getActivity(), R.id.vfrag, f, true);
                break;
            }
            case 2:
            {
                // Row 2 is the only row that opens a different fragment type instead of
                // FragRhapsodyMemberData.
                FragRhapsodyMyPlaylists f = new FragRhapsodyMyPlaylists();
                addFragment(getActivity(), R.id.vfrag, f, true);
                break;
            }
            case 3:
            {
                FragRhapsodyMemberData f = new FragRhapsodyMemberData();
                f.setMode(3);
                addFragment(getActivity(), R.id.vfrag, f, true);
                break;
            }
            case 4:
            {
                FragRhapsodyMemberData f = new FragRhapsodyMemberData();
                f.setMode(4);
                addFragment(getActivity(), R.id.vfrag, f, true);
                break;
            }
            case 5:
            {
                FragRhapsodyMemberData f = new FragRhapsodyMemberData();
                f.setMode(6);
                addFragment(getActivity(), R.id.vfrag, f, true);
                break;
            }
            case 6:
            {
                FragRhapsodyMemberData f = new FragRhapsodyMemberData();
                f.setMode(1);
                addFragment(getActivity(), R.id.vfrag, f, true);
                break;
            }
        }
    }

    private void refreshData()
    {

    }
}
