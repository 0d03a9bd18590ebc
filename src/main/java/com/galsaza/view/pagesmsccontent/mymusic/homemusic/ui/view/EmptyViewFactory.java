/*
 * Builds two stateless empty-state views for the home-music screens. The bookmark view shows an
 * image, a tip line and a sub-tip whose HTML carries an inline image tag. HomeMusicShare shows a
 * loading indicator in the theme colour, above the share tip texts.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.view;

import android.content.Context;

import com.zentalia.wiimu.common.utils.HtmlUtils;
import com.zentalia.wiimu.common.widget.CustomEmptyView;
import com.zentalia.wiimu.common.widget.CustomView$ByViewBinding;
import com.galsaza.R;
import com.galsaza.databinding.LayoutEmptyViewOfShareBinding;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.ThemeColors;

public final class EmptyViewFactory {
    public static CustomEmptyView createEmptyView(Context context) {
        // The format string needs one placeholder to take the image tag, padded with spaces.
        // HtmlUtils.fromHtml then turns the result into styled text.
        String share = String.format(FragmentNavigator.MusicStrings.bookmarkEmptySubTipsFormat, " <img src='2131231509'/> ");
        return CustomEmptyView.create(context)
                .ofImage(R.drawable.ic_bookmark_empty)
                .setTips(FragmentNavigator.MusicStrings.bookmarkEmptyTips)
                .setSubTips(HtmlUtils.fromHtml(share));
    }

    public static HomeMusicShare createHomeMusicShare(Context context) {
        return new HomeMusicShare(context);
    }

    public static class HomeMusicShare extends CustomView$ByViewBinding<LayoutEmptyViewOfShareBinding> {

        public HomeMusicShare(Context context) {
            super(context);
            // The colour and texts are set once here, so later theme or string changes don't reach
            // a view that already exists.
            viewBinding.loadingView.setColor(ThemeColors.accentColor);
            viewBinding.tips.setText(FragmentNavigator.MusicStrings.shareTips);
            viewBinding.subTips.setText(FragmentNavigator.MusicStrings.shareSubTips);
        }
    }
}
