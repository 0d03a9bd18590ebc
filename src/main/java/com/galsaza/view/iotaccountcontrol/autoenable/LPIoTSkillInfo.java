package com.galsaza.view.iotaccountcontrol.autoenable;

import java.io.Serializable;
import java.util.List;

/**
 * An Alexa smart-home skill as the account cloud describes it for a speaker's project: its id,
 * name and stage, the account-linking client (id, secret, redirect) and the phrases to try.
 */
public class LPIoTSkillInfo implements Serializable {
    public String skillId;
    public String skillName;
    public String stage;
    public List<SkillAuth> skillAuth;
    public List<SkillTalk> skillAlexaTalks;

    public static class SkillAuth implements Serializable {
        public String clientId;
        public String clientSecret;
        public String linkRedirectUri;
    }

    public static class SkillTalk implements Serializable {
        public String examplePhrases;
    }
}
