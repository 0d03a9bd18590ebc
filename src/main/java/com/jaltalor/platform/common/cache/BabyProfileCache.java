package com.jaltalor.platform.common.cache;

import java.io.Serializable;

/** The baby profile the wizard fills: name, gender and birthday (yyyy-MM-dd). */
public class BabyProfileCache implements Serializable {
    public String nickname;
    /** "boy" or "girl". */
    public String gender;
    public String birthday;
}
