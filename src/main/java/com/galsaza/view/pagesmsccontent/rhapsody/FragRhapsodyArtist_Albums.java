/*
 * Shows an artist's albums in a two-column pull-to-refresh grid and opens an album detail page
 * when a cell is tapped. The album list must be passed in through setAlbums before the view is
 * first created. onCreateView then inflates the layout once, builds the grid and attaches the
 * click listener, and keeps the root view for later re-creations.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.pulltorefresh.library.view.PTRGridView;
import com.galsaza.R;
import com.galsaza.adapter.rhapsody.AlbumGridAdapter;
import com.galsaza.model.rhapsody.RhapsodyAlbum;

import java.util.List;

public class FragRhapsodyArtist_Albums extends FragRhapsodyBase {
    /**
     * Set by setAlbums and read both when the grid is built and on each tap. The tapped grid
     * position indexes straight into this list.
     */
    private List<RhapsodyAlbum> albums = null;
    private AlbumGridAdapter adapter = null;

    @Override
    public void initViews() {
        gridView = (PTRGridView) rootView.findViewById(R.id.vgrid);
        gridView.getRefreshableView().setNumColumns(2);
        gridView.getRefreshableView().setHorizontalSpacing(resources.getDimensionPixelSize(R.dimen.width_20));
        gridView.getRefreshableView().setVerticalSpacing(0);
        gridView.setPadding(resources.getDimensionPixelSize(R.dimen.width_20), 0, resources.getDimensionPixelSize(R.dimen.width_20), 0);
        initPageView(rootView);

        // With a null or empty list no adapter is attached, so the grid stays empty.
        if (albums != null && albums.size() > 0) {
            adapter = new AlbumGridAdapter(this);
            adapter.setData(albums);
            adapter.setShowName(true);
            adapter.setShowArtist(true);
            gridView.setAdapter(adapter);
        }
    }

    @Override
    public void initData() {
    }

    @Override
    public void bindListeners() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                FragRhapsodyAlbumDetail fragmentAlbumDetail = new FragRhapsodyAlbumDetail();
                fragmentAlbumDetail.setAlbum(albums.get(i));
                addFragment(getActivity(), R.id.vfrag, fragmentAlbumDetail, true);
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The root view is cached, so this setup runs once per fragment instance. initViews must
        // run before bindListeners because the listener is attached to the grid that initViews
        // looks up.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_rhapsody_gridview, null);
            initViews();
            bindListeners();
            initData();
        }
        return rootView;
    }

    public void setAlbums(List<RhapsodyAlbum> albums) {
        this.albums = albums;
    }
}
