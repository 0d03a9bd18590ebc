package com.zentalia.amazonmusic_library.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.webkit.CookieManager;

import androidx.fragment.app.FragmentActivity;

import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.primemusic.lib.callback.DialogCallback;
import com.zentalia.amazonmusic_library.bean.ErrorReportData;
import com.zentalia.amazonmusic_library.view.account.AMLogin;

/**
 * What Amazon Music's pages ask of the app: messages and dialogs, the explicit-songs choice,
 * leaving the pages, signing out, and telling the user that a song must be bought first.
 */
public class AMLoginHelper {
    private boolean listening;
    private boolean loginPageVisible;

    /** The index opened with the explicit-songs choice (0 plays them, 1 blocks them). */
    public void openIndex(Activity activity, int explicitMode) {
        AMUtils.setExplicitMode(activity, explicitMode);
    }

    /** Back on the index: leaves Amazon Music. */
    public void signOut(Activity activity) {
        FragmentNavigator.goBack((FragmentActivity) activity);
    }

    /** Back on the sign-in page. */
    public void onBackClick(Activity activity) {
        FragmentNavigator.goBack((FragmentActivity) activity);
    }

    public void setListening(boolean listening) {
        this.listening = listening;
    }

    public void onLoginPageVisible(boolean visible) {
        loginPageVisible = visible;
    }

    public void showMessage(Activity activity, String message) {
        WAApplication.appInstance.showToast(activity, true, message);
    }

    public void showErrorDialog(Activity activity, String error) {
        show(activity, explanation(error));
    }

    public void handleError(Activity activity, String json) {
        WAApplication.appInstance.showToast(activity, true, explanation(json));
    }

    /** The song is not in the account's plan: it must be bought first, which the app can't do. */
    public void handleNeedBuy(Activity activity, String json) {
        show(activity, explanation(json));
    }

    /** Block (mode 1) or unblock (mode 0) explicit songs once the user confirms. */
    public void showConfirmDialog(final Activity activity, String title, String message, String cancel, String confirm,
                                  final int mode, final DialogCallback callback) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setNegativeButton(cancel, (d, w) -> callback.onCancel())
                .setPositiveButton(confirm, (d, w) -> {
                    AMUtils.setExplicitMode(activity, mode);
                    callback.onConfirm();
                })
                .setOnCancelListener(d -> callback.onCancel())
                .show();
    }

    /** Signs the phone out of Amazon Music and shows the sign-in page in the container. */
    public void logout(Activity activity, int index) {
        AMUtils.clearToken();
        CookieManager.getInstance().removeAllCookies(null);
        AMLogin login = new AMLogin();
        login.setRegionIndex(index);
        login.setAccountId(AMConstants.accountId);
        FragmentNavigator.popAll((FragmentActivity) activity);
        AMNavigator.replaceFragment(activity, index, login, false);
    }

    private static void show(Activity activity, String message) {
        if (activity == null) return;
        new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    private static String explanation(String json) {
        try {
            ErrorReportData data = JsonParser.fromJson(json, ErrorReportData.class);
            if (data != null && data.getExplanation() != null && !data.getExplanation().isEmpty()) return data.getExplanation();
        } catch (Exception ignored) {
        }
        return json;
    }
}
