package com.galsaza.view.pagesdevcenter;

/**
 * The speaker's preset page in the plain theme (DeviceMuzo2PresetContentActivity is the page the
 * custom theme opens): the same preset slots, played on a tap or, with "fromAlarm", picked as an
 * alarm's music.
 */
public class DeviceContentActivity extends DeviceMuzo2PresetContentActivity {
}
