package com.media.primemusic.account.login;

import android.app.Activity;
import android.content.Context;

import com.zentalia.amazonmusic_library.bean.AMTokenBean;
import com.zentalia.amazonmusic_library.utils.AMNavigator;
import com.zentalia.amazonmusic_library.utils.AMUtils;
import com.zentalia.amazonmusic_library.utils.JsonParser;
import com.zentalia.amazonmusic_library.view.index.PrimeIndex;

/** Amazon Music sign-ins kept per speaker (its uuid), and opening the index with one. */
public class AMTokenStore {

    public void storeToken(Context context, int regionIndex, String accountId, AMTokenBean bean) {
        context.getSharedPreferences("amazon_music_tokens", Context.MODE_PRIVATE).edit()
                .putString(accountId, JsonParser.toJson(bean)).apply();
    }

    /** The index for the speaker, signed in with the token. */
    public void openWithToken(Activity activity, int containerId, String uuid, AMTokenBean bean) {
        AMUtils.saveToken(activity, bean);
        PrimeIndex index = new PrimeIndex();
        index.setPageKey(uuid);
        index.setIndex(containerId);
        AMNavigator.replaceFragment(activity, containerId, index, false);
    }
}
