/*
 * Shows a two-column grid of new-release albums under a header with back and search buttons, and
 * tapping a cell opens that album's detail page. onCreateView builds the view tree only once, so a
 * reattached fragment keeps its views and data. onActivityCreated shows a list passed in through
 * setReleases, or else asks NapsterApi for releases: the general overload when no tag is set, or
 * the tag's first item id otherwise. NewReleasesCallback stores the result in releases, and the
 * grid's click handler indexes that same list by position.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRGridView;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.rhapsody.ListCallback;
import com.galsaza.action.rhapsody.NapsterApi;
import com.galsaza.adapter.rhapsody.AlbumGridAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.rhapsody.Genre;
import com.galsaza.model.rhapsody.RhapsodyAlbum;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.util.List;

public class FragRhapsodyNewReleases extends FragRhapsodyBase {
    /**
     * Shared by setReleases, the load callback and the item click handler; null or empty means
     * onActivityCreated must fetch.
     */
    private List<RhapsodyAlbum> releases = null;
    private AlbumGridAdapter adapter = null;
    private RelativeLayout emptyLayout = null;
    private TextView emptyText = null;
    View header = null;
    private Button backButton = null;
    private TextView titleView = null;
    private Button moreButton = null;
    /**
     * When set, the fetch uses tag.items.get(0).id, so the genre must carry at least one item.
     */
    private Genre tag = null;
    /**
     * Created once and then reused, so its failure counter carries over between loads on the same
     * fragment.
     */
    NewReleasesCallback loadCallback = null;

    @Override
    public void initViews() {
        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.emtpy_layout);
        emptyText = (TextView) rootView.findViewById(R.id.emtpy_textview);
        header = rootView.findViewById(R.id.vheader);
        header.setVisibility(View.VISIBLE);
        backButton = (Button) rootView.findViewById(R.id.vback);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        titleView.setText(SkinResources.getString(WAApplication.appInstance, 0, "napster_New_Releases"));
        moreButton.setVisibility(View.VISIBLE);
        initPageView(rootView);

        gridView = (PTRGridView) rootView.findViewById(R.id.vgrid);
        // Two columns, with the same 20-width dimension used for the column gap and for the left
        // and right padding.
        gridView.getRefreshableView().setNumColumns(2);
        gridView.getRefreshableView().setHorizontalSpacing(resources.getDimensionPixelSize(R.dimen.width_20));
        gridView.getRefreshableView().setVerticalSpacing(0);
        gridView.getRefreshableView().setPadding(resources.getDimensionPixelSize(R.dimen.width_20),0, resources.getDimensionPixelSize(R.dimen.width_20), 0);
        adapter = new AlbumGridAdapter(this);
        adapter.setShowName(true);
        adapter.setShowArtist(true);
        gridView.setAdapter(adapter);
    }

    @Override
    public void bindListeners() {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                FragRhapsodyAlbumDetail frag = new FragRhapsodyAlbumDetail();
                // The position is used directly as the list index, which holds because the adapter
                // is always given this same releases list.
                frag.setAlbum(releases.get(i));
                FragRhapsodyBase.addFragment(getActivity(), R.id.vfrag, frag, true);
            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Fetches only when there is nothing to show; otherwise the existing list is rebound, so
        // coming back from a detail page does not reload.
        if(releases == null || releases.size() == 0) {
            showLoading(SkinResources.getString(WAApplication.appInstance, 0, "napster_Loading____"), true, 5000);
            if(loadCallback == null)
                loadCallback = new NewReleasesCallback();
            if(tag == null)
                NapsterApi.getNewReleases(20,0,loadCallback);
            else {
                NapsterApi.getNewReleases(tag.items.get(0).id, 100, loadCallback);
            }
        } else {
            adapter.setData(releases);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The three setup steps run in this order because bindListeners uses the buttons and grid
        // that initViews looks up.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_rhapsody_gridview, null);
            initViews();
            bindListeners();
            initData();
        }

        return rootView;
    }

    public void setTag(Genre tag) {
        this.tag = tag;
    }

    public void setReleases(List<RhapsodyAlbum> releases) {
        this.releases = releases;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == backButton) {
                FragmentNavigator.goBack(getActivity());
            } else if (view == moreButton) {
                FragRhapsodySearch frag = new FragRhapsodySearch();
                addFragment(getActivity(), R.id.vfrag, frag, true);
            }
        }
    };

    /**
     * Handles the release request result on the fragment's views, hiding the loading indicator in
     * both outcomes.
     */
    class NewReleasesCallback implements ListCallback<RhapsodyAlbum> {
        private int failureCount = 0;

        @Override
        public void onSuccess(List<RhapsodyAlbum> val) {
            WAApplication.appInstance.showLoading(getActivity(), false, null);
            // Resetting here makes the threshold below count consecutive failures only.
            failureCount = 0;
            showEmptyState(false, null);
            releases = val;
            adapter.setData(releases);
        }

        @Override
        public void onFailure(Throwable t) {
            WAApplication.appInstance.showLoading(getActivity(), false, null);
            // show the empty state only after three failed loads
            if(++failureCount >= 3) {
                // The counter is raised before the test, so failures one and two leave the grid
                // unchanged, and the third and every later one show the message until a success
                // resets it.
                showEmptyState(true, SkinResources.getString(WAApplication.appInstance, 0, "napster_NO_Result"));
            }
        }
    }

    /**
     * When hiding, msg is ignored, so callers pass null.
     */
    private void showEmptyState(boolean show, String msg) {
        if(show) {
            emptyLayout.setVisibility(View.VISIBLE);
            emptyText.setText(msg);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }
}
