/*
 * Static facade for an Android audio-content SDK: a one-time init sets up logging, credentials,
 * environment, settings, core, playback, voice and push support in the main process, and release
 * tears down the player and core. The other static entry points mostly forward to a collaborator.
 * Data queries build a fresh query object per call and return its XmlyRequest, carrying the
 * caller's callback. Navigation methods hand an Activity to ChannelNavigator or the login and pay
 * helpers. Shared state is the static sdkMode plus the credential store and account provider that
 * several methods read and write.
 */
package com.jaltalor.platform;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.jaltalor.base.Initializer;
import com.jaltalor.platform.user.account.AccountManager;
import com.jaltalor.platform.account.AccountService;
import com.jaltalor.platform.user.SessionInfo;
import com.jaltalor.platform.album.paid.AlbumPayHelper;
import com.jaltalor.platform.business.login.LoginStateChecker;
import com.jaltalor.platform.business.player.PlaybackBootstrap;
import com.jaltalor.platform.common.player.PlayerHelper;
import com.jaltalor.platform.common.utils.NotProguard;
import com.jaltalor.platform.common.utils.Param;
import com.jaltalor.platform.config.AppSettings;
import com.jaltalor.platform.core.CoreInitializer;
import com.jaltalor.platform.player.audio.core.local.PlayerController;
import com.jaltalor.platform.player.audio.entity.PlaylistLoader;
import com.jaltalor.platform.player.audio.notification.PlayerNotification;
import com.jaltalor.platform.sdk.AlbumCore;
import com.jaltalor.platform.sdk.ThirdUserInfo;
import com.jaltalor.platform.sdk.XmlyAlbum;
import com.jaltalor.platform.sdk.XmlyRequest;
import com.jaltalor.platform.sdk.XmlyResource;
import com.jaltalor.platform.sdk.XmlyTrack;
import com.jaltalor.platform.sdk.activity.LoginActivity;
import com.jaltalor.platform.sdk.burl.BatchAudioUrlQuery;
import com.jaltalor.platform.sdk.burl.GetBurl;
import com.jaltalor.platform.sdk.category.CategoryListQuery;
import com.jaltalor.platform.sdk.category.Category;
import com.jaltalor.platform.sdk.category.MetadataAlbumsQuery;
import com.jaltalor.platform.sdk.category.MetadataQuery;
import com.jaltalor.platform.sdk.category.Metadata;
import com.jaltalor.platform.sdk.category.XmlyCategory;
import com.jaltalor.platform.sdk.channel.ChannelListQuery;
import com.jaltalor.platform.sdk.channel.IChannel;
import com.jaltalor.platform.sdk.channel.ui.navigation.ChannelNavigator;
import com.jaltalor.platform.sdk.impl.AlbumCallbackRegistry;
import com.jaltalor.platform.sdk.impl.AlbumDetailQuery;
import com.jaltalor.platform.sdk.impl.AlbumRelativeAlbumQuery;
import com.jaltalor.platform.sdk.impl.RelativeAlbum;
import com.jaltalor.platform.sdk.impl.TrackRelativeAlbumQuery;
import com.jaltalor.platform.sdk.push.MessagePush;
import com.jaltalor.platform.sdk.user.BindThirdUser;
import com.jaltalor.platform.sdk.user.BoughtAlbum;
import com.jaltalor.platform.sdk.user.BoughtAlbumsQuery;
import com.jaltalor.platform.sdk.user.HasBoughtQuery;
import com.jaltalor.platform.sdk.user.PlayHistoryUploader;
import com.jaltalor.platform.sdk.user.SubscribeQuery;
import com.jaltalor.platform.sdk.user.SubscribedAlbum;
import com.jaltalor.platform.sdk.user.SubscribedAlbumsQuery;
import com.jaltalor.platform.sdk.user.ThirdUidBinder;
import com.jaltalor.platform.sdk.user.ThirdUidUnbinder;
import com.jaltalor.platform.sdk.xiaoyaos.NluCallback;
import com.jaltalor.platform.sdk.xiaoyaos.XiaoyaNluHandler;
import com.jaltalor.platform.sdk.xiaoyaos.XiaoyaOS;
import com.jaltalor.platform.ui.skin.SkinManager;
import com.jaltalor.platform.ui.skin.SkinPackage;
import com.jaltalor.platform.util.AppEnvironment;
import com.jaltalor.platform.util.CredentialStore;
import com.jaltalor.platform.utils.DensityUtils;
import com.jaltalor.platform.util.DeviceIdProvider;
import com.jaltalor.platform.utils.Logger;
import com.jaltalor.platform.util.ProcessUtils;
import com.jaltalor.platform.utils.ToastUtils;
import com.jaltalor.platform.util.network.NetworkMonitor;
import com.jaltalor.platform.util.playlist.DownloadPlaylistLoader;
import com.jaltalor.platform.util.playlist.LocalPlaylistLoader;
import com.jaltalor.platform.util.playlist.RemotePlaylistLoader;
import com.jaltalor.platform.xiaoyaos.NluRegistry;

import java.util.List;

@SuppressWarnings("unused")
@NotProguard
public final class JaltalorPlatform implements XmlyResource, GetBurl, XmlyCategory, IChannel, RelativeAlbum, BindThirdUser,
        BoughtAlbum, SubscribedAlbum {
    /**
     * 所有需要声明的权限
     */
    public static final String[] NEED_PERMISSION = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };
    /**
     * Process-wide mode read by getSdkMode and written by setSDKMode; starts as Normal, is changed
     * only through setSDKMode, and is not synchronized.
     */
    private static SDKMode sdkMode = SDKMode.Normal;


    /**
     * SDK初始化
     */
    public static boolean init(@Param("application") Application application) {
        // Passes null for all three credentials, so the credential branch in the full overload is
        // skipped and the store keeps whatever it already held.
        return init(application, null, null, null);
    }

    /**
     * SDK初始化
     */
    public static boolean init(@Param("application") Application application, @Param("appKey") String appKey, @Param("appSecret") String appSecret, @Param("sn") String sn) {
        // Returns false in any process other than the main one, so none of the setup below runs
        // there; callers can use the result to tell whether setup happened.
        if (!ProcessUtils.isMainProcess(application)) {
            // 如果不是主进程，什么都不做
            return false;
        }

        // Logging is forced off on every init, so a setModeDebug(true) made before init is
        // overwritten; call setModeDebug after init to keep debug output.
        Logger.setVerbose(false);
        Logger.setDebug(false);
        Logger.debug("JaltalorPlatform", "init() application =", application, "   pid =", android.os.Process.myPid(), false);

        //秘钥
        if (appKey != null && appSecret != null && sn != null) {
            // Credentials are stored only when all three are non-null; if any one is missing, none
            // are written, not even the ones that were given.
            CredentialStore.getInstance(application).setCredentials(appKey, appSecret, sn);
        }

        //全局信息加载
        Initializer.instance.setEnvironment(AppEnvironment.create(application));

        //基础配置
        AppSettings.init(application);

        //SDK核心初始化
        CoreInitializer.init(application);

        // Playback bootstrap and network monitoring start only when the device counts as a large
        // screen; on other devices neither is started here.
        if (DensityUtils.isLargeScreen(application)) {
            PlaybackBootstrap.init(application);
            NetworkMonitor.start();
        }

        //小雅配置
        if (XiaoyaOS.instance.isSupported()) {
            // Reads the credentials back from the store rather than using the arguments, so this
            // gets the values just saved or, when any argument was null, those stored earlier.
            XiaoyaOS.instance.sdk.initSDK(application,
                    CredentialStore.getInstance(application).getAppKey(),
                    CredentialStore.getInstance(application).getAppSecret(),
                    CredentialStore.getInstance(application).getSn(),
                    DeviceIdProvider.getDeviceId(application));
        }

        //播放选项配置
        PlayerHelper.init();

        //注册播放列表加载器
        PlaylistLoader.Factory.registerLoader(1, LocalPlaylistLoader.class);
        // Type keys 1, 2 and 10 are paired with the local, remote and download loader classes
        // respectively.
        PlaylistLoader.Factory.registerLoader(2, RemotePlaylistLoader.class);
        PlaylistLoader.Factory.registerLoader(10, DownloadPlaylistLoader.class);

        //注册语义处理
        NluRegistry.register(XiaoyaNluHandler.class);

        //消息推送初始化
        if (null != MessagePush.instance.pusher) {
            // Push setup runs only when a pusher instance exists; otherwise it is skipped without
            // error.
            MessagePush.instance.pusher.init(application, ChannelNavigator.getChannelConfig());
        }
        // Reached only in the main process after every step above has run.
        return true;
    }

    /**
     * Destroys the player before releasing the core.
     */
    public static void release() {
        PlayerController.destroy();
        CoreInitializer.release();
    }

    public static void setModeDebug(@Param("isDebug") boolean isDebug) {
        // Changes only the debug flag; verbose logging stays as init left it.
        Logger.setDebug(isDebug);
    }

    public static void setSkinPackage(@Param("skinPackage") SkinPackage skinPackage) {
        SkinManager.apply(skinPackage);
    }

    /**
     * 检查登录状态
     */
    public static void queryLoginState(@Param("successRunnable") final Runnable success, @Param("errorRunnable") final Runnable error) {
        // Adapts the checker's listener to two plain Runnables; the uid passed on success is not
        // forwarded.
        LoginStateChecker.checkLoginState(new LoginStateChecker.LoginStateListener() {

            @Override
            public void onLoginSuccess(String uid) {
                // A null success Runnable is allowed; the success outcome is then ignored.
                if (success != null) {
                    success.run();
                }
            }

            @Override
            public void onLoginFailure() {
                // A null error Runnable is allowed; the failure outcome is then ignored.
                if (error != null) {
                    error.run();
                }
            }
        });
    }

    /**
     * 检查登录状态，未登录时打开登录页
     */
    public static void checkLogin(@Param("activity") final Activity activity, @Param("successRunnable") Runnable runnable) {
        // The failure branch dereferences activity to open LoginActivity, so activity must be
        // non-null whenever the user may not be logged in; the success Runnable may be null.
        queryLoginState(runnable, new Runnable() {
            @Override
            public void run() {
                activity.startActivity(new Intent(activity, LoginActivity.class));
            }
        });
    }

    public static void startMusicPlayerActivity(@Param("activity") Activity activity) {
        ChannelNavigator.openMusicPlayer(activity);
    }

    /**
     * 获取SDK模式
     */
    public static SDKMode getSdkMode() {
        return sdkMode;
    }

    /**
     * 设置SDK模式
     */
    public static void setSDKMode(@Param("mode") SDKMode mode) {
        sdkMode = mode;
    }

    public static void showNotification(boolean isShow) {
        PlayerNotification.setVisible(isShow);
    }

    /**
     * 查询专辑详细信息
     *
     * @param albumCore 专辑CORE
     * @param callback  专辑详细页回调
     * @return 请求实例
     */
    public static XmlyRequest queryAlbumDetail(@Param("albumCore") AlbumCore albumCore, @Param("callback") XmlyResource.AlbumDetailPage callback) {
        // Unlike most queries here, the callback is bound in the constructor and only the album is
        // passed to query.
        return new AlbumDetailQuery(callback).query(albumCore);
    }

    /**
     * 打开专辑详细页
     */
    public static void startAlbumActivity(Activity activity, AlbumCore core) {
        ChannelNavigator.openAlbum(activity, core);
    }

    public static void setAlbumDetailCallback(@Param("callback") AlbumDetailCallback callback) {
        AlbumCallbackRegistry.setAlbumDetailCallback(callback);
    }

    public static void setOnPlayEntranceClick(@Param("callback") OnPlayEntranceClick callback) {
        AlbumCallbackRegistry.setOnPlayEntranceClick(callback);
    }

    public static XmlyRequest queryCategoriesList(@Param("callback") CategoryListCallback callback) {
        // Each call creates a new CategoryListQuery, so separate calls share no request state.
        return new CategoryListQuery().query(callback);
    }

    public static XmlyRequest queryMetadata(@Param("category") Category category, @Param("callback") MetadataListCallback callback) {
        return new MetadataQuery().query(category, callback);
    }

    public static XmlyRequest queryMetadataAlbums(@Param("category") Category category, @Param("attributes") List<Metadata.Attributes> attributes, @Param("sortDimension") SortDimension dimension, @Param("callback") MetadataAlbumCallback callback) {
        // Category, attribute filter list and sort dimension are forwarded unchanged in that order
        // with the callback.
        return new MetadataAlbumsQuery().query(category, attributes, dimension, callback);
    }

    public static XmlyRequest getBatchAudioUrl(@Param("ids") String[] ids, @Param("isPaid") boolean isPaid,
                                               @Param("deviceType") PlayDeviceType deviceType, @Param("deviceId") String deviceId,
                                               @Param("sn") String sn, @Param("callback") BatchAudioUrlCallback callback) {
        // All arguments, including the ids array and device details, go to a fresh
        // BatchAudioUrlQuery unchanged.
        return new BatchAudioUrlQuery().query(ids, isPaid, deviceType, deviceId, sn, callback);
    }

    public static XmlyRequest querySubscribedAlbumList(@Param("callback") SubscribedAlbumCallback callback) {
        return new SubscribedAlbumsQuery().query(callback);
    }

    public static XmlyRequest hasSubscribeAlbum(@Param("albumCore") AlbumCore albumCore, @Param("callback") SubscribeCallback callback) {
        // Check, subscribe and unsubscribe each use their own new SubscribeQuery instance.
        return new SubscribeQuery().checkSubscribed(albumCore, callback);
    }

    public static XmlyRequest subscribeAlbum(@Param("albumCore") AlbumCore albumCore, @Param("callback") SubscribeCallback callback) {
        return new SubscribeQuery().subscribe(albumCore, callback);
    }

    public static XmlyRequest unsubscribeAlbum(@Param("albumCore") AlbumCore albumCore, @Param("callback") SubscribeCallback callback) {
        return new SubscribeQuery().unsubscribe(albumCore, callback);
    }

    // 购买的专辑列表
    public static XmlyRequest queryBoughtAlbumList(@Param("callback") BoughtAlbumCallback callback) {
        return new BoughtAlbumsQuery().query(callback);
    }

    // 是否已购买专辑
    public static XmlyRequest hasBoughtAlbum(@Param("albumCore") AlbumCore albumCore, @Param("callback") HasBoughtAlbumCallback callback) {
        return new HasBoughtQuery().query(albumCore, callback);
    }

    /**
     * 跳转到专辑购买页
     */
    public static boolean startPayAlbumActivityForResult(@Param("activity") Activity activity, @Param("album") XmlyAlbum xmlyAlbum, @Param("requestCode") int requestCode) {
        // Needs a logged-in session user; without one it shows a toast, returns false and no pay
        // flow starts.
        if (SessionInfo.getInstance().getUser() == null) {
            ToastUtils.show("请先登录！");
            return false;
        }

        // xmlyAlbum must be non-null because its id is read here; a payment failure only shows a
        // toast.
        AlbumPayHelper.payForAlbum(xmlyAlbum.getAlbumId(), activity, requestCode, null,
                new AlbumPayHelper.PayResultListener() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFailure() {
                        ToastUtils.show("支付失败！");
                    }
                });

        // True means the pay flow was started, not that payment succeeded.
        return true;
    }

    /**
     * 跳转到登录页
     */
    public static boolean startLoginActivityForResult(@Param("activity") Activity activity, @Param("requestCode") int requestCode) {
        LoginActivity.startActivityForResult(activity, requestCode);

        // Always returns true; the login result comes back through the activity's request code.
        return true;
    }

    /**
     * 第三方用户自己控制账户登录，绑定，解绑接口
     *
     * @param thirdUid 客户端第三方用户id标识
     */
    public static XmlyRequest bindThirdUid(@Param("thirdUid") String thirdUid, @Param("callback") BindThirdUserCallback callback) {
        // Binding goes through a new ThirdUidBinder; unbinding mirrors this through
        // ThirdUidUnbinder.
        return new ThirdUidBinder().bind(thirdUid, callback);
    }

    /**
     * 登录后如需解绑thirdUid请调用此方法
     *
     * @param thirdUid 客户端第三方用户id标识
     */
    public static XmlyRequest unbindThirdUid(@Param("thirdUid") String thirdUid, @Param("callback") BindThirdUserCallback callback) {
        return new ThirdUidUnbinder().unbind(thirdUid, callback);
    }

    /**
     * 直接根据第三方用户标识代登录，若要取消代登录，传null值即可
     */
    public static void loginByThirdUid(@Param("thirdUid") String thirdUid) {
        // Null clears the stored third user; any other value is wrapped in a new ThirdUserInfo and
        // replaces the current one.
        if (null == thirdUid) {
            ((AccountService) AccountManager.ACCOUNT_PROVIDER.get()).setThirdUser((ThirdUserInfo) null);
        } else {
            ((AccountService) AccountManager.ACCOUNT_PROVIDER.get()).setThirdUser(new ThirdUserInfo(thirdUid));
        }
    }

    /**
     * 当前第三方用户标识，仅限于第三方代登录状态可用
     */
    public static String getThirdUid() {
        // The provider's value is cast to AccountService, the same cast loginByThirdUid uses to
        // write it.
        final ThirdUserInfo uid = ((AccountService) AccountManager.ACCOUNT_PROVIDER.get()).getThirdUser();
        // Returns null when no third user is set, for example after loginByThirdUid(null).
        return uid == null ? null : uid.getUid();
    }

    public static XmlyRequest queryChannelList(@Param("callback") ChannelListCallback callback) {
        return new ChannelListQuery().query(callback);
    }

    public static void startSearchActivity(Activity activity) {
        // Passes an explicit null key, which is the same as calling the two-argument overload with
        // key null.
        ChannelNavigator.openSearch(activity, (String) null);
    }

    public static void startSearchActivity(Activity activity, String key) {
        ChannelNavigator.openSearch(activity, key);
    }

    /**
     * 自然语言处理
     */
    public static void startNlu(Context context, String text, NluCallback callback) {
        // Delegates to the launcher singleton; init registers XiaoyaNluHandler with NluRegistry.
        NluRegistry.Launcher.instance.launch(context, text, callback);
    }

    public static XmlyRequest queryTrackRelativeAlbum(@Param("trackId") long trackId, @Param("callback") RelativeAlbumCallback callback) {
        // As with the album detail query, the callback goes to the constructor and the track id to
        // query.
        return new TrackRelativeAlbumQuery(callback).query(trackId);
    }

    public static XmlyRequest queryAlbumRelativeAlbum(@Param("albumId") long albumId, @Param("callback") RelativeAlbumCallback callback) {
        // Same pattern as the track lookup, keyed by album id instead.
        return new AlbumRelativeAlbumQuery(callback).query(albumId);
    }

    public static void setConnectedDeviceInfo(@Param("deviceType") PlayDeviceType deviceType, @Param("deviceId") String deviceId, @Param("sn") String sn) {
    }



    /**
     * 数据统计
     *
     * @param breakTimeSec  单位：秒
     */
    public static void uploadPlayHistory(@Param("xmlyTrack") XmlyTrack xmlyTrack, @Param("playBeginTime") long playBeginTime, @Param("playDuration") int playDuration, @Param("breakTimeSec") int breakTimeSec) {
        // Values are forwarded unchanged: playDuration is passed as given, and breakTimeSec is in
        // seconds.
        PlayHistoryUploader.upload(xmlyTrack, playBeginTime, playDuration, breakTimeSec);
    }

    public static String getBuildTime() {
        return "2019-12-19 16:40:35";
    }

    public static int getVersionCode(){
        return 57;
    }

    public static String getVersionName(){
        return "1.4.36";
    }

    /**
     * Modes held by the static sdkMode field; in this class they are only stored and returned.
     */
    public enum SDKMode {
        Normal,
        Data,
        Push

    }

}
