package com.galsaza.view.pagesmsccontent.radionet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.service.callback.ServiceCallback;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.radionet.items.RadioItemStore;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioItem;
import com.utils.glide.GlideMgtUtil;

import java.util.Collections;
import java.util.Map;

/** A radio.net station's page: its name, cover and description, and Play (the speaker plays it). */
public class FragStationDetail extends FragTabRadioNetBase {

    protected RadioItem item;
    /** where the item was opened from (a list's kind) */
    protected String from;

    public void setRadioItem(RadioItem item, String from) {
        this.item = item;
        this.from = from;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_radionet_detail, null);
            initViews();
            bindListeners();
        }
        return rootView;
    }

    @Override
    public void initViews() {
        ((TextView) rootView.findViewById(R.id.vtitle)).setText(item.title);
        ((TextView) rootView.findViewById(R.id.vsubtitle)).setText(item.subtitle);
        rootView.findViewById(R.id.vmore).setVisibility(View.INVISIBLE);
        ((TextView) rootView.findViewById(R.id.btn_play)).setText(SkinResources.getString("radionet_Play"));
        if (item.albumArtURI != null && item.albumArtURI.length() > 0) {
            GlideMgtUtil.loadStringRes(getActivity(), (ImageView) rootView.findViewById(R.id.vicon), item.albumArtURI, GlideMgtUtil.defConfig, null);
        }
    }

    @Override
    public void bindListeners() {
        rootView.findViewById(R.id.vback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentNavigator.goBack(getActivity());
            }
        });
        rootView.findViewById(R.id.btn_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioItemStore.getInstance(getActivity()).play(Collections.singletonList(item), 0, new ServiceCallback() {
                    @Override
                    public void onSuccess(Map map) {
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("radionet_Fail"));
                    }
                });
            }
        });
    }
}
