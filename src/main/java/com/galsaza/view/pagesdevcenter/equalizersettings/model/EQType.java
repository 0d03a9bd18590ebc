package com.galsaza.view.pagesdevcenter.equalizersettings.model;

/** The speaker's EQ plugins, by the plugin URI the speaker names them with. */
public enum EQType {
    _4band("http://moddevices.com/plugins/caps/Eq4p");

    public final String ename;

    EQType(String ename) {
        this.ename = ename;
    }
}
