package com.zentalia.amazonmusic_library.bean;

/** Amazon Music's answer when it can't give what was asked: the text to show. */
public class ErrorReportData {
    private String explanation = "";

    public String getExplanation() {
        return explanation;
    }
}
