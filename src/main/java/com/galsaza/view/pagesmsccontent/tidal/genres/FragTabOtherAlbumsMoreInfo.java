/*
 * Shows a two-column grid of similar albums from a list handed in through setData before the view
 * is built; it fetches nothing itself. onCreate obtains the application Resources first, because
 * initViews and onResume read spacing, padding and colors from them. onCreateView reuses one
 * rootView and runs initViews, bindListeners and loadData in order, and initViews binds the
 * adapter to whatever tracks and sourceName hold at that moment. Tapping a cell opens a track
 * detail page in album mode, and the more button opens search.
 */
package com.galsaza.view.pagesmsccontent.tidal.genres;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pulltorefresh.library.view.PullToRefreshBase;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.adapter.tidal.TidalGridAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.tidal.FragTidalBase;
import com.galsaza.view.pagesmsccontent.tidal.search.FragTiDalSearchMain;

import config.AppConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

public class FragTabOtherAlbumsMoreInfo extends FragTidalBase implements Observer {
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;

    private Resources resources = null;
    private TidalGridAdapter tracksAdapter = null;
    /**
     * Starts as an empty list so the adapter has data even if setData is never called; setData
     * replaces the reference without copying.
     */
    private List<TiDalTracksBaseItem> tracks = new ArrayList<>();
    /**
     * Read only when initViews constructs TidalGridAdapter, so a value set after the view exists
     * does not reach the adapter.
     */
    private String sourceName = "";
    public FragTabOtherAlbumsMoreInfo(){
        new Handler();
    }

    @Override
    public void initViews() {
        backButton = rootView.findViewById(R.id.vback);
        titleView = rootView.findViewById(R.id.vtitle);
        moreButton = rootView.findViewById(R.id.vmore);

        moreButton.setVisibility(View.VISIBLE);

        initPageView(rootView);
        titleView.setText(SkinResources.getString("tidal_Similar_Albums"));

        setEmptyVisible(false);

        gridView = rootView.findViewById(R.id.vgrid);
        // gridView is a pull-to-refresh wrapper; the column count and spacing go to its inner
        // refreshable grid.
        gridView.getRefreshableView().setNumColumns(2);


        gridView.getRefreshableView().setHorizontalSpacing(resources.getDimensionPixelSize(R.dimen.width_20));
        gridView.getRefreshableView().setVerticalSpacing(resources.getDimensionPixelSize(R.dimen.width_20));


        // The same width_20 dimension sets both spacings and all four paddings, so changing it
        // changes the whole grid layout.
        gridView.setPadding(resources.getDimensionPixelSize(R.dimen.width_20),
                resources.getDimensionPixelSize(R.dimen.width_20),
                resources.getDimensionPixelSize(R.dimen.width_20),
                resources.getDimensionPixelSize(R.dimen.width_20)
        );


        tracksAdapter = new TidalGridAdapter(getActivity(), sourceName, -1);
        // The adapter and the click handler share the list held in tracks, so tracks.get(position)
        // matches the shown cell unless setData swaps the list afterwards.
        tracksAdapter.setData(tracks);
        gridView.setAdapter(tracksAdapter);
    }

    @Override
    public void bindListeners() {
        moreButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        tracksAdapter.setOnTrackClickListener(new TidalGridAdapter.OnTrackClickListener() {
            @Override
            public void onTrackClick(int position) {
                FragTabGenresTracksDetail fragTrackDetail = new FragTabGenresTracksDetail();
                TiDalTracksBaseItem de = new TiDalTracksBaseItem();
                // The clicked list item itself is changed: its song_id is copied into album_id
                // before it is passed on with the "albums" source type.
                de = tracks.get(position);
                de.album_id = de.song_id;
                fragTrackDetail.setSourceItem(de,"albums");
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, fragTrackDetail, true);
            }
        });

    }

    @Override
    public void loadData() {
        super.loadData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate and before onCreateView, because initViews and onResume
        // dereference resources.
        resources = WAApplication.appInstance.getResources();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_tidal_otheralbums_info, null);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        initViews();
        bindListeners();
        loadData();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        gridView.setJustScrolling(false);
        // Reapplied on each resume, so only pulling at the bottom of the grid activates the
        // refresh widget.
        gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        gridView.getLoadingLayoutProxy().setLoadingTextColor(resources.getColorStateList(R.color.gray_light));
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            if (arg0 == backButton) {
                if (AppConfig.useCustomDialog) {
                    dismissProgress();
                }
                FragmentNavigator.goBack(getActivity());
            } else if (arg0 == moreButton) {
                FragTiDalSearchMain searchMain = new FragTiDalSearchMain();
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, searchMain, true);
            }
        }
    };

    /**
     * Takes effect on the grid only if called before the fragment's view is created; the list is
     * stored by reference.
     */
    public void setData(List<TiDalTracksBaseItem> tracks,String sourceName) {
        this.tracks = tracks;
        this.sourceName = sourceName;
    }
}
