package com.jaltalor.platform.player.audio.notification;

/** Whether the player shows its notification while playing. */
public class PlayerNotification {
    private static volatile boolean visible = true;

    public static void setVisible(boolean show) {
        visible = show;
    }

    public static boolean isVisible() {
        return visible;
    }
}
