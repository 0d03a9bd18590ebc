package com.galsaza.view.pagesmsccontent.radionet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.service.callback.ServiceCallback;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.radionet.items.RadioAdapter;
import com.galsaza.view.pagesmsccontent.radionet.items.RadioItemStore;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioDataTypes;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioItem;

import java.util.List;
import java.util.Map;

/**
 * The whole of a list the main page previews (editor's picks, local stations): a row opens the
 * station's (or podcast's) page, its play button plays the list from that row.
 */
public class FragEditorsPicksAll extends FragTabRadioNetBase {

    private List<RadioItem> items;
    private String title;
    private String type;

    public void setItems(List<RadioItem> items, String title, String type) {
        this.items = items;
        this.title = title;
        this.type = type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_radionet_detail, null);
            ((TextView) rootView.findViewById(R.id.vtitle)).setText(title);
            rootView.findViewById(R.id.vmore).setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.btn_play).setVisibility(View.GONE);
            ListView list = (ListView) rootView.findViewById(R.id.vlist);
            RadioAdapter adapter = new RadioAdapter(getActivity(), 0);
            adapter.setData(items);
            adapter.setItemClickListener(new RadioAdapter.AdapterItemClickListener() {
                @Override
                public void onItemClick(int position, List<RadioItem> items) {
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
                    FragStationDetail detail = RadioDataTypes.PODCAST.equals(items.get(position).dataType) ? new FragPodcastDetail() : new FragStationDetail();
                    detail.setRadioItem(items.get(position), type);
                    FragmentNavigator.addFragment(getActivity(), R.id.vfrag, detail, true);
                }
            });
            rootView.findViewById(R.id.vback).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentNavigator.goBack(getActivity());
                }
            });
        }
        return rootView;
    }
}
