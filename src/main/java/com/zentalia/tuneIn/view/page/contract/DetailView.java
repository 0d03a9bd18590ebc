/*
 * Callbacks a program page implements. The detail and its contents arrive separately, a failed
 * load and a retry are separate calls, and each favourite change reports success or failure.
 */
package com.zentalia.tuneIn.view.page.contract;

import com.zentalia.tuneIn.bean.callback.BrowseRootCallBack;
import com.zentalia.tuneIn.bean.callback.ProgramDetailCallBack;

/** What DetailPresenter tells the program page. */
public interface DetailView {
    void showDetail(ProgramDetailCallBack callBack);

    void showContents(BrowseRootCallBack contentsCallBack);

    void onLoadFailed();

    void onRetry();

    void onError(Exception e, int requestCode);

    void onAddFavoriteSuccess();

    void onAddFavoriteFail();

    void onRemoveFavoriteSuccess();

    void onRemoveFavoriteFail();
}
