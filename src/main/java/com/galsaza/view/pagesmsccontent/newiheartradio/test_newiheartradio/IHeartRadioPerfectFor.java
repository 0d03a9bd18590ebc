/*
 * Shows iHeartRadio station groups in a grid and opens a detail screen for the tapped group. The
 * view is inflated once. After the activity is created, the groups are fetched through
 * ItemsCallback unless some are already held. The callback fills both the adapter and the items
 * list that openDetail reads by grid position. Failures clear the grid, and the failure toast
 * appears only while tab 2 of NFragPrivateMainContent is selected.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.pulltorefresh.library.view.PTRGridView;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.iheartradio.api.IHeartRadioApi;
import com.galsaza.adapter.iheartradio.PerfectForAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.newiheartradio.model.StationGroup;
import com.galsaza.view.pagesmsccontent.newiheartradio.NFragPrivateMainContent;

import java.util.List;

public class IHeartRadioPerfectFor extends IHeartRadioBase {
    private PerfectForAdapter adapter = null;
    /**
     * Groups behind the adapter: null until a non-empty reply, and null again after an empty reply
     * or an error.
     */
    private List<StationGroup> items = null;

    ItemsCallback loadCallback = null;

    class ItemsCallback implements IHeartRadioApi.ItemListCallback<StationGroup> {

        @Override
        public void onSuccess(List<StationGroup> list, boolean last) {
            if (list == null || list.size() == 0) {
                adapter.setData((List<StationGroup>)null);
                items = null;
                setEmptyView(rootView, true, SkinResources.getString(WAApplication.appInstance, 0, "iheartradio_No_results"));
            } else {
                adapter.setData(list);
                items = list;
                setEmptyView(rootView, false, null);
            }
            WAApplication.appInstance.showLoading(itemInfo.getFragmentActivity(), false, null);
        }

        @Override
        public void onFailure(Throwable error) {
            adapter.setData((List<StationGroup>)null);
            items = null;
            WAApplication.appInstance.showLoading(itemInfo.getFragmentActivity(), false, null);
            setEmptyView(rootView, true, SkinResources.getString(WAApplication.appInstance, 0, "iheartradio_No_results"));
            showFailToast();
        }
    }

    /**
     * Shows the loading message with a delay argument of 10000 ms and requests the list. The
     * callback is created once and reused.
     */
    private void setupRefreshModes() {
        String messageStr = SkinResources.getString(WAApplication.appInstance, 0, "iheartradio_Loading____");
        showLoadingWithDelay(messageStr, true, 10000L);
        if (loadCallback == null) {
            loadCallback = new ItemsCallback();
        }
        IHeartRadioApi.getPerfectForList(loadCallback);
    }

    private void showFailToast() {
        if (NFragPrivateMainContent.selectedTabIndex == 2) {
            String fail = SkinResources.getString(WAApplication.appInstance, 0, "iheartradio_Fail");
            WAApplication.appInstance.showToast(itemInfo.getFragmentActivity(), true, fail);
        }
    }

    @Override
    public void initViews() {
        // resources is set here because setupGrid, which runs next in onCreateView, reads it.
        resources = WAApplication.appInstance.getResources();
        gridView = (PTRGridView) rootView.findViewById(R.id.vgrid);
        adapter = new PerfectForAdapter(this);
        gridView.setAdapter(adapter);
    }

    @Override
    public void bindListeners() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                openDetail(position);
            }
        });
    }

    @Override
    public void setupGrid() {
        gridView.setPadding((int) resources.getDimension(R.dimen.width_20), 0, (int) resources.getDimension(R.dimen.width_20), 0);
        gridView.getRefreshableView().setVerticalSpacing((int) resources.getDimension(R.dimen.width_20));
        gridView.getRefreshableView().setHorizontalSpacing((int) resources.getDimension(R.dimen.width_20));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Skips the request when groups are already loaded, for example when the same view is
        // shown again.
        if (items == null || items.size() == 0) {
            setupRefreshModes();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_niheartradio_listview, null);
            initViews();
            bindListeners();
            setupGrid();
            initPageView(rootView);
        }
        return rootView;
    }

    @Override
    protected boolean shouldUseBlurBackground() {
        return false;
    }

    @Override
    protected int getDefaultBackgroundColor() {
        return Color.TRANSPARENT;
    }

    /**
     * Passes the group at the tapped position to a new detail fragment and shows it in this
     * fragment's container.
     */
    private void openDetail(int position) {
        IHeartRadioActivityDetail frag = new IHeartRadioActivityDetail();
        frag.setStationInfo(items.get(position));
        frag.setItemInfo(itemInfo);
        IHeartRadioBase.replaceFragment(itemInfo.getFragmentActivity(), itemInfo.getFragId(), frag, true);
    }

}
