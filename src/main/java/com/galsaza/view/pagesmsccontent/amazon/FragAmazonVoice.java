package com.galsaza.view.pagesmsccontent.amazon;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.zalsabex.SkinResources;

import config.ThemeColors;

/**
 * The page that hands the user over to talking with Alexa: its title (set by the page that opens
 * it, else the speaker's name) and that Alexa is ready. The voice conversation itself runs on the
 * speaker and in the Alexa app.
 */
public class FragAmazonVoice extends FragAmazonBase {

    private DataInfo dataInfo;
    private String title;
    private boolean fromSetup;
    private boolean voiceEnabled;
    private int voiceMode;
    private int entryType;

    public void setDataInfo(DataInfo dataInfo) {
        this.dataInfo = dataInfo;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFromSetup(boolean fromSetup) {
        this.fromSetup = fromSetup;
    }

    public void setVoiceEnabled(boolean voiceEnabled) {
        this.voiceEnabled = voiceEnabled;
    }

    public void setVoiceMode(int voiceMode) {
        this.voiceMode = voiceMode;
    }

    public void setEntryType(int entryType) {
        this.entryType = entryType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_amazon_voice, container, false);
        TextView titleView = rootView.findViewById(R.id.vtitle);
        String text = title;
        if (text == null && dataInfo != null && dataInfo.deviceItem != null) text = dataInfo.deviceItem.Name;
        titleView.setText(text);
        titleView.setTextColor(ThemeColors.titleColor);
        ((TextView) rootView.findViewById(R.id.tv_label0)).setText(SkinResources.getString("alexa_Alexa_is_ready"));
        rootView.findViewById(R.id.vback).setOnClickListener(v -> FragmentNavigator.goBack(getActivity()));
        rootView.setBackgroundColor(ThemeColors.contentBgColor);
        return rootView;
    }
}
