/*
 * Static entry points that open the SDK's pages through PlayerLauncher: an album's detail page by
 * its id, the player page, and the search page with a preset word. getChannelConfig reads the app
 * key from the CredentialStore on each call.
 */
package com.jaltalor.platform.sdk.channel.ui.navigation;

import android.app.Activity;

import com.jaltalor.platform.config.AppSettings;
import com.jaltalor.platform.flavor.album.detail.AlbumDetailFragment;
import com.jaltalor.platform.sdk.AlbumCore;
import com.jaltalor.platform.util.CredentialStore;
import com.jaltalor.platform.utils.PlayerLauncher;

/** Opens the SDK's pages from the host app. */
public class ChannelNavigator {

    /** What a message push needs to know of the channel: the app key. */
    public static class ChannelConfig {
        public final String appKey;

        /**
         * Package-private, so code outside this package gets instances only through
         * getChannelConfig.
         */
        ChannelConfig(String appKey) {
            this.appKey = appKey;
        }
    }

    public static ChannelConfig getChannelConfig() {
        return new ChannelConfig(CredentialStore.getInstance(AppSettings.getContext()).getAppKey());
    }

    public static void openAlbum(Activity activity, AlbumCore core) {
        // Only the album id is passed; the other two arguments are null.
        PlayerLauncher.with(activity).start(AlbumDetailFragment.newInstance(core.getAlbumId(), null, null));
    }

    public static void openMusicPlayer(Activity activity) {
        PlayerLauncher.with(activity).start(new PlayerPageFragment());
    }

    public static void openSearch(Activity activity, String key) {
        PlayerLauncher.with(activity).start(SearchPageFragment.newInstance(key));
    }
}
