/*
 * Gets the signed-in account from AccountManager, then uses flatMap to chain the bought-albums
 * call with that account's token and uid. The chain is read inside the Observable passed to
 * XmlyRequest.start. XmlyAlbum.of converts the AlbumItems before they reach the callback.
 */
package com.jaltalor.platform.sdk.user;

import com.jaltalor.platform.net.ApiProvider;
import com.jaltalor.platform.net.bean.item.album.AlbumItem;
import com.jaltalor.platform.sdk.XmlyAlbum;
import com.jaltalor.platform.sdk.XmlyRequest;
import com.jaltalor.platform.user.AccountInfo;
import com.jaltalor.platform.user.account.AccountManager;
import com.jaltalor.rxcore.Observable;

import java.util.List;

/** The albums the signed-in account bought. */
public class BoughtAlbumsQuery {
    public XmlyRequest query(BoughtAlbum.BoughtAlbumCallback callback) {
        Observable<List<AlbumItem>> bought = AccountManager.getInstance().getAccountInfo()
                .flatMap((AccountInfo a) -> ApiProvider.Services.getAlbumApi().openPayGetBoughtAlbums(a.token, a.uid));
        return XmlyRequest.start(new Observable<>(() -> XmlyAlbum.of(bought.blockingGet())), callback);
    }
}
