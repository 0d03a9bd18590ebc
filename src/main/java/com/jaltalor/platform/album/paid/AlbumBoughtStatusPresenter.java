/*
 * Checks whether the current account has bought a given album. checkAlbumBought first gets account
 * info from AccountManager. It then flatMaps that into a pay-API status request using the
 * account's uid and token, and passes the answer to the listener on the main UI thread. The
 * subscription goes to the owner's SubscriptionEnable.
 */
package com.jaltalor.platform.album.paid;

import com.jaltalor.platform.net.ApiProvider;
import com.jaltalor.platform.net.bean.response.pay.AlbumStatus;
import com.jaltalor.platform.user.AccountInfo;
import com.jaltalor.platform.user.account.AccountManager;
import com.jaltalor.rxcore.Observable;
import com.jaltalor.rxcore.Subscription;
import com.jaltalor.rxcore.common.CommonObserver;
import com.jaltalor.rxcore.common.SubscriptionEnable;
import com.jaltalor.rxcore.functions.Func1;

public class AlbumBoughtStatusPresenter {

    private final SubscriptionEnable subscriptions;
    private AlbumBoughtListener listener;

    public AlbumBoughtStatusPresenter(SubscriptionEnable subscriptions, AlbumBoughtListener listener) {
        this.subscriptions = subscriptions;
        this.listener = listener;
    }

    public void checkAlbumBought(final String albumId) {
        // The status request depends on the account lookup, so it runs only after account info is
        // emitted.
        Subscription subscription = AccountManager.getInstance().getAccountInfo().flatMap(new Func1<AccountInfo, Observable<AlbumStatus[]>>() {
            @Override
            public Observable<AlbumStatus[]> call(AccountInfo accountInfo) {
                return requestBoughtStatus(accountInfo);
            }

            public Observable<AlbumStatus[]> requestBoughtStatus(AccountInfo account) {
                return ApiProvider.Services.getPayApi().openPayAlbumBoughtStatus(albumId, account.uid, account.token);
            }
        }).subscribeOnMainUI(new CommonObserver<AlbumStatus[]>() {
            @Override
            public void onNext(AlbumStatus[] statuses) {
                handleStatus(statuses);
            }

            @Override
            public void onError(String message) {
                listener.onError(message);
            }

            public void handleStatus(AlbumStatus[] statuses) {
                // Only the first status in the returned array is reported, together with the
                // albumId that was asked about, so a listener can match each answer to its
                // request.
                listener.onBoughtStatus(statuses[0].isBought(), albumId);
            }
        });
        subscriptions.addSubscription(subscription);
    }

    public interface AlbumBoughtListener {
        void onError(String error);

        void onBoughtStatus(boolean bought, String albumId);
    }

}
