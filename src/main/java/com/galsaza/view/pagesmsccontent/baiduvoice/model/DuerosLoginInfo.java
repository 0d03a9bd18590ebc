package com.galsaza.view.pagesmsccontent.baiduvoice.model;

/**
 * A step of a DuerOS sign-in: a speaker's status (msg "login" or "not login"), the code Baidu's
 * sign-in page gave, or the tokens it was traded for (requestType "access_token").
 */
public class DuerosLoginInfo {
    public String msg = "";
    public String code = "";
    public String access_token = "";
    public String refresh_token = "";
    public String requestType = "";
}
