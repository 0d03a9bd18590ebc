package com.zentalia.tuneIn.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.galsaza.app.WAApplication;
import com.zentalia.tuneIn.BaseFragment;
import com.zentalia.tuneIn.api.callback.BuyCallback;
import com.zentalia.tuneIn.api.callback.LoginCallback;
import com.zentalia.tuneIn.bean.PageType;
import com.zentalia.tuneIn.bean.callback.BrowseRootCallBack.ItemsBean.ChildrenBean;
import com.zentalia.tuneIn.bean.callback.RefreshTokenCallBack;
import com.zentalia.tuneIn.util.EventNotifier;
import com.zentalia.tuneIn.util.UrlConfig;
import com.zentalia.tuneIn.view.account.FragmentTuneInLogin;
import com.zentalia.tuneIn.view.page.FragFavorites;
import com.zentalia.tuneIn.view.page.FragProgramDetail;
import com.zentalia.tuneIn.view.page.FragTuneInBrowse;
import com.zentalia.tuneIn.view.page.FragTuneInBrowseFllowing;
import com.zentalia.tuneIn.view.page.FragTuneInIndex;

import org.json.JSONObject;

/**
 * Opens what a TuneIn item leads to (a list, a program, or playing it on the speaker), the pages'
 * menu, and keeps the signed-in account of each speaker (by its uuid) in the app's preferences.
 */
public class ItemNavigator {
    private static final String PREFS = "tunein_account";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Metadata from the speaker comes XML-escaped; gives the plain text or URL back. */
    public static String normalize(String text) {
        if (text == null) return null;
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
    }

    /** Takes the speaker's uuid as the account id, and the account signed in for it. */
    public static void init(Context context, String uuid) {
        TuneInState.accountId = uuid;
        AccountManager.instance.setToken(prefs(context).getString("token_" + uuid, null));
    }

    /** Keeps the account's token (null signs out) and tells the pages of a new sign-in. */
    public static void saveAccount(Context context, String accountId, RefreshTokenCallBack token) {
        String key = "token_" + accountId;
        if (token == null || token.getAccess_token() == null) {
            if (context != null) prefs(context).edit().remove(key).apply();
            AccountManager.instance.setToken(null);
            return;
        }
        if (context != null) prefs(context).edit().putString(key, token.getAccess_token()).apply();
        AccountManager.instance.setToken(token.getAccess_token());
        EventNotifier.getInstance().notifyEvent("TuneIn_Account_Changed");
    }

    public static void saveLoginType(Context context, String loginType) {
        prefs(context).edit().putString("login_type", loginType).apply();
    }

    public static void saveLocation(Context context, Location location) {
        if (location == null) return;
        prefs(context).edit().putString("location", location.getLatitude() + "," + location.getLongitude()).apply();
    }

    /** The sign-in page's extra parameters: the phone's region, when known. */
    public static String getLoginUrlParam(Context context) {
        String location = prefs(context).getString("location", null);
        return location == null ? null : "latlon=" + location;
    }

    /** The sign-in page closes once the account is kept. */
    public static void handleLoginComplete(Activity activity) {
        PageNavigator.goBack(activity);
    }

    /** Asks the service whether the account now has TuneIn Premium. */
    public static void confirmPremium(Activity activity, final BuyCallback callback) {
        TuneInHttp.request("GET", "premium/confirm", new TuneInHttp.Callback() {
            @Override
            public void onResult(JSONObject reply) {
                if (reply.optBoolean("premium")) callback.onSuccess();
                else callback.onFailure();
            }

            @Override
            public void onError(Exception e) {
                callback.onFailure();
            }
        });
    }

    public static void setProgressVisible(Activity activity, boolean visible, String message) {
        WAApplication.appInstance.showLoading(activity, visible, message);
    }

    public static void showProgress(Activity activity, long timeoutMs, String message) {
        WAApplication.appInstance.showLoading(activity, timeoutMs, message);
    }

    /** Nothing of TuneIn's keeps running while the app is in the background. */
    public static void onAppBackground() {
        TuneInState.isReady = false;
    }

    /**
     * An item's default action: "Browse" lists what is under it, "Profile" opens its program
     * page, anything else plays it on the speaker. Playing an item that needs a subscription
     * opens the TuneIn Premium page instead.
     */
    public static void openItem(Activity activity, int pageId, ChildrenBean item) {
        if (activity == null || item == null) return;
        String action = item.getBehaviors() == null || item.getBehaviors().getDefault() == null
                ? null : item.getBehaviors().getDefault().getActionName();
        if ("Browse".equals(action) && item.getActions() != null && item.getActions().getBrowse() != null) {
            FragTuneInBrowseFllowing page = new FragTuneInBrowseFllowing();
            page.setPageId(pageId);
            page.setTitle(item.getTitle());
            page.setUrl(item.getActions().getBrowse().getUrl());
            PageNavigator.open(activity, pageId, page, true);
        } else if ("Profile".equals(action) && item.getActions() != null && item.getActions().getProfile() != null) {
            FragProgramDetail page = new FragProgramDetail();
            page.setPageId(pageId);
            page.setTitle(item.getTitle());
            page.setUrl(item.getActions().getProfile().getUrl());
            PageNavigator.open(activity, pageId, page, true);
        } else if (item.getActions() != null && item.getActions().getPlay() != null
                && item.getActions().getPlay().isSubscriptionRequired()) {
            FragmentTuneInLogin page = new FragmentTuneInLogin();
            page.setPageType("buy");
            page.setPageId(pageId);
            PageNavigator.open(activity, pageId, page, true);
        } else {
            TuneInState.playingGuideId = item.getGuideId();
            AccountManager.instance.openSearch(activity, UrlConfig.base() + "tune?id=" + item.getGuideId(),
                    item.getTitle(), item.getImage(), item.getGuideId());
        }
    }

    public static void showMenu(Activity activity, View anchor, int pageId, PageType pageType) {
        showPageMenu(activity, anchor, pageId, pageType);
    }

    /** The pages' menu: home, browse, favourites, and sign in or out. */
    public static void showPageMenu(final Activity activity, View anchor, final int pageId, final PageType pageType) {
        final boolean signedIn = AccountManager.instance.getToken() != null;
        PopupMenu menu = new PopupMenu(activity, anchor);
        menu.getMenu().add(0, 0, 0, "Home").setEnabled(pageType != PageType.HOME);
        menu.getMenu().add(0, 1, 1, "Browse").setEnabled(pageType != PageType.BROWSE);
        menu.getMenu().add(0, 2, 2, "Favorites").setEnabled(pageType != PageType.FAVORITE);
        menu.getMenu().add(0, 3, 3, signedIn ? "Sign out" : "Sign in");
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                BaseFragment page = null;
                switch (menuItem.getItemId()) {
                    case 0:
                        page = new FragTuneInIndex();
                        break;
                    case 1:
                        page = new FragTuneInBrowse();
                        break;
                    case 2:
                        page = new FragFavorites();
                        break;
                    default:
                        if (signedIn) {
                            saveAccount(activity, TuneInState.accountId, null);
                            EventNotifier.getInstance().notifyEvent("TuneIn_Account_Logout");
                        } else {
                            openLogin(activity, pageId);
                        }
                        return true;
                }
                page.setPageId(pageId);
                PageNavigator.replaceFragment(activity, pageId, page, true);
                return true;
            }
        });
        menu.show();
    }

    /** The TuneIn sign-in web page. */
    public static void openLogin(Activity activity, int pageId) {
        FragmentTuneInLogin page = new FragmentTuneInLogin();
        page.setPageId(pageId);
        page.setUseWebLogin(true);
        page.setCallback(new LoginCallback() {
            @Override
            public void onLoginFinished() {
            }

            @Override
            public void onTokenReceived(RefreshTokenCallBack token) {
            }
        });
        PageNavigator.open(activity, pageId, page, true);
    }
}
