package com.jaltalor.platform.net.bean.response.pay;

/** Whether the account has bought an album. */
public class AlbumStatus {
    private long albumId;
    private boolean bought;

    public boolean isBought() {
        return bought;
    }
}
