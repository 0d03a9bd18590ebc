/*
 * Stand-in for the account cloud (not the real service): a small HTTP server on loopback that
 * keeps accounts, sessions and bound devices in memory. It answers the JSON POSTs of the app's
 * IOTAccountManager with {code, message, result}; code "0" is success. Verification and reset
 * codes are "mailed" into an in-memory mailbox (mailTo). The app reaches it through the setting
 * "iot.cloud.domain", which start() points at it.
 */
package standin.cloud;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AccountCloud {

    /** One member of the cloud. */
    public static class Account {
        public final String username;
        public final String email;
        String password;
        boolean confirmed;
        String pendingCode;
        final String id = UUID.randomUUID().toString();

        Account(String username, String email, String password) {
            this.username = username;
            this.email = email;
            this.password = password;
        }
    }

    /** A speaker bound to an account. */
    public static class Device {
        public final String uuid;
        public final String name;
        public final String mac;
        public final String activationCode;

        Device(String uuid, String name, String mac, String activationCode) {
            this.uuid = uuid;
            this.name = name;
            this.mac = mac;
            this.activationCode = activationCode;
        }
    }

    /** An Alexa smart-home skill of a speaker project, with its account-linking client. */
    static class Skill {
        final String projectName, projectId, skillId, skillName, clientId, clientSecret, redirectUri, phrases;

        Skill(String projectName, String skillId, String skillName, String clientId, String clientSecret, String redirectUri, String phrases) {
            this.projectName = projectName;
            this.projectId = "pid-" + projectName;
            this.skillId = skillId;
            this.skillName = skillName;
            this.clientId = clientId;
            this.clientSecret = clientSecret;
            this.redirectUri = redirectUri;
            this.phrases = phrases;
        }
    }

    private final List<Skill> skills = new ArrayList<>();
    /** skill link code -> username it was given to */
    private final Map<String, String> linkCodes = new HashMap<>();
    /** code the app shows for enabling the skill in the Alexa app -> username it was given to */
    private final Map<String, String> skillCodes = new HashMap<>();
    /** username/skillId of enabled skills */
    private final java.util.Set<String> enabledSkills = new java.util.HashSet<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> sessions = new HashMap<>();
    private final Map<String, List<Device>> devices = new HashMap<>();
    private final Map<String, List<String>> mailbox = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        System.setProperty("iot.cloud.domain", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        System.clearProperty("iot.cloud.domain");
    }

    /** The codes mailed to an address, oldest first. */
    public synchronized List<String> mailTo(String email) {
        return new ArrayList<>(mailbox.getOrDefault(email, new ArrayList<>()));
    }

    public synchronized Account account(String username) {
        return accounts.get(username);
    }

    /** Whether the password is the account's current one. */
    public synchronized boolean hasPassword(String username, String password) {
        Account a = accounts.get(username);
        return a != null && a.password.equals(password);
    }

    /** For tests: a confirmed account with an open session; returns the session's access token. */
    public synchronized String addSignedIn(String username, String email, String password) {
        Account a = new Account(username, email, password);
        a.confirmed = true;
        accounts.put(username, a);
        String access = UUID.randomUUID().toString();
        sessions.put(access, a);
        return access;
    }

    /** For tests: binds a speaker to an account as the app's registration does. */
    public synchronized void bind(String username, String uuid, String name) {
        devices.computeIfAbsent(username, k -> new ArrayList<>()).add(new Device(uuid, name, "", UUID.randomUUID().toString()));
    }

    /** A speaker project's skill, which the app links to the Amazon account (phrases ";"-separated). */
    public synchronized void addSkill(String projectName, String skillId, String skillName, String clientId,
                                      String clientSecret, String redirectUri, String phrases) {
        skills.add(new Skill(projectName, skillId, skillName, clientId, clientSecret, redirectUri, phrases));
    }

    public synchronized boolean skillEnabled(String username, String skillId) {
        return enabledSkills.contains(username + "/" + skillId);
    }

    /** The account a code shown for enabling the skill stands for (the skill's look-up), or null. */
    public synchronized String accountOfSkillCode(String code) {
        return skillCodes.get(code);
    }

    public synchronized List<Device> devicesOf(String username) {
        return new ArrayList<>(devices.getOrDefault(username, new ArrayList<>()));
    }

    private void handle(HttpExchange ex) throws IOException {
        JsonObject reply;
        try {
            JsonObject body = JsonParser.parseString(read(ex.getRequestBody())).getAsJsonObject();
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : "";
            synchronized (this) {
                reply = answer(ex.getRequestURI().getPath(), body, token);
            }
        } catch (RuntimeException e) {
            reply = fail("Bad request");
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject answer(String path, JsonObject body, String token) {
        switch (path) {
            case "/account/lookup": {
                Account a = accounts.get(str(body, "username"));
                if (a == null) return fail("User does not exist");
                JsonObject r = new JsonObject();
                r.addProperty("userStatus", a.confirmed ? "CONFIRMED" : "UNCONFIRMED");
                return ok(r);
            }
            case "/account/signup": {
                String name = str(body, "username");
                if (accounts.containsKey(name) || find(str(body, "email")) != null) return fail("User already exists");
                Account a = new Account(name, str(body, "email"), str(body, "password"));
                accounts.put(name, a);
                mail(a);
                return ok(null);
            }
            case "/account/resend": {
                Account a = accounts.get(str(body, "username"));
                if (a == null) return fail("User does not exist");
                mail(a);
                return ok(null);
            }
            case "/account/confirm": {
                Account a = find(str(body, "email"));
                if (a == null || a.pendingCode == null || !a.pendingCode.equals(str(body, "code"))) {
                    return fail("Invalid verification code provided, please try again.");
                }
                a.confirmed = true;
                a.pendingCode = null;
                return ok(null);
            }
            case "/account/signin": {
                Account a = find(str(body, "username"));
                if (a == null || !a.password.equals(str(body, "password"))) return fail("Incorrect username or password");
                if (!a.confirmed) return fail("User is not confirmed.");
                String access = UUID.randomUUID().toString();
                sessions.put(access, a);
                JsonObject r = new JsonObject();
                r.addProperty("accessToken", access);
                r.addProperty("refreshToken", UUID.randomUUID().toString());
                r.addProperty("accountId", a.id);
                return ok(r);
            }
            case "/account/forgot": {
                Account a = find(str(body, "account"));
                if (a == null) return fail("Username/client id combination not found.");
                mail(a);
                JsonObject r = new JsonObject();
                r.addProperty("username", a.username);
                r.addProperty("email", a.email);
                return ok(r);
            }
            case "/account/reset": {
                Account a = find(str(body, "username"));
                if (a == null || a.pendingCode == null || !a.pendingCode.equals(str(body, "code"))) {
                    return fail("Invalid verification code provided, please try again.");
                }
                a.password = str(body, "password");
                a.pendingCode = null;
                a.confirmed = true;
                return ok(null);
            }
            case "/account/logout": {
                if (sessions.remove(token) == null) return fail("Access Token has been revoked");
                return ok(null);
            }
            case "/device/register": {
                Account a = sessions.get(token);
                if (a == null) return fail("Access Token has been revoked");
                List<Device> list = devices.computeIfAbsent(a.username, k -> new ArrayList<>());
                list.removeIf(d -> d.uuid.equals(str(body, "uuid")));
                list.add(new Device(str(body, "uuid"), str(body, "name"), str(body, "mac"), UUID.randomUUID().toString()));
                return ok(null);
            }
            case "/device/update": {
                Account a = sessions.get(token);
                if (a == null) return fail("Access Token has been revoked");
                List<Device> list = devices.getOrDefault(a.username, new ArrayList<>());
                for (int i = 0; i < list.size(); i++) {
                    Device d = list.get(i);
                    if (d.uuid.equals(str(body, "uuid"))) {
                        list.set(i, new Device(d.uuid, str(body, "name"), d.mac, d.activationCode));
                        return ok(null);
                    }
                }
                return fail("Device not found");
            }
            case "/skill/discover": {
                Account a = sessions.get(token);
                if (a == null || !a.id.equals(str(body, "accountId"))) return fail("Access Token has been revoked");
                com.google.gson.JsonArray list = new com.google.gson.JsonArray();
                for (Device d : devices.getOrDefault(a.username, new ArrayList<>())) {
                    JsonObject o = new JsonObject();
                    o.addProperty("endpointId", d.uuid);
                    o.addProperty("friendlyName", d.name);
                    list.add(o);
                }
                JsonObject o = ok(null);
                o.add("result", list);
                return o;
            }
            case "/client/register": {
                Account a = sessions.get(token);
                if (a == null) return fail("Access Token has been revoked");
                com.google.gson.JsonArray list = new com.google.gson.JsonArray();
                for (Device d : devices.getOrDefault(a.username, new ArrayList<>())) {
                    JsonObject o = new JsonObject();
                    o.addProperty("deviceUid", d.uuid);
                    o.addProperty("deviceName", d.name);
                    o.addProperty("activationCode", d.activationCode);
                    list.add(o);
                }
                JsonObject o = ok(null);
                o.add("result", list);
                return o;
            }
            case "/device/delete": {
                Account a = sessions.get(token);
                if (a == null) return fail("Access Token has been revoked");
                boolean removed = devices.getOrDefault(a.username, new ArrayList<>()).removeIf(d ->
                        d.uuid.equals(str(body, "deviceUid")) && d.activationCode.equals(str(body, "activationCode")));
                return removed ? ok(null) : fail("Device not found");
            }
            case "/skill/code": {
                Account a = sessions.get(token);
                if (a == null) return fail("Access Token has been revoked");
                String code = String.format("%06d", random.nextInt(1000000));
                skillCodes.values().remove(a.username); // a new code replaces the account's last one
                skillCodes.put(code, a.username);
                JsonObject r = new JsonObject();
                r.addProperty("code", code);
                JsonObject o = ok(r);
                o.addProperty("code", 0);
                return o;
            }
            case "/project/pid": {
                com.google.gson.JsonArray list = new com.google.gson.JsonArray();
                java.util.Set<String> seen = new java.util.HashSet<>();
                for (Skill k : skills) {
                    if (!seen.add(k.projectId)) continue;
                    JsonObject o = new JsonObject();
                    o.addProperty("projectName", k.projectName);
                    o.addProperty("projectId", k.projectId);
                    list.add(o);
                }
                JsonObject o = ok(null);
                o.add("result", list);
                return o;
            }
            case "/skill/project": {
                com.google.gson.JsonArray list = new com.google.gson.JsonArray();
                for (Skill k : skills) {
                    if (!k.projectId.equals(str(body, "projectId"))) continue;
                    JsonObject o = new JsonObject();
                    o.addProperty("skillId", k.skillId);
                    o.addProperty("skillName", k.skillName);
                    o.addProperty("stage", "live");
                    JsonObject auth = new JsonObject();
                    auth.addProperty("clientId", k.clientId);
                    auth.addProperty("clientSecret", k.clientSecret);
                    auth.addProperty("linkRedirectUri", k.redirectUri);
                    com.google.gson.JsonArray auths = new com.google.gson.JsonArray();
                    auths.add(auth);
                    o.add("skillAuth", auths);
                    JsonObject talk = new JsonObject();
                    talk.addProperty("examplePhrases", k.phrases);
                    com.google.gson.JsonArray talks = new com.google.gson.JsonArray();
                    talks.add(talk);
                    o.add("skillAlexaTalks", talks);
                    list.add(o);
                }
                JsonObject o = ok(null);
                o.add("result", list);
                return o;
            }
            case "/member/uid": {
                Account a = sessions.get(token);
                if (a == null) return fail("Access Token has been revoked");
                JsonObject r = new JsonObject();
                r.addProperty("memberUid", a.id);
                return ok(r);
            }
            case "/skill/state": {
                String state = "none";
                for (Account a : accounts.values()) {
                    if (a.id.equals(str(body, "memberUid")) && enabledSkills.contains(a.username + "/" + str(body, "skillId"))) state = "enable";
                }
                JsonObject r = new JsonObject();
                r.addProperty("state", state);
                return ok(r);
            }
            case "/skill/authcode": {
                Account a = sessions.get(token);
                if (a == null) return fail("Access Token has been revoked");
                String code = UUID.randomUUID().toString().replace("-", "");
                linkCodes.put(code, a.username);
                JsonObject r = new JsonObject();
                r.addProperty("content", code);
                return ok(r);
            }
            case "/skill/enable": {
                Account a = sessions.get(token);
                if (a == null) return fail("Access Token has been revoked");
                if (!a.username.equals(linkCodes.remove(str(body, "code")))) return fail("Invalid link code");
                if (str(body, "amazonAccessToken").isEmpty()) return fail("No Amazon access token");
                boolean known = false;
                for (Skill k : skills) known |= k.skillId.equals(str(body, "skillId"));
                if (!known) return fail("Unknown skill");
                enabledSkills.add(a.username + "/" + str(body, "skillId"));
                JsonObject r = new JsonObject();
                r.addProperty("accountId", a.id);
                return ok(r);
            }
            default:
                return fail("Unknown request " + path);
        }
    }

    /** An account by username or e-mail. */
    private Account find(String nameOrEmail) {
        Account a = accounts.get(nameOrEmail);
        if (a != null) return a;
        for (Account each : accounts.values()) {
            if (each.email.equalsIgnoreCase(nameOrEmail)) return each;
        }
        return null;
    }

    /** Mails the account's pending code, making one if none is pending. */
    private void mail(Account a) {
        if (a.pendingCode == null) a.pendingCode = String.format("%06d", random.nextInt(1000000));
        mailbox.computeIfAbsent(a.email, k -> new ArrayList<>()).add(a.pendingCode);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject ok(JsonObject result) {
        JsonObject o = new JsonObject();
        o.addProperty("code", "0");
        o.addProperty("message", "success");
        if (result != null) o.add("result", result);
        return o;
    }

    private static JsonObject fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", "1");
        o.addProperty("message", message);
        return o;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) bo.write(buf, 0, n);
        return bo.toString(StandardCharsets.UTF_8.name());
    }
}
