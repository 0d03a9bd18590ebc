package com.zentalia.wiimu.common.container.host;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zentalia.wiimu.common.app.page.FragmentContainer;

import java.lang.ref.WeakReference;

/**
 * Keeps the container activity in front, so pages can be opened in it, and opens the page a
 * container was started for: the starting intent names the fragment class under KEY_FRAGMENT and
 * its arguments travel in the same extras.
 */
public final class ContainerLifecycle {

    public static final String KEY_FRAGMENT = "fragment";

    private static WeakReference<FragmentContainer> current = new WeakReference<>(null);

    private ContainerLifecycle() {
    }

    public static void attach(FragmentContainer container) {
        current = new WeakReference<>(container);
    }

    public static void detach() {
        current.clear();
    }

    /** The container in front, or null. */
    public static FragmentContainer current() {
        return current.get();
    }

    public static String readFragmentTag(Bundle arguments) {
        return arguments == null ? null : arguments.getString(KEY_FRAGMENT);
    }

    /** Opens the fragment the arguments name, with the arguments, as the container's first page. */
    public static void handleArguments(Bundle arguments, FragmentContainer container) {
        String name = readFragmentTag(arguments);
        if (name == null || container == null) return;
        try {
            Fragment fragment = (Fragment) Class.forName(name).getDeclaredConstructor().newInstance();
            fragment.setArguments(arguments);
            container.addFragment(fragment, false);
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalArgumentException("cannot open page " + name, e);
        }
    }
}
