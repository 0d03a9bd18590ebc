/*
 * An announcer entry from a Ximalaya list: its id, nickname, avatar, signature and followers.
 */
package com.galsaza.model.ximalaya_new;

/** An announcer. */
public class XmlyNewZhuboAnnouncersItemInfo extends XmlyNewBaseItem {
    public long id;
    public String nickname;
    public String avatar_url;
    public String vsignature;
    public long followers_count;
}
