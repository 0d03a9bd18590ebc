/*
 * Holds one input-source menu entry: a string type key, a display name, an icon resource, a
 * numeric type, an optional user-chosen recommended name and a flag for showing an info control.
 * Setters return the same instance so calls can be chained. Being Serializable lets the entry
 * travel as a fragment argument. renamable defers to DeviceSourceHelper using the type key, and
 * toJson serializes every field through Gson.
 */
package com.galsaza.view.pagesdevcenter.audioinput.devicesource.data.model;

import com.google.gson.Gson;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesdevcenter.audioinput.devicesource.data.DeviceSourceHelper;

import java.io.Serializable;

public class MenuItem implements Serializable {
    private String mType;
    private String mName;
    private int mIcon;
    private int mIntType;
    private String mRecommendName;
    private boolean showInfo;

    public MenuItem(String type, String name, int icon, int intType) {
        this.mType = type;
        this.mName = name;
        this.mIcon = icon;
        this.mIntType = intType;
        // Starts empty, so hasRecommendName reports false until a name is set.
        this.mRecommendName = "";
        this.showInfo = false;
    }

    public int getIcon() {
        return mIcon;
    }

    public int getIntType() {
        return mIntType;
    }

    public String getName() {
        return mName;
    }

    public String getRecommendName() {
        return mRecommendName;
    }

    public String getType() {
        return mType;
    }

    /**
     * True only for a non-empty name, so setting "" hides the recommended name again.
     */
    public boolean hasRecommendName() {
        return !StringUtils.isEmpty(mRecommendName);
    }

    public boolean isShowInfo() {
        return showInfo;
    }

    public boolean renamable() {
        return DeviceSourceHelper.isRenamable(mType);
    }

    public MenuItem setIcon(int icon) {
        this.mIcon = icon;
        return this;
    }

    public MenuItem setName(String name) {
        this.mName = name;
        return this;
    }

    public MenuItem setRecommendName(String recommendName) {
        this.mRecommendName = recommendName;
        return this;
    }

    public MenuItem setShowInfo(boolean showInfo) {
        this.showInfo = showInfo;
        return this;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
