package com.galsaza.view.pagesmsccontent;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.galsaza.R;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.BrowseItem;
import com.galsaza.model.menuslide.MenuSlideManager;
import com.galsaza.service.DeviceManager;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.ContainerItem;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasPlayItem;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.home.HomeMusicShareDeviceItem;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.HomeMusicShareFragment;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.fragment.ContainerListFragment;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.fragment.MusicTrackFragment;
import com.galsaza.view.pagesmsccontent.mymusic.upnp.common.device.DeviceContext;
import com.galsaza.view.pagesmsccontent.search.view.FragUnifiedSearch;
import com.zalsabex.SkinResources;
import com.zentalia.baseui.BaseFragment;
import com.zentalia.wiimu.common.CommonUtils;

import org.teleal.cling.model.action.c_2;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.support.contentdirectory.d.d_2;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The pages' fragment stack. Pages are added over, or replace, what a container of the activity
 * holds, optionally with a back stack entry, and go back by popping that stack.
 * <p>
 * A page hidden with hideFragment (in the manager that holds it) after opening another page over it is shown again once that
 * page goes away (it is detached, as when it is popped), and the pages hear TYPE_FRAGMENT_HIDE
 * from MenuSlideManager; restoreFragment shows it again at once.
 * The Fragment-host forms do the same inside a host fragment's own view, with its child
 * fragments.
 */
public class FragmentNavigator {

    /** per fragment manager: the page last opened through the navigator */
    private static final Map<FragmentManager, Fragment> lastOpened = new WeakHashMap<>();
    /** per fragment manager: the pages hidden, the latest last */
    private static final Map<FragmentManager, Deque<Fragment>> hiddenPages = new WeakHashMap<>();
    /** per fragment manager: the containers the navigator put pages into */
    private static final Map<FragmentManager, Set<Integer>> containers = new WeakHashMap<>();
    /** a page that covers a hidden page -> the hidden page */
    private static final Map<Fragment, Fragment> covered = new WeakHashMap<>();

    private static final FragmentManager.FragmentLifecycleCallbacks coverWatcher =
            new FragmentManager.FragmentLifecycleCallbacks() {
                @Override
                public void onFragmentDetached(FragmentManager fm, Fragment f) {
                    Fragment hidden = covered.remove(f);
                    if (hidden != null) {
                        show(fm, hidden);
                        MenuSlideManager.getInstance().hide();
                    }
                }
            };

    /** Adds the page over what the container shows. */
    public static void addFragment(FragmentActivity activity, int containerId, Fragment fragment, boolean addToBackStack) {
        if (activity == null || fragment == null) return;
        open(activity.getSupportFragmentManager(), containerId, fragment, addToBackStack, false);
    }

    /** Replaces whatever the container holds with the page. */
    public static void replaceFragment(FragmentActivity activity, int containerId, Fragment fragment, boolean addToBackStack) {
        if (activity == null || fragment == null) return;
        open(activity.getSupportFragmentManager(), containerId, fragment, addToBackStack, true);
    }

    /**
     * Hides the page. Called after opening another page over it, it comes back when that page is
     * closed.
     */
    public static void hideFragment(FragmentActivity activity, Fragment fragment) {
        if (activity == null || fragment == null) return;
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment cover = lastOpened.get(fm);
        if (cover != null && cover != fragment) {
            covered.put(cover, fragment);
        }
        hiddenOf(fm).remove(fragment);
        hiddenOf(fm).addLast(fragment);
        (fragment.isAdded() ? fragment.getParentFragmentManager() : fm).beginTransaction().hide(fragment).commitAllowingStateLoss();
    }

    /** Shows the page hidden last again. */
    public static void restoreFragment(FragmentActivity activity) {
        if (activity == null) return;
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment hidden = hiddenOf(fm).peekLast();
        if (hidden != null) {
            covered.values().remove(hidden);
            show(fm, hidden);
        }
    }

    /** Removes the page from the container that holds it (the activity's, or a page's over which it opened). */
    public static void removeFragment(FragmentActivity activity, Fragment fragment) {
        if (activity == null || fragment == null) return;
        FragmentManager fm = fragment.isAdded() ? fragment.getParentFragmentManager() : activity.getSupportFragmentManager();
        hiddenOf(fm).remove(fragment);
        fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
    }

    /** Closes the top page: pops one back stack entry. */
    public static void goBack(FragmentActivity activity) {
        if (activity == null) return;
        FragmentManager fm = activity.getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        }
    }

    /** Pops every back stack entry. */
    public static void popAll(FragmentActivity activity) {
        if (activity == null) return;
        activity.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /** Hides every page the navigator put into the activity's containers. */
    public static void hideAll(FragmentActivity activity) {
        if (activity == null) return;
        FragmentManager fm = activity.getSupportFragmentManager();
        List<Fragment> pages = pagesOf(fm);
        if (pages.isEmpty()) return;
        FragmentTransaction ft = fm.beginTransaction();
        for (Fragment page : pages) {
            ft.hide(page);
        }
        ft.commitAllowingStateLoss();
    }

    /** Empties the back stack and removes every page the navigator put into the activity's containers. */
    public static void clearAll(FragmentActivity activity) {
        if (activity == null) return;
        FragmentManager fm = activity.getSupportFragmentManager();
        try {
            fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } catch (IllegalStateException busy) {
            // inside a running transaction: the pop runs after it
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        hiddenOf(fm).clear();
        lastOpened.remove(fm);
        List<Fragment> pages = pagesOf(fm);
        if (pages.isEmpty()) return;
        FragmentTransaction ft = fm.beginTransaction();
        for (Fragment page : pages) {
            ft.remove(page);
        }
        ft.commitAllowingStateLoss();
    }

    /** Forgets the hidden pages and the pages covering them. */
    public static void reset() {
        covered.clear();
        hiddenPages.clear();
        lastOpened.clear();
    }

    /** Adds the page over what the host fragment's view shows, as a child of the host. */
    public static void addFragment(Fragment host, Fragment fragment, boolean addToBackStack) {
        int containerId = childContainer(host);
        if (containerId == View.NO_ID || fragment == null) return;
        setHost(host, fragment);
        open(host.getChildFragmentManager(), containerId, fragment, addToBackStack, false);
    }

    /** Replaces the host fragment's child pages with the page. */
    public static void replaceFragment(Fragment host, Fragment fragment, boolean addToBackStack) {
        int containerId = childContainer(host);
        if (containerId == View.NO_ID || fragment == null) return;
        setHost(host, fragment);
        open(host.getChildFragmentManager(), containerId, fragment, addToBackStack, true);
    }

    /** Closes the host fragment's top child page. */
    public static void goBack(Fragment host) {
        if (host == null || !host.isAdded()) return;
        FragmentManager fm = host.getChildFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        }
    }

    /** Pops every back stack entry of the host fragment's child pages. */
    public static void popAll(Fragment host) {
        if (host == null || !host.isAdded()) return;
        host.getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    // ---- pages opened from a page: pushed over it in its container, closed one by one ----

    /** Opens the page over the given one, in the same container, with a back stack entry. */
    public static void push(Fragment from, Fragment page) {
        if (from == null || !from.isAdded() || page == null) return;
        open(from.getParentFragmentManager(), from.getId(), page, true, false);
    }

    /** Closes the page (its activity, when it is ContainerActivity's only page). */
    public static void back(Fragment page) {
        ContainerActivity.close(page);
    }

    /** Closes as many pages over the given one as count says. */
    public static void navigateBack(Fragment page, int count) {
        if (page == null || !page.isAdded()) return;
        FragmentManager fm = page.getParentFragmentManager();
        for (int i = 0; i < count; i++) {
            fm.popBackStack();
        }
    }

    /** The home music share page (the media servers on the network), as the source menu opens it. */
    public static Fragment createHomeShare(boolean fromMenu) {
        return new HomeMusicShareFragment();
    }

    /** Whether the app has an activity open to show pages in. */
    public static boolean isActive() {
        return ActivityUtils.getTopActivity() != null;
    }

    public static void log(String message) {
        AppLogger.log("FragmentNavigator", message);
    }

    // ---- the media servers on the network (home music) ----

    /** The texts of the home-music pages, looked up by key. */
    public static final class MusicStrings {
        public static final String title = SkinResources.getString("Home Music Share");
        public static final String serverHeader = SkinResources.getString("Bookmarked Folders");
        public static final String bookmarkFolder = SkinResources.getString("Bookmarks");
        public static final String bookmarkTitle = SkinResources.getString("Bookmarks");
        public static final String dialogTitle = SkinResources.getString("Delete this bookmark?");
        public static final String bookmarkEmptyTips = SkinResources.getString("No bookmarks yet");
        public static final String bookmarkEmptySubTipsFormat = SkinResources.getString("Tap %s on a folder to bookmark it");
        public static final String shareTips = SkinResources.getString("Looking for media servers");
        public static final String shareSubTips = SkinResources.getString("Media servers on your network show here");
    }

    /** The media servers found, as rows of the home-music list. */
    public static List<HomeMusicShareDeviceItem> getDevices() {
        List<HomeMusicShareDeviceItem> list = new ArrayList<>();
        for (Device device : mediaServers()) {
            list.add(new HomeMusicShareDeviceItem(device));
        }
        return list;
    }

    /** The media server with this uuid; null when it is not found. */
    public static Device findDevice(String uuid) {
        for (Device device : mediaServers()) {
            if (device.getUdn().getIdentifierString().equalsIgnoreCase(uuid)) return device;
        }
        return null;
    }

    private static List<Device> mediaServers() {
        android.widget.ArrayAdapter<Device> adapter = DeviceManager.getInstance().getAdapter();
        List<Device> list = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            list.add(adapter.getItem(i));
        }
        return list;
    }

    /** Browses the folder on its media server and opens over the page its track page when it holds tracks, else the list of its folders. */
    public static void openContainer(Fragment from, DeviceContext deviceContext, ContainerItem container) {
        WAApplication.appInstance.upnpService.c().j(new d_2(deviceContext.getService(), container.toContainer()) {
            @Override
            public void k(ArrayList<BrowseItem> items) {
                List<ContainerItem> children = ContainerItem.from(container, items);
                // pages are made on the main thread
                if (items.stream().anyMatch(it -> !it.isContainer())) {
                    CommonUtils.runOnUiThread(() -> MusicTrackFragment.startWith(from, deviceContext, container, NasPlayItem.from(items)));
                } else {
                    CommonUtils.runOnUiThread(() -> ContainerListFragment.open(from, deviceContext, container, children));
                }
            }

            @Override
            public void failure(c_2 invocation, UpnpResponse operation, String defaultMsg) {
                log("browse " + container.getTitle() + " failed: " + defaultMsg);
                CommonUtils.runOnUiThread(() -> ToastUtils.showShort(SkinResources.getString("Failed to open folder")));
            }
        });
    }

    /** Opens the app's search page over the page. */
    public static void openSearch(Fragment from, DeviceContext deviceContext) {
        push(from, new FragUnifiedSearch());
    }

    /** The image a folder or track of a media server shows until its own cover is loaded. */
    public static int getPlaceholder(ContainerItem item) {
        return item.getItemType() == 5 ? R.drawable.icon_mymusic_define_song : R.drawable.global_album_default;
    }

    private static void open(FragmentManager fm, int containerId, Fragment fragment, boolean addToBackStack, boolean replace) {
        watch(fm);
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.frag_left_in, R.anim.frag_left_out);
        if (replace) {
            ft.replace(containerId, fragment);
        } else {
            ft.add(containerId, fragment);
        }
        if (addToBackStack) {
            ft.addToBackStack(null);
        }
        ft.commitAllowingStateLoss();
        lastOpened.put(fm, fragment);
        Set<Integer> ids = containers.get(fm);
        if (ids == null) {
            ids = new HashSet<>();
            containers.put(fm, ids);
        }
        ids.add(containerId);
    }

    private static void show(FragmentManager fm, Fragment page) {
        hiddenOf(fm).remove(page);
        if (page.isAdded() && !page.getParentFragmentManager().isDestroyed()) {
            page.getParentFragmentManager().beginTransaction().show(page).commitAllowingStateLoss();
        } else if (!page.isAdded() && !fm.isDestroyed()) {
            // not added back yet (its cover is being popped): the show runs after the pop adds it back
            fm.beginTransaction().show(page).commitAllowingStateLoss();
        }
    }

    private static void watch(FragmentManager fm) {
        if (!containers.containsKey(fm)) {
            fm.registerFragmentLifecycleCallbacks(coverWatcher, false);
        }
    }

    private static Deque<Fragment> hiddenOf(FragmentManager fm) {
        Deque<Fragment> pages = hiddenPages.get(fm);
        if (pages == null) {
            pages = new ArrayDeque<>();
            hiddenPages.put(fm, pages);
        }
        return pages;
    }

    private static List<Fragment> pagesOf(FragmentManager fm) {
        List<Fragment> pages = new ArrayList<>();
        Set<Integer> ids = containers.get(fm);
        if (ids == null) return pages;
        for (Fragment f : fm.getFragments()) {
            if (f != null && ids.contains(f.getId())) {
                pages.add(f);
            }
        }
        return pages;
    }

    /** A music-source page opened in a host fragment has that host, unless it was given one. */
    private static void setHost(Fragment host, Fragment fragment) {
        if (fragment instanceof BaseFragment && !((BaseFragment) fragment).isHostFragmentSet()) {
            ((BaseFragment) fragment).setHostFragment(host);
        }
    }

    private static int childContainer(Fragment host) {
        if (host == null || !host.isAdded() || host.getView() == null) return View.NO_ID;
        View view = host.getView();
        if (view.getId() == View.NO_ID) {
            view.setId(View.generateViewId());
        }
        return view.getId();
    }
}
