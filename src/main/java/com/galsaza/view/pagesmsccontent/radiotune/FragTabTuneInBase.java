package com.galsaza.view.pagesmsccontent.radiotune;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.model.PresetModeItem;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.preset.PubPresetFuc;

/**
 * Base of the TuneIn pages. A page with a layout (getLayoutResId) gets it inflated as rootView,
 * then initViews, bindListeners and initSkin run; once the activity is created refreshPage loads
 * its content. Pages opened in the alarm music picker are in alarm mode: a chosen station becomes
 * the alarm's source instead of playing.
 */
public class FragTabTuneInBase extends FragTabBackBase {

    protected boolean alarmMode;
    protected boolean contentReady;

    protected int getLayoutResId() {
        return 0;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        alarmMode = context instanceof AlarmMusicSelectActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getLayoutResId() == 0) return super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(getLayoutResId(), container, false);
        initViews();
        bindListeners();
        initSkin();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshPage();
    }

    /** Loads the page's content. */
    public void refreshPage() {
    }

    /** Colours the page's views. */
    public void initSkin() {
    }

    /** Recolours the page after the skin changed. */
    public void onSkinChanged() {
    }

    public void setContentReady(boolean ready) {
        contentReady = ready;
    }

    /** Shows or hides the page's empty view (R.id.emtpy_layout). */
    protected void showEmptyView(boolean show) {
        View empty = rootView == null ? null : rootView.findViewById(R.id.emtpy_layout);
        if (empty != null) empty.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** The text of the empty view under parent. */
    protected void setEmptyText(View parent, String text) {
        View label = parent == null ? null : parent.findViewById(R.id.emtpy_textview);
        if (label instanceof TextView) ((TextView) label).setText(text);
    }

    /** After a station was handed to the speaker: the page's rows follow what plays. */
    public void refreshPlayState() {
    }

    /** After a station was handed to the speaker: pages that show the play view override it. */
    public void showPlayView() {
    }

    /**
     * Puts the station into a speaker preset slot the user picks. TuneIn's look-ups answer on
     * their own thread; the slots popup is shown from the main one.
     */
    protected void savePreset(final PresetModeItem item) {
        item.activity.runOnUiThread(() -> new PubPresetFuc().doPresetRadios(item));
    }
}
