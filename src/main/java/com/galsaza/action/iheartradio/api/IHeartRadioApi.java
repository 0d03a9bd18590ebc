package com.galsaza.action.iheartradio.api;

import android.os.Handler;
import android.os.Looper;

import com.galsaza.action.iheartradio.IHeartRadioAccountManager;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.action.iheartradio.IHeartRadioActionManager;
import com.galsaza.model.newiheartradio.IHeartRadioSignInResult;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.model.newiheartradio.NIHeartRadioStreamUrlItem;
import com.galsaza.model.newiheartradio.model.IHeartRadioFavorite;
import com.galsaza.utils.callback.ResultCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The iHeartRadio web API for the speaker's signed-in account. The base address comes from the
 * setting "iheartradio.api.base" (a system property); favourites are kept per speaker uuid.
 */
public class IHeartRadioApi {

    public interface ItemListCallback<T> {
        void onItems(List<T> data, boolean pageEnd);

        void onFailure(Throwable err);
    }

    public interface StreamUrlCallback {
        void onSuccess(Object object);

        void onFailure(Throwable err);
    }

    public interface SignInCallback {
        void onSuccess(IHeartRadioSignInResult result);

        void onFailure(Throwable throwable);
    }

    private interface Reply {
        void onReply(String body) throws Exception;
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Map<String, List<IHeartRadioFavorite>> favorites = new HashMap<>();

    public static String base() {
        return System.getProperty("iheartradio.api.base", "http://127.0.0.1:18312/");
    }

    /** The favourites last loaded for the speaker; empty before the first load. */
    public static synchronized List<IHeartRadioFavorite> getFavorites(String uuid) {
        List<IHeartRadioFavorite> list = favorites.get(uuid);
        return list != null ? list : new ArrayList<IHeartRadioFavorite>();
    }

    public static void loadFavorites(final String uuid, int count, int offset, boolean more, final ItemListCallback<IHeartRadioFavorite> callback) {
        request("GET", "favorites?profileId=" + enc(profileId(uuid)) + "&limit=" + count + "&offset=" + offset, new Reply() {
            @Override
            public void onReply(String body) {
                List<IHeartRadioFavorite> list = new Gson().fromJson(body, new TypeToken<List<IHeartRadioFavorite>>() {}.getType());
                synchronized (IHeartRadioApi.class) {
                    favorites.put(uuid, list);
                }
                if (callback != null) callback.onItems(list, true);
            }
        }, callback == null ? null : new ResultCallback() {
            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);
            }
        });
    }

    /** type is "CR" for a custom station, "CT" for a podcast. */
    public static void addFavorite(String type, String stationId, ResultCallback callback) {
        request("POST", "favorites/add?profileId=" + enc(profileId(null)) + "&type=" + enc(type) + "&id=" + enc(stationId), done(callback), callback);
    }

    public static void addLiveFavorite(String stationId, ResultCallback callback) {
        addFavorite("LR", stationId, callback);
    }

    public static void deleteFavorite(String type, String stationId, ResultCallback callback) {
        request("POST", "favorites/delete?profileId=" + enc(profileId(null)) + "&type=" + enc(type) + "&id=" + enc(stationId), done(callback), callback);
    }

    public static void setExplicitContent(String uuid, String value, ResultCallback callback) {
        request("POST", "explicit?profileId=" + enc(profileId(uuid)) + "&value=" + enc(value), done(callback), callback);
    }

    public static void getStreamUrl(String stationId, String trackId, String playedFrom, final StreamUrlCallback callback) {
        request("GET", "streams?profileId=" + enc(profileId(null)) + "&stationId=" + enc(stationId) + "&trackId=" + enc(trackId) + "&playedFrom=" + enc(playedFrom), new Reply() {
            @Override
            public void onReply(String body) {
                callback.onSuccess(new Gson().fromJson(body, NIHeartRadioStreamUrlItem.class));
            }
        }, new ResultCallback() {
            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);
            }
        });
    }

    /** An anonymous session for this app (the web API's first-visit sign-in). */
    public static void requestSignIn(final SignInCallback callback) {
        request("POST", "signin/anonymous", new Reply() {
            @Override
            public void onReply(String body) {
                callback.onSuccess(new Gson().fromJson(body, IHeartRadioSignInResult.class));
            }
        }, new ResultCallback() {
            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);
            }
        });
    }

    /** The sign-up terms of the user's location (msg: the country code). */
    public static void getLocationConfig(final IHeartRadioActionManager.IHeartRadioUserInfoCallback callback) {
        request("GET", "locationConfig", new Reply() {
            @Override
            public void onReply(String body) {
                callback.onSuccess(new Gson().fromJson(body, NIHeartRadioGetUserInfoItem.class));
            }
        }, new ResultCallback() {
            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);
            }
        });
    }

    /** Creates an account; the answer's body is the new profile id (HTTP 409 when the e-mail is taken). */
    public static void createAccount(String email, String password, ResultCallback callback) {
        request("POST", "account/create?email=" + enc(email) + "&password=" + enc(password), done(callback), callback);
    }

    private static String profileId(String uuid) {
        if (uuid == null) {
            DeviceItem device = WAApplication.appInstance.currentDevice;
            uuid = device == null ? "" : device.uuid;
        }
        return IHeartRadioAccountManager.getInstance().getUserInfo(uuid).profileId;
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static Reply done(final ResultCallback callback) {
        return new Reply() {
            @Override
            public void onReply(String body) {
                if (callback != null) callback.onSuccess(body);
            }
        };
    }

    private static void request(final String method, final String path, final Reply reply, final ResultCallback failure) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(base() + path).openConnection();
                    c.setRequestMethod(method);
                    int code = c.getResponseCode();
                    InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    for (int n; in != null && (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                    if (code >= 400) throw new java.io.IOException("HTTP " + code);
                    final String body = out.toString("UTF-8");
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                reply.onReply(body);
                            } catch (Exception e) {
                                if (failure != null) failure.onFailure(e);
                            }
                        }
                    });
                } catch (final Exception e) {
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            if (failure != null) failure.onFailure(e);
                        }
                    });
                }
            }
        }).start();
    }
}
