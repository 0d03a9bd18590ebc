package com.galsaza.view.iotaccountcontrol.model.callback;

import java.util.List;

/** The speaker's description for a voice-assistant account (GetPDADeviceInfo's GetDeviceInfo): its endpoints. */
public class GetPDAdeviceInfoCallBack {
    private List<EndpointsBean> endpoints;

    public List getEndpoints() {
        return endpoints;
    }

    /** One endpoint of the speaker, under the name the account shows. */
    public static class EndpointsBean {
        private String friendlyName;

        public void setFriendlyName(String friendlyName) {
            this.friendlyName = friendlyName;
        }
    }
}
