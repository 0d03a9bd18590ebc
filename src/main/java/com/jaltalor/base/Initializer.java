package com.jaltalor.base;

import com.jaltalor.platform.util.AppEnvironment;

/** Holds the environment the SDK was started in. */
public enum Initializer {
    instance;

    private AppEnvironment environment;

    public void setEnvironment(AppEnvironment environment) {
        this.environment = environment;
    }

    public AppEnvironment getEnvironment() {
        return environment;
    }
}
