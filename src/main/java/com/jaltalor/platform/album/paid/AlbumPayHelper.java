/*
 * Starts an album purchase and opens the returned payment page in WebViewActivity. payForAlbum
 * resolves account info and requests a pay URL from the pay API, using token-based or
 * session-cookie parameters. On the main UI thread it then either reports failure, or stores the
 * page's base URL and cookies in WebViewActivity's static fields and launches it for a result. The
 * returned tag is also passed to the web view, so the caller can recognise that payment session.
 */
package com.jaltalor.platform.album.paid;

import android.app.Activity;
import android.content.Intent;

import com.jaltalor.payment.model.PayResult;
import com.jaltalor.platform.net.ApiProvider;
import com.jaltalor.platform.ui.activity.WebViewActivity;
import com.jaltalor.platform.user.AccountInfo;
import com.jaltalor.platform.user.SessionInfo;
import com.jaltalor.platform.user.account.AccountManager;
import com.jaltalor.platform.utils.Logger;
import com.jaltalor.rxcore.Observable;
import com.jaltalor.rxcore.Subscription;
import com.jaltalor.rxcore.common.CommonObserver;
import com.jaltalor.rxcore.common.SubscriptionEnable;
import com.jaltalor.rxcore.functions.Func1;

import java.net.URL;

public class AlbumPayHelper {

    /**
     * Sent with every pay request; a result whose url equals PAY_ERROR_URL is treated as failure.
     */
    private static final String PAY_SUCCESS_MOBILE = "https://m.audio.example/#jaltalor_platform_pay_success";
    private static final String PAY_ERROR_URL = "http://error.audio-os.example/jaltalor_platform";

    public static String payForAlbum(final String albumId, final Activity activity, final int requestCode, SubscriptionEnable subscriptions, final PayResultListener listener) {
        // The tag is "confirmPay_" plus the current time in milliseconds, so calls made in
        // different milliseconds get distinct tags.
        final String tag = "confirmPay_" + String.valueOf(System.currentTimeMillis());
        Subscription subscription = AccountManager.getInstance().getAccountInfo().flatMap(new Func1<AccountInfo, Observable<PayResult>>() {
            @Override
            public Observable<PayResult> call(final AccountInfo accountInfo) {
                return requestPayResult(accountInfo);
            }

            public Observable<PayResult> requestPayResult(AccountInfo account) {
                // With a token the request sends no session parameter or uid. Without one it
                // builds a session parameter from the stored cookies and session token and sends
                // the uid.
                if (null != account.token) {
                    return ApiProvider.Services.getPayApi().payAlbum(null, 3, null, account.token, account.nickname, 2, albumId, PAY_SUCCESS_MOBILE, PAY_ERROR_URL);
                }
                String cookieString = SessionInfo.getInstance().getCookies().getCookieString();
                // Only the first occurrence of this marker is removed from the cookie string.
                String cookies = cookieString.replaceFirst("______", "");
                String sessionParam = String.format("1&_token=%s&%s", SessionInfo.getToken(), cookies);
                return ApiProvider.Services.getPayApi().payAlbum(sessionParam, 1, account.uid, account.token, account.nickname, 2, albumId, PAY_SUCCESS_MOBILE, PAY_ERROR_URL);
            }
        }).subscribeOnMainUI(new CommonObserver<PayResult>() {
            @Override
            public void onNext(PayResult payResult) {
                handleResult(payResult);
            }

            @Override
            public void onError(String message) {
                listener.onFailure();
            }

            public void handleResult(PayResult result) {
                // The comparison ignores case, so an error URL that differs only in letter case
                // still counts as failure.
                if (PAY_ERROR_URL.equalsIgnoreCase(result.url)) {
                    listener.onFailure();
                    return;
                }
                // These static fields must be set before the intent is created and the activity
                // started so the web view can read them, and they keep these values for later
                // launches.
                WebViewActivity.baseUrl = getBaseUrl(result.url);
                WebViewActivity.cookies = result.cookies;
                Intent intent = WebViewActivity.createIntent(activity, result.url, "支付", 256, tag);
                activity.startActivityForResult(intent, requestCode);
                // onSuccess means the payment page was launched, not that payment completed; the
                // outcome comes back through the activity result with requestCode.
                listener.onSuccess();
            }
        });
        // The subscription goes to the given subscriptions, or to the activity if it implements
        // SubscriptionEnable; otherwise it is registered nowhere.
        if (null != subscriptions) {
            subscriptions.addSubscription(subscription);
        } else if (activity instanceof SubscriptionEnable) {
            ((SubscriptionEnable) activity).addSubscription(subscription);
        }
        return tag;
    }

    private static String getBaseUrl(String url) {
        try {
            URL url2 = new URL(url);
            return url2.getProtocol() + "://" + url2.getHost();
        } catch (Exception e) {
            Logger.debug("parseBaseUrl", e.getMessage());
            return "https://m.audio.example";
        }
    }

    public interface PayResultListener {
        void onFailure();

        void onSuccess();
    }

}
