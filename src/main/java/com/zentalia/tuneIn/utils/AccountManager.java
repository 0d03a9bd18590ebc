package com.zentalia.tuneIn.utils;

import android.app.Activity;

import com.galsaza.model.AlbumInfo;
import com.galsaza.service.PlayService;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

import java.util.ArrayList;
import java.util.List;

/**
 * The newer TuneIn's account state: the host's hooks, the mode flags the source menu sets, and
 * the signed-in token (kept by ItemNavigator.saveAccount).
 */
public class AccountManager {
    /** What the host is told about the account and the web pages. */
    public interface ActionCallback {
        void onAccountChanged(Activity activity);

        void onAccountLogout(Activity activity);

        void onWebPageShowing(Activity activity, boolean showing);

        void setWebPageShowing(boolean showing);

        void onBuyFailed(Activity activity, int containerId);

        void onLoginPageClosed(Activity activity, int code);
    }

    /** What the host does for the pages' back, sign-in and buy taps. */
    public interface LoginHandler {
        void onBackClick(Activity activity);

        void onAccountChanged(Activity activity);

        void onAccountLogout(Activity activity);

        void login(Activity activity);

        void loginForResult(Activity activity, int requestCode);

        void onBuyClick(Activity activity, int requestCode);
    }

    public static final AccountManager instance = new AccountManager();
    public static boolean darkMode;
    public static boolean legacyMode = true;
    public static boolean presetAndAlarmSupported;
    public static boolean handleAuthCodeExternally;
    public static ActionCallback actionCallback;
    /** Without a host's own handler, back leaves TuneIn and sign-in opens the sign-in page. */
    public static LoginHandler loginHandler = new LoginHandler() {
        public void onBackClick(Activity activity) { PageNavigator.goBack(activity); }

        public void onAccountChanged(Activity activity) {}

        public void onAccountLogout(Activity activity) {}

        public void login(Activity activity) { ItemNavigator.openLogin(activity, TuneInState.currentPageId); }

        public void loginForResult(Activity activity, int requestCode) {}

        public void onBuyClick(Activity activity, int requestCode) {}
    };

    private String token;

    public String getToken() {
        return token;
    }

    void setToken(String token) {
        this.token = token;
    }

    /** Plays the item behind a TuneIn tune URL on the current speaker, as a one-entry radio queue. */
    public void openSearch(Activity activity, String searchUrl, String title, String albumArtURI, String songId) {
        AlbumInfo albumInfo = new AlbumInfo();
        albumInfo.title = title;
        albumInfo.albumArtURI = albumArtURI;
        albumInfo.tuneIn_songid = songId;
        albumInfo.playUri = searchUrl;
        albumInfo.sourceType = "newTuneIn";
        List<AlbumInfo> albumList = new ArrayList<AlbumInfo>();
        albumList.add(albumInfo);
        SourceItemBase sourceItem = new SourceItemBase();
        sourceItem.Name = title;
        sourceItem.Source = "newTuneIn";
        sourceItem.SearchUrl = searchUrl;
        sourceItem.isRadio = true;
        sourceItem.isLogin = token == null ? 0 : 1;
        PlayService.play(sourceItem, albumList, 0);
    }
}
