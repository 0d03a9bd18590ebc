/*
 * Part of the speaker stand-in (not a real device): the music-service accounts a speaker signs in
 * to itself. A queue context that carries a service's Login_username/Login_password (the app's
 * sign-in) makes the speaker sign in at that service's web API (the setting "<service>.api.base",
 * e.g. pandora.api.base, douban.api.base), keep the result code (MarkSearch) and, when signed in, make one radio
 * queue per station. getUserInfo:<service> answers the account as JSON (msg "Auto_Define" when signed
 * in, "not login" otherwise); the browse of
 * "TotalQueue" lists the stations as sources.
 */
package standin.speaker;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

class ServiceAccounts {
    /** one service's account: its fields as getUserInfo answers them, and its stations (name to their row) */
    private final Map<String, Map<String, String>> accounts = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> stations = new LinkedHashMap<>();

    /** Signs in to the service named in the context; the station queues go into queues. */
    void signIn(String context, Map<String, String> queues) {
        String service = StandInSpeaker.tag(context, "SourceName");
        String user = StandInSpeaker.unxml(StandInSpeaker.tag(context, "Login_username"));
        String password = StandInSpeaker.unxml(StandInSpeaker.tag(context, "Login_password"));
        Map<String, String> account = new LinkedHashMap<>();
        account.put("Name", "");
        account.put("Login_username", "");
        account.put("Login_password", "");
        account.put("Http_proxy", StandInSpeaker.unxml(StandInSpeaker.tag(context, "Http_proxy")));
        Map<String, String> list = new LinkedHashMap<>();
        String code;
        try {
            String base = System.getProperty(service.toLowerCase() + ".api.base", "");
            String q = "?username=" + URLEncoder.encode(user, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8");
            JSONObject login = new JSONObject(get(base + "login" + q));
            code = login.optString("code", "4");
            // what the service answers besides the code (Deezer: user_name, list_url; Qobuz: user_auth_token;
            // Napster: its token and subscription state; iHeartRadio: name, profileId, sessionId, customRadio;
            // a refusal's message)
            for (String k : new String[]{"user_name", "list_url", "user_auth_token", "message", "access_token", "state",
                    "isSuspended", "name", "profileId", "sessionId", "customRadio"}) {
                if (login.has(k)) account.put(k, login.getString(k));
            }
            if (code.equals("1")) {
                account.put("Name", user);
                account.put("Login_username", user);
                account.put("Login_password", password);
                JSONArray found = new JSONObject(get(base + "stations" + q)).optJSONArray("stations");
                for (int i = 0; found != null && i < found.length(); i++) {
                    JSONObject s = found.getJSONObject(i);
                    list.put(s.getString("name"), "<PicUrl>" + s.optString("art") + "</PicUrl><Group_name>"
                            + s.optString("group") + "</Group_name><StationID>" + s.optString("id") + "</StationID>");
                    queues.put(s.getString("name"), "<?xml version=\"1.0\"?><PlayList><ListName>" + s.getString("name")
                            + "</ListName><ListInfo><SourceName>" + service + "</SourceName><Radio>1</Radio></ListInfo><Tracks><Track1><URL>"
                            + s.getString("stream") + "</URL><Metadata>&lt;dc:title&gt;" + s.getString("name")
                            + "&lt;/dc:title&gt;</Metadata></Track1></Tracks></PlayList>");
                }
            }
        } catch (Exception e) {
            code = "4";
        }
        account.put("MarkSearch", code);
        account.put("msg", code.equals("1") ? "Auto_Define" : "not login");
        accounts.put(service, account);
        stations.put(service, list);
    }

    /** A service the speaker carries itself, signed in under the user without the service's web API. */
    void signedIn(String service, String user) {
        Map<String, String> account = new LinkedHashMap<>();
        account.put("Name", user);
        account.put("Login_username", user);
        account.put("MarkSearch", "1");
        account.put("msg", "Auto_Define");
        accounts.put(service, account);
        stations.put(service, new LinkedHashMap<>());
    }

    /**
     * getUserInfo:<service>: the account, msg "Auto_Define" when signed in (an empty Login_username
     * and msg "not login" after a refused sign-in); msg "not login" alone before any.
     */
    String userInfo(String service) {
        Map<String, String> account = accounts.get(service);
        return account == null ? "{\"msg\":\"not login\"}" : StandInSpeaker.json(account);
    }

    /** The stations of every signed-in service, as the TotalQueue browse lists them. */
    String totalQueue() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\"?><TotalQueue><SourceList>");
        for (Map.Entry<String, Map<String, String>> e : stations.entrySet()) {
            for (Map.Entry<String, String> s : e.getValue().entrySet()) {
                sb.append("<SourceItem><Name>").append(s.getKey()).append("</Name><Source>").append(e.getKey())
                        .append("</Source>").append(s.getValue()).append("</SourceItem>");
            }
        }
        return sb.append("</SourceList></TotalQueue>").toString();
    }

    /**
     * A queue whose tracks are only slots (no URL) for a page of the service at SearchUrl (e.g. a
     * Deezer chart): the speaker reads that page (content.items, each with streamUrl, title and
     * artist.title; or Napster's tracks, each with previewURL, name and artistName, read with the
     * account's token) and plays its tracks.
     */
    static java.util.List<String[]> pageTracks(String context, java.util.List<String[]> tracks, String token) {
        String url = StandInSpeaker.unxml(StandInSpeaker.tag(context, "SearchUrl"));
        if (url.isEmpty() || tracks.isEmpty() || !tracks.get(0)[0].isEmpty()) return tracks;
        if (url.contains("qobuz.com/api.json/0.2/")) return qobuzTracks(url, tracks);
        try {
            JSONObject answer = new JSONObject(get(url, token));
            java.util.List<String[]> page = new java.util.ArrayList<>();
            JSONArray napster = answer.has("content") ? null : answer.optJSONArray("tracks");
            for (int i = 0; napster != null && i < napster.length(); i++) {
                JSONObject t = napster.getJSONObject(i);
                page.add(new String[]{t.optString("previewURL"), t.optString("name"), t.optString("artistName"), "", "", ""});
            }
            if (napster != null) return page.isEmpty() ? tracks : page;
            JSONArray items = answer.getJSONObject("content").getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject t = items.getJSONObject(i);
                JSONObject artist = t.optJSONObject("artist");
                page.add(new String[]{t.optString("streamUrl"), t.optString("title"), artist == null ? "" : artist.optString("title"), "", "", ""});
            }
            return page.isEmpty() ? tracks : page;
        } catch (Exception e) {
            return tracks;
        }
    }

    /**
     * A Qobuz queue: the speaker reads the tracks of the page at SearchUrl (an album, a playlist,
     * favourites, purchases, a search; tracks.items) from the service at the setting
     * qobuz.api.base, and asks it each track's file (track/getFileUrl) with the page's token.
     */
    private static java.util.List<String[]> qobuzTracks(String url, java.util.List<String[]> tracks) {
        String base = System.getProperty("qobuz.api.base", "");
        String path = url.substring(url.indexOf("/api.json/0.2/") + "/api.json/0.2/".length());
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("user_auth_token=([^&]*)").matcher(path);
        String token = m.find() ? m.group(1) : "";
        try {
            JSONArray items = new JSONObject(get(base + path)).getJSONObject("tracks").getJSONArray("items");
            java.util.List<String[]> page = new java.util.ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject t = items.getJSONObject(i);
                String file = new JSONObject(get(base + "track/getFileUrl?format_id=5&track_id=" + t.optString("id")
                        + "&user_auth_token=" + token)).optString("url");
                JSONObject performer = t.optJSONObject("performer");
                JSONObject album = t.optJSONObject("album");
                page.add(new String[]{file, t.optString("title"), performer == null ? "" : performer.optString("name"),
                        album == null ? "" : album.optString("title"), StandInSpeaker.time(t.optLong("duration")), ""});
            }
            return page.isEmpty() ? tracks : page;
        } catch (Exception e) {
            return tracks;
        }
    }

    /** The access token the service gave the account signed in for it (a member's pages need it), or null. */
    synchronized String token(String service) {
        Map<String, String> account = accounts.get(service);
        return account == null ? null : account.get("access_token");
    }

    private static String get(String url) throws Exception {
        return get(url, null);
    }

    private static String get(String url, String token) throws Exception {
        java.net.URLConnection connection = new URL(url).openConnection();
        if (token != null) connection.setRequestProperty("Authorization", "Bearer " + token);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }
}
