package com.galsaza.view.alarm.helper;

import com.galsaza.model.AlbumInfo;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

import java.util.List;

/** A music source page, opened to pick an alarm's music, hands the picked source to the alarm host. */
public class AlarmMusicHelper {

    /** The source (its search URL, and its LastPlayIndex as the track to start from) becomes the alarm's music. */
    public static void selectMusic(AlarmMusicSelectActivity host, SourceItemBase source, List<AlbumInfo> tracks) {
        if (host == null) return;
        org.teleal.cling.support.playqueue.callback.model.a playContext = new org.teleal.cling.support.playqueue.callback.model.a();
        playContext.c = source.SearchUrl;
        try {
            playContext.f = Integer.parseInt(source.LastPlayIndex);
        } catch (NumberFormatException e) {
            playContext.f = 1;
        }
        AlarmContextItem item = new AlarmContextItem(source.Source, playContext);
        item.setName(source.Name);
        host.selectAlarmItem(item);
    }
}
