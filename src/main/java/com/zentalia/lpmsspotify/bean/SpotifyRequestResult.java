/*
 * Turns one decoded page of Spotify's web API into a single LPPlayMusicList. The rows come from
 * the top-level items list when it is present, otherwise from the playlists paging object,
 * otherwise from tracks. The header's next address and total are taken from that same source. Each
 * ItemBean becomes a row through createPlayItem, and the parent entry supplies the header's title,
 * id, type, image and search address.
 */
package com.zentalia.lpmsspotify.bean;

import com.musicsdk.spotify.url.SpotifyUrls;
import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;

import java.util.ArrayList;
import java.util.List;

/** A page of Spotify's web API: a paging object, or one that holds its playlists or tracks. */
public class SpotifyRequestResult {
    public static class Paging {
        public List<ItemBean> items;
        public int total;
        public String next;
    }

    public List<ItemBean> items;
    public int total;
    public String next;
    public Paging playlists;
    public Paging tracks;

    /** The page's rows as one list headed by the item that opened it. */
    public LPPlayMusicList getLPPlayMusicList(SpotifyPlayItem parent) {
        // playlists wins when both are present; when neither is, page is null, so found and next
        // fall back to null and the total to the row count.
        Paging page = playlists != null ? playlists : tracks;
        List<ItemBean> found = items != null ? items : page != null ? page.items : null;
        List<LPPlayItem> rows = new ArrayList<>();
        if (found != null) {
            for (ItemBean bean : found) {
                SpotifyPlayItem row = bean.createPlayItem();
                // createPlayItem returns null for beans with no id and no wrapped track; those
                // beans are skipped, so rows can be shorter than found.
                if (row == null) continue;
                row.setFatherItem(parent);
                rows.add(row);
            }
        }
        SpotifyHeader header = new SpotifyHeader();
        header.setNext(items != null ? next : page != null ? page.next : null);
        header.setHeadTitle(parent.getTrackName());
        header.setHeadId(parent.getTrackId());
        header.setMediaSource("Spotify");
        header.setMediaType(parent.getType());
        header.setSearchUrl(parent.getPath() == null ? "" : SpotifyUrls.getApiUrl(parent.getPath()));
        header.setImageUrl(parent.getTrackImage());
        header.setTotalTracks(String.valueOf(items != null ? total : page != null ? page.total : rows.size()));
        LPPlayMusicList list = new LPPlayMusicList();
        list.setHeader(header);
        list.setList(rows);
        return list;
    }
}
