package com.galsaza.view.pagesmsccontent;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galsaza.R;
import com.galsaza.model.menuslide.MenuSlideManager;
import com.zentalia.baseui.BaseFragment;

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
 * A page hidden with hideFragment after opening another page over it is shown again once that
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
        fm.beginTransaction().hide(fragment).commitAllowingStateLoss();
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

    public static void removeFragment(FragmentActivity activity, Fragment fragment) {
        if (activity == null || fragment == null) return;
        FragmentManager fm = activity.getSupportFragmentManager();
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
        if (page.isAdded() && !fm.isDestroyed()) {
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
