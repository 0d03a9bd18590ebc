/*
 * Fetches Amazon Music node lists over HTTP on a new thread and delivers them on the main thread
 * to whichever of NodeListView or NodeView the constructor received; the other stays null, and
 * each callback branches on listView. Every load adds the explicit-songs setting and an optional
 * page token. Each page is copied into shown before the view gets it, and openNode relies on that
 * copy: a plain song plays from the list last shown, while a station or a node without a play URL
 * is fetched first and played from its own entries.
 */
package com.primemusic.lib.presenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.galsaza.model.AlbumInfo;
import com.galsaza.service.PlayService;
import com.primemusic.library.ui.NodeView;
import com.primemusic.lib.view.NodeListView;
import com.zentalia.amazonmusic_library.bean.AMTokenBean;
import com.zentalia.amazonmusic_library.bean.NodeInfo;
import com.zentalia.amazonmusic_library.utils.AMConstants;
import com.zentalia.amazonmusic_library.utils.AMGlobals;
import com.zentalia.amazonmusic_library.utils.AMUtils;
import com.zentalia.amazonmusic_library.utils.JsonParser;
import com.zentalia.amazonmusic_library.utils.NodeType;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads Amazon Music's lists from its web API (setting amazonmusic.api.base) with the phone's
 * sign-in and the explicit-songs choice, hands them to the page, and plays songs and stations on
 * the speaker as a queue.
 */
public class NodePresenter {
    /** one answer of the web API */
    static class Page {
        NodeType type;
        List<NodeInfo> nodes;
        boolean hasMore;
        String pageToken = "";
    }

    private interface Answer {
        void onPage(Page page);
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final NodeListView listView;
    private final NodeView nodeView;
    /** the list the page shows last */
    private final List<NodeInfo> shown = new ArrayList<>();

    public NodePresenter(Activity activity, NodeListView view) {
        this.activity = activity;
        this.listView = view;
        this.nodeView = null;
    }

    public NodePresenter(Activity activity, NodeView view) {
        this.activity = activity;
        this.listView = null;
        this.nodeView = view;
    }

    public void loadIndex(boolean showLoading) {
        load(AMConstants.apiBase() + "nodes/root", "", showLoading, this::show);
    }

    public void loadNodes(String url, String pageToken) {
        load(url, pageToken, true, this::show);
    }

    public void loadSeeMore(String url, String anchor, String pageToken) {
        // The anchor is appended with & when the address already has a query, else with ?. An
        // anchor of "top picks" becomes anchor=top+picks, because URLEncoder turns spaces into
        // plus signs.
        load(url + (url.contains("?") ? "&" : "?") + "anchor=" + enc(anchor), pageToken, true, this::show);
    }

    /** A node that carries its children itself. */
    public void loadLocalNode(NodeInfo nodeInfo) {
        Page page = new Page();
        // No request is made: the children are shown as one page, typed after the first child, or
        // as ListNode when there are none.
        page.nodes = nodeInfo.getChildren() == null ? new ArrayList<>() : nodeInfo.getChildren();
        page.type = page.nodes.isEmpty() ? NodeType.ListNode : page.nodes.get(0).getNodeType();
        show(page);
    }

    public void search(String keywords) {
        load(AMConstants.apiBase() + "search?type=" + enc(AMConstants.searchType) + "&keywords=" + enc(keywords), "", true, this::show);
    }

    /**
     * Plays the song from the list shown (from that song on), or a station or list node as a whole,
     * on the speaker; a song that must be bought is refused with Amazon's explanation.
     */
    public void openNode(final Activity activity, final NodeInfo node, NodeInfo next, int flag, final int page,
                         final String totalPage, int position, final String title) {
        if (node.isNeedBuy()) {
            AMGlobals.loginHelper.handleNeedBuy(activity, node.getExplanation());
            return;
        }
        if (node.isStation() || node.getPlayUrl().isEmpty()) {
            // The list is fetched from the node's own URL and played from its first playable
            // entry.
            load(node.getCurrentUrl(), "", true, p -> play(node, p.nodes, 0, page, totalPage, title));
        } else {
            // indexOf finds the node by equality in the list last shown; if it is absent, the -1
            // becomes 0 and play starts at the top.
            play(node, shown, Math.max(0, shown.indexOf(node)), page, totalPage, title);
        }
    }

    private void play(NodeInfo node, List<NodeInfo> nodes, int index, int page, String totalPage, String title) {
        List<AlbumInfo> tracks = new ArrayList<>();
        int start = 0;
        for (int i = 0; i < nodes.size(); i++) {
            NodeInfo n = nodes.get(i);
            // Songs with no play URL or that must be bought are left out, so start maps index into
            // the shorter queue: for nodes [A without URL, B, C] and index 2, the queue is [B, C]
            // and start is 1. If the node at index is itself left out, start stays 0.
            if (n.getPlayUrl().isEmpty() || n.isNeedBuy()) continue;
            if (i == index) start = tracks.size();
            AlbumInfo track = new AlbumInfo();
            track.title = n.getTitle();
            track.artist = n.getSubtitle();
            track.albumArtURI = n.getImage();
            track.playUri = n.getPlayUrl();
            track.sourceType = "Prime";
            track.source = "Prime";
            tracks.add(track);
        }
        // With no playable entry nothing is sent to the speaker.
        if (tracks.isEmpty()) return;
        SourceItemBase source = new SourceItemBase();
        source.Name = title;
        source.Source = "Prime";
        source.SearchUrl = node.getCurrentUrl();
        source.isRadio = node.isStation();
        source.CurrentPage = page;
        try {
            source.TotalPages = Integer.parseInt(totalPage);
        } catch (NumberFormatException e) {
            source.TotalPages = 1;
        }
        AMGlobals.currentPlaylistName = title;
        PlayService.play(source, tracks, start);
    }

    private void show(Page page) {
        List<NodeInfo> nodes = page.nodes == null ? new ArrayList<>() : page.nodes;
        // shown is replaced before the view is told, so a tap on the new rows finds its node in
        // it.
        shown.clear();
        shown.addAll(nodes);
        if (listView != null) listView.showNodes(nodes, page.type, page.hasMore, page.pageToken);
        else nodeView.onNodesLoaded(nodes, page.type, page.hasMore, page.pageToken);
    }

    private void load(final String url, final String pageToken, boolean showLoading, final Answer answer) {
        if (showLoading) {
            if (listView != null) listView.reload();
            else nodeView.showLoading();
        }
        // The sign-in token and explicit mode are read here on the caller's thread, before the
        // worker starts.
        final AMTokenBean token = AMUtils.getToken(activity);
        final int explicitMode = AMUtils.getExplicitMode(activity);
        new Thread(() -> {
            int status;
            String body;
            try {
                // For example, a url ending in ?type=x&keywords=y, with explicit mode 1 and page
                // token abc, becomes ...&explicit=1&pageToken=abc.
                String address = url + (url.contains("?") ? "&" : "?") + "explicit=" + explicitMode
                        + (pageToken == null || pageToken.isEmpty() ? "" : "&pageToken=" + enc(pageToken));
                HttpURLConnection c = (HttpURLConnection) new URL(address).openConnection();
                try {
                    if (token != null) c.setRequestProperty("Authorization", "Bearer " + token.getAccess_token());
                    status = c.getResponseCode();
                    // Answers of 400 and above are read from the error stream so their explanation
                    // reaches showError or onError; a missing stream gives an empty body.
                    InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
                    body = in == null ? "" : read(in);
                } finally {
                    c.disconnect();
                }
            } catch (IOException e) {
                // A network failure first ends the loading state, then shows the error view.
                MAIN.post(() -> {
                    done();
                    if (listView != null) listView.showErrorView();
                    else nodeView.showErrorView();
                });
                return;
            }
            final int code = status;
            final String text = body;
            MAIN.post(() -> {
                done();
                // Only status 200 is parsed as a page; any other status, including other 2xx and
                // 3xx codes, passes the raw body to the view as an error.
                if (code == 200) {
                    answer.onPage(JsonParser.fromJson(text, Page.class));
                } else if (listView != null) {
                    listView.showError(text);
                } else {
                    nodeView.onError(text);
                }
            });
        }).start();
    }

    /**
     * Counterpart of the loading call at the start of load: refresh ends it for NodeListView,
     * hideLoading for NodeView.
     */
    private void done() {
        if (listView != null) listView.refresh();
        else nodeView.hideLoading();
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // Reads in 4 KB chunks until read returns no more bytes, closes the stream even on
        // failure, and decodes the whole body as UTF-8.
        try {
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        } finally {
            in.close();
        }
        return out.toString(StandardCharsets.UTF_8.name());
    }
}
