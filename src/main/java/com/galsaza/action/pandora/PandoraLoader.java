/*
 * Fetches the current speaker's TotalQueue listing through PlayService.browseQueue. Each
 * SourceItem element of the returned XML text becomes a radio SourceItemPandora, added to a b_2
 * that the callback receives under the category "Pandora". With no current speaker, or when the
 * browse fails, onError is called instead. Elements are found with regular expressions, not an XML
 * parser.
 */
package com.galsaza.action.pandora;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.PlayService;

import org.teleal.cling.c.a.a.z.e;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemPandora;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.b_2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Loads the sources the current speaker lists (its "TotalQueue"): the Pandora stations among them. */
public class PandoraLoader {

    public interface PandoraLoadCallback {
        void onLoaded(String category, b_2 queue);

        void onError(Throwable error);
    }

    /**
     * Non-greedy with DOTALL, so each match may span lines and stops at the nearest closing tag;
     * two items on one line give two matches.
     */
    private static final Pattern SOURCE = Pattern.compile("<SourceItem>(.*?)</SourceItem>", Pattern.DOTALL);

    public void load(final PandoraLoadCallback callback) {
        DeviceItem device = WAApplication.appInstance.currentDevice;
        if (device == null) {
            callback.onError(new IllegalStateException("no speaker"));
            return;
        }
        PlayService.browseQueue(device, "TotalQueue", new PlayService.QueueBrowseCallback() {
            @Override
            public void onSuccess(String context) {
                b_2 queue = new b_2();
                Matcher m = SOURCE.matcher(context);
                while (m.find()) {
                    SourceItemPandora item = new SourceItemPandora();
                    item.Name = e.a(tag(m.group(1), "Name"));
                    item.Source = e.a(tag(m.group(1), "Source"));
                    item.PicUrl = e.a(tag(m.group(1), "PicUrl"));
                    // Every item is flagged as radio, whatever its Source says.
                    item.isRadio = true;
                    queue.a.add(item);
                }
                callback.onLoaded("Pandora", queue);
            }

            @Override
            public void onFailure(Throwable e) {
                callback.onError(e);
            }
        });
    }

    private static String tag(String s, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(s);
        // The first matching element wins. A missing tag gives an empty string rather than null,
        // e.g. tag("<Name>Jazz</Name>", "PicUrl") is "".
        return m.find() ? m.group(1) : "";
    }
}
