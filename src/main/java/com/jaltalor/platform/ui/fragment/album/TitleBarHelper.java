package com.jaltalor.platform.ui.fragment.album;

import android.app.Activity;

import com.jaltalor.platform.album.paid.AlbumBoughtStatusPresenter;
import com.jaltalor.platform.album.paid.AlbumPayHelper;
import com.jaltalor.platform.ui.view.CommonTitleView;
import com.jaltalor.platform.utils.ToastUtils;
import com.jaltalor.rxcore.common.SubscriptionEnable;

/**
 * The paid album's title bar: back closes the page; while the account has not bought the album
 * the right button offers to buy it (an order, then the pay page). Without an account the check
 * fails and the button stays hidden.
 */
public class TitleBarHelper {
    public static final int PAY_REQUEST = 0x501;

    public static void setup(final String albumId, final CommonTitleView titleView, final Activity activity, final SubscriptionEnable subscriptions) {
        titleView.setActivity(activity);
        titleView.setRightButton(null, null);
        new AlbumBoughtStatusPresenter(subscriptions, new AlbumBoughtStatusPresenter.AlbumBoughtListener() {
            @Override
            public void onError(String error) {
                titleView.setRightButton(null, null);
            }

            @Override
            public void onBoughtStatus(boolean bought, String id) {
                if (bought) {
                    titleView.setRightButton(null, null);
                    return;
                }
                titleView.setRightButton("购买", v -> AlbumPayHelper.payForAlbum(albumId, activity, PAY_REQUEST, subscriptions,
                        new AlbumPayHelper.PayResultListener() {
                            @Override
                            public void onFailure() {
                                ToastUtils.show("支付失败！");
                            }

                            @Override
                            public void onSuccess() {
                            }
                        }));
            }
        }).checkAlbumBought(albumId);
    }
}
