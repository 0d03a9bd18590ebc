package com.galsaza.model.amazon;

import java.io.Serializable;

/**
 * One step of an Alexa sign-in: the code Amazon's sign-in page gave, the tokens it was traded for
 * (tokenType "access_token" once traded), or a speaker's sign-in status ("login", "not login").
 */
public class AlexaAuthCode implements Serializable {
    public String code = "";
    public String accessToken = "";
    public String refreshToken = "";
    public String tokenType = "";
    public String status = "";
}
