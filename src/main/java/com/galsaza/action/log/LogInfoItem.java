package com.galsaza.action.log;

/** One feedback to send: what the user wrote, and the log file that goes with it. */
public class LogInfoItem {
    public String feedback_type = "";
    public String appName = "";
    public String subject = "";
    public String email = "";
    public String desc = "";
    public String issueType = "";
    public String filePath = "";
    /** A feedback the user wrote in a troubleshooting page, not the feedback form. */
    public boolean custom;
}
