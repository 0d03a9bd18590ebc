package com.galsaza.view.pagesmsccontent.qingtingfm;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.galsaza.R;
import com.galsaza.model.PresetModeItem;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.FragTabPTRBase;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.preset.PubPresetFuc;

/**
 * Base of the QingTing pages: the pull-to-refresh list of the page's layout (refresh_view around
 * content_view), its empty view (R.id.emtpy_layout, text set by initEmptyView), and alarm mode
 * (pages opened in the alarm music picker pick a source instead of playing).
 */
public class FragTabQingTingBase extends FragTabPTRBase {
    protected ListView listView;
    protected PullToRefreshLayout refreshLayout;
    protected boolean isAlarmMode;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        isAlarmMode = context instanceof AlarmMusicSelectActivity;
    }

    /** Finds the page's list and its pull-to-refresh layout. */
    protected void initListView(View root) {
        refreshLayout = (PullToRefreshLayout) root.findViewById(R.id.refresh_view);
        listView = (ListView) root.findViewById(R.id.content_view);
    }

    /** Shows or hides the page's empty view. */
    protected void showEmptyView(boolean show) {
        View empty = rootView == null ? null : rootView.findViewById(R.id.emtpy_layout);
        if (empty != null) empty.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** Brings the page's views up to date after they are bound (presets shown or not, colours). */
    public void updateVisibility() {
    }

    /** Once the page's views are bound and its listeners set. */
    public void onViewReady() {
    }

    /** Ends the list's refresh and load-more indicators. */
    protected void finishRefresh() {
        if (refreshLayout == null) return;
        refreshLayout.refreshCompleted();
        refreshLayout.loadmoreCompleted();
    }

    /** After a queue was handed to the speaker: pages that show the play view override it. */
    protected void onPlayStarted() {
    }

    /** Puts the item (a station, or a list of programmes) into a speaker preset slot the user picks. */
    protected void addToPreset(PresetModeItem item) {
        if (item.isRadio) new PubPresetFuc().doPresetRadios(item);
        else new PubPresetFuc().doPresetAlbums(item);
    }

    protected void goBack() {
        FragmentNavigator.goBack(getActivity());
    }
}
