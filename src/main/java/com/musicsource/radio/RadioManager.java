package com.musicsource.radio;

import com.galsaza.utils.http.DataService;
import com.musicsdk.common.util.JsonConverter;
import com.musicsdk.tidal.callback.ListCallback;
import com.google.gson.reflect.TypeToken;
import com.zentalia.lpmdpkit.bean.LPAccount;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The vendor's internet radio: its station groups, each a play list with a header, from the radio
 * service whose address is the setting "vendor.radio.base". Answers on a background thread.
 */
public class RadioManager {

    public static final String SOURCE = "Zentalia Radio";
    private static final RadioManager INSTANCE = new RadioManager();
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "vendor-radio");
        t.setDaemon(true);
        return t;
    });

    public static RadioManager getInstance() {
        return INSTANCE;
    }

    /** Every group of stations. */
    public void fetchMusicList(final ListCallback callback) {
        EXECUTOR.execute(() -> {
            List<LPPlayMusicList> lists;
            try {
                String base = System.getProperty("vendor.radio.base", "http://127.0.0.1:18307/");
                lists = JsonConverter.fromJson(DataService.get(base + "radio/groups").body,
                        new TypeToken<List<LPPlayMusicList>>() {});
                if (lists == null) throw new IllegalStateException("unreadable station groups");
            } catch (Exception e) {
                callback.onError(e);
                return;
            }
            callback.onSuccess(lists);
        });
    }

    /** The radio needs no sign-in: its account names only the source. */
    public LPAccount getAccount() {
        LPAccount account = new LPAccount();
        account.setSource(SOURCE);
        return account;
    }
}
