/*
 * The voice-assistant part of the stand-in speaker (not a real device): its Alexa profile (the
 * product id, sign-in client and redirect it would have from its maker), its DuerOS sign-in config,
 * and the sign-in state the app hands over (Alexa code or tokens, DuerOS token, Alexa language),
 * kept in memory. A speaker has Alexa when its status has alexa_ver, DuerOS when it has dueros_ver.
 */
package standin.speaker;

import java.util.LinkedHashMap;
import java.util.Map;

class VoiceAssistant {
    private final StandInSpeaker speaker;
    /** per voice service (ALEXA, DUEROS): what the app handed over; empty when signed out */
    final Map<String, Map<String, String>> signIn = new LinkedHashMap<>();
    String alexaLanguage = "en-US";

    VoiceAssistant(StandInSpeaker speaker) {
        this.speaker = speaker;
    }

    private Map<String, String> of(String voice) {
        return signIn.computeIfAbsent(voice.toUpperCase(), k -> new LinkedHashMap<>());
    }

    private String id(String prefix) {
        return prefix + Integer.toHexString(speaker.getUuid().hashCode());
    }

    /** the reply to a voice command, or null when the command is none of these */
    String command(String c, String arg) {
        boolean alexa = speaker.info.containsKey("alexa_ver");
        boolean dueros = speaker.info.containsKey("dueros_ver");
        switch (c) {
            case "getVoiceLoginStatus":
                return "{\"msg\":\"" + (of(arg).isEmpty() ? "not login" : "login") + "\"}";
            case "getAlexaProfile":
                if (!alexa) return "Failed";
                return "{\"name\":\"" + speaker.info.get("project") + "\",\"client_id\":\"" + id("standin-client-")
                        + "\",\"client_secret\":\"" + id("standin-secret-") + "\",\"url\":\"http://"
                        + speaker.getAddress() + "/alexa/authresponse\",\"dsn\":\"" + speaker.getUuid() + "\"}";
            case "setAlexaAuthCode":
            case "setAlexaToken": {
                if (!alexa) return "Failed";
                String[] p = arg.split(":", 2);
                if (p[0].isEmpty()) return "Failed";
                Map<String, String> s = of("ALEXA");
                s.clear();
                s.put(c.equals("setAlexaToken") ? "access_token" : "code", p[0]);
                s.put(c.equals("setAlexaToken") ? "refresh_token" : "redirect_uri", p.length > 1 ? p[1] : "");
                return "OK";
            }
            case "alexaLogout":
                of("ALEXA").clear();
                return "OK";
            case "getAlexaLanguage":
                return alexaLanguage;
            case "setAlexaLanguage":
                if (!alexa || arg.isEmpty()) return "Failed";
                alexaLanguage = arg;
                return "OK";
            case "getDuerosAuthConfig":
                if (!dueros) return "Failed";
                return "{\"client_id\":\"" + id("standin-dueros-") + "\",\"client_secret\":\"" + id("standin-dueros-secret-")
                        + "\",\"scope\":\"basic\",\"redirect_uri\":\"http://"
                        + speaker.getAddress() + "/dueros/authresponse\",\"device_type\":\"" + speaker.info.get("project") + "\"}";
            case "setDuerosToken": {
                if (!dueros || arg.isEmpty()) return "Failed";
                String[] p = arg.split(":", 2);
                Map<String, String> s = of("DUEROS");
                s.clear();
                s.put("access_token", p[0]);
                s.put("refresh_token", p.length > 1 ? p[1] : "");
                return "OK";
            }
            case "duerosLogout":
                of("DUEROS").clear();
                return "OK";
            default:
                return null;
        }
    }
}
