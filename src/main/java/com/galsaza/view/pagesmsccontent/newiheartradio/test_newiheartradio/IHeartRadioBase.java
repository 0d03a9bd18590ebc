/*
 * Base fragment for iHeartRadio content pages, built on FragTabBackBase. On every resume it sets
 * pull-to-refresh modes on whichever of gridView, listView and scrollView a subclass assigned, and
 * re-applies the blurred or plain background. Options-menu positions 0, 1 and 2 route to
 * removeItem, addItem and addAlbumAsPreset. Favourite changes run through ResultCallback chains:
 * AddRequestCallback takes a station id and passes it to IHeartRadioApi.addFavorite with
 * AddStationCallback, and the success callbacks toast, close the options dialog, reload favourites
 * and call a subclass hook. One Handler carries delayed loading-hide runnables and observer work,
 * and all of its pending callbacks are dropped in onDestroyView.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pulltorefresh.library.view.PTRGridView;
import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PTRScrollView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.zalsabex.SkinResources;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.R;
import com.galsaza.action.iheartradio.IHeartRadioAccountManager;
import com.galsaza.action.iheartradio.api.IHeartRadioApi;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.albuminfo.AlbumInfoMessage;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo;
import com.galsaza.model.newiheartradio.model.IHeartRadioFavorite;
import com.galsaza.model.tidal.obervable.MessageItem;
import com.galsaza.model.tidal.obervable.MessageType;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.http.ResponseData;
import com.galsaza.utils.callback.ResultCallback;
import com.galsaza.view.dialog.AlertDialog2;
import com.galsaza.view.pagesmsccenter.BasePlayView;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.imagehelper.BitmapImageUtil;
import com.galsaza.view.pagesmsccontent.newiheartradio.NFragExplicitContent;
import com.galsaza.view.pagesmsccontent.newiheartradio.utils.IHeartItemInfo;
import com.galsaza.view.pagesmsccontent.preset.PubPresetFuc;

import config.AppConfig;
import config.ThemeColors;
import config.theme.blur.BlurConfig;

import java.util.List;
import java.util.Observable;

/**
 * iHeartRadio基础类
 * 提供通用的功能和方法
 */
public class IHeartRadioBase extends FragTabBackBase {

    /**
     * Replaced wholesale by setItemInfo. The reference is assigned, not copied.
     */
    public IHeartItemInfo itemInfo = new IHeartItemInfo();
    /** Set when the page picks an alarm's music (AlarmMusicSelectActivity) instead of playing it. */
    protected boolean isAlarmMode = false;
    /**
     * Read once when the fragment is constructed, and an empty string when no device is current. A
     * later device switch does not change it, yet getArtistIdByName and both favourite reloads use
     * it.
     */
    protected String deviceId = WAApplication.appInstance.currentDevice == null ? "" : WAApplication.appInstance.currentDevice.uuid;
    /**
     * Left null here. A subclass assigns whichever of these three it uses before onResume, and
     * setupRefreshModes skips the null ones.
     */
    protected PTRGridView gridView;
    protected PTRListView listView;
    protected PTRScrollView scrollView;
    /**
     * Filled in onCreate only if a subclass has not already set it.
     */
    protected Resources resources;
    /**
     * Created with the fragment and shared by setLoading, showLoadingWithDelay and update;
     * onDestroyView clears everything queued on it.
     */
    protected Handler handler = new Handler();

    /**
     * At most one explicit-content dialog is kept; showExplicitContentDialog replaces it and
     * onDestroy and dismissPopups close it.
     */
    AlertDialog2 explicitDialog = null;

    /**
     * Created lazily by AddRequestCallback.onSuccess and then reused for every later add.
     */
    protected AddStationCallback addStationCallback = null;

    AddRequestCallback addRequestCallback = null;

    /**
     * When used, its success path toasts, closes the options dialog, reloads favourites and then
     * calls onDeleteStationSuccess.
     */
    DeleteStationCallback deleteStationCallback = null;

    /**
     * 设置刷新模式
     */
    private void setupRefreshModes() {
        // Called from onResume, so a view assigned after the first resume is configured on the
        // next one. Mode BOTH allows pulling from the start and from the end of the content.
        if (gridView != null) {
            gridView.setMode(PullToRefreshBase.Mode.BOTH);
            gridView.setJustScrolling(true);
        }
        if (listView != null) {
            listView.setMode(PullToRefreshBase.Mode.BOTH);
            listView.setJustScrolling(true);
            // Only the loading layout returned for the arguments (false, true) gets the
            // colour-resource text colour and the 14 text size.
            listView
                .getLoadingLayoutProxy(false, true)
                .setLoadingTextColor(WAApplication.appInstance.getResources().getColorStateList(R.color.percent_40_white));
            listView.getLoadingLayoutProxy(false, true).setLoadingTextSize(14);
        }
        if (scrollView != null) {
            scrollView.setMode(PullToRefreshBase.Mode.BOTH);
            scrollView.setJustScrolling(true);
        }
    }

    /**
     * 应用背景
     */
    protected void applyBackground() {
        // Does nothing until the fragment has a rootView. It is called from onResume, refreshSkin
        // and the cover-update message in update.
        if (rootView != null) {
            // The drawable is a static field shared with BasePlayView. The blur is used only when
            // it exists and shouldUseBlurBackground agrees; otherwise the default colour is
            // painted.
            BitmapDrawable blurBg = BasePlayView.albumDrawable;
            if (blurBg != null && shouldUseBlurBackground()) {
                rootView.setBackground(blurBg);
            } else {
                rootView.setBackgroundColor(getDefaultBackgroundColor());
            }
        }
    }

    /** The page's background, as applyBackground sets it (pages with a fixed colour override it). */
    public void applyBackground2() {
        applyBackground();
    }

    /**
     * 是否应该使用模糊背景
     */
    protected boolean shouldUseBlurBackground() {
        // Hook for subclasses; by default it follows the global BlurConfig switch.
        return BlurConfig.enabled;
    }

    /**
     * 获取默认背景颜色
     */
    protected int getDefaultBackgroundColor() {
        // Hook for subclasses with a fixed page colour; by default it returns the theme content
        // colour.
        return ThemeColors.contentBgColor;
    }

    /**
     * 获取tab数量
     */
    @Override
    protected int getTabCount() {
        // Content type 4, the iHeartRadio options; onMenuClick acts on indices 0–2 only.
        return 4;
    }

    /**
     * 显示explicit内容限制对话框
     */
    protected void showExplicitContentDialog() {
        // All four texts are looked up by key through SkinResources.
        String title = SkinResources.getString(
                WAApplication.appInstance, 0, "iheartradio_Explicit_Content_Restricted");
        String msg = SkinResources.getString(
                WAApplication.appInstance,
                0,
                "iheartradio_Custom_radio_may_contain_explicit_lyrics__You_can_turn_on_explicit_content_in_Options_");
        String cancel = SkinResources.getString(WAApplication.appInstance, 0, "iheartradio_Cancel");
        String ok = SkinResources.getString(WAApplication.appInstance, 0, "iheartradio_Options");
        // A dialog that is still showing is closed first, so repeated calls never stack two
        // dialogs.
        if (explicitDialog != null && explicitDialog.isShowing()) {
            explicitDialog.dismiss();
            explicitDialog = null;
        }
        // The dialog is shown before its texts and listener are set; the setters update the
        // already visible dialog.
        explicitDialog = new AlertDialog2(getActivity(), R.style.CustomDialog);
        explicitDialog.show();
        explicitDialog.setTitleText(title);
        explicitDialog.setMessage(msg);
        explicitDialog.setCancelText(cancel);
        explicitDialog.setConfirmText(ok);
        explicitDialog.setConfirmVisible(true);
        // Only the two buttons close it.
        explicitDialog.setCanceledOnTouchOutside(false);
        explicitDialog.setOnButtonClickListener(new AlertDialog2.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                // Confirm opens the explicit-content settings page in R.id.vfrag with a back-stack
                // entry, so Back returns here.
                NFragExplicitContent frg = new NFragExplicitContent();
                replaceFragment(getActivity(), R.id.vfrag, frg, true);
                explicitDialog.dismiss();
            }

            @Override
            public void onCancel() {
                explicitDialog.dismiss();
            }
        });
    }

    /**
     * 获取艺术家ID
     */
    protected String getArtistIdByName(String name) {
        // Matches against the favourites stored for deviceId. It returns null for a null or empty
        // list and when nothing matches.
        List<IHeartRadioFavorite> favorites = IHeartRadioApi.getFavorites(deviceId);
        if (favorites == null || favorites.size() == 0)
            return null;
        for (int idx = 0; idx < favorites.size(); idx++) {
            IHeartRadioFavorite favorite = favorites.get(idx);
            // The type test ignores case and accepts any type containing ARTIST, while the name
            // test is exact. For example, type "artist" with name "Adele" matches "Adele" but not
            // "adele". The first match in list order wins.
            if (favorite.type.toUpperCase().contains("ARTIST")) {
                if (favorite.name.equals(name)) {
                    return favorite.id;
                }
            }
        }
        return null;
    }

    /**
     * 初始化页面视图
     */
    @Override
    public void initPageView(View view) {
        // Only when the config asks for left-aligned titles. The new params replace any layout
        // rules set in XML. -2 is WRAP_CONTENT.
        if (AppConfig.alignTitleLeft) {
            View backView = view.findViewById(R.id.rl_back);
            if (backView != null) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        -2, -2);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.leftMargin = WAApplication.appInstance.getResources()
                        .getDimensionPixelSize(R.dimen.width_5);
                backView.setLayoutParams(params);
            }

            View titleView = view.findViewById(R.id.vtitle);
            if (titleView != null) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        -2, -2);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                params.leftMargin = WAApplication.appInstance.getResources()
                        .getDimensionPixelSize(R.dimen.width_10);
                // The title sits just right of the back button, so rl_back must exist in the same
                // RelativeLayout for the rule to place it.
                params.addRule(RelativeLayout.RIGHT_OF, R.id.rl_back);
                titleView.setLayoutParams(params);
            }
        }
    }

    /**
     * 检查是否为当前电台
     */
    protected boolean isCurrentStation(String stationId) {
        // With no current device there is no station to compare, so the answer is false.
        DeviceItem curDevTmp = WAApplication.appInstance.currentDevice;
        if (curDevTmp == null) {
            return false;
        }
        DeviceInfoExt extTmp = curDevTmp.devInfoExt;
        // Only when this call on the device's DLNA track source returns true is the album info
        // examined; otherwise the result is false.
        if (
                org.teleal.cling.c.a.a.z.b_2.c(
                        extTmp.getDlnaTrackSource())
        ) {
            IHeartRadioAlbumInfo albInfo = null;
            if (extTmp.albumInfo instanceof IHeartRadioAlbumInfo) {
                albInfo = (IHeartRadioAlbumInfo) extTmp.albumInfo;
            }
            // It is true only when the album info is an IHeartRadioAlbumInfo whose
            // featuredStationId equals stationId.
            return albInfo != null && albInfo.featuredStationId.equals(stationId);
        }
        return false;
    }

    /**
     * 设置加载状态
     */
    protected void setLoading(boolean isShow) {
        ((MusicContentPagersActivity) getActivity()).setLoadingVisible(isShow);
        // Precondition: the host activity must be a MusicContentPagersActivity, or the cast
        // throws. With isShow false only the activity's indicator is hidden. A global loading
        // shown earlier ends through its delayed runnable.
        if (isShow) {
            WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString(
                    WAApplication.appInstance, 0, "iheartradio_Loading____"));
            // The global loading hides itself after 3000 ms, even if the work has not finished.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                }
            }, 1000 * 3);
        }
    }

    /**
     * 加载图片
     */
    protected void loadImage(ImageView imageView, String url) {
        String imageUrl = url;
        // Skipped when the fragment is not attached, since Glide is given the activity.
        if (getActivity() != null) {
            // Derived from the default config. Bitmaps are cached on disk in every form, and the
            // same default image serves as placeholder and error image.
            ImageLoadConfig imageConfig2 = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                .setAsBitmap(true).setDiskCacheStrategy(ImageLoadConfig.DiskCache.ALL)
                .setPlaceHolderResId(R.drawable.global_images_default)
                .setErrorResId(R.drawable.global_images_default).build();
            GlideMgtUtil.loadBitmap(getActivity(), imageUrl, imageConfig2, new BitmapLoadingListener() {
                // The loaded bitmap is stretched to fill the view with FIT_XY.
                @Override
                public void onSuccess(Bitmap resource) {
                    // 成功加载图片
                    BitmapImageUtil.setBitmap(imageView, resource, ImageView.ScaleType.FIT_XY);
                }

                // Nothing more is done on failure; the configured error image is what stays shown.
                @Override
                public void onError() {
                }
            });
        }

    }

    /**
     * 设置选项可见性
     */
    protected void setViewsVisible(boolean isVisible, int... itemIndex) {
        // Gated by the superclass's isOperationAllowed check.
        if (!isOperationAllowed()) {
            return;
        }
        if (itemIndex == null) {
            return;
        }
        // Each listed index sets bVisible on the matching option item if it exists. For example,
        // setViewsVisible(false, 0, 2) hides items 0 and 2. A call with no indices passes an empty
        // array, so nothing changes.
        for (int i = 0; i < itemIndex.length; i++) {
            int index = itemIndex[i];
            if (optionItems.get(index) != null) {
                optionItems.get(index).bVisible = isVisible;
            }
        }
    }

    /**
     * 设置空视图
     */
    protected void setEmptyView(View view, boolean isShow, String content) {
        // Returns quietly when the layout has no empty view.
        RelativeLayout emptyLayout = (RelativeLayout) view
                .findViewById(R.id.emtpy_layout);
        if (emptyLayout == null) {
            return;
        }
        emptyLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
        TextView textView = (TextView) view.findViewById(R.id.emtpy_textview);
        textView.setTextColor(ThemeColors.titleColor);
        // A null or empty content keeps the text the view already had; only the colour is
        // refreshed.
        if (textView != null && !StringUtils.isEmpty(content)) {
            textView.setText(content);
        }
    }

    /**
     * 替换Fragment
     */
    public static void replaceFragment(FragmentActivity fragAct,
                                       int fragContainer, Fragment fragTag, boolean isBackFrag) {
        // Static so pages and dialogs can call it with any FragmentActivity; it returns without
        // effect when there is no activity or manager.
        if (fragAct == null) {
            return;
        }
        FragmentManager fm = fragAct
                .getSupportFragmentManager();
        if (fm == null) {
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();
        // These enter and exit animations reach onCreateAnimation, where frag_left_in triggers
        // onEnterAnimationEnd.
        ft.setCustomAnimations(R.anim.frag_left_in, R.anim.frag_left_out);
        if (ft == null) {
            return;
        }

        ft.replace(fragContainer, fragTag);
        if (isBackFrag) {
            // The unnamed back-stack entry lets Back restore the replaced fragment.
            ft.addToBackStack((String) null);
        }
        // A plain commit, so it throws if called after the activity has saved its state.
        ft.commit();
    }

    /**
     * 重写Animation创建
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter,
                                       int nextAnim) {
        // A value of 0 means no custom animation was requested, and the default handling applies.
        if (nextAnim == 0) {
            return super.onCreateAnimation(transit, enter, nextAnim);
        }
        Animation anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        if (enter && anim != null) {
            // Only an entering frag_left_in gets the listener. Every other animation is returned
            // without one.
            if (nextAnim == R.anim.frag_left_in) {
                anim.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        onEnterAnimationEnd();
                    }
                });
            }
        }
        return anim;

    }

    /**
     * Hook that runs when the slide-in animation ends; empty by default. A subclass can defer
     * heavy loading to it.
     */
    protected void onEnterAnimationEnd() {

    }

    /**
     * The first request returns a station id in ResponseData.body, and that id is then added as
     * a favorite. A null or empty id adds nothing and shows no toast.
     */
    class AddRequestCallback extends ResultCallback {

        @Override
        public void onSuccess(Object response) {
            // A null response is handled as a failure, with the loading hidden and the fail toast
            // shown.
            if (response == null) {
                onFailure(new Exception("error"));
                return;
            }
            // Precondition: a non-null response must be a ResponseData, or the cast throws.
            ResponseData data = ((ResponseData) response);
            if (data == null) {
                onFailure(new Exception("error"));
                return;
            }
            String stationId = data.body;
            if (stationId != null && stationId.length() != 0) {
                if (addStationCallback == null) {
                    addStationCallback = new AddStationCallback();
                }
                // The id is added as a favourite with type "CR", and AddStationCallback completes
                // the flow.
                IHeartRadioApi.addFavorite("CR", stationId, addStationCallback);
            }
        }

        /**
         * Shared failure path for a missing response and for an error reported by the request.
         */
        @Override
        public void onFailure(Exception error) {
            // 添加失败时处理失败
            WAApplication.appInstance.showLoading(
                    getActivity(),
                    false,
                    null);
            WAApplication.appInstance.showToast(
                    getActivity(),
                    true,
                    SkinResources.getString(
                            WAApplication.appInstance, 0,
                            "iheartradio_Added_fail"));
        }
    }

    class AddStationCallback extends ResultCallback {

        /**
         * Success hides the loading, toasts, closes the options dialog, asks for a favourites
         * reload for deviceId and then calls onAddStationSuccess.
         */
        @Override
        public void onSuccess(Object response) {
            WAApplication.appInstance.showLoading(
                    getActivity(),
                    false,
                    null);
            WAApplication.appInstance.showToast(
                    getActivity(),
                    true,
                    SkinResources.getString(
                            WAApplication.appInstance, 0,
                            "iheartradio_Station_added_to_your_Favorite_Stations"));
            if (optionsDialog != null && optionsDialog.isShowing()) {
                optionsDialog.dismiss();
            }

            // 更新收藏列表
            IHeartRadioApi.loadFavorites(deviceId, 999, 0, false, null);
            onAddStationSuccess();

        }

        /**
         * On failure no reload is requested and the hook is not called.
         */
        @Override
        public void onFailure(Exception error) {
            WAApplication.appInstance.showLoading(
                    getActivity(),
                    false,
                    null);
            WAApplication.appInstance.showToast(
                    getActivity(),
                    true,
                    SkinResources.getString(
                            WAApplication.appInstance, 0,
                            "iheartradio_Added_fail"));
            if (optionsDialog != null && optionsDialog.isShowing()) {
                optionsDialog.dismiss();
            }
        }
    }

    /**
     * Hook after a successful add; empty by default.
     */
    protected void onAddStationSuccess() {

    }

    /**
     * Hook after a successful delete; empty by default.
     */
    protected void onDeleteStationSuccess() {

    }

    class DeleteStationCallback extends ResultCallback {

        /**
         * Mirrors AddStationCallback, with the delete toast and onDeleteStationSuccess.
         */
        @Override
        public void onSuccess(Object response) {
            WAApplication.appInstance.showLoading(
                    getActivity(),
                    false,
                    null);
            WAApplication.appInstance.showToast(
                    getActivity(),
                    true,
                    SkinResources.getString(
                            WAApplication.appInstance, 0,
                            "iheartradio_Station_deleted_from_your_Favorite_Stations"));
            if (optionsDialog != null && optionsDialog.isShowing()) {
                optionsDialog.dismiss();
            }

            IHeartRadioApi.loadFavorites(deviceId, 999, 0, false, null);
            onDeleteStationSuccess();
        }

        /**
         * On failure no reload is requested and onDeleteStationSuccess is not called.
         */
        @Override
        public void onFailure(Exception error) {
            // 移除收藏时处理失败
            WAApplication.appInstance.showLoading(
                    getActivity(),
                    false,
                    null);
            WAApplication.appInstance.showToast(
                    getActivity(),
                    true,
                    SkinResources.getString(
                            WAApplication.appInstance, 0,
                            "iheartradio_Delete_fail"));
            if (optionsDialog != null && optionsDialog.isShowing()) {
                optionsDialog.dismiss();
            }
        }
    }

    /**
     * Goes through setViewsVisible, so it is also subject to isOperationAllowed.
     */
    protected void updateExplicitTabVisibility() {
        // Index 2 is the same position that onMenuClick maps to addAlbumAsPreset. It is visible
        // exactly when presetHidden is false.
        setViewsVisible(!AppConfig.hidePreset, 2);
    }

    public void setItemInfo(IHeartItemInfo iHeartItemInfo) {
        itemInfo = iHeartItemInfo;

    }

    /**
     * The cancel text is set before super.initViews, and only if the dialog already exists at this
     * point.
     */
    @Override
    protected void initViews(View rootView) {
        if (optionsDialog != null) {
            optionsDialog.setCancelText(SkinResources.getString("iheartradio_Cancel"));
        }
        super.initViews(rootView);
    }

    /**
     * Precondition: optionsDialog is non-null and selectedIndex is a valid index into its
     * albumList. Entries that are not IHeartRadioAlbumInfo are ignored.
     */
    @Override
    public void addAlbumAsPreset() {
        if (!isOperationAllowed())
            return;
        AlbumInfo temp = optionsDialog.albumList
                .get(optionsDialog.selectedIndex);
        if (temp != null && temp instanceof IHeartRadioAlbumInfo) {
            IHeartRadioAlbumInfo album = (IHeartRadioAlbumInfo) temp;
            // The preset reuses the album's presetSearchUrl and presetName, with presetName also
            // serving as the queue name. It is marked as not radio and tagged with the signed-in
            // iHeartRadio user's name.
            PresetModeItem presetItem = new PresetModeItem();
            presetItem.activity = getActivity();
            presetItem.parent = rootView;
            presetItem.search_id = 0L;
            presetItem.searchUrl = album.presetSearchUrl;
            presetItem.title = album.presetName;
            presetItem.search_page = 0;
            presetItem.page_count = 0;
            presetItem.strImgUrl = album.albumArtURI;
            presetItem.albumlist = null;
            presetItem.queueName = album.presetName;
            presetItem.sourceType = "iHeartRadio";
            presetItem.Url = null;
            presetItem.Metadata = null;
            presetItem.isRadio = false;
            presetItem.loginUserName = IHeartRadioAccountManager
                    .getInstance().getUserInfo().name;
            new PubPresetFuc().doPresetAlbums(presetItem);
        }

    }

    /** The page's first and second option: remove the chosen station from, or add it to, the favourites. */
    public void removeItem() {
    }

    /**
     * Empty here; onMenuClick calls it for position 1.
     */
    public void addItem() {
    }

    /** Reads what the page was opened with (a page that takes extras overrides it). */
    public void initExtras() {
    }

    /** The grid's spacing (pages with a grid set it). */
    public void setupGrid() {
    }

    /** Re-applies the page's colours after a skin change. */
    public void refreshSkin() {
        applyBackground();
    }

    /** Whether the main screen's slide menu may open over this page. */
    public boolean canSlideMenu() {
        return true;
    }

    /** The page's tab on the main iHeartRadio page (0 For You, 1 My Stations, 2 Perfect For), -1 for none. */
    protected int getPageIndex() {
        return -1;
    }

    @Override
    protected void onMenuClick(int position) {
        super.onMenuClick(position);
        if (position == 0) {
            removeItem();
        } else if (position == 1) {
            addItem();
        } else if (position == 2) {
            // The options dialog is closed before the preset is added. addAlbumAsPreset still
            // reads albumList and selectedIndex from it afterwards.
            if (optionsDialog != null && optionsDialog.isShowing()) {
                optionsDialog.dismiss();
            }
            addAlbumAsPreset();
        }
    }

    /**
     * 处理加载带有延迟的情况
     */
    protected void showLoadingWithDelay(String message, boolean show, long delayDuration) {
        // Each show schedules its own hide after delayDuration milliseconds, and earlier pending
        // hides are not removed. A hide from an older call can therefore end a newer loading
        // early; false hides at once.
        if (show) {
            WAApplication.appInstance.showLoading(getActivity(), true, message);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                }
            }, delayDuration);
        } else {
            WAApplication.appInstance.showLoading(getActivity(), false, null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (resources == null) {
            resources = WAApplication.appInstance.getResources();
        }
        // getActivity is set by onCreate, so the check sees the real host.
        isAlarmMode = getActivity() instanceof com.galsaza.view.alarm.AlarmMusicSelectActivity;
    }

    @Override
    public void onDestroy() {
        // Open dialogs are closed so they do not outlive the fragment.
        super.onDestroy();
        // 关闭对话框资源处理
        if (optionsDialog != null && optionsDialog.isShowing()) {
            optionsDialog.dismiss();
        }
        if (explicitDialog != null && explicitDialog.isShowing()) {
            explicitDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the pending loading hides and the runnables posted by update, so none of them runs
        // against a destroyed view.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStart() {
        // This and the lifecycle overrides below only delegate to the superclass.
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both run on every resume, so views assigned late and a changed cover or theme are picked
        // up.
        setupRefreshModes();
        applyBackground();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void update(Observable observable, Object data) {
        // The superclass handles the message first. Work is posted to the handler because an
        // Observable notifies on the thread that called notifyObservers.
        super.update(observable, data);
        if (data instanceof MessageItem) {
        MessageItem item = (MessageItem) data;
        if (item.getType() == MessageType.Type_iHeartRadio_Login_Status) {
            boolean isLogin = item.getMessage().loggedIn;
            // Only a logout closes the popups; a login message changes nothing here.
            if (!isLogin) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        dismissPopups();
                    }
                });
            }
        }
        } else if (data instanceof AlbumInfoMessage) {
            // The shared cover drawable has changed, so the background is re-applied.
            if (((AlbumInfoMessage)data).getType() == MessageAlbumType.TYPE_UPDATE_COVER_COMMON_BLURBG) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        applyBackground();
                    }
                });
            }
        }
    }

    /**
     * Closes whichever dialogs are showing; the references are kept, so later checks still see
     * them as not showing.
     */
    protected void dismissPopups() {
        if (optionsDialog != null && optionsDialog.isShowing()) {
            optionsDialog.dismiss();
        }
        if (explicitDialog != null && explicitDialog.isShowing()) {
            explicitDialog.dismiss();
        }

    }
}
