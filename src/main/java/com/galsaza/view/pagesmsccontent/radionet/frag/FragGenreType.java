/*
 * Shows the stations of one category entry, most heard first, loaded as a single first page when
 * the view is first built. setData must be called before the view is created, because onCreateView
 * reads type, category and title. Tapping a row pushes a station detail page into the vfrag frame.
 * A row's play button hands the whole list and that row's position to the item store. The view is
 * built only while rootView is null, so a page that already has rootView shows the rows it has
 * without loading them again.
 */
package com.galsaza.view.pagesmsccontent.radionet.frag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.service.callback.ServiceCallback;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.radionet.FragStationDetail;
import com.galsaza.view.pagesmsccontent.radionet.FragTabRadioNetBase;
import com.galsaza.view.pagesmsccontent.radionet.RadioDataLoader;
import com.galsaza.view.pagesmsccontent.radionet.items.RadioAdapter;
import com.galsaza.view.pagesmsccontent.radionet.items.RadioItemStore;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioConstants;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioItem;

import java.util.List;
import java.util.Map;

/**
 * The stations of one category entry (a genre, topic, country, language or city), most heard
 * first: a row opens the station's page, its play button plays the list from there.
 */
public class FragGenreType extends FragTabRadioNetBase {

    /**
     * The category kind is passed both to the loader and to each station detail page opened from
     * this list.
     */
    private String type;
    /**
     * Its api_systemEnglish is the name the loader asks the web API for.
     */
    private RadioItem category;
    private String title;
    private RadioAdapter adapter;

    /** type: the category kind (RadioNetConstants.GENRES ...); category: the entry. */
    public void setData(String type, RadioItem category, String title) {
        this.type = type;
        this.category = category;
        this.title = title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_radionet_detail, null);
            ((TextView) rootView.findViewById(R.id.vtitle)).setText(title);
            // The header's more and play controls are hidden, so each row's own play button is the
            // only way to play from this page.
            rootView.findViewById(R.id.vmore).setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.btn_play).setVisibility(View.GONE);
            final ListView list = (ListView) rootView.findViewById(R.id.vlist);
            // A maxCount of 0 makes getCount return every loaded row.
            adapter = new RadioAdapter(getActivity(), 0);
            adapter.setItemClickListener(new RadioAdapter.AdapterItemClickListener() {
                @Override
                public void onItemClick(int position, List<RadioItem> items) {
                    // Neither outcome of the play request changes this page.
                    RadioItemStore.getInstance(getActivity()).play(items, position, new ServiceCallback() {
                        @Override
                        public void onSuccess(Map map) {
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                        }
                    });
                }
            });
            list.setAdapter(adapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    FragStationDetail detail = new FragStationDetail();
                    // No header view is added to this list, so the click position indexes the
                    // adapter's data directly.
                    detail.setRadioItem(adapter.getData().get(position), type);
                    FragmentNavigator.addFragment(getActivity(), R.id.vfrag, detail, true);
                }
            });
            rootView.findViewById(R.id.vback).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentNavigator.goBack(getActivity());
                }
            });
            // The loading indicator stays up until onPageLoaded or onError hides it.
            WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("radionet_Loading____"));
            // Asks for the entry's stations in MOST_HEARD order, page "1", tab 0. This page acts
            // only on onPageLoaded and onError.
            new RadioDataLoader().loadPage(type, category.api_systemEnglish, RadioConstants.MOST_HEARD, "1", 0, new RadioDataLoader.RadioLoadCallback() {
                @Override
                public void onLoaded(String key, int page, List<RadioItem> items) {
                }

                @Override
                public void onPageLoaded(String key, int page, int tab, List<RadioItem> items) {
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                    // Replaces the whole row list, and a null list becomes an empty one. The
                    // notify call then redraws the rows.
                    adapter.setData(items);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onError(Throwable error) {
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                    // On failure the list keeps what it showed before, which is nothing on the
                    // first load.
                    WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("radionet_Fail"));
                }
            });
        }
        return rootView;
    }
}
