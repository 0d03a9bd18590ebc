/*
 * Shows the top level of the TuneIn directory, with a fixed My Station row as a list header above
 * the fetched categories. onActivityCreated shows a loading indicator and browses the root url.
 * browseCallback posts the result to the handler, reveals the list, may append a Custom URL entry
 * and hides the indicator. Clicking a row adds the next page to the vfrag container and then hides
 * this one: the My Station page for the header, the custom-URL page for the appended entry, and a
 * links-mode FragTabRadioTuneLinks for anything else.
 */
package com.galsaza.view.pagesmsccontent.radiotune;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.f0.TuneInApi;
import com.galsaza.action.skin.SkinChangeMessage;
import com.galsaza.action.tune.model.TuneBrowseAdapter;
import com.galsaza.action.tune.model.TuneInConstants;
import com.galsaza.app.WAApplication;
import com.galsaza.model.tunein.TuneInItem;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class FragTabRadioTuneMain extends FragTabTuneInBase {
    PTRListView listView;
    TuneBrowseAdapter adapter;

    Button backButton;

    Button moreButton;
    TextView titleView;

    /**
     * Kept so that a repeated initViews can remove the old header before adding a new one.
     */
    View headerView = null;
    ImageView myStationIcon;
    TextView myStationTitle;
    ImageView headerMoreIcon;

    @Override
    protected int getLayoutResId() {
        return R.layout.frag_menu_netradio;
    }


    Handler handler = new Handler();

    @Override
    public void initViews() {

        {
            WAApplication app = WAApplication.appInstance;
            Resources r = app.getResources();
            rootView.findViewById(R.id.vheader);

            listView = (PTRListView) rootView.findViewById(R.id.vlist);

            titleView = (TextView) rootView.findViewById(R.id.vtitle);
            SkinResources.applyTitleStyle(titleView);

            backButton = (Button) rootView.findViewById(R.id.vback);

            moreButton = (Button) rootView.findViewById(R.id.vmore);

            RelativeLayout vcontent = (RelativeLayout) rootView.findViewById(R.id.vcontent);

            // Without this removal, a repeated initViews on the same list would add a second My
            // Station header and shift every item position by one more.
            if (headerView != null) {
                listView.getRefreshableView().removeHeaderView(headerView);
                headerView = null;
            }
            headerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_tune_browse, null);
            myStationIcon = (ImageView) headerView.findViewById(R.id.bar_cover);
            myStationTitle = (TextView) headerView.findViewById(R.id.bar_title);
            headerMoreIcon = (ImageView) headerView.findViewById(R.id.vmore);

            headerView.setBackgroundResource(R.drawable.select_playing_item_bg);
            myStationIcon.setImageResource(R.drawable.icon_tunein_my_station);
            myStationTitle.setText(SkinResources.getString("tunein_My_Station"));
            // The header reuses the browse row layout but hides its more arrow and uses the theme
            // title color.
            headerMoreIcon.setVisibility(View.GONE);
            myStationTitle.setTextColor(ThemeColors.titleColor);

            listView.getRefreshableView().addHeaderView(headerView);
            listView.getRefreshableView().setHeaderDividersEnabled(true);

            adapter = new TuneBrowseAdapter(getActivity());
            adapter.setAlarmMode(this.alarmMode);
            adapter.setAdapterType(TuneBrowseAdapter.TuneBroweAdapterType.TYPE_MAIN);
            listView.setAdapter(adapter);
            titleView.setText(SkinResources.getString("content_TuneIn"));
            moreButton.setVisibility(View.VISIBLE);

            initPageView(rootView);

            // Hidden until a browse returns at least one item; an empty or failed result leaves it
            // hidden and shows the empty view instead.
            listView.setVisibility(View.GONE);
            listView.setMode(PullToRefreshBase.Mode.BOTH);
            listView.setJustScrolling(true);

            setEmptyText(rootView, SkinResources.getString("tunein_Nothing"));

            showEmptyView(false);
        }
    }

    @Override
    public void bindListeners() {
        {
            moreButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    FragTabRadioTunePageSearchMain frag = new FragTabRadioTunePageSearchMain();
                    FragmentNavigator.addFragment(getActivity(),
                            R.id.vfrag,
                            frag,
                            true);
                    FragmentNavigator.hideFragment(getActivity(), FragTabRadioTuneMain.this);
                }
            });

            bindBackButton(backButton);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // The header is recognized by view identity, not by position.
                    if (view == headerView) {
                        FragTabRadioTuneMyStation frag = new FragTabRadioTuneMyStation();
                        FragmentNavigator.addFragment(getActivity(),
                                R.id.vfrag,
                                frag,
                                true);

                        FragmentNavigator.hideFragment(getActivity(), FragTabRadioTuneMain.this);
                    } else {
                        // The adapter index is position minus 2, and the My Station header is one
                        // of the two rows counted ahead of the items; for example, position 2 is
                        // adapter item 0.
                        TuneInItem item = adapter.getItems().get(position - 2);

                        String itemKey = item.key;
                        if (itemKey != null) {
                            // The appended Custom URL entry has no url, so it is matched by key
                            // before the generic links page is opened.
                            if (itemKey.equals("custom_url_key")) {
                                FragCustomRadioTuneIn frag = new FragCustomRadioTuneIn();
                                FragmentNavigator.addFragment(getActivity(),
                                        R.id.vfrag,
                                        frag,
                                        true);

                                FragmentNavigator.hideFragment(getActivity(), FragTabRadioTuneMain.this);
                                return;
                            }
                        }

                        // Any other item opens a links-mode page that browses item.url, with the
                        // item title as the page title.
                        FragTabRadioTuneLinks frag = new FragTabRadioTuneLinks();
                        frag.setItemText(item.title);
                        frag.setItemUrl(item.url);
                        FragmentNavigator.addFragment(getActivity(),
                                R.id.vfrag,
                                frag,
                                true);

                        FragmentNavigator.hideFragment(getActivity(), FragTabRadioTuneMain.this);
                    }
                }

            });

        }
    }

    @Override
    public void refreshPage() {
        onContentLoaded();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Content is marked ready at once; the root request drives only the loading indicator and
        // the list.
        setContentReady(true);
        {
            WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("tunein_Loading____"));
            // The loading indicator stays visible until one of browseCallback's branches hides it.
            TuneInApi.browse(TuneInConstants.rootUrl, browseCallback);
        }
    }

    private void onContentLoaded() {
    }

    final TuneInApi.BrowseCallback browseCallback = new TuneInApi.BrowseCallback() {

        @Override
        public void onSuccess(String url, final TuneInItem result) {
            if (handler == null)
                return;
            if (listView == null)
                return;
            if (adapter == null)
                return;
            Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    // Ends a pull-to-refresh gesture that is still in progress when the data
                    // arrives.
                    if (listView.isRefreshing())
                        listView.onRefreshComplete();
                    List<TuneInItem> items = new ArrayList<TuneInItem>();
                    items.addAll(result.children);
                    if (items.size() > 0) {
                        listView.setVisibility(View.VISIBLE);
                        showEmptyView(false);
                        // extra entry for a custom stream URL
                        if (AppConfig.tuneInCustomUrlEnabled && !alarmMode) {
                            TuneInItem item = new TuneInItem();
                            item.title = "Custom URL";
                            item.icon = "icon_tunein_02_08";
                            item.key = "custom_url_key";
                            items.add(item);
                        }

                    } else {
                        setEmptyText(rootView, SkinResources.getString("tunein_Nothing"));
                        showEmptyView(true);
                    }
                    adapter.setItems(items);
                    // On success the indicator is hidden only after the list is filled. On failure
                    // it is hidden directly on the callback's thread rather than inside the posted
                    // runnable.
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                }

            };
            handler.post(runnable);
        }

        @Override
        public void onFailure(Throwable error) {

            if (handler == null)
                return;
            Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    setEmptyText(rootView, SkinResources.getString("tunein_Fail"));
                    showEmptyView(true);
                }
            };
            handler.post(runnable);

            WAApplication.appInstance.showLoading(getActivity(), false, null);
        }

    };

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof SkinChangeMessage) {
            onSkinChanged();
        }
    }

    @Override
    public void onSkinChanged() {

    }
}
