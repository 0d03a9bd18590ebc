package com.zentalia.baseui;

import androidx.fragment.app.Fragment;

import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.musicsource.config.GlobalConfig;
import com.musicsdk.tidal.TidalApi;
import com.zentalia.lpmdpkit.bean.LPAccount;

/** The app's side of the music-source pages (AesCipher), their texts, and a page put into its root. */
public class ContentQueueHelper {
    /** Set by the app before it opens the pages. */
    public static MusicHost AesCipher;
    private static final ContentQueueHelper INSTANCE = new ContentQueueHelper();

    public static ContentQueueHelper getInstance() {
        return INSTANCE;
    }

    public static String getString(int resId) {
        return GlobalConfig.resources.getString(resId);
    }

    /** Puts the page into the root page's view; the root is the page's host. */
    public static void addFragment(Fragment root, BaseFragment content, boolean addToBackStack) {
        if (content == null) return;
        content.setHostFragment(root);
        FragmentNavigator.addFragment(root, content, addToBackStack);
    }

    /** Closes the page on top of the root page. */
    public static void goBack(Fragment root) {
        FragmentNavigator.goBack(root);
    }

    public LPAccount getCurrentAccount() {
        return TidalApi.getInstance().getAccount();
    }
}
