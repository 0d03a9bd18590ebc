/*
 * Chains the account from AccountManager into the pay API's bought-status call for the album id,
 * using the account's token and uid. The chain is read inside the Observable given to
 * XmlyRequest.start. Only the first AlbumStatus in the returned array decides the Boolean passed
 * to the callback.
 */
package com.jaltalor.platform.sdk.user;

import com.jaltalor.platform.net.ApiProvider;
import com.jaltalor.platform.net.bean.response.pay.AlbumStatus;
import com.jaltalor.platform.sdk.AlbumCore;
import com.jaltalor.platform.sdk.XmlyRequest;
import com.jaltalor.platform.user.AccountInfo;
import com.jaltalor.platform.user.account.AccountManager;
import com.jaltalor.rxcore.Observable;

/** Whether the signed-in account bought an album. */
public class HasBoughtQuery {
    public XmlyRequest query(final AlbumCore core, BoughtAlbum.HasBoughtAlbumCallback callback) {
        Observable<AlbumStatus[]> status = AccountManager.getInstance().getAccountInfo()
                .flatMap((AccountInfo a) -> ApiProvider.Services.getPayApi().openPayAlbumBoughtStatus(core.getAlbumId(), a.token, a.uid));
        return XmlyRequest.start(new Observable<>(() -> status.blockingGet()[0].isBought()), callback);
    }
}
