/*
 * Shows the current speaker's play queue and lets a tap start playback from one of its tracks.
 * onCreate builds the header, the empty-queue hint and the list, then asks PlayService for the
 * queue. The answer comes back through a callback, which posts show onto the main thread. show
 * fills the adapter, stores the queue's name and marks the playing track. queueName is shared
 * between show and the tap listener, so a tap made before the queue arrives plays from the empty
 * name.
 */
package com.galsaza.view.pagesmsccenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.galsaza.R;
import com.galsaza.adapter.CurrentQueueAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceService;
import com.galsaza.service.PlayService;
import com.zalsabex.SkinResources;

import org.teleal.cling.support.playqueue.callback.browsequeue.current.SourceCurrentQueueItem;

import java.util.List;

/**
 * The current speaker's play queue, opened from the play views' song-list button: its tracks,
 * the playing one marked; a tap plays that track from the queue.
 */
public class CurrPlayListActivity extends FragmentActivity {
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private CurrentQueueAdapter adapter;
    private TextView hintView;
    /** The queue the speaker plays (its tracks carry no source name of their own). */
    private String queueName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frag_menu_content_placeholder);
        ((TextView) findViewById(R.id.vtitle)).setText(SkinResources.getString("playview_Current"));
        findViewById(R.id.vback).setOnClickListener(v -> finish());
        hintView = findViewById(R.id.vhint);
        hintView.setText(SkinResources.getString("playview_No_playlist_info_available"));
        adapter = new CurrentQueueAdapter(this);
        // A tap asks the speaker to play that position of the named queue. It moves the mark at
        // once instead of waiting for the speaker to report the new track.
        adapter.setOnItemClickListener((position, listData) -> {
            PlayService.playQueue(queueName, position);
            adapter.setSelectedIndex(position);
            adapter.notifyDataSetChanged();
        });
        ((ListView) findViewById(R.id.vlist)).setAdapter(adapter);
        // The callback may arrive off the main thread, so both outcomes post to uiHandler before
        // show touches any views.
        PlayService.getCurrentQueue(new DeviceService.QueueCallback() {
            @Override
            public void onSuccess(SourceCurrentQueueItem item) {
                uiHandler.post(() -> show(item));
            }

            @Override
            public void onFailure(Throwable e) {
                // A failure is shown as an empty queue, which leaves the hint visible.
                uiHandler.post(() -> show(null));
            }
        });
    }

    private void show(SourceCurrentQueueItem item) {
        List<AlbumInfo> tracks = item == null ? null : item.tracksList;
        // On failure queueName keeps its previous value, which is empty on the first load.
        if (item != null) queueName = item.Name;
        adapter.setData(tracks);
        DeviceItem device = WAApplication.appInstance.currentDevice;
        // The marked row is the track matching the speaker's reported track URI. With no current
        // speaker the selection is left as it was.
        if (device != null) adapter.setSelectedIndex(adapter.getTrackPosition(device.devInfoExt.getDlnaTrackURI()));
        adapter.notifyDataSetChanged();
        // The hint shows only when the adapter ends up with no rows.
        hintView.setVisibility(adapter.getCount() == 0 ? android.view.View.VISIBLE : android.view.View.GONE);
    }
}
