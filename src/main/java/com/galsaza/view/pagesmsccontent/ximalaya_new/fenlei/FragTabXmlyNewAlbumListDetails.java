/*
 * setItem must run before the view is created, because initViews reads the album title and load
 * reads its id. Page 1 is fetched once the activity exists. Each pull-up fetches page + 1 while
 * page is below totalPages, and every answer goes into tracks, which the adapter shows directly.
 * play converts the loaded tracks to AlbumInfo and gives them to PlayService together with the
 * index of the tapped track.
 */
package com.galsaza.view.pagesmsccontent.ximalaya_new.fenlei;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.galsaza.R;
import com.galsaza.action.ximalaya.XimalayaAlbumCallback;
import com.galsaza.action.ximalaya.XimalayaRadioApi;
import com.galsaza.adapter.ximalaya.SearchResultAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListDetailItem;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListHotItem;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListItem;
import com.galsaza.model.ximalaya_new.XmlyNewBaseItem;
import com.galsaza.service.PlayService;
import com.galsaza.view.pagesmsccontent.ximalaya_new.FragTabXmlyNewBase;
import com.zalsabex.SkinResources;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

import java.util.ArrayList;
import java.util.List;

/**
 * An album's tracks, 50 a page (pull up for the next). Tapping a track plays the album's loaded
 * tracks on the speaker from that track, as a queue named after the album.
 */
public class FragTabXmlyNewAlbumListDetails extends FragTabXmlyNewBase {
    private XmlyNewAlbumListHotItem album;
    private final List<XmlyNewBaseItem> tracks = new ArrayList<>();
    private SearchResultAdapter adapter;
    private TextView emptyLabel;
    /**
     * The last page that loaded, counted from 1. Both start at 1, so no load-more can run before
     * the first answer sets totalPages.
     */
    private int page = 1;
    private int totalPages = 1;

    public void setItem(XmlyNewAlbumListHotItem item) {
        album = item;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_xmly_new_fenlei_detail;
    }

    @Override
    public void initViews() {
        emptyLabel = rootView.findViewById(R.id.id_emptylable);
        emptyLabel.setText(SkinResources.getString("ximalaya_No_Results"));
        emptyLabel.setVisibility(View.GONE);
        ((TextView) rootView.findViewById(R.id.vtitle)).setText(album.album_title);
        rootView.findViewById(R.id.vmore).setVisibility(View.GONE);
        initContentView(rootView);
        adapter = new SearchResultAdapter(getActivity());
        adapter.setCategory(2);
        adapter.setItems(tracks);
        // A row tap and a row action both call play with the row position; the item list argument
        // is not used.
        SearchResultAdapter.OnItemClickListener play = (position, items) -> play(position);
        adapter.setOnItemClickListener(play::onItemClick);
        adapter.setOnItemActionListener(play::onItemClick);
        listView.setAdapter(adapter);
    }

    @Override
    public void bindListeners() {
        bindBackButton((Button) rootView.findViewById(R.id.vback));
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout layout) {
                // A pull down only ends its indicator and does not reload the list.
                layout.refreshCompleted();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout layout) {
                // Example: with page 2 of 3 loaded, a pull loads page 3; with page 3 of 3 loaded,
                // the pull only closes its indicator.
                if (page < totalPages) load(page + 1);
                else layout.loadmoreCompleted();
            }
        });
    }

    @Override
    public void onActivityCreated(android.os.Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        load(1);
    }

    private void load(final int p) {
        WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("ximalaya_Loading____"));
        XimalayaRadioApi.getAlbumTracks(album.id, p, 50, new XimalayaAlbumCallback() {
            @Override
            public void onSuccess(XmlyNewAlbumListItem info, List<XmlyNewBaseItem> items) {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                finishRefresh();
                // page moves forward only when an answer arrives, so after a failed load the next
                // pull asks for the same page again.
                page = p;
                totalPages = info.total_page;
                // Page 1 replaces what was loaded, and later pages append to it.
                if (p == 1) tracks.clear();
                tracks.addAll(items);
                showEmptyView(rootView, tracks.isEmpty());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                finishRefresh();
                // On error the loaded tracks stay, and the empty label shows only if none were
                // ever loaded.
                showEmptyView(rootView, tracks.isEmpty());
            }
        });
    }

    private void play(int position) {
        List<AlbumInfo> infos = new ArrayList<>();
        int start = 0;
        for (int i = 0; i < tracks.size(); i++) {
            // Every loaded item is cast to the detail type, and any that convert to null are left
            // out of the queue.
            AlbumInfo info = XmlyNewAlbumListDetailItem.convert2AlbumInfo((XmlyNewAlbumListDetailItem) tracks.get(i));
            if (info == null) continue;
            // start counts only converted tracks. Example: for tracks 0, 1 and 2, if track 1
            // converts to null and track 2 is tapped, infos holds tracks 0 and 2, and start is 1.
            if (i == position) start = infos.size();
            infos.add(info);
        }
        if (infos.isEmpty()) return;
        SourceItemBase source = new SourceItemBase();
        source.Name = album.album_title;
        source.Source = "Ximalaya";
        // The queue's address points at the last page that loaded, not at page 1.
        source.SearchUrl = XimalayaRadioApi.getAlbumTracksUrl(album.id, page, 50);
        source.isRadio = false;
        PlayService.play(source, infos, start);
        showPlayView();
    }
}
