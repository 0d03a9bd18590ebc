/*
 * Shows the albums of one category as a list and opens an album's show list when a row is tapped.
 * onCreateView inflates the layout and then runs initViews, bindListeners and loadAlbums in that
 * order, because the listeners and the request callback both use the views and the adapter that
 * initViews creates. The category id and name come from the inherited fields, which the caller
 * fills through setCategoryId and setCategoryName before the fragment is added.
 */
package com.galsaza.view.pagesmsccontent.qqfm.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.qqfmlib.adapter.QQFMAlbumListAdapter;
import com.galsaza.view.pagesmsccontent.qqfmlib.api.QQFMCallback;
import com.galsaza.view.pagesmsccontent.qqfmlib.api.QQFMRequest;
import com.galsaza.view.pagesmsccontent.qqfm.model.AlbumListResult;
import com.galsaza.view.pagesmsccontent.qqfm.model.QQFMBaseItem;

import java.util.List;

public class FragQQFMAlbumList extends FragQQFMBase {
    View rootView;
    Button backButton, moreButton;
    ListView listView;
    QQFMAlbumListAdapter adapter;

    TextView titleView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, so it is not attached here; the fragment
        // manager adds the returned view to the container.
        rootView = inflater.inflate(R.layout.fragment_frag_qqfm, null);
        initViews();
        bindListeners();
        loadAlbums();
        return rootView;
    }

    private void loadAlbums() {
        // categoryId stays "0" (the base class default) unless setCategoryId was called; on
        // failure the adapter keeps its current items, which are empty on the first load.
        QQFMRequest.getAlbumList(categoryId, new QQFMCallback() {
            @Override
            public void onSuccess(List<? extends QQFMBaseItem> items) {
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
                // Both callback paths end by hiding the app's loading dialog.
                WAApplication.appInstance.showLoading(getActivity(), false, null);
            }

            @Override
            public void onFailure(Throwable throwable) {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
            }
        });
    }

    @Override
    public void initViews() {
        backButton = rootView.findViewById(R.id.vback);
        moreButton = rootView.findViewById(R.id.vmore);
        titleView = rootView.findViewById(R.id.vtitle);
        listView = rootView.findViewById(R.id.vlist);
        moreButton.setVisibility(View.INVISIBLE);
        initPageView(rootView);
        // The title is the category name that the category list passed in, or "" if none was set.
        titleView.setText(categoryName);

        Context context = getActivity();
        adapter = new QQFMAlbumListAdapter(context);
        listView.setAdapter(adapter);
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        backButton.setOnClickListener(v -> onBack());

        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The cast relies on this adapter holding AlbumListBean items; a null item makes the
            // tap do nothing.
            AlbumListResult.AlbumListBean albumListBean = (AlbumListResult.AlbumListBean) parent.getAdapter().getItem(position);
            if (albumListBean == null) {
                return;
            }

            // setAlbum runs before the fragment is added, because the show list reads album,
            // albumName and albumId while it builds its views and its first request.
            FragQQFMAlbumShowList frag = new FragQQFMAlbumShowList();
            frag.setAlbum(albumListBean);
            FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
        });
    }
}
