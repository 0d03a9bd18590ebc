/*
 * A popup with play and delete buttons for one saved stream. Play hands its url and title to the
 * page. Delete loads the saved list, drops the stream, saves the list again and posts an
 * EditStreamEvent so subscribers know the list changed. Both buttons close the popup first.
 */
package com.galsaza.view.dlg;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.galsaza.model.OpenNetWorkStream;
import com.galsaza.view.pagesmsccontent.FragEditNetWorkStream;
import com.galsaza.view.pagesmsccontent.FragOpenNetWorkStream;
import com.galsaza.view.pagesmsccontent.radionet.storage.RadioNetStorage;
import com.zalsabex.SkinResources;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/** A saved stream's options: play it, or delete it from the saved streams. */
public class StreamPopupWindow extends PopupWindow {

    public StreamPopupWindow(final Activity activity, final OpenNetWorkStream stream, final FragOpenNetWorkStream page) {
        super(activity);
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        Button play = new Button(activity);
        play.setText(SkinResources.getString("Play"));
        play.setOnClickListener(v -> {
            dismiss();
            // A null stream makes play only close the popup; page must be non-null otherwise.
            if (stream != null) page.playCustomRadio(stream.url, stream.title);
        });
        Button delete = new Button(activity);
        delete.setText(SkinResources.getString("Delete"));
        delete.setOnClickListener(v -> {
            dismiss();
            ArrayList<OpenNetWorkStream> saved = RadioNetStorage.loadStreams(activity);
            if (saved != null && stream != null) {
                // Matches by url, so every saved entry with that url is removed, not just one.
                saved.removeIf(s -> s.url.equals(stream.url));
                RadioNetStorage.saveStreams(activity, saved);
                // Posted only when something was loaded and a stream given; otherwise delete just
                // closes the popup.
                EventBus.getDefault().post(new FragEditNetWorkStream.EditStreamEvent());
            }
        });
        box.addView(play);
        box.addView(delete);
        setContentView(box);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
    }
}
