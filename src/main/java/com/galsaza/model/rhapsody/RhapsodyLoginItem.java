package com.galsaza.model.rhapsody;

import com.google.gson.annotations.SerializedName;

/** The speaker's answer to a Napster sign-in: code and message set when the service refused it. */
public class RhapsodyLoginItem extends RhapsodyResponse {
    public String msg = "";
    @SerializedName("MarkSearch")
    public String code = "";
    public String message = "";
}
