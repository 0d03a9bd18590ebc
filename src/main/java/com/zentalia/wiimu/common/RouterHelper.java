package com.zentalia.wiimu.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.blankj.utilcode.util.ActivityUtils;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.ContainerActivity;

import java.io.Serializable;

/** Opens an ARouter fragment route full screen in ContainerActivity, with its arguments. */
public class RouterHelper {

    public static FragmentRoute fragment(String path) {
        return new FragmentRoute(path);
    }

    public static class FragmentRoute {
        private final String path;
        private final Bundle args = new Bundle();

        FragmentRoute(String path) {
            this.path = path;
        }

        public FragmentRoute withArgument(String key, Serializable value) {
            args.putSerializable(key, value);
            return this;
        }

        /** Starts the page from the activity on top, or from the application in a new task. */
        public void navigate() {
            Activity top = ActivityUtils.getTopActivity();
            Context context = top != null ? top : WAApplication.appInstance;
            Intent intent = new Intent(context, ContainerActivity.class)
                    .putExtra(ContainerActivity.ROUTE_PATH, path)
                    .putExtra(ContainerActivity.ROUTE_ARGS, args);
            if (top == null) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
