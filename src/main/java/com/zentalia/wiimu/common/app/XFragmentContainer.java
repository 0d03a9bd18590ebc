/*
 * Activity that hosts fragments in a container view. It registers itself with ContainerLifecycle
 * while active and reads its fragment tag and startup arguments from the launching intent.
 * Registration happens in onCreate and again in onResume, and removal happens in onPause, and in
 * onStop and onDestroy only while this container is still the registered one.
 */
package com.zentalia.wiimu.common.app;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewbinding.ViewBinding;

import com.zentalia.wiimu.common.app.page.FragmentContainer;
import com.zentalia.wiimu.common.container.host.ContainerLifecycle;
import com.zentalia.wiimu.common.utils.FragmentUtils;

public abstract class XFragmentContainer<VB extends ViewBinding> extends XFragmentActivity<VB> implements FragmentContainer {
    private String fragmentTag;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    @Override
    public void addFragment(Fragment fragment, boolean backStackEnabled) {
        // Places the fragment in the view given by getContainerId(). backStackEnabled is passed
        // unchanged to FragmentUtils.
        FragmentUtils.showFragment(getSupportFragmentManager(), fragment, getContainerId(), backStackEnabled);
    }

    @Override
    public String getFragmentTag() {
        return fragmentTag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup default title bar
        setupTitleBar();
        // A transparent window background lets content behind the activity show wherever the
        // layout draws nothing.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ContainerLifecycle.attach(this);

        // Setup the fragment tag name
        fragmentTag = ContainerLifecycle.readFragmentTag(getArguments());
        ContainerLifecycle.handleArguments(getArguments(), this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ContainerLifecycle.current() == this) ContainerLifecycle.detach();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ContainerLifecycle.detach();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ContainerLifecycle.attach(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (ContainerLifecycle.current() == this) ContainerLifecycle.detach();
    }

    @Override
    public void onBindingReady(VB binding) {
    }

    @Override
    public void onBindingRecycled(VB vb) {
    }
}
