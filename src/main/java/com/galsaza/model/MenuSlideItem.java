package com.galsaza.model;

/**
 * One entry of the source menu: its source type ("favorite", "music", "TiDal" ...), its number
 * (the source's key in the content settings; LocalMusicUtils names it), and the group it is
 * listed in (content sources, or the speaker's inputs that switch its play mode).
 */
public class MenuSlideItem {

    public enum EnumSlideGroup {
        TYPE_CONTENT_GROUP,
        TYPE_PLM_SWITCHMODE_GROUP
    }

    public String type = "";
    public int Key;
    public EnumSlideGroup slideGroup = EnumSlideGroup.TYPE_CONTENT_GROUP;
    /** for an input: its bit in the speaker's plm_support (MenuBarHelper.getMediumType's numbering); else 0 */
    public int selectedType;

    public int getSelectedType() {
        return selectedType;
    }
}
