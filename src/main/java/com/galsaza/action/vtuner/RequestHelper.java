/*
 * Talks to vTuner over XML: each public call queues work on a shared pool, fetches and parses a
 * reply through load, and reports through its callback. login stores the session key in the
 * VTunerTokerItem singleton, and the list, search and favourite calls add a mac value taken from
 * that singleton's vTuner_initialize. requestList turns each Item element into a directory, a
 * station or a bare typed item via parse; any fetch or parse error or an Error reply goes to
 * onFailure instead.
 */
package com.galsaza.action.vtuner;

import com.galsaza.model.vtuner.VTunerBaseItem;
import com.galsaza.model.vtuner.VTunerDirItem;
import com.galsaza.model.vtuner.VTunerStationItem;
import com.galsaza.model.vtuner.VTunerTokerItem;
import com.galsaza.utils.http.DataService;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

/**
 * Requests to the vTuner service: the session sign-on, and the XML lists of directories and
 * stations (ListOfItems / Item). Requests run in the background; callbacks answer on that thread.
 */
public class RequestHelper {

    /**
     * A cached pool gives each request an idle or new thread named vtuner; as daemon threads they
     * do not hold the process open, so work still running at exit is dropped.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "vtuner");
        t.setDaemon(true);
        return t;
    });

    /** Starts a session: the key the service answers is kept in VTunerTokerItem. */
    public static void login(final RequestCallback callback) {
        EXECUTOR.execute(() -> {
            try {
                Document doc = load(VTunerUrlConfig.getLoginUrl());
                NodeList token = doc.getElementsByTagName("EncryptedToken");
                // A missing EncryptedToken, or one blank after trimming, counts as failure, so no
                // empty key is ever stored.
                if (token.getLength() == 0 || token.item(0).getTextContent().trim().isEmpty()) {
                    throw new Exception("no session key");
                }
                VTunerTokerItem.getInstance().setSessionKey(token.item(0).getTextContent().trim());
            } catch (Exception e) {
                callback.onFailure(e);
                return;
            }
            // onSuccess runs outside the try, so an exception thrown by the callback itself is not
            // reported again as onFailure.
            callback.onSuccess();
        });
    }

    /** The top directory of the session. */
    public static void requestRootList(TrackListCallback callback) {
        // The mac value is read on the caller's thread while the URL is built, before the request
        // is queued.
        requestList(VTunerUrlConfig.getRootUrl() + "&mac=" + VTunerTokerItem.getInstance().vTuner_initialize(), callback);
    }

    /** Stations whose name or genre holds the keyword, items start to end (1-based). */
    public static void searchStations(String keyword, int start, int end, TrackListCallback callback)
            throws UnsupportedEncodingException {
        // The keyword is form-encoded as UTF-8, spaces becoming +; the bounds pass through
        // unchanged, e.g. 1 and 20 give startitems=1&enditems=20.
        requestList(VTunerUrlConfig.getSearchUrl() + "&search=" + URLEncoder.encode(keyword, "UTF-8")
                + "&mac=" + VTunerTokerItem.getInstance().vTuner_initialize()
                + "&startitems=" + start + "&enditems=" + end, callback);
    }

    /** The rows of the list at url. */
    public static void requestList(final String url, final TrackListCallback callback) {
        EXECUTOR.execute(() -> {
            List<VTunerBaseItem> items = new ArrayList<>();
            try {
                // Item elements are matched at any depth in document order, so the result keeps
                // the service's row order.
                NodeList rows = load(url).getElementsByTagName("Item");
                for (int i = 0; i < rows.getLength(); i++) {
                    VTunerBaseItem item = parse((Element) rows.item(i));
                    if (item != null) items.add(item);
                }
            } catch (Exception e) {
                callback.onFailure(e);
                return;
            }
            // As with login, success is reported outside the try.
            callback.onSuccess(items);
        });
    }

    /** Adds the station to the session's favourites. */
    public static void addFavorite(long stationId, RequestCallback callback) {
        changeFavorite("add", stationId, callback);
    }

    /** Removes the station from the session's favourites. */
    public static void removeFavorite(long stationId, RequestCallback callback) {
        changeFavorite("del", stationId, callback);
    }

    private static void changeFavorite(final String cmd, final long stationId, final RequestCallback callback) {
        EXECUTOR.execute(() -> {
            try {
                // The reply is checked only for an Error element; its content is otherwise
                // ignored.
                load(VTunerUrlConfig.getFavoritesUrl() + "&cmd=" + cmd + "&id=" + stationId
                        + "&mac=" + VTunerTokerItem.getInstance().vTuner_initialize());
            } catch (Exception e) {
                callback.onFailure(e);
                return;
            }
            callback.onSuccess();
        });
    }

    private static VTunerBaseItem parse(Element row) {
        String type = text(row, "ItemType");
        // ItemType is compared case-sensitively; a missing tag gives an empty string and falls
        // through to the bare item.
        if (type.equals("Dir")) {
            VTunerDirItem dir = new VTunerDirItem();
            dir.Title = text(row, "Title");
            dir.UrlDir = text(row, "UrlDir");
            return dir;
        }
        if (type.equals("Station")) {
            VTunerStationItem station = new VTunerStationItem();
            try {
                // A missing or non-numeric StationId becomes 0 rather than failing the whole list,
                // e.g. an empty tag makes parseLong throw.
                station.StationId = Long.parseLong(text(row, "StationId"));
            } catch (NumberFormatException e) {
                station.StationId = 0;
            }
            station.StationName = text(row, "StationName");
            station.StationUrl = text(row, "StationUrl");
            station.StationDesc = text(row, "StationDesc");
            station.Logo = text(row, "Logo");
            return station;
        }
        // Rows of any other type keep only their type so callers can still tell them apart.
        VTunerBaseItem other = new VTunerBaseItem();
        other.ItemType = type;
        return other;
    }

    private static String text(Element row, String tag) {
        // Takes the first match among all descendants in document order; a missing tag gives an
        // empty string, never null.
        NodeList list = row.getElementsByTagName(tag);
        if (list.getLength() == 0) return "";
        Node n = list.item(0);
        return n.getTextContent() == null ? "" : n.getTextContent().trim();
    }

    /** The XML answer at url; an Error element is a refusal. */
    private static Document load(String url) throws Exception {
        String body = DataService.get(url).body;
        // A new factory and builder per call, so no parser is shared between pool threads.
        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        // Any external entity or DTD the reply refers to resolves to empty input, so parsing never
        // fetches it.
        builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
        Document doc = builder.parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)));
        NodeList error = doc.getElementsByTagName("Error");
        // An Error element anywhere becomes an exception carrying its text, which each caller
        // reports through onFailure.
        if (error.getLength() > 0) throw new Exception(error.item(0).getTextContent());
        return doc;
    }
}
