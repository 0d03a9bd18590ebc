/*
 * Part of the iHeartRadio stand-in (not the real service): what there is to listen to, kept in
 * memory. Live stations by category, artists and their songs, custom-radio genres, podcasts and
 * their episodes, and the "Perfect For" activities; search looks through the names. A queue's
 * SearchUrl (play/<kind>/<id>) answers the station's stream as content.items, the way the speaker
 * stand-in reads a page of tracks.
 */
package standin.iheartradio;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

class IHeartRadioCatalog {
    final JSONArray live = new JSONArray();
    final JSONArray artists = new JSONArray();
    final JSONArray songs = new JSONArray();
    final JSONArray genres = new JSONArray();
    final JSONArray podcasts = new JSONArray();
    final JSONArray episodes = new JSONArray();
    final JSONArray perfectFor = new JSONArray();

    IHeartRadioCatalog() {
        try {
            live.put(station("live-1", "Z100", "Top 40")).put(station("live-2", "KISS FM", "Top 40"))
                    .put(station("live-3", "Classic Rock 101", "Rock"));
            artists.put(new JSONObject().put("id", "artist-1").put("name", "The Beatles").put("genre", "genre-2"))
                    .put(new JSONObject().put("id", "artist-2").put("name", "Adele").put("genre", "genre-1"));
            songs.put(new JSONObject().put("trackId", "track-1").put("title", "Hello").put("artistId", "artist-2").put("artistName", "Adele"))
                    .put(new JSONObject().put("trackId", "track-2").put("title", "Let It Be").put("artistId", "artist-1").put("artistName", "The Beatles"));
            genres.put(new JSONObject().put("id", "genre-1").put("name", "Pop")).put(new JSONObject().put("id", "genre-2").put("name", "Rock"));
            podcasts.put(new JSONObject().put("id", "pod-1").put("name", "Morning News").put("category", "cat-1").put("description", "The day's news"))
                    .put(new JSONObject().put("id", "pod-2").put("name", "Comedy Hour").put("category", "cat-2").put("description", "Jokes"));
            for (int i = 1; i <= 3; i++) {
                episodes.put(new JSONObject().put("trackId", "ep-" + i).put("stationId", "pod-1").put("title", "Episode " + i).put("artist", "Morning News"));
            }
            JSONArray moodStations = new JSONArray().put(new JSONObject().put("id", "live-1").put("name", "Z100").put("type", "live"))
                    .put(new JSONObject().put("id", "feat-1").put("name", "Workout Hits").put("type", "featured"));
            perfectFor.put(new JSONObject().put("id", "mood-1").put("title", "Working Out")
                    .put("categories", new JSONArray().put(new JSONObject().put("name", "Pump Up").put("stations", moodStations))));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject station(String id, String name, String category) throws JSONException {
        return new JSONObject().put("id", id).put("name", name).put("category", category).put("type", "LIVE");
    }

    /** The answer to a browse or search request, or null when the path is none of them. */
    String answer(String path, Map<String, String> q, String address) throws JSONException {
        switch (path) {
            case "/live/categories": {
                JSONArray out = new JSONArray();
                java.util.Set<String> seen = new java.util.LinkedHashSet<>();
                for (int i = 0; i < live.length(); i++) seen.add(live.getJSONObject(i).getString("category"));
                for (String c : seen) out.put(new JSONObject().put("id", c).put("name", c));
                return out.toString();
            }
            case "/live/stations":
                return where(live, "category", q.get("category")).toString();
            case "/custom/genres":
                return genres.toString();
            case "/custom/stations": {
                JSONArray out = new JSONArray();
                JSONArray found = where(artists, "genre", q.get("genre"));
                for (int i = 0; i < found.length(); i++) {
                    JSONObject a = found.getJSONObject(i);
                    out.put(new JSONObject().put("id", a.getString("id")).put("name", a.getString("name"))
                            .put("artistName", a.getString("name")).put("type", "ARTIST").put("category", "CR"));
                }
                return out.toString();
            }
            case "/podcasts/categories":
                return new JSONArray().put(new JSONObject().put("id", "cat-1").put("name", "News"))
                        .put(new JSONObject().put("id", "cat-2").put("name", "Comedy")).toString();
            case "/podcasts":
                return where(podcasts, "category", q.get("category")).toString();
            case "/podcasts/episodes":
                return page(where(episodes, "stationId", q.get("id")), q).toString();
            case "/perfectfor":
                return perfectFor.toString();
            case "/artists": {
                JSONArray found = where(artists, "id", q.get("id"));
                return (found.length() > 0 ? found.getJSONObject(0) : new JSONObject()).toString();
            }
            case "/search": {
                String type = q.getOrDefault("type", "");
                JSONArray from = type.equals("stations") ? live : type.equals("artists") ? artists
                        : type.equals("songs") ? songs : type.equals("podcasts") ? podcasts : new JSONArray();
                String key = type.equals("songs") ? "title" : "name";
                String word = q.getOrDefault("keyword", "").toLowerCase();
                JSONArray out = new JSONArray();
                for (int i = 0; i < from.length(); i++) {
                    if (from.getJSONObject(i).getString(key).toLowerCase().contains(word)) out.put(from.getJSONObject(i));
                }
                q.put("offset", q.getOrDefault("start", "0"));
                return page(out, q).toString();
            }
            default:
                if (path.startsWith("/play/")) {
                    String[] p = path.split("/");
                    String id = p.length > 3 ? p[3] : "";
                    JSONObject track = new JSONObject().put("streamUrl", address + "stream/" + p[2] + "/" + id + ".mp3")
                            .put("title", nameOf(id)).put("artist", new JSONObject().put("title", ""));
                    return new JSONObject().put("content", new JSONObject().put("items", new JSONArray().put(track))).toString();
                }
                return null;
        }
    }

    /** A station's, artist's, song's or episode's name by its id (the id when unknown). */
    String nameOf(String id) throws JSONException {
        for (JSONArray list : new JSONArray[]{live, artists, songs, podcasts, episodes}) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject o = list.getJSONObject(i);
                if (id.equals(o.optString("id")) || id.equals(o.optString("trackId"))) return o.optString("name", o.optString("title"));
            }
        }
        return id;
    }

    private static JSONArray where(JSONArray list, String key, String value) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).optString(key).equals(value)) out.put(list.getJSONObject(i));
        }
        return out;
    }

    private static JSONArray page(JSONArray list, Map<String, String> q) throws JSONException {
        int offset = Integer.parseInt(q.getOrDefault("offset", "0"));
        int limit = Integer.parseInt(q.getOrDefault("limit", "50"));
        JSONArray out = new JSONArray();
        for (int i = offset; i < list.length() && i < offset + limit; i++) out.put(list.get(i));
        return out;
    }
}
