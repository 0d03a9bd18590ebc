package com.galsaza.utils;

import android.text.TextUtils;

/** What a speaker's project (model) name says about it. */
public class ProjectUtils {

    /**
     * Whether the speaker's own firmware keeps its EQ and answers the web command EQGetStat (any
     * named project; a speaker that reports no project is asked over its MCU channel).
     */
    public static boolean isHttpEqProject(String project) {
        return !TextUtils.isEmpty(project);
    }
}
