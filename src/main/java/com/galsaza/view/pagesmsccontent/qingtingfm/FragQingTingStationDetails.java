/*
 * Shows the live stations of one station group and plays the tapped one as a radio.
 * setStationGroup must be called before the view is created, because onCreateView reads
 * group.title and onActivityCreated reads group.id. onCreateView binds the list to a
 * ClassifyAdapter and hides the empty view. onActivityCreated shows a loading indicator and
 * requests the group's programmes, then fills the adapter or shows the empty view. A tap converts
 * the station to AlbumInfo, wraps it in a SourceItemBase marked as radio, and gives PlayService a
 * one-entry list.
 */
package com.galsaza.view.pagesmsccontent.qingtingfm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.action.action.QingTingAction;
import com.galsaza.adapter.qingtingfm.ClassifyAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.model.StationConverter;
import com.galsaza.model.model.StationGroup;
import com.galsaza.model.model.StationItem;
import com.galsaza.service.PlayService;
import com.zalsabex.SkinResources;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

import java.util.Arrays;
import java.util.List;

/** The live stations of a station group; tapping one plays it on the speaker as a radio. */
public class FragQingTingStationDetails extends FragTabQingTingBase {
    private StationGroup group;
    private ClassifyAdapter adapter;

    public void setStationGroup(StationGroup group) {
        this.group = group;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_qingting_stations_details, null);
        ((TextView) rootView.findViewById(R.id.vtitle)).setText(group.title);
        rootView.findViewById(R.id.vmore).setVisibility(View.GONE);
        rootView.findViewById(R.id.vback).setOnClickListener(v -> goBack());
        initListView(rootView);
        initEmptyView(rootView, SkinResources.getString("qingtingfm_NO_Result"));
        showEmptyView(false);
        adapter = new ClassifyAdapter(getActivity());
        listView.setAdapter(adapter);
        // The click position indexes the adapter's data directly, which holds only while the list
        // has no header rows.
        listView.setOnItemClickListener((parent, view, position, id) -> play(adapter.getData().get(position)));
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("qingtingfm_Loading____"));
        // Requests page 1 with up to 50 entries; no later page is requested here, so a larger
        // group shows only its first 50 stations.
        QingTingAction.getCategoryPrograms(null, group.id, 1, 50, new QingTingAction.LoadCallback() {
            @Override
            public void onSuccess(int total, List<StationItem> items) {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                adapter.setData(items);
                adapter.notifyDataSetChanged();
                // The empty view follows whether the page came back empty; on failure it is shown
                // regardless.
                showEmptyView(items.isEmpty());
            }

            @Override
            public void onFailure(Throwable error) {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                showEmptyView(true);
            }
        });
    }

    private void play(StationItem station) {
        AlbumInfo info = StationConverter.toAlbumInfo(station);
        // A station that StationConverter cannot convert is ignored, so the tap does nothing.
        if (info == null) return;
        SourceItemBase source = new SourceItemBase();
        source.Name = station.title;
        source.Source = "Qingtingfm";
        source.SearchUrl = info.playUri;
        // The radio flag, the source name and the play URI from the converted AlbumInfo travel
        // with the queue.
        source.isRadio = true;
        // The list holds just this station, and playback starts at its index 0.
        PlayService.play(source, Arrays.asList(info), 0);
        // The base class leaves onPlayStarted empty; pages that show the play view override it.
        onPlayStarted();
    }
}
