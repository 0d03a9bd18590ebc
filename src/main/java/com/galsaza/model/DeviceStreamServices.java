/*
 * Serializable model of a device's stream service list: a version, an encrypt value and entries
 * pairing a service id with its version. Lookups go through getStreamServiceVersion, which
 * isNewVersion and isSupportZentaliaSpotify both build on.
 */
package com.galsaza.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class DeviceStreamServices implements Serializable {

    private String version;
    private String encrypt;
    private List<StreamServicesBean> streamServices;

    public String getEncrypt() {
        return encrypt;
    }

    public List<StreamServicesBean> getStreamServices() {
        return streamServices;
    }

    public String getVersion() {
        return version;
    }

    public void setEncrypt(String encrypt) {
        this.encrypt = encrypt;
    }

    public void setStreamServices(List<StreamServicesBean> streamServices) {
        this.streamServices = streamServices;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Returns the version of the first entry whose id equals streamName ignoring case, skipping
     * null entries. It gives "" for a null list, an empty name or no match, and null if the
     * matched entry has no version.
     */
    public String getStreamServiceVersion(String streamName){
        if (streamServices == null || TextUtils.isEmpty(streamName)){
            return "";
        }
        for (DeviceStreamServices.StreamServicesBean streamServices : streamServices){
            if (streamServices == null){
                continue;
            }
            if (streamName.equalsIgnoreCase(streamServices.getId())){
                return streamServices.getVersion();
            }
        }
        return "";
    }

    public boolean isNewVersion(String streamName){
        String version = getStreamServiceVersion(streamName);
        // Compares strings character by character: "1.0" and "1.2" pass, "0.9" fails, and a
        // missing or empty version gives false.
        if (!TextUtils.isEmpty(version) && version.compareTo("1.0") >= 0){
            return true;
        }
        return false;
    }

    public boolean isSupportZentaliaSpotify(){
        // Any non-empty version under the id ZentaliaSpotify counts as support, whatever its
        // value.
        String version = getStreamServiceVersion("ZentaliaSpotify");
        if (!TextUtils.isEmpty(version)){
            return true;
        }
        return false;
    }

    public static class StreamServicesBean implements Serializable {

        private String id;
        private String version;

        public String getId() {
            return id;
        }

        public String getVersion() {
            return version;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setVersion(String version) {
            this.version = version;
        }
    }

}
