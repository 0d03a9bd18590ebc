package com.galsaza.model.alexa;

/** A language a speaker's Alexa can speak: its code (as the speaker takes it) and what the list shows. */
public class AlexaLanguage {
    public String code;
    public String displayName;
    public String confirmMessage;

    public AlexaLanguage(String code, String displayName, String confirmMessage) {
        this.code = code;
        this.displayName = displayName;
        this.confirmMessage = confirmMessage;
    }
}
