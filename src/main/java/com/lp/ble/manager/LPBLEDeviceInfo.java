/*
 * Wraps a device's common info (name, uuid, security version) in a serializable holder. CommonInfo
 * is a private non-static inner class, so code outside this class cannot name its type.
 * Serializing an instance of it also serializes the enclosing object.
 */
package com.lp.ble.manager;

import java.io.Serializable;

public class LPBLEDeviceInfo implements Serializable {
    /**
     * Null until setCommonInfo is called.
     */
    private CommonInfo commonInfo;

    public CommonInfo getCommonInfo() {
        return commonInfo;
    }

    public void setCommonInfo(CommonInfo commonInfo) {
        this.commonInfo = commonInfo;
    }

    private class CommonInfo implements Serializable {
        /**
         * These fields start as empty strings, so a new CommonInfo returns "" rather than null
         * until a setter runs.
         */
        private String name = "";
        private String uuid = "";
        private String security_version = "";

        public String getName() {
            return name;
        }

        public String getSecurity_version() {
            return security_version;
        }

        public String getUuid() {
            return uuid;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setSecurity_version(String security_version) {
            this.security_version = security_version;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

    }
}
