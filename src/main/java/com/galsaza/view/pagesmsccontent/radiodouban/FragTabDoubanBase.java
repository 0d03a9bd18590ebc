package com.galsaza.view.pagesmsccontent.radiodouban;

import android.content.Context;

import com.galsaza.model.PresetModeItem;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.preset.PubPresetFuc;

/**
 * Base of the Douban pages (source "Douban"). Pages opened in the alarm music picker are in alarm
 * mode: a channel picked becomes the alarm's source. A channel's preset choice goes to the
 * speaker's preset slots.
 */
public class FragTabDoubanBase extends FragTabBackBase {

    protected boolean isAlarmMode;
    protected String sourceType = "Douban";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        isAlarmMode = context instanceof AlarmMusicSelectActivity;
    }

    /** Colours the page's texts. */
    public void applyTextColors() {
    }

    /** Sets the listeners on the page's views. */
    public void setListeners() {
    }

    /** After a channel was handed to the speaker to play; pages that follow it override this. */
    protected void onItemPlayed() {
    }

    /** Offers the channel for one of the speaker's preset slots. */
    protected void playPresetItem(PresetModeItem item) {
        new PubPresetFuc().doPresetRadios(item);
    }
}
