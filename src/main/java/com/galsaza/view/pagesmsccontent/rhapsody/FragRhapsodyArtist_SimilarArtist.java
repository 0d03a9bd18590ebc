/*
 * Lists artists similar to the current one and opens an artist detail page when one is tapped. The
 * similar-artist data comes in through setArtist before the view is created. initViews builds the
 * list and its adapter, and navigation is driven by the adapter's own click callback rather than
 * an item listener. The scroll position is saved in onPause and restored in onResume.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pulltorefresh.library.view.PTRListView;
import com.galsaza.R;
import com.galsaza.adapter.rhapsody.SimilarArtistAdapter;
import com.galsaza.model.rhapsody.RhapsodyArtist;
import com.galsaza.model.rhapsody.RhapsodySimilarArtists;

public class FragRhapsodyArtist_SimilarArtist extends FragRhapsodyBase {
    private RhapsodySimilarArtists similarArtists;
    private SimilarArtistAdapter adapter = null;

    int firstVisiblePosition = 0;
    int firstVisibleOffset = 0;

    @Override
    public void initViews() {
        listView = (PTRListView) rootView.findViewById(R.id.vlist);
        // A transparent divider of zero height leaves no visible gap between rows.
        listView.getRefreshableView().setDivider(new ColorDrawable(resources.getColor(R.color.transparent)));
        listView.getRefreshableView().setDividerHeight(0);
        initPageView(rootView);

        // Without data the list gets no adapter, so no rows show and no clicks can happen.
        if (similarArtists == null)
            return;

        adapter = new SimilarArtistAdapter(this, similarArtists);
        adapter.setOnArtistClickListener(new SimilarArtistAdapter.OnArtistClickListener() {
            @Override
            public void onArtistClick(RhapsodyArtist artist) {
                FragRhapsodyArtistDetail fragmentArtistDetail = new FragRhapsodyArtistDetail();
                fragmentArtistDetail.setArtist(artist);
                addFragment(getActivity(), R.id.vfrag, fragmentArtistDetail, true);
            }
        });
        listView.setAdapter(adapter);
    }

    @Override
    public void initData() {
    }

    @Override
    public void bindListeners() {
    }

    public void setArtist(RhapsodySimilarArtists similarArtists) {
        this.similarArtists = similarArtists;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_rhapsody_listview, null);
            initViews();
            bindListeners();
            initData();
        }
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();

        // 存储列表位置(屏幕顶部), 在 onResume() 时恢复.
        firstVisiblePosition = listView.getRefreshableView().getFirstVisiblePosition();
        // getChildAt(0) is the first row currently on screen, and its top edge is the pixel offset
        // that setSelectionFromTop restores. When the list has no rows it returns null, and the
        // offset falls back to 0.
        View itemView = listView.getRefreshableView().getChildAt(0);
        firstVisibleOffset = itemView == null ? 0 : itemView.getTop();
    }

    @Override
    public void onResume() {
        super.onResume();
        listView.getRefreshableView().setSelectionFromTop(firstVisiblePosition,firstVisibleOffset); // 定位列表位置(屏幕顶部).
    }
}
