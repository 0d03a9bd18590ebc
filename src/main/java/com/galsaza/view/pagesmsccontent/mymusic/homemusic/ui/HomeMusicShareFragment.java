/*
 * Shows the shared-music home list: a network header, the discovered media servers, a second
 * header and a bookmark folder row, all rebuilt by ListBuilder on each refresh. Two things run
 * only while the fragment is started: onStart subscribes to MenuSlideManager and starts
 * PollingScheduler's UPnP searches, and onStop undoes both. When an MDS-changed message arrives,
 * update posts reload to the UI thread, which rebuilds the list from
 * FragmentNavigator.getDevices(). Tapping a device row opens its root container, and tapping the
 * folder row launches the bookmark list.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui;

import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.AppUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zentalia.wiimu.common.CommonUtils;
import com.zentalia.wiimu.common.app.XFragment;
import com.galsaza.utils.NetworkUtils2;
import com.galsaza.utils.WiFiUtils;
import com.zentalia.wiimu.common.utils.RecyclerViewUtils;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.databinding.FragmentHomeMusicShareBinding;
import com.galsaza.model.menuslide.MenuSlideManager;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.ContainerItem;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.home.HomeMusicShareDeviceItem;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.home.HomeMusicShareHeaderItem;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.home.HomeMusicShareItem;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.home.HomeMusicShareVirtualFolderItem;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.adapter.HomeMusicShareAdapter;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.fragment.BookmarkListFragment;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.view.EmptyViewFactory;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.mymusic.upnp.common.device.DeviceContext;

import io.reactivex.Flowable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.TimeUnit;

import org.teleal.cling.model.meta.Device;

@Route(path = "/fragment/home/music/share")
public class HomeMusicShareFragment extends XFragment<FragmentHomeMusicShareBinding> implements Observer {
    /**
     * Created in setupRecyclerView; bindListeners dereferences it, so initView must run before
     * bindListeners.
     */
    private HomeMusicShareAdapter adapter;
    private ListBuilder listBuilder;

    /**
     * Replaces the adapter contents with a freshly built list; an empty list makes the adapter
     * show the empty view set in setupRecyclerView.
     */
    private void refreshList() {
        List<HomeMusicShareItem> list = getListBuilder().buildList();
        adapter.setList(list);
    }

    /**
     * Creates the builder once and keeps it, so its cached network header survives across
     * refreshes.
     */
    private ListBuilder getListBuilder() {
        if (listBuilder == null) {
            listBuilder = new ListBuilder();
        }

        return listBuilder;
    }

    private void setupRecyclerView(FragmentHomeMusicShareBinding viewBinding) {
        adapter = new HomeMusicShareAdapter();
        adapter.setEmptyView(EmptyViewFactory.createHomeMusicShare(getContext()));

        RecyclerViewUtils.setup(viewBinding.rv)
                .setAdapter(adapter);

        // Fills the list right away so rows appear before the first MDS-changed message.
        refreshList();
    }

    private boolean isMdsChangedMessage(Object arg) {
        // Messages are ignored unless FragmentNavigator reports itself active, and only
        // MessageMenuObject instances of type TYPE_MDS_CHANGED count.
        if (!FragmentNavigator.isActive()) return false;

        if (!(arg instanceof MessageMenuObject)) return false;

        return ((MessageMenuObject) arg).getType() == MessageMenuType.TYPE_MDS_CHANGED;
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        HomeMusicShareItem item = (HomeMusicShareItem) adapter.getItem(position);

        // Type 0 header rows match no case and do nothing when tapped.
        switch (item.getItemType()) {
            case 1:
                // media server device: open its root container
                Device device = (Device) item.getData();

                DeviceContext deviceContext = DeviceContext.fromDevice(device);
                // When no DeviceContext can be built for the device, the tap is ignored.
                if (deviceContext == null) return;

                FragmentNavigator.openContainer(this, deviceContext, ContainerItem.from(device));

                break;
            case 2:
                // bookmark virtual folder
                BookmarkListFragment.launch(this);
                break;
        }
    }

    private void onBackClicked(View view) {
        FragmentNavigator.back(this);
    }

    private void reload() {
        refreshList();
    }

    @Override
    public void bindListeners(FragmentHomeMusicShareBinding viewBinding) {
        adapter.setOnItemClickListener((adapter, view, position) -> onItemClick(adapter, view, position));
    }

    @Override
    public void initView(FragmentHomeMusicShareBinding viewBinding) {
        FragmentNavigator.log("page=" + getClass().getSimpleName());
        hideKeyboard();
        initTitleBar(FragmentNavigator.MusicStrings.title)
                .setBackListener(view -> onBackClicked(view));
        setupRecyclerView(viewBinding);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and removing in onStop limits updates and polling to the time the
        // fragment is started.
        MenuSlideManager.getInstance().addObserver(this);
        PollingScheduler.startPolling();
    }

    @Override
    public void onStop() {
        // Stops polling before unregistering, the reverse of the order in onStart.
        PollingScheduler.stopPolling();
        MenuSlideManager.getInstance().deleteObserver(this);
        super.onStop();
    }

    @Override
    public void update(Observable o, Object arg) {
        if (isMdsChangedMessage(arg)) {
            // java.util.Observable calls observers on the notifying thread, so the list change is
            // posted to the UI thread.
            CommonUtils.runOnUiThread(() -> reload());
        }
    }

    private static class ListBuilder {
        /**
         * These static rows are shared by every builder and are appended to every non-empty list
         * as the same instances.
         */
        private static final HomeMusicShareHeaderItem headerItem = new HomeMusicShareHeaderItem(FragmentNavigator.MusicStrings.serverHeader);
        private static final HomeMusicShareVirtualFolderItem bookmarkFolderItem =
                HomeMusicShareVirtualFolderItem.create(
                        R.drawable.ic_home_music_share_bookmark,
                        FragmentNavigator.MusicStrings.bookmarkFolder
                );

        /**
         * Cached network header, replaced whenever buildHeader sees a different network name.
         */
        private HomeMusicShareHeaderItem header;
        private String lastNetworkName = "";

        private HomeMusicShareHeaderItem buildHeader() {
            String networkName = WiFiUtils.getCurrentSsid();
            // Rebuilds when no header exists yet or the current name differs from lastNetworkName;
            // otherwise the cached row is returned.
            if (header == null || !CommonUtils.isEqual(lastNetworkName, networkName)) {
                header = new HomeMusicShareHeaderItem(buildHeaderTitle(networkName));
            }

            return header;
        }

        private static String buildHeaderTitle(String networkName) {
            StringBuffer sb = new StringBuffer();
            sb.append("Available Media Server ");
            // Example: the name "Home" gives "Available Media Server on Home network"; a name that
            // fails isNotEmpty or contains "unknown" leaves just "Available Media Server " with
            // its trailing space.
            if (CommonUtils.isNotEmpty(networkName) && !networkName.contains("unknown")) {
                sb.append(String.format("on %s network", networkName));
            }
            return sb.toString();
        }

        private List<HomeMusicShareItem> buildItems(List<HomeMusicShareDeviceItem> deviceItems) {
            List<HomeMusicShareItem> list = new ArrayList<>();
            // Row order: network header, device rows, then the second header and the bookmark
            // folder.
            list.add(buildHeader());
            list.addAll(deviceItems);

            list.add(headerItem);
            list.add(bookmarkFolderItem);

            return list;
        }

        public List<HomeMusicShareItem> buildList() {
            List<HomeMusicShareDeviceItem> deviceItems = FragmentNavigator.getDevices();
            // With no devices the whole list is empty, so the bookmark folder row is not shown
            // either and the adapter falls back to its empty view.
            if (CommonUtils.isNotEmptyList(deviceItems)) return buildItems(deviceItems);

            return Collections.emptyList();
        }
    }

    /**
     * The container is static, so all fragment instances share one set of searches, and a single
     * start or stop affects all of them.
     */
    static class PollingScheduler {
        private static CompositeDisposable disposables = new CompositeDisposable();

        public static void stopPolling() {
            // clear() keeps the container usable for the next startPolling()
            disposables.clear();
        }

        public static void startPolling() {
            // Clearing first drops any earlier subscriptions, so calling start twice never runs
            // two sets of searches.
            disposables.clear();

            // a short burst of searches right away, then one every 15 seconds
            disposables.add(
                    Flowable.intervalRange(0, 5, 0, 1, TimeUnit.SECONDS, Schedulers.io())
                            .filter(item -> AppUtils.isAppForeground())
                            .filter(item -> NetworkUtils2.isNetworkAvailable())
                            .filter(item -> WAApplication.appInstance.upnpService != null)
                            .subscribe((v) -> {
                                // intervalRange(0, 5, 0, 1, SECONDS) ticks on the io scheduler at
                                // 0, 1, 2, 3 and 4 seconds; a search runs on a tick only when
                                // AppUtils.i() is true, the network is available and upnpService
                                // exists.
                                WAApplication.appInstance.upnpService.c().search();
                            }));

            disposables.add(
                    Flowable.interval(15, 15, TimeUnit.SECONDS, Schedulers.io())
                            .filter(item -> AppUtils.isAppForeground())
                            .filter(item -> NetworkUtils2.isNetworkAvailable())
                            .filter(item -> WAApplication.appInstance.upnpService != null)
                            .subscribe((v) -> {
                                // The first search comes at 15 seconds and then one every 15
                                // seconds until stopPolling clears it; a tick that fails a filter
                                // is skipped and not retried.
                                WAApplication.appInstance.upnpService.c().search();
                            }));
        }
    }
}
