/*
 * Starts playback of a radio.net list on the app's current speaker. play looks up the speaker's
 * DeviceService, describes the queue with a SourceItemBase named after the tapped item, and asks
 * the speaker to create the queue. Only after that succeeds does it start the queue at the
 * computed index. The caller's callback gets a failure when there is no speaker, no list or an
 * out-of-range position, and also when creating the queue fails.
 */
package com.galsaza.view.pagesmsccontent.radionet.items;

import android.content.Context;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceService;
import com.galsaza.service.DeviceServiceManager;
import com.galsaza.service.callback.ServiceCallback;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioItem;

import org.teleal.cling.c.a.a.n;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

import java.util.List;
import java.util.Map;

/**
 * Hands radio.net stations and podcasts to the speaker: the list becomes a queue (each item's
 * stream its track) named after the item played, and the speaker plays it from that item.
 */
public class RadioItemStore {

    /**
     * A single shared instance, created on first use under the class lock.
     */
    private static RadioItemStore instance;

    public static synchronized RadioItemStore getInstance(Context context) {
        if (instance == null) instance = new RadioItemStore();
        return instance;
    }

    public void play(List<RadioItem> items, int position, final ServiceCallback callback) {
        DeviceItem device = WAApplication.appInstance.currentDevice;
        final DeviceService service = device == null ? null : DeviceServiceManager.getInstance().getService(device.uuid);
        // Example: position 5 in a 5-item list fails here, before any request goes to the speaker.
        if (service == null || items == null || position < 0 || position >= items.size()) {
            if (callback != null) callback.onFailure(new IllegalStateException("nothing to play"));
            return;
        }
        SourceItemBase source = new SourceItemBase();
        source.Name = items.get(position).title;
        source.Source = "radionet";
        source.isRadio = true;
        // Captured before the asynchronous call because playQueue must name the queue that was
        // just created.
        final String queueName = source.Name;
        final int start = n.index(items, position);
        service.createQueue(n.a(source, items, position), new ServiceCallback() {
            @Override
            public void onSuccess(Map map) {
                // Playback starts only after the queue was created; the caller's onSuccess is
                // called after playQueue, with the creation's result map.
                service.playQueue(queueName, start);
                if (callback != null) callback.onSuccess(map);
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (callback != null) callback.onFailure(throwable);
            }
        });
    }
}
