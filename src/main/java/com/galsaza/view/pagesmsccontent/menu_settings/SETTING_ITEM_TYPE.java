/*
 * Nine row kinds. Inserting one in the middle shifts the ordinals of every kind after it.
 */
package com.galsaza.view.pagesmsccontent.menu_settings;

/** What a settings row opens. */
public enum SETTING_ITEM_TYPE {
    VER_TYPE,
    FEEDBACK_TYPE,
    FAQ_TYPE,
    PRIVACY_POLIVY,
    VIFA_INSTRUCTIONS,
    VIFA_OFFICIAL_WEBSITE,
    CAN_NOT_CONTORL_TYPE,
    User_Manual,
    RATE
}
