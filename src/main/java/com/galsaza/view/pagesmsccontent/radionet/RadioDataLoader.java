package com.galsaza.view.pagesmsccontent.radionet;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galsaza.view.pagesmsccontent.radionet.model.RadioItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The radio.net web API: editor's picks, top 100, podcasts, the category lists (genres, topics,
 * countries, languages, cities) and their stations, search, an item's details, and the lists
 * the app keeps (favourites, recently played, recommended). The base address comes from the
 * setting "radionet.api.base" (a system property). Answers are lists of RadioItem; a callback
 * hears onLoaded for a whole list, onPageLoaded for a page of a tabbed list, onError on failure,
 * on the main thread.
 */
public class RadioDataLoader {

    public interface RadioLoadCallback {
        void onLoaded(String key, int page, List<RadioItem> items);

        void onPageLoaded(String key, int page, int tab, List<RadioItem> items);

        void onError(Throwable error);
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static String base() {
        return System.getProperty("radionet.api.base", "http://127.0.0.1:18331/");
    }

    public static void loadEditorPicks(RadioLoadCallback callback) {
        list("editorpicks", "editorpicks", 1, -1, callback);
    }

    public static void loadGenres(RadioLoadCallback callback) {
        list("categories?type=" + RadioNetConstants.GENRES, RadioNetConstants.GENRES, 1, -1, callback);
    }

    public static void loadTopics(RadioLoadCallback callback) {
        list("categories?type=" + RadioNetConstants.TOPICS, RadioNetConstants.TOPICS, 1, -1, callback);
    }

    public static void loadCountries(RadioLoadCallback callback) {
        list("categories?type=" + RadioNetConstants.COUNTRIES, RadioNetConstants.COUNTRIES, 1, -1, callback);
    }

    public static void loadLanguages(RadioLoadCallback callback) {
        list("categories?type=" + RadioNetConstants.LANGUAGES, RadioNetConstants.LANGUAGES, 1, -1, callback);
    }

    public static void loadCities(RadioLoadCallback callback) {
        list("categories?type=" + RadioNetConstants.CITIES, RadioNetConstants.CITIES, 1, -1, callback);
    }

    /** The app's lists: favourite stations or podcasts (type), recently played, recommended. */
    public static void loadFavourites(Context context, String type, RadioLoadCallback callback) {
        list("favourites?type=" + enc(type), type, 1, -1, callback);
    }

    public static void loadRecommended(Context context, String type, RadioLoadCallback callback) {
        list("recommended?type=" + enc(type), type, 1, -1, callback);
    }

    public void loadRecentlyPlayed(Context context, String type, RadioLoadCallback callback) {
        list("recent?type=" + enc(type), type, 1, -1, callback);
    }

    /** The count most heard stations. */
    public void loadTop100(RadioLoadCallback callback, int count) {
        list("top100?count=" + count, "top100", 1, -1, callback);
    }

    /** A page of the podcasts (or stations) in an order (RadioConstants.MOST_HEARD, A_Z), for a tab. */
    public void loadPage(String sort, String page, int tab, RadioLoadCallback callback) {
        list("podcasts?sort=" + enc(sort) + "&page=" + enc(page), sort, parse(page), tab, callback);
    }

    /** A category's entries (key: the category kind, or a country's code for its cities), for a tab. */
    public void loadCategory(String key, int tab, RadioLoadCallback callback) {
        list("categories?type=" + enc(key), key, 1, tab, callback);
    }

    /** A page of the stations of a category entry (its api_systemEnglish), in an order, for a tab. */
    public void loadPage(String key, String name, String sort, String page, int tab, RadioLoadCallback callback) {
        list("stations?category=" + enc(key) + "&name=" + enc(name) + "&sort=" + enc(sort) + "&page=" + enc(page), name, parse(page), tab, callback);
    }

    /** A country's entries of a kind (filter: e.g. its cities). */
    public void loadFiltered(String country, String filter, RadioLoadCallback callback) {
        list("categories?type=" + enc(filter) + "&country=" + enc(country), country, 1, -1, callback);
    }

    /** type: "stations", "stationsbysong" or "podcasts"; count a page. */
    public void search(String type, String keyword, String page, String count, String param, RadioLoadCallback callback) {
        list("search?type=" + enc(type) + "&q=" + enc(keyword) + "&page=" + enc(page) + "&count=" + enc(count) + "&in=" + enc(param), keyword, parse(page), -1, callback);
    }

    /** An item's details (its stream); the answer is the list with that item replaced. */
    public void loadItem(final List<RadioItem> list, final RadioItem item, String id, final RadioLoadCallback callback) {
        list("item?id=" + enc(id), id, 1, -1, new RadioLoadCallback() {
            @Override
            public void onLoaded(String key, int page, List<RadioItem> items) {
                List<RadioItem> out = new ArrayList<>(list);
                if (!items.isEmpty()) out.set(list.indexOf(item), items.get(0));
                callback.onLoaded(key, page, out);
            }

            @Override
            public void onPageLoaded(String key, int page, int tab, List<RadioItem> items) {
            }

            @Override
            public void onError(Throwable error) {
                callback.onError(error);
            }
        });
    }

    /**
     * The items that can be shown (those with a title), each under the letter its A-Z index
     * sorts it by: its title's first letter, "#" for a title that starts otherwise.
     */
    public static List<RadioItem> normalizeItems(List<RadioItem> items) {
        List<RadioItem> out = new ArrayList<>();
        if (items == null) return out;
        for (RadioItem item : items) {
            if (item == null || item.title == null || item.title.length() == 0) continue;
            char first = Character.toUpperCase(item.title.charAt(0));
            item.setName(item.title);
            item.setSortLatters(first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#");
            out.add(item);
        }
        return out;
    }

    private static int parse(String page) {
        try {
            return Integer.parseInt(page);
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /** tab -1: the whole list (onLoaded); else a page of that tab (onPageLoaded). */
    private static void list(final String path, final String key, final int page, final int tab, final RadioLoadCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(base() + path).openConnection();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    try {
                        int code = c.getResponseCode();
                        if (code >= 400) throw new java.io.IOException("HTTP " + code);
                        InputStream in = c.getInputStream();
                        byte[] buf = new byte[4096];
                        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                        in.close();
                    } finally {
                        c.disconnect();
                    }
                    final List<RadioItem> items = new Gson().fromJson(out.toString("UTF-8"), new TypeToken<List<RadioItem>>() {}.getType());
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            if (tab < 0) callback.onLoaded(key, page, items);
                            else callback.onPageLoaded(key, page, tab, items);
                        }
                    });
                } catch (final Exception e) {
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e);
                        }
                    });
                }
            }
        }).start();
    }
}
