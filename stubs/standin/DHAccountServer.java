/*
 * Stand-in for the DH account and pay server (a sign-in and pay service, not rebuilt here): a small HTTP
 * server on this machine (the port of src/main/assets/dh_url_config.json) answering the requests the SDK
 * sends, told apart by their "action" parameter, in the reply shapes its callers parse. It makes guest,
 * email and channel accounts and their tokens, keeps them in memory, checks the tokens it issued, binds
 * channels to accounts, deletes accounts on request, and makes and verifies orders. Its web pages only
 * echo their address.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Each request goes through handle, which merges query and POST-body parameters and routes by
 * path. Addresses ending in .html get an echo page, the activation path goes to activate, and
 * everything else goes to answer, which switches on the action parameter. answer and activate both
 * lock this instance, so the account, guest, name, channel and order maps and the id counter
 * change under one lock. checked finds the caller's account from its accountid and token
 * parameters, and rejects an account marked for deletion or any token but its latest; quickSignin,
 * ssoLogin and create each issue a fresh token, so an earlier one stops passing. start must run
 * before the client sends anything, and requireActivation affects both existing accounts and,
 * through create, accounts made afterwards. A JSONException while answering becomes a reply with
 * result -99, still sent with status 200.
 */
public class DHAccountServer {

    public static final int PORT = 18480;
    private static DHAccountServer running;

    /** An account: a guest of one device, an email account, or an account made by a channel login. */
    static class Account {
        long id;
        String name, pwd, view, logintype, token, imei;
        boolean deleting, activated = true;
        final Map<String, JSONObject> bindings = new LinkedHashMap<>();
    }

    private final HttpServer server;
    private final Map<Long, Account> accounts = new HashMap<>();
    private final Map<String, Long> guests = new HashMap<>(), names = new HashMap<>(), channelAccounts = new HashMap<>();
    private final Map<String, JSONObject> orders = new HashMap<>();
    private long nextId = 100001;
    private int activationResult;
    private String activationCode;

    private DHAccountServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server once for this process and returns it. */
    public static synchronized DHAccountServer start() {
        if (running == null) {
            try {
                running = new DHAccountServer();
            } catch (IOException e) {
                throw new IllegalStateException("the DH server stand-in cannot listen on " + PORT, e);
            }
        }
        return running;
    }

    /**
     * From now on, guest accounts that are not yet activated are answered with this result (20 or 11004)
     * until they send the code; 0 asks for no activation.
     */
    public synchronized void requireActivation(int result, String code) {
        activationResult = result;
        activationCode = code;
        for (Account a : accounts.values()) {
            a.activated = false;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String reply;
        String type = "application/json";
        try {
            Map<String, String> p = params(ex.getRequestURI().getRawQuery());
            if ("POST".equals(ex.getRequestMethod())) {
                p.putAll(params(read(ex.getRequestBody())));
            }
            String path = ex.getRequestURI().getPath();
            if (path.endsWith(".html")) {
                type = "text/html";
                reply = "<html><body><h1>" + path + "</h1><p>" + ex.getRequestURI().getRawQuery() + "</p></body></html>";
            } else if (path.toLowerCase().endsWith("ajaxactivateaccount.ashx")) {
                reply = activate(p);
            } else {
                reply = answer(p.getOrDefault("action", ""), p);
            }
        } catch (JSONException e) {
            reply = "{\"result\":-99,\"resultInfo\":\"" + e.getMessage() + "\"}";
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized String answer(String action, Map<String, String> p) throws JSONException {
        switch (action) {
            case "quicksignin":
                return quickSignin(p.get("imei"));
            case "signin":
            case "guestlinksignin": {
                Account a = account(names.get(p.get("account")));
                if (a == null) {
                    return fail(-2, "No such account");
                }
                if (!a.pwd.equals(p.get("pwd"))) {
                    return fail(-1, "Wrong password");
                }
                if ("guestlinksignin".equals(action)) {
                    Account guest = account(parseId(p.get("accountid")));
                    if (guest != null) {
                        guest.bindings.put("esoul", linked("esoul", a));
                    }
                }
                return ok("data", data(a, "LoginType_Common"));
            }
            case "signup":
            case "guestlinksignup": {
                String name = p.get("account");
                if (names.containsKey(name)) {
                    return fail(-3, "That email already has an account");
                }
                Account a;
                if ("guestlinksignup".equals(action)) {
                    a = checked(p);
                    if (a == null) {
                        return fail(-1, "Sign in first");
                    }
                } else {
                    a = create("LoginType_Reg");
                }
                a.name = name;
                a.view = name;
                a.pwd = p.get("pwd");
                names.put(name, a.id);
                if ("guestlinksignup".equals(action)) {
                    a.bindings.put("esoul", linked("esoul", a));
                }
                return ok("data", data(a, "LoginType_Reg"));
            }
            case "historysignin": {
                Account a = checked(p);
                return a == null ? fail(-3, "Sign in again") : ok("data", data(a, "LoginType_Quick_History"));
            }
            case "securityhint": {
                Account a = checked(p);
                return new JSONObject().put("result", a != null && a.bindings.isEmpty() && a.pwd == null ? 1 : 0).toString();
            }
            case "tokencheck": {
                Account a = checked(p);
                if (a == null) {
                    return fail(-3, "token invalid");
                }
                return new JSONObject().put("result", 1).put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)).toString();
            }
            case "ssologin":
                return ssoLogin(p);
            case "guestlinksso":
                return linkChannel(p);
            case "querylinkedinfo": {
                Account a = checked(p);
                if (a == null) {
                    return fail(-1, "Sign in first");
                }
                return new JSONObject().put("result", 1).put("canBind", true).put("bindChannel", new JSONArray(a.bindings.values())).toString();
            }
            case "logoff":
            case "cancellogoff": {
                Account a = account(parseId(p.get("accountid")));
                if (a == null || !a.token.equals(p.get("token"))) {
                    return new JSONObject().put("resultCode", -1).toString();
                }
                a.deleting = "logoff".equals(action);
                return new JSONObject().put("resultCode", 10000).toString();
            }
            case "getoauthfriendid": {
                JSONArray friends = new JSONArray();
                for (String fbId : p.getOrDefault("friendids", "[]").replaceAll("[\\[\\]\\s\"]", "").split(",")) {
                    Long id = channelAccounts.get("facebook:" + fbId);
                    if (id != null) {
                        friends.put(new JSONObject().put("oAuthAccountId", String.valueOf(id)));
                    }
                }
                return new JSONObject().put("result", 1).put("friendList", friends).toString();
            }
            case "gameinvite":
                return checked(p) == null ? fail(-1, "Sign in first") : ok(null, null);
            case "order":
                return order(p);
            case "verify":
                return verify(p);
            default:
                return fail(-100, "unknown action " + action);
        }
    }

    private String quickSignin(String imei) throws JSONException {
        Long id = guests.get(imei);
        Account a = account(id);
        if (a == null) {
            a = create("LoginType_Quick_Visitor");
            a.imei = imei;
            a.name = "guest@" + a.id;
            a.view = "Guest" + a.id;
            guests.put(imei, a.id);
        }
        a.token = UUID.randomUUID().toString();
        JSONObject reply = new JSONObject().put("data", data(a, a.logintype)).put("resultInfo", "");
        if (a.deleting) {
            return reply.put("result", 11035).toString();
        }
        if (!a.activated && activationResult != 0) {
            return reply.put("result", activationResult).toString();
        }
        if (!a.bindings.isEmpty()) {
            return reply.put("result", 5).put("bindChannel", new JSONArray(a.bindings.values())).toString();
        }
        return reply.put("result", 1).put("bindChannel", new JSONArray()).put("canBind", true).toString();
    }

    private String activate(Map<String, String> p) throws JSONException {
        synchronized (this) {
            Account a = account(parseId(p.get("uid")));
            if (a == null || activationCode == null || !activationCode.equals(p.get("seq"))) {
                return new JSONObject().put("success", "-3").put("info", "Wrong activation code").toString();
            }
            a.activated = true;
            return new JSONObject().put("success", "1").put("info", "").toString();
        }
    }

    /** The channel account of a channel login's data: its channel and its id there. */
    private static String[] channelOf(String ssoData) throws JSONException {
        JSONObject sso = new JSONObject(ssoData == null || ssoData.isEmpty() ? "{}" : ssoData);
        for (String channel : new String[]{"google", "facebook"}) {
            if (sso.has(channel + "id")) {
                if (channel.equals("google") && !googleTokenNames(sso.optString("googletoken"), sso.getString("googleid"))) {
                    return null;
                }
                String name = sso.optString(channel + "account", sso.optString("name"));
                return new String[]{channel, sso.getString(channel + "id"), name};
            }
        }
        return null;
    }

    /** Whether the id token (sent Base64-encoded) was made for that Google account. */
    private static boolean googleTokenNames(String sent, String googleId) {
        try {
            String idToken = new String(java.util.Base64.getDecoder().decode(sent), StandardCharsets.UTF_8);
            String claims = new String(java.util.Base64.getUrlDecoder().decode(idToken), StandardCharsets.UTF_8);
            return new JSONObject(claims).optString("sub").equals(googleId);
        } catch (IllegalArgumentException | JSONException e) {
            return false;
        }
    }

    private String ssoLogin(Map<String, String> p) throws JSONException {
        String[] channel = channelOf(p.get("ssodata"));
        if (channel == null) {
            return fail(-2, "no channel login");
        }
        Account a = account(channelAccounts.get(channel[0] + ":" + channel[1]));
        if (a == null) {
            a = create("LoginType_Oauth");
            a.name = channel[0] + "@" + channel[1];
            a.view = channel[2].isEmpty() ? a.name : channel[2];
            a.bindings.put(channel[0], linked(channel));
            channelAccounts.put(channel[0] + ":" + channel[1], a.id);
        }
        a.token = UUID.randomUUID().toString();
        return sso(a);
    }

    private String linkChannel(Map<String, String> p) throws JSONException {
        Account guest = checked(p);
        if (guest == null) {
            return fail(-1, "Sign in first");
        }
        String[] channel = channelOf(p.get("ssodata"));
        if (channel == null) {
            return fail(-2, "no channel login");
        }
        if (guest.bindings.containsKey(channel[0])) {
            return fail(-3, "This account already has a " + channel[0] + " account");
        }
        if (channelAccounts.containsKey(channel[0] + ":" + channel[1])) {
            return fail(-4, "That " + channel[0] + " account belongs to another player");
        }
        guest.bindings.put(channel[0], linked(channel));
        channelAccounts.put(channel[0] + ":" + channel[1], guest.id);
        return sso(guest);
    }

    private static JSONObject linked(String[] channel) throws JSONException {
        return new JSONObject().put("channel", channel[0]).put("nickname", channel[2]).put("account", channel[2])
                .put("accountid", channel[1]);
    }

    private static JSONObject linked(String channel, Account a) throws JSONException {
        return new JSONObject().put("channel", channel).put("account", a.name).put("accountid", String.valueOf(a.id));
    }

    private String sso(Account a) throws JSONException {
        JSONObject d = data(a, a.logintype);
        return new JSONObject().put("result", 1).put("uid", d.get("accountid")).put("uname", a.name).put("accountview", a.view)
                .put("token", a.token).put("memo", "").put("logintype", a.logintype).put("region", "1")
                .put("timestamp", d.get("timestamp")).put("sign", d.get("sign")).put("userinfo", d.get("userinfo")).toString();
    }

    /** An order for the account whose token the request carries, or with no token for the user it names. */
    private String order(Map<String, String> p) throws JSONException {
        Account a = checked(p);
        String user = p.getOrDefault("token", "").isEmpty() ? p.getOrDefault("userid", "") : a == null ? "" : String.valueOf(a.id);
        if (user.isEmpty()) {
            return fail(-1, "Sign in first");
        }
        String dhorder = "DH" + System.currentTimeMillis() + orders.size();
        int cents = Math.round(Float.parseFloat(p.getOrDefault("price", "0")) * 100);
        JSONObject info = new JSONObject().put("dh_order", dhorder).put("result", 1).put("price", cents)
                .put("currency", p.get("currency")).put("proId", p.get("proid")).put("proName", p.get("proname")).put("sandbox", 1);
        orders.put(dhorder, info);
        return new JSONObject().put("result", 1).put("dhorder", dhorder).put("userid", user)
                .put("proid", p.get("proid")).put("price", p.get("price")).put("currency", p.get("currency"))
                .put("sdkClientOrder", p.get("memo")).put("oriPayInfo", p.get("proid")).put("orderInfo", info).toString();
    }

    private String verify(Map<String, String> p) throws JSONException {
        JSONObject order = orders.get(p.get("dhorder"));
        if (order == null || p.getOrDefault("sdkmemo", "").isEmpty()) {
            return fail(-1, "No such order");
        }
        return order.toString();
    }

    private Account create(String logintype) {
        Account a = new Account();
        a.id = nextId++;
        a.logintype = logintype;
        a.activated = activationResult == 0;
        a.token = UUID.randomUUID().toString();
        accounts.put(a.id, a);
        return a;
    }

    /** The account whose id and token the request gives, while the token is its latest. */
    private Account checked(Map<String, String> p) {
        Account a = account(parseId(p.get("accountid")));
        return a != null && !a.deleting && a.token.equals(p.get("token")) ? a : null;
    }

    private Account account(Long id) {
        return id == null ? null : accounts.get(id);
    }

    private static Long parseId(String text) {
        try {
            return Long.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static JSONObject data(Account a, String logintype) throws JSONException {
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        return new JSONObject().put("id", a.id).put("accountid", String.valueOf(a.id)).put("account", a.name)
                .put("accountview", a.view).put("mobileinfo", a.name).put("token", a.token).put("timestamp", timestamp)
                .put("sign", Integer.toHexString((a.id + a.token + timestamp).hashCode())).put("region", "1")
                .put("logintype", logintype).put("userinfo", new JSONObject().put("nickname", a.view).toString());
    }

    private static String ok(String key, Object value) throws JSONException {
        JSONObject reply = new JSONObject().put("result", 1);
        return (key == null ? reply : reply.put(key, value)).toString();
    }

    private static String fail(int result, String info) throws JSONException {
        return new JSONObject().put("result", result).put("resultInfo", info).toString();
    }

    private static Map<String, String> params(String query) {
        Map<String, String> p = new HashMap<>();
        if (query == null || query.isEmpty()) {
            return p;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return p;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }
}
