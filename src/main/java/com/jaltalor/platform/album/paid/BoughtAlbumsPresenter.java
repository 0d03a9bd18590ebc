/*
 * Loads the albums the current account has bought. loadBoughtAlbums resolves account info and uses
 * its token and uid for the album API call. On the main UI thread the PaidAlbumsView is told
 * either that loading failed, with the message wrapped in a JaltalorException, or that it
 * succeeded, followed by the album list. The subscription is registered with the owner's
 * SubscriptionEnable.
 */
package com.jaltalor.platform.album.paid;

import com.jaltalor.platform.net.ApiProvider;
import com.jaltalor.platform.net.bean.item.album.AlbumItem;
import com.jaltalor.platform.sdk.exception.JaltalorException;
import com.jaltalor.platform.user.AccountInfo;
import com.jaltalor.platform.user.account.AccountManager;
import com.jaltalor.rxcore.Observable;
import com.jaltalor.rxcore.Subscription;
import com.jaltalor.rxcore.common.CommonObserver;
import com.jaltalor.rxcore.common.SubscriptionEnable;
import com.jaltalor.rxcore.functions.Func1;

import java.util.List;

public class BoughtAlbumsPresenter {

    private final SubscriptionEnable subscriptions;
    private PaidAlbumsView view;

    public BoughtAlbumsPresenter(SubscriptionEnable subscriptions, PaidAlbumsView view) {
        this.view = view;
        this.subscriptions = subscriptions;
    }

    public void loadBoughtAlbums() {
        // The album request starts only once account info has been emitted.
        Subscription subscription = AccountManager.getInstance().getAccountInfo().flatMap(new Func1<AccountInfo, Observable<List<AlbumItem>>>() {
            @Override
            public Observable<List<AlbumItem>> call(AccountInfo accountInfo) {
                return fetchBoughtAlbums(accountInfo);
            }

            public Observable<List<AlbumItem>> fetchBoughtAlbums(AccountInfo accountInfo) {
                return ApiProvider.Services.getAlbumApi().openPayGetBoughtAlbums(accountInfo.token, accountInfo.uid);
            }
        }).subscribeOnMainUI(new CommonObserver<List<AlbumItem>>() {
            @Override
            public void onNext(List<AlbumItem> albums) {
                handleAlbums(albums);
            }

            @Override
            public void onError(String message) {
                view.showLoadFailedView(new JaltalorException(message));
            }

            public void handleAlbums(List<AlbumItem> albums) {
                // The success state is shown before the adapter receives the albums.
                view.showLoadSuccessView();
                view.showAdapterView(albums);
            }
        });
        subscriptions.addSubscription(subscription);
    }

}
