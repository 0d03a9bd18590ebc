/*
 * Stand-in for Baidu's sign-in service (not the real service): a small HTTP server on loopback
 * with accounts in memory. /oauth/2.0/authorize serves a plain sign-in form for a client and
 * redirect; a right user name and password send the browser to redirect_uri?code=..., a wrong one
 * shows the form again with a message. /oauth/2.0/token trades a code (once, for the client and
 * redirect it was given for) for an access and a refresh token. start() points the setting
 * baidu.oauth.domain at it.
 *
 *   java -cp <classes> standin.baidu.BaiduSignIn [port]
 */
package standin.baidu;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BaiduSignIn {
    private final Map<String, String> accounts = new ConcurrentHashMap<>();
    /** code -> client_id, redirect_uri and user it was given for */
    private final Map<String, String[]> codes = new ConcurrentHashMap<>();
    /** access token -> user */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private HttpServer server;

    public void addAccount(String user, String password) {
        accounts.put(user, password);
    }

    /** the user an access token was issued to, or null */
    public String accountOf(String accessToken) {
        return tokens.get(accessToken);
    }

    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.setProperty("baidu.oauth.domain", base);
        return base;
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = form(ex.getRequestURI().getRawQuery());
        q.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        switch (ex.getRequestURI().getPath()) {
            case "/oauth/2.0/authorize":
                signIn(ex, q);
                return;
            case "/oauth/2.0/token":
                token(ex, q);
                return;
            default:
                reply(ex, 404, "text/plain", "not found");
        }
    }

    private void signIn(HttpExchange ex, Map<String, String> q) throws IOException {
        String user = q.getOrDefault("username", "");
        String message = "";
        if (!user.isEmpty()) {
            if (q.getOrDefault("password", "").equals(accounts.get(user))) {
                String code = UUID.randomUUID().toString().replace("-", "");
                String redirect = q.getOrDefault("redirect_uri", "");
                codes.put(code, new String[]{q.getOrDefault("client_id", ""), redirect, user});
                ex.getResponseHeaders().add("Location", redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code);
                reply(ex, 302, "text/plain", "");
                return;
            }
            message = "<p>The user name or password is wrong.</p>";
        }
        StringBuilder hidden = new StringBuilder();
        for (String k : new String[]{"client_id", "display", "scope", "response_type", "redirect_uri"}) {
            hidden.append("<input type=\"hidden\" name=\"").append(k).append("\" value=\"")
                    .append(q.getOrDefault(k, "").replace("&", "&amp;").replace("\"", "&quot;")).append("\">");
        }
        reply(ex, 200, "text/html", "<html><body><h1>Sign in</h1>" + message
                + "<form method=\"post\" action=\"/oauth/2.0/authorize\">" + hidden
                + "<input name=\"username\"><input name=\"password\" type=\"password\">"
                + "<input type=\"submit\" value=\"Sign in\"></form></body></html>");
    }

    private void token(HttpExchange ex, Map<String, String> q) throws IOException {
        String[] given = codes.remove(q.getOrDefault("code", ""));
        if (!"authorization_code".equals(q.get("grant_type")) || given == null
                || !given[0].equals(q.get("client_id")) || !given[1].equals(q.get("redirect_uri"))) {
            reply(ex, 400, "application/json", "{\"error\":\"invalid_grant\"}");
            return;
        }
        String access = UUID.randomUUID().toString().replace("-", "");
        tokens.put(access, given[2]);
        reply(ex, 200, "application/json", "{\"access_token\":\"" + access + "\",\"refresh_token\":\""
                + UUID.randomUUID().toString().replace("-", "") + "\",\"expires_in\":2592000,\"scope\":\"basic\"}");
    }

    private static Map<String, String> form(String s) throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String p : s.split("&")) {
            int i = p.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(p.substring(0, i), "UTF-8"), URLDecoder.decode(p.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    private static void reply(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    public static void main(String[] args) throws Exception {
        BaiduSignIn s = new BaiduSignIn();
        s.addAccount("user", "password1");
        System.out.println("Baidu sign-in stand-in at " + s.start(args.length > 0 ? Integer.parseInt(args[0]) : 8096)
                + " (user / password1)");
        Thread.currentThread().join();
    }
}
