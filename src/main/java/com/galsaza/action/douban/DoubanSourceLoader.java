/*
 * Browses the current speaker's "TotalQueue" through PlayService and picks out the channels of one
 * source type from the XML reply with regular expressions, with no XML parser. Each matching
 * SourceItem becomes a SourceItemDouban flagged as radio, and all of them are returned together
 * with the name of the queue browsed.
 */
package com.galsaza.action.douban;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.PlayService;

import org.teleal.cling.c.a.a.z.e;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemDouban;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.b_2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Loads the sources the current speaker lists (its "TotalQueue"): the channels of one service. */
public class DoubanSourceLoader {

    public interface LoadListener {
        /** url: the queue browsed; groupList: the service's channels */
        void onSuccess(String url, b_2 groupList);

        void onError(Throwable e);
    }

    /**
     * Non-greedy with DOTALL, so each SourceItem is matched on its own even when items span
     * several lines.
     */
    private static final Pattern SOURCE = Pattern.compile("<SourceItem>(.*?)</SourceItem>", Pattern.DOTALL);

    public void load(final String sourceType, final LoadListener listener) {
        DeviceItem device = WAApplication.appInstance.currentDevice;
        if (device == null) {
            listener.onError(new IllegalStateException("no speaker"));
            return;
        }
        PlayService.browseQueue(device, "TotalQueue", new PlayService.QueueBrowseCallback() {
            @Override
            public void onSuccess(String context) {
                b_2 list = new b_2();
                Matcher m = SOURCE.matcher(context);
                while (m.find()) {
                    // Items whose Source differs from sourceType are skipped. A reply with no
                    // match still succeeds, with an empty list.
                    if (!sourceType.equals(e.a(tag(m.group(1), "Source")))) continue;
                    SourceItemDouban item = new SourceItemDouban();
                    item.Name = e.a(tag(m.group(1), "Name"));
                    // Set from the requested type rather than re-read, since the filter above
                    // already matched it.
                    item.Source = sourceType;
                    item.PicUrl = e.a(tag(m.group(1), "PicUrl"));
                    item.Group_name = e.a(tag(m.group(1), "Group_name"));
                    item.StationID = e.a(tag(m.group(1), "StationID"));
                    item.isRadio = true;
                    list.a.add(item);
                }
                // The queue name is the same constant that was browsed, so callers can tell which
                // browse this answer belongs to.
                listener.onSuccess("TotalQueue", list);
            }

            @Override
            public void onFailure(Throwable t) {
                listener.onError(t);
            }
        });
    }

    private static String tag(String s, String name) {
        // The pattern is compiled on every call. A missing tag gives "", so a missing field never
        // ends in null or an exception.
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(s);
        return m.find() ? m.group(1) : "";
    }
}
