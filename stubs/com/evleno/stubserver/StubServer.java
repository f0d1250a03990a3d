// Stand-in for the app's backend API and for Salesforce's REST API (servers this machine can't reach): one small HTTP server on 127.0.0.1, state from StubState.
package com.evleno.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.evleno.stubserver.StubState.array;
import static com.evleno.stubserver.StubState.find;
import static com.evleno.stubserver.StubState.flag;
import static com.evleno.stubserver.StubState.iso;
import static com.evleno.stubserver.StubState.num;
import static com.evleno.stubserver.StubState.parseDate;
import static com.evleno.stubserver.StubState.str;

/**
 * Serves the app's backend under /api/ (baseUrl(), the value of the app's setting "evleno.baseUrl") and
 * Salesforce under /salesforce (salesforceUrl(), the instance_url handed out at Salesforce sign-in).
 * Answers come from the state and from what was sent; calls without valid credentials get 401.
 * Start it with StubServer.start(port or 0) and stop it with close().
 */
public final class StubServer implements Closeable {
    /** Answers one call; path holds the route's capture groups. */
    interface Handler {
        Reply handle(Call call, Matcher path) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final boolean open;
        final Handler handler;

        Route(String method, String pattern, boolean open, Handler handler) {
            this.method = method;
            this.pattern = Pattern.compile(pattern);
            this.open = open;
            this.handler = handler;
        }
    }

    /** A received call: path after the prefix, query and form (or multipart text) parameters, headers, body. */
    static final class Call {
        String method;
        String path;
        Map<String, String> query = new TreeMap<>();
        Map<String, String> form = new TreeMap<>();
        Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        byte[] body = new byte[0];
        byte[] file;
        String fileName;
        /** The app user id, or the Salesforce user id, the credentials belong to. */
        String user;

        String param(String name) {
            return query.containsKey(name) ? query.get(name) : form.get(name);
        }

        JsonElement json() {
            String text = new String(body, StandardCharsets.UTF_8);
            return text.trim().isEmpty() ? new JsonObject() : new JsonParser().parse(text);
        }
    }

    static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        String location;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(int status, JsonElement body) {
            return new Reply(status, "application/json; charset=UTF-8", body == null ? new byte[0] : body.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Reply ok(JsonElement body) {
            return json(200, body);
        }

        /** The app API's error object {"error":{"code","message"}}. */
        static Reply error(int status, int code, String message) {
            return json(status, o("error", o("code", code, "message", message)));
        }

        static Reply html(String html) {
            return new Reply(200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    private final HttpServer http;
    final StubState state;
    private final List<Route> api = new ArrayList<>();
    private final List<Route> salesforce = new ArrayList<>();

    private StubServer(int port, StubState state) throws IOException {
        this.state = state;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        loginRoutes();
        contentRoutes();
        collectionAndSearchRoutes();
        announcementRoutes();
        showcaseRoutes();
        personalContentRoutes();
        salesforceRoutes();
    }

    /** Starts a server on the port (0: a free one) with the state of stub-data.json. */
    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port, StubState.load());
        server.http.start();
        return server;
    }

    /** The app's API base URL, e.g. http://127.0.0.1:PORT/api/ (for the setting evleno.baseUrl). */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/";
    }

    /** Salesforce's instance URL, e.g. http://127.0.0.1:PORT/salesforce. */
    public String salesforceUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/salesforce";
    }

    @Override
    public void close() {
        http.stop(0);
    }

    // ---------------------------------------------------------------- plumbing

    private void route(String method, String pattern, Handler handler) {
        api.add(new Route(method, pattern, false, handler));
    }

    private void open(String method, String pattern, Handler handler) {
        api.add(new Route(method, pattern, true, handler));
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Call call = read(exchange);
            String rawPath = exchange.getRequestURI().getPath();
            if (rawPath.startsWith("/api/")) {
                call.path = rawPath.substring(5);
                reply = dispatch(api, call, this::appUser);
            } else if (rawPath.startsWith("/salesforce/")) {
                call.path = rawPath.substring(12);
                reply = dispatch(salesforce, call, this::salesforceUser);
            } else {
                reply = Reply.error(404, 404, "Not found");
            }
        } catch (Exception e) {
            reply = Reply.error(500, 500, String.valueOf(e));
        }
        if (reply.location != null) {
            exchange.getResponseHeaders().set("Location", reply.location);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        if (reply.body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        }
        exchange.close();
    }

    private interface Authenticator {
        String userOf(Call call);
    }

    private Reply dispatch(List<Route> routes, Call call, Authenticator authenticator) throws Exception {
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher matcher = route.pattern.matcher(call.path);
            if (!matcher.matches()) {
                continue;
            }
            pathKnown = true;
            if (!route.method.equals(call.method)) {
                continue;
            }
            if (!route.open) {
                call.user = authenticator.userOf(call);
                if (call.user == null) {
                    return routes == api ? Reply.error(401, 401, "Unauthorized")
                            : Reply.json(401, a(o("message", "Session expired or invalid", "errorCode", "INVALID_SESSION_ID")));
                }
            }
            synchronized (state) {
                return route.handler.handle(call, matcher);
            }
        }
        return pathKnown ? Reply.error(405, 405, "Method not allowed") : Reply.error(404, 404, "No endpoint " + call.path);
    }

    /** The app's credentials: the session's api key as X-Evleno-Key or EvlenoAuthorizationKey, or its V3 key as Bearer token. */
    private String appUser(Call call) {
        String authorization = call.headers.get("Authorization");
        String bearer = authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7) : null;
        for (String key : new String[]{call.headers.get("X-Evleno-Key"), call.headers.get("EvlenoAuthorizationKey"), state.v3Keys.get(bearer)}) {
            String user = state.userOf(key);
            if (user != null) {
                return user;
            }
        }
        return null;
    }

    private String salesforceUser(Call call) {
        String authorization = call.headers.get("Authorization");
        return authorization != null && authorization.startsWith("Bearer ") ? state.accessTokens.get(authorization.substring(7)) : null;
    }

    private static Call read(HttpExchange exchange) throws IOException {
        Call call = new Call();
        call.method = exchange.getRequestMethod();
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
            call.headers.put(header.getKey(), header.getValue().get(0));
        }
        call.body = readAll(exchange.getRequestBody());
        URI uri = exchange.getRequestURI();
        call.query = parseForm(uri.getRawQuery());
        String type = call.headers.getOrDefault("Content-Type", "");
        if (type.startsWith("application/x-www-form-urlencoded")) {
            call.form = parseForm(new String(call.body, StandardCharsets.UTF_8));
        } else if (type.startsWith("multipart/form-data")) {
            readMultipart(call, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        }
        // Salesforce's way to PATCH through POST.
        if ("PATCH".equals(call.query.get("_HttpMethod"))) {
            call.method = "PATCH";
        }
        return call;
    }

    /** Text parts go to form, the part with a file name to file/fileName. */
    private static void readMultipart(Call call, String boundary) {
        String body = new String(call.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split("--" + Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (!name.find()) {
                continue;
            }
            if (fileName.find()) {
                call.file = content.getBytes(StandardCharsets.ISO_8859_1);
                call.fileName = new String(fileName.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                call.form.put(name.group(1), new String(call.file, StandardCharsets.UTF_8));
            } else {
                call.form.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static Map<String, String> parseForm(String encoded) {
        Map<String, String> values = new TreeMap<>();
        if (encoded != null) {
            for (String pair : encoded.split("&")) {
                if (!pair.isEmpty()) {
                    int equals = pair.indexOf('=');
                    values.put(URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8),
                            equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return values;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    /** A JSON object from key/value pairs (String, Number, Boolean, JsonElement or null). */
    static JsonObject o(Object... pairs) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            object.add((String) pairs[i], j(pairs[i + 1]));
        }
        return object;
    }

    static JsonArray a(Object... values) {
        JsonArray array = new JsonArray();
        for (Object value : values) {
            array.add(j(value));
        }
        return array;
    }

    private static JsonElement j(Object value) {
        return value == null ? JsonNull.INSTANCE : value instanceof JsonElement ? (JsonElement) value
                : value instanceof Number ? new JsonPrimitive((Number) value)
                : value instanceof Boolean ? new JsonPrimitive((Boolean) value) : new JsonPrimitive(value.toString());
    }

    private static JsonObject copy(JsonObject object, String... without) {
        JsonObject copy = object.deepCopy();
        for (String key : without) {
            copy.remove(key);
        }
        return copy;
    }

    private static int intParam(Call call, String name, int fallback) {
        try {
            return call.param(name) == null ? fallback : Integer.parseInt(call.param(name));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String sha1(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String enc(String value) {
        return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    // ---------------------------------------------------------------- login, user, organisation

    private void loginRoutes() {
        open("GET", "login/options/([^/]+)", (call, path) -> {
            if (!path.group(1).equalsIgnoreCase(str(state.organisation(), "alias"))) {
                return Reply.error(404, 404, "Unknown organisation " + path.group(1));
            }
            JsonArray options = new JsonArray();
            for (JsonElement element : state.list("loginOptions")) {
                JsonObject option = element.getAsJsonObject().deepCopy();
                if (option.has("id")) {
                    option.addProperty("loginUrl", baseUrl() + "login/sso/" + str(option, "id"));
                }
                options.add(option);
            }
            return Reply.ok(options);
        });
        open("POST", "login", (call, path) -> login(call));
        open("POST", "login/apikeyv3", (call, path) -> {
            String apiKey = call.param("apikey");
            if (state.userOf(apiKey) == null || call.param("email") == null || call.param("email").isEmpty()) {
                return Reply.error(401, 401, "Unknown api key");
            }
            return Reply.ok(o("apikeyv3", state.issueV3Key(apiKey)));
        });
        open("POST", "login/resetPassword", (call, path) -> {
            JsonObject user = find(state.list("users"), "emailAddress", call.param("username"));
            // The app names the organisation by its environment's URL: the alias, or this server's address.
            String org = call.param("org");
            boolean known = user != null && (str(state.organisation(), "alias").equalsIgnoreCase(org) || URI.create(baseUrl()).getAuthority().equals(org))
                    && call.param("token") != null && !call.param("token").isEmpty();
            if (known) {
                user.addProperty("passwordResetRequestedAt", iso(now()));
            }
            return Reply.ok(o("success", known, "notification", o("message", known
                    ? "We sent instructions to reset your password to " + call.param("username")
                    : "There is no account for " + call.param("username"))));
        });
        open("GET", "login/sso/([^/]+)", (call, path) -> singleSignOn(call, path.group(1)));
        route("GET", "user/([^/]+)", (call, path) -> {
            JsonObject user = state.byId("users", path.group(1));
            return user == null || !call.user.equals(path.group(1)) ? Reply.error(403, 403, "Forbidden") : Reply.ok(userJson(user));
        });
        route("POST", "user/([^/]+)", (call, path) -> {
            JsonObject user = state.byId("users", path.group(1));
            if (user == null || !call.user.equals(path.group(1))) {
                return Reply.error(403, 403, "Forbidden");
            }
            for (String key : new String[]{"device_pn_id", "app_distr_type", "update_complete"}) {
                if (call.param(key) != null) {
                    user.addProperty(key, call.param(key));
                }
            }
            if ("true".equals(call.param("consentGiven"))) {
                user.addProperty("consentGivenAt", now() / 1000);
            }
            if (call.headers.containsKey("X_EVLENO_NOTIFICATION_SUBSCRIPTIONS")) {
                user.addProperty("notificationSubscriptions", call.headers.get("X_EVLENO_NOTIFICATION_SUBSCRIPTIONS"));
            }
            return Reply.ok(userJson(user));
        });
        route("GET", "users/me\\.json", (call, path) -> Reply.ok(o("response", userJson(state.byId("users", call.user)))));
        route("GET", "organisation/([^/]+)", (call, path) -> path.group(1).equals(str(state.organisation(), "id"))
                ? Reply.ok(state.organisation()) : Reply.error(404, 404, "Unknown organisation"));
    }

    /**
     * Username/password (or demo) sign-in: 40103 wrong user or password, 40112 password expired (unless a
     * new one is given), 40105 account in use on another device (unless force). Answers apiKey,
     * organisationId and userId.
     */
    private Reply login(Call call) {
        JsonObject organisation = state.organisation();
        JsonObject user;
        if ("true".equals(call.param("demo"))) {
            JsonObject demo = state.db.getAsJsonObject("demo");
            user = demo != null && str(demo, "alias").equalsIgnoreCase(call.param("organisation")) ? state.byId("users", str(demo, "userId")) : null;
        } else {
            user = str(organisation, "alias").equalsIgnoreCase(call.param("organisation")) ? userByLogin(call.param("username")) : null;
            if (user != null && !str(user, "password").equals(call.param("password"))) {
                user = null;
            }
        }
        if (user == null) {
            return Reply.error(401, 40103, "Wrong username or password");
        }
        String newPassword = call.param("newPassword");
        if (flag(user, "passwordExpired")) {
            if (newPassword == null || newPassword.isEmpty() || newPassword.equals(call.param("password"))) {
                return Reply.error(401, 40112, "Your password has expired");
            }
            user.addProperty("password", newPassword);
            user.addProperty("passwordExpired", false);
        }
        String userId = str(user, "id");
        String device = call.headers.get("X-Evleno-Dev-Id");
        List<String> otherDevices = new ArrayList<>();
        for (Map.Entry<String, String[]> session : state.sessions.entrySet()) {
            if (userId.equals(session.getValue()[0]) && session.getValue()[1] != null && !session.getValue()[1].equals(device)) {
                otherDevices.add(session.getKey());
            }
        }
        if (!otherDevices.isEmpty() && !"true".equals(call.param("force"))) {
            return Reply.error(409, 40105, "This account is in use on another device");
        }
        state.sessions.keySet().removeAll(otherDevices);
        String apiKey = state.openSession(userId, device);
        return Reply.ok(o("apiKey", apiKey, "organisationId", num(organisation, "id", 0), "userId", num(user, "id", 0)));
    }

    private JsonObject userByLogin(String login) {
        JsonObject user = find(state.list("users"), "emailAddress", login);
        return user != null ? user : find(state.list("users"), "userName", login);
    }

    private JsonObject userJson(JsonObject user) {
        JsonObject json = copy(user, "password", "passwordExpired", "channels", "division", "announcementsReadAt", "showcasesReadAt");
        JsonObject policy = state.db.getAsJsonObject("privacyPolicy");
        json.add("organisationId", state.organisation().get("id"));
        json.addProperty("privacyPolicyUrl", str(policy, "url"));
        json.addProperty("privacyPolicyUpdatedAt", num(policy, "updatedAt", 0));
        return json;
    }

    /**
     * The sign-in page of a Crm (Salesforce) or Saml login option: without a username a form asking for
     * one, else a redirect to salesapp://crmservices/… or salesapp://sso/… carrying the credentials.
     */
    private Reply singleSignOn(Call call, String optionId) {
        JsonObject option = find(state.list("loginOptions"), "id", optionId);
        String username = call.param("username");
        if (option == null) {
            return Reply.error(404, 404, "Unknown login option");
        } else if (username == null || username.isEmpty()) {
            return Reply.html("<html><body><h1>" + str(option, "name") + "</h1><form method=\"get\">"
                    + "<input name=\"username\" placeholder=\"Username\"><button>Sign in</button></form></body></html>");
        }
        String redirect;
        JsonObject organisation = state.organisation();
        if ("Crm".equals(str(option, "type"))) {
            JsonObject salesforceUser = find(state.salesforce().getAsJsonArray("users"), "Username", username);
            JsonObject user = salesforceUser == null ? null : state.byId("users", str(salesforceUser, "evlenoUser"));
            if (salesforceUser == null) {
                redirect = "salesapp://crmservices/loginnosfaccess";
            } else if (user == null) {
                redirect = "salesapp://crmservices/loginnouser";
            } else {
                String salesforceId = str(salesforceUser, "Id");
                String[] tokens = state.issueSalesforceTokens(salesforceId);
                String orgId = str(state.salesforce(), "organizationId");
                redirect = "salesapp://crmservices/loginsuccessful?apiKey=" + enc(state.openSession(str(user, "id"), null))
                        + "&organisationId=" + str(organisation, "id") + "&userId=" + str(user, "id")
                        + "&accessToken=" + enc(tokens[0]) + "&refreshToken=" + enc(tokens[1])
                        + "&serviceUrl=" + enc(salesforceUrl()) + "&identityUrl=" + enc(salesforceUrl() + "/id/" + orgId + "/" + salesforceId)
                        + "&salesforce_instance_id=" + enc(orgId) + "&salesforce_instance_name=" + enc(str(state.salesforce(), "instanceName"));
            }
        } else {
            JsonObject user = userByLogin(username);
            redirect = user == null ? "salesapp://sso/loginfailed?error%5Bcode%5D=40103&error%5Bmessage%5D=" + enc("Unknown user " + username)
                    : "salesapp://sso/loginsuccessful?apiKey=" + enc(state.openSession(str(user, "id"), null))
                    + "&organisationId=" + str(organisation, "id") + "&userId=" + str(user, "id");
        }
        Reply reply = new Reply(302, "text/plain", new byte[0]);
        reply.location = redirect;
        return reply;
    }

    // ---------------------------------------------------------------- content: assets, profiles, files, ratings, comments

    private void contentRoutes() {
        route("GET", "asset", (call, path) -> {
            JsonArray files = new JsonArray();
            for (JsonObject asset : visibleAssets(call.user)) {
                files.add(assetJson(asset));
            }
            return Reply.ok(o("assetsHash", sha1(files.toString()), "files", files, "tags", state.list("tags")));
        });
        route("GET", "profile", (call, path) -> {
            JsonArray profiles = new JsonArray();
            for (JsonObject channel : channelsOf(call.user)) {
                profiles.add(channel);
            }
            JsonObject json = state.db.getAsJsonObject("iconConfig").deepCopy();
            json.addProperty("hash", sha1(profiles.toString()));
            json.addProperty("timestamp", num(state.db, "contentTimestamp", 0));
            json.add("profiles", profiles);
            return Reply.ok(json);
        });
        route("GET", "crm/field", (call, path) -> {
            JsonObject fields = state.db.getAsJsonObject("crmFields").deepCopy();
            // Salesforce field definitions only for organisations whose CRM is Salesforce.
            if (!"salesforce".equals(str(state.organisation().getAsJsonObject("crmService"), "type"))) {
                fields.remove("crmServiceContact");
                fields.remove("crmServiceLead");
            }
            return Reply.ok(fields);
        });
        route("GET", "files/(orig|rendered_pages)/([^/]+)/([^/]+)", (call, path) -> {
            JsonObject asset = assetFor(call.user, path.group(2));
            if (asset == null || !state.files.containsKey(path.group(2))) {
                return Reply.error(404, 404, "No such file");
            } else if (asset.has("fileUnavailable") && "orig".equals(path.group(1))) {
                return Reply.error(503, 503, "File storage unavailable");
            } else if ("rendered_pages".equals(path.group(1))) {
                int width = Math.min(1024, Math.max(1, intParam(call, "width", 240)));
                int height = Math.min(1024, Math.max(1, intParam(call, "height", 240)));
                return new Reply(200, "image/png", StubState.png(width, height, StubState.colour(asset)));
            }
            return new Reply(200, mimeType(str(asset, "name")), state.files.get(path.group(2)));
        });
        route("GET", "asset/rating", (call, path) -> {
            JsonArray ratings = new JsonArray();
            for (JsonElement element : state.list("ratings")) {
                if (call.user.equals(str(element.getAsJsonObject(), "user"))) {
                    ratings.add(copy(element.getAsJsonObject(), "user"));
                }
            }
            return Reply.ok(o("success", true, "ratings", ratings));
        });
        route("GET", "asset/([^/]+)/comments", (call, path) -> {
            if (assetFor(call.user, path.group(1)) == null) {
                return Reply.error(404, 404, "No such asset");
            }
            return comments(call, path.group(1));
        });
        route("PUT", "asset/([^/]+)/comments", (call, path) -> {
            String message = call.param("comment");
            if (assetFor(call.user, path.group(1)) == null) {
                return Reply.error(404, 404, "No such asset");
            } else if (message == null || message.trim().isEmpty()) {
                return Reply.ok(o("success", false));
            }
            long seconds = now() / 1000;
            JsonObject comment = o("id", state.newId("cm"), "asset_id", path.group(1), "creator", Long.parseLong(call.user),
                    "message", message, "created_at", seconds, "updated_at", seconds);
            state.list("comments").add(comment);
            return Reply.ok(o("success", true, "comment", commentJson(comment)));
        });
        route("DELETE", "comment/([^/]+)", (call, path) -> {
            JsonObject comment = state.byId("comments", path.group(1));
            if (comment == null || comment.has("deletedAt")) {
                return Reply.error(404, 404, "No such comment");
            } else if (!call.user.equals(str(comment, "creator"))) {
                return Reply.error(403, 403, "Only the author can delete a comment");
            }
            comment.addProperty("deletedAt", now() / 1000);
            return Reply.ok(o("success", true));
        });
        route("GET", "comment", (call, path) -> comments(call, call.param("asset_id")));
        route("GET", "asset/([^/]+)", (call, path) -> {
            JsonObject asset = assetFor(call.user, path.group(1));
            return asset == null ? Reply.error(404, 404, "No such asset") : Reply.ok(assetJson(asset));
        });
        route("POST", "asset/([^/]+)", (call, path) -> {
            if (assetFor(call.user, path.group(1)) == null) {
                return Reply.error(404, 404, "No such asset");
            }
            long timestamp = intParam(call, "timestamp", (int) (now() / 1000));
            JsonObject rating = null;
            for (JsonElement element : state.list("ratings")) {
                JsonObject candidate = element.getAsJsonObject();
                if (call.user.equals(str(candidate, "user")) && path.group(1).equals(str(candidate, "asset-id"))) {
                    rating = candidate;
                }
            }
            if (rating == null) {
                rating = o("user", call.user, "asset-id", path.group(1), "last-updated", 0);
                state.list("ratings").add(rating);
            }
            // A rating older than the stored one does not replace it.
            if (timestamp >= num(rating, "last-updated", 0)) {
                rating.addProperty("rating", intParam(call, "rating", 0));
                rating.addProperty("last-updated", timestamp);
            }
            return Reply.ok(o("success", true, "rating", copy(rating, "user")));
        });
        route("DELETE", "asset/([^/]+)", (call, path) -> {
            JsonObject asset = state.byId("assets", path.group(1));
            if (asset == null || !call.user.equals(str(asset, "owner"))) {
                return Reply.error(403, 403, "Only personal assets can be deleted");
            }
            state.list("assets").remove(asset);
            state.files.remove(path.group(1));
            return Reply.ok(o("success", true));
        });
        open("GET", "catalog/([^/]+)/preview", (call, path) -> {
            JsonObject catalog = state.byId("catalogs", path.group(1));
            if (catalog == null) {
                return Reply.error(404, 404, "No such catalog");
            }
            StringBuilder html = new StringBuilder("<html><body><h1>").append(str(catalog, "title")).append("</h1><ul>");
            for (JsonElement item : catalog.getAsJsonArray("assets")) {
                html.append("<li>").append(str(state.byId("assets", str(item.getAsJsonObject(), "asset")), "display_name")).append("</li>");
            }
            return Reply.html(html.append("</ul></body></html>").toString());
        });
    }

    /** The channels assigned to the user, as profile JSON. */
    private List<JsonObject> channelsOf(String userId) {
        List<JsonObject> channels = new ArrayList<>();
        JsonObject user = state.byId("users", userId);
        for (JsonElement id : array(user, "channels")) {
            JsonObject channel = state.byId("channels", id.getAsString());
            if (channel != null) {
                channels.add(channel);
            }
        }
        return channels;
    }

    /** Assets the user's channels show or use (files, backgrounds, logos), and the organisation's. */
    private List<JsonObject> visibleAssets(String userId) {
        Set<String> ids = new HashSet<>(Arrays.asList(str(state.organisation(), "background"), str(state.organisation(), "logo")));
        for (JsonObject channel : channelsOf(userId)) {
            collectFiles(channel, ids);
        }
        List<JsonObject> assets = new ArrayList<>();
        for (JsonElement element : state.list("assets")) {
            if (ids.contains(str(element.getAsJsonObject(), "id"))) {
                assets.add(element.getAsJsonObject());
            }
        }
        return assets;
    }

    private static void collectFiles(JsonObject node, Set<String> ids) {
        for (String key : new String[]{"file", "background", "logo", "templateConfigAssetId"}) {
            if (str(node, key) != null) {
                ids.add(str(node, key));
            }
        }
        if (node.has("structure")) {
            for (JsonElement child : node.getAsJsonArray("structure")) {
                collectFiles(child.getAsJsonObject(), ids);
            }
        }
    }

    /** An asset the user may see: in the user's channels, or the user's own personal asset. */
    private JsonObject assetFor(String userId, String assetId) {
        JsonObject asset = state.byId("assets", assetId);
        if (asset == null) {
            return null;
        } else if (asset.has("owner")) {
            return userId.equals(str(asset, "owner")) ? asset : null;
        }
        for (JsonObject visible : visibleAssets(userId)) {
            if (visible == asset) {
                return asset;
            }
        }
        return null;
    }

    /** An asset as the app reads it (Asset(JsonElement)): the data minus what makes the file, plus urls and size. */
    private JsonObject assetJson(JsonObject asset) {
        JsonObject json = copy(asset, "pages", "width", "height", "color", "seconds", "html", "owner");
        String id = str(asset, "id");
        String url = baseUrl() + "files/orig/" + id + "/" + enc(str(asset, "name"));
        json.addProperty("uri", url);
        json.addProperty("previewUrlString", url.replace("/orig/", "/rendered_pages/") + "?width=240&height=240");
        json.addProperty("slug", id);
        json.addProperty("timestamp", num(state.db, "contentTimestamp", 0));
        json.addProperty("pageCount", asset.has("pages") ? asset.getAsJsonArray("pages").size() : 0);
        json.addProperty("expiresAt", 0);
        json.addProperty("open_external", false);
        json.addProperty("onlyShareEntireDocument", false);
        json.add("lockedPages", new JsonArray());
        if (!json.has("display_name")) {
            json.addProperty("display_name", str(asset, "name"));
        }
        if (!json.has("permissions")) {
            json.add("permissions", o("share", true, "annotate", true, "download", true));
        }
        return json;
    }

    private static String mimeType(String name) {
        String lower = name == null ? "" : name.toLowerCase(Locale.ENGLISH);
        return lower.endsWith(".pdf") ? "application/pdf" : lower.endsWith(".png") ? "image/png" : lower.endsWith(".wav") ? "audio/wav"
                : lower.endsWith(".zip") ? "application/zip" : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg"
                : lower.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
    }

    /** Comments (of one asset, or of every asset the user sees) changed since "since" (s), paged by offset/limit. */
    private Reply comments(Call call, String assetId) {
        long since = intParam(call, "since", 0);
        int offset = intParam(call, "offset", 0);
        int limit = intParam(call, "limit", 20);
        List<JsonObject> live = new ArrayList<>();
        List<JsonObject> deleted = new ArrayList<>();
        for (JsonElement element : state.list("comments")) {
            JsonObject comment = element.getAsJsonObject();
            String commentAsset = str(comment, "asset_id");
            if ((assetId == null || assetId.equals(commentAsset)) && assetFor(call.user, commentAsset) != null) {
                if (comment.has("deletedAt")) {
                    if (num(comment, "deletedAt", 0) >= since) {
                        deleted.add(o("id", str(comment, "id"), "asset_id", commentAsset));
                    }
                } else if (num(comment, "updated_at", 0) >= since) {
                    live.add(commentJson(comment));
                }
            }
        }
        return Reply.ok(o("comments", page(live, offset, limit), "deletedComments", page(deleted, offset, limit)));
    }

    private JsonObject commentJson(JsonObject comment) {
        JsonObject creator = state.byId("users", str(comment, "creator"));
        String[] names = str(creator, "contactName").split(" ", 2);
        JsonObject json = copy(comment, "creator", "deletedAt");
        json.add("creator", o("id", num(creator, "id", 0), "first_name", names[0], "last_name", names.length > 1 ? names[1] : ""));
        return json;
    }

    private static JsonArray page(List<JsonObject> items, int offset, int limit) {
        JsonArray page = new JsonArray();
        for (int i = Math.max(0, offset); i < items.size() && page.size() < limit; i++) {
            page.add(items.get(i));
        }
        return page;
    }

    // ---------------------------------------------------------------- collections change sets, search

    private void collectionAndSearchRoutes() {
        route("POST", "collectionschangeset", (call, path) -> changeSet(call));
        route("GET", "search/query", (call, path) -> search(call));
        route("GET", "search/recent", (call, path) -> {
            JsonArray items = new JsonArray();
            JsonArray searches = state.list("recentSearches");
            for (int i = searches.size() - 1; i >= 0 && items.size() < 10; i--) {
                if (call.user.equals(str(searches.get(i).getAsJsonObject(), "user"))) {
                    items.add(copy(searches.get(i).getAsJsonObject(), "user"));
                }
            }
            return Reply.ok(o("response", o("items", items, "count", items.size())));
        });
    }

    /**
     * Applies the client's change set (collections and items added, updated, removed) and answers every
     * collection as it differs from the client's change-set version: "added" (with the client's
     * externalId when it was added by this call), "updated", "unchanged" or "removed". An update made on
     * an older version than the server's is dropped and the server's state is sent back instead.
     */
    private Reply changeSet(Call call) {
        JsonObject body = call.json().getAsJsonObject();
        String owner = call.user;
        int serverVersion = (int) num(state.changeSets(), owner, 0);
        int clientVersion = "true".equals(call.param("reset_changeset")) ? 0 : (int) num(body, "version", 0);
        int next = serverVersion + 1;
        boolean changed = false;
        Map<String, String> externalIds = new LinkedHashMap<>();
        if ("updated".equals(str(body, "status"))) {
            for (JsonElement element : array(body, "collections")) {
                JsonObject sent = element.getAsJsonObject();
                String status = str(sent, "status");
                JsonObject collection = ownedCollection(owner, str(sent, "id"));
                if ("added".equals(status)) {
                    String stamp = iso(now());
                    collection = o("id", state.newId("col"), "owner", owner, "name", str(sent, "name"), "createdAt", stamp,
                            "updatedAt", stamp, "itemsUpdatedAt", stamp, "version", 1, "itemsVersion", 0,
                            "createdV", next, "changedV", next, "itemsChangedV", next, "items", new JsonArray());
                    state.list("collections").add(collection);
                    externalIds.put(str(collection, "id"), str(sent, "externalId"));
                    changed = true;
                } else if (collection == null || collection.has("removedV")) {
                    continue;
                } else if ("updated".equals(status) || "removed".equals(status)) {
                    if (num(sent, "version", 0) != num(collection, "version", 0)) {
                        collection.addProperty("changedV", next);
                    } else if ("removed".equals(status)) {
                        collection.addProperty("removedV", next);
                    } else {
                        collection.addProperty("name", str(sent, "name"));
                        collection.addProperty("version", num(collection, "version", 0) + 1);
                        collection.addProperty("changedV", next);
                        collection.addProperty("updatedAt", iso(now()));
                    }
                    changed = true;
                }
                if (!collection.has("removedV") && "updated".equals(str(sent, "itemsStatus"))) {
                    applyItems(collection, array(sent, "items"), next, externalIds);
                    changed = true;
                }
            }
        }
        if (changed) {
            serverVersion = next;
            state.changeSets().addProperty(owner, serverVersion);
        }
        JsonArray collections = new JsonArray();
        boolean updated = changed || serverVersion != clientVersion;
        if (updated) {
            for (JsonElement element : state.list("collections")) {
                JsonObject collection = element.getAsJsonObject();
                if (owner.equals(str(collection, "owner"))) {
                    JsonObject json = collectionJson(collection, clientVersion, externalIds);
                    if (json != null) {
                        collections.add(json);
                    }
                }
            }
        }
        return Reply.ok(o("response", o("status", updated ? "updated" : "unchanged", "version", serverVersion, "collections", collections)));
    }

    private JsonObject ownedCollection(String owner, String id) {
        JsonObject collection = state.byId("collections", id);
        return collection != null && owner.equals(str(collection, "owner")) ? collection : null;
    }

    /** Items in the order the client sent them (new ones get ids), the others after them. */
    private void applyItems(JsonObject collection, JsonArray sentItems, int next, Map<String, String> externalIds) {
        JsonArray items = collection.getAsJsonArray("items");
        JsonArray ordered = new JsonArray();
        for (JsonElement element : sentItems) {
            JsonObject sent = element.getAsJsonObject();
            String status = str(sent, "status");
            JsonObject item = find(items, "id", str(sent, "id"));
            if ("added".equals(status) || item == null && !"removed".equals(status) && str(sent, "assetMobileApiId") != null) {
                item = o("id", state.newId("ci"), "createdAt", iso(now()), "version", 0, "createdV", next);
                externalIds.put(str(item, "id"), str(sent, "externalId"));
                status = "updated";
            }
            if (item == null || ordered.contains(item)) {
                continue;
            }
            if ("removed".equals(status)) {
                item.addProperty("removedV", next);
            } else if ("updated".equals(status) && (num(item, "version", 0) == 0 || num(sent, "version", 0) == num(item, "version", 0))) {
                for (String key : new String[]{"assetMobileApiId", "assetLatestMobileApiId", "page", "annotations"}) {
                    item.add(key, sent.has(key) ? sent.get(key) : JsonNull.INSTANCE);
                }
                item.addProperty("version", num(item, "version", 0) + 1);
                item.addProperty("changedV", next);
                item.addProperty("updatedAt", iso(now()));
            } else if ("updated".equals(status)) {
                item.addProperty("changedV", next);
            }
            ordered.add(item);
        }
        for (JsonElement item : items) {
            if (!ordered.contains(item)) {
                ordered.add(item);
            }
        }
        collection.add("items", ordered);
        collection.addProperty("itemsVersion", num(collection, "itemsVersion", 0) + 1);
        collection.addProperty("itemsChangedV", next);
        collection.addProperty("itemsUpdatedAt", iso(now()));
    }

    /** The collection as the client at clientVersion needs it, or null when the client needn't hear of it. */
    private JsonObject collectionJson(JsonObject collection, int clientVersion, Map<String, String> externalIds) {
        String id = str(collection, "id");
        boolean known = num(collection, "createdV", 0) <= clientVersion;
        if (collection.has("removedV")) {
            return known ? o("id", id, "version", num(collection, "version", 0), "status", "removed") : null;
        }
        String status = !known ? "added" : num(collection, "changedV", 0) > clientVersion ? "updated" : "unchanged";
        boolean itemsChanged = !known || num(collection, "itemsChangedV", 0) > clientVersion;
        JsonObject json = o("id", id, "name", str(collection, "name"), "version", num(collection, "version", 0),
                "externalId", externalIds.get(id), "status", status, "itemsVersion", num(collection, "itemsVersion", 0),
                "itemsStatus", itemsChanged ? "updated" : "unchanged", "itemsUpdatedAt", str(collection, "itemsUpdatedAt"),
                "createdAt", str(collection, "createdAt"), "updatedAt", str(collection, "updatedAt"));
        if (itemsChanged) {
            JsonArray items = new JsonArray();
            for (JsonElement element : collection.getAsJsonArray("items")) {
                JsonObject item = element.getAsJsonObject();
                boolean itemKnown = known && num(item, "createdV", 0) <= clientVersion;
                if (item.has("removedV")) {
                    if (itemKnown) {
                        items.add(o("id", str(item, "id"), "version", num(item, "version", 0), "status", "removed"));
                    }
                    continue;
                }
                JsonObject asset = state.byId("assets", str(item, "assetMobileApiId"));
                JsonObject itemJson = copy(item, "createdV", "changedV");
                itemJson.addProperty("status", !itemKnown ? "added" : num(item, "changedV", 0) > clientVersion ? "updated" : "unchanged");
                itemJson.addProperty("externalId", externalIds.get(str(item, "id")));
                if (!itemJson.has("assetLatestMobileApiId") || itemJson.get("assetLatestMobileApiId").isJsonNull()) {
                    itemJson.add("assetLatestMobileApiId", item.get("assetMobileApiId"));
                }
                if (asset != null) {
                    JsonObject assetJson = assetJson(asset);
                    itemJson.addProperty("assetFileName", str(asset, "name"));
                    itemJson.addProperty("assetDisplayName", str(assetJson, "display_name"));
                    itemJson.addProperty("assetType", str(asset, "type"));
                    itemJson.addProperty("assetPreviewUrl", str(assetJson, "previewUrlString"));
                }
                items.add(itemJson);
            }
            json.add("items", o("items", items));
        }
        return json;
    }

    /**
     * Searches the user's assets: q (all words, or the exact phrase), in titles only or also in
     * descriptions, tags and document text; tag-ids (all of them) and asset-types filter; offset/limit page.
     * Recorded as a recent search unless amnesia=true.
     */
    private Reply search(Call call) {
        String query = call.param("q") == null ? "" : call.param("q").trim().toLowerCase(Locale.ROOT);
        boolean exact = "true".equals(call.param("exact"));
        boolean titleOnly = "true".equals(call.param("title-only"));
        List<String> tagIds = call.param("tag-ids") == null ? new ArrayList<>() : Arrays.asList(call.param("tag-ids").split(","));
        List<String> types = call.param("asset-types") == null ? null : Arrays.asList(call.param("asset-types").split(","));
        List<String> words = exact || query.isEmpty() ? Arrays.asList(query) : Arrays.asList(query.split("\\s+"));
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject asset : visibleAssets(call.user)) {
            String type = str(asset, "type");
            if ("background".equals(type) || "logo".equals(type) || types != null && !types.contains(type)) {
                continue;
            }
            JsonArray tags = new JsonArray();
            List<String> assetTagIds = new ArrayList<>();
            StringBuilder text = new StringBuilder(String.valueOf(str(asset, "display_name")));
            for (JsonElement tagId : array(asset, "tags")) {
                JsonObject tag = state.byId("tags", tagId.getAsString());
                assetTagIds.add(tagId.getAsString());
                tags.add(tag);
                if (!titleOnly) {
                    text.append('\n').append(str(tag, "name"));
                }
            }
            if (!titleOnly) {
                text.append('\n').append(str(asset, "description"));
                for (JsonElement page : array(asset, "pages")) {
                    text.append('\n').append(page.getAsString());
                }
            }
            String haystack = text.toString().toLowerCase(Locale.ROOT);
            boolean matches = assetTagIds.containsAll(tagIds);
            String extract = null;
            for (String word : words) {
                int at = haystack.indexOf(word);
                matches &= at >= 0;
                if (at >= 0 && extract == null) {
                    int start = haystack.lastIndexOf('\n', at) + 1;
                    int end = haystack.indexOf('\n', at);
                    extract = text.substring(start, end < 0 ? text.length() : end);
                }
            }
            if (matches) {
                JsonObject permissions = asset.getAsJsonObject("permissions");
                hits.add(o("id", str(asset, "id"), "type", type, "tags", tags, "displayName", str(asset, "display_name"),
                        "extract", extract, "assetMobileApiId", str(asset, "id"),
                        "isShareable", permissions == null || flag(permissions, "share"), "onlyShareEntireDocument", false, "expiresAt", null));
            }
        }
        hits.sort(Comparator.comparing(hit -> str(hit, "displayName")));
        if (!"true".equals(call.param("amnesia")) && !query.isEmpty()) {
            state.list("recentSearches").add(o("user", call.user, "query", call.param("q"), "tagIds", call.param("tag-ids"),
                    "assetTypes", call.param("asset-types"), "date", iso(now())));
        }
        JsonArray items = page(hits, intParam(call, "offset", 0), intParam(call, "limit", 25));
        return Reply.ok(o("response", o("results", o("items", items, "count", hits.size(), "query", call.param("q")))));
    }

    // ---------------------------------------------------------------- announcements, badges

    private void announcementRoutes() {
        route("GET", "announcements\\.json", (call, path) -> {
            List<String> types = new ArrayList<>();
            if (call.param("type") != null) {
                for (JsonElement type : new JsonParser().parse(call.param("type")).getAsJsonObject().getAsJsonArray("in")) {
                    types.add(type.getAsString());
                }
            }
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject announcement : announcementsOf(call.user)) {
                if (types.isEmpty() || types.contains(str(announcement, "type"))) {
                    items.add(announcementJson(announcement, call.user));
                }
            }
            boolean ascending = "createdAt".equals(call.param("sort"));
            items.sort(Comparator.comparingLong(item -> (ascending ? 1 : -1) * parseDate(str(item, "createdAt"))));
            return Reply.ok(o("response", o("items", page(items, intParam(call, "offset", 0), intParam(call, "limit", 20)), "count", items.size())));
        });
        route("GET", "announcements/([^/]+)", (call, path) -> {
            for (JsonObject announcement : announcementsOf(call.user)) {
                if (path.group(1).equals(str(announcement, "id"))) {
                    return Reply.ok(o("response", announcementJson(announcement, call.user)));
                }
            }
            return Reply.error(404, 404, "No such announcement");
        });
        route("GET", "badgecount\\.json", (call, path) -> badgeCount(call, null));
        route("POST", "badgecount\\.json", (call, path) -> badgeCount(call, call.param("type")));
    }

    /** Announcements to everyone, or about a channel the user has. */
    private List<JsonObject> announcementsOf(String userId) {
        JsonArray channels = array(state.byId("users", userId), "channels");
        List<JsonObject> announcements = new ArrayList<>();
        for (JsonElement element : state.list("announcements")) {
            String channel = str(element.getAsJsonObject(), "channel");
            if (channel == null || channels.contains(new JsonPrimitive(channel))) {
                announcements.add(element.getAsJsonObject());
            }
        }
        return announcements;
    }

    private JsonObject announcementJson(JsonObject announcement, String userId) {
        JsonObject json = copy(announcement, "channel", "sendBy");
        long readAt = num(state.byId("users", userId), "announcementsReadAt", 0);
        json.addProperty("readAt", readAt >= parseDate(str(announcement, "sentAt")) ? iso(readAt) : null);
        JsonObject channel = state.byId("channels", str(announcement, "channel"));
        if (channel != null) {
            json.add("channel", o("id", str(channel, "id"), "name", str(channel, "name")));
        }
        JsonObject sender = state.byId("users", str(announcement, "sendBy"));
        if (sender != null) {
            String[] names = str(sender, "contactName").split(" ", 2);
            JsonObject person = o("email", str(sender, "emailAddress"), "firstName", names[0], "lastName", names.length > 1 ? names[1] : "",
                    "userName", str(sender, "userName"));
            json.add("sendBy", person);
            json.add("userActor", person);
        }
        return json;
    }

    /** Unread announcements and showcases; POST action=markasread marks them (of "type", or both) read now. */
    private Reply badgeCount(Call call, String type) {
        JsonObject user = state.byId("users", call.user);
        long readAt = 0;
        if ("markasread".equals(call.param("action"))) {
            readAt = now();
            for (String kind : type == null ? new String[]{"announcements", "showcases"} : new String[]{type}) {
                user.addProperty(kind + "ReadAt", readAt);
            }
        }
        long announcementsReadAt = num(user, "announcementsReadAt", 0);
        long showcasesReadAt = num(user, "showcasesReadAt", 0);
        int announcements = 0;
        for (JsonObject announcement : announcementsOf(call.user)) {
            if (!announcement.has("archivedAt") && parseDate(str(announcement, "sentAt")) > announcementsReadAt) {
                announcements++;
            }
        }
        int showcases = 0;
        for (JsonObject catalog : catalogsOf(call.user)) {
            long seen = Math.max(showcasesReadAt, parseDate(str(catalog, "lastViewedAt")));
            for (JsonObject activity : activitiesOf(str(catalog, "id"), null)) {
                if (activity.has("contact") && parseDate(str(activity, "startedAt")) > seen) {
                    showcases++;
                    break;
                }
            }
        }
        readAt = readAt > 0 ? readAt : Math.max(announcementsReadAt, showcasesReadAt);
        return Reply.ok(o("response", o("announcementsCount", announcements, "showcaseUnreadCount", showcases,
                "appBadgeCount", announcements + showcases, "readAtDate", readAt > 0 ? iso(readAt) : null)));
    }

    // ---------------------------------------------------------------- showcases (catalogs), reports, CRM, batch

    private void showcaseRoutes() {
        route("GET", "catalogs\\.json", (call, path) -> {
            String query = call.param("query") == null ? null : call.param("query").toLowerCase(Locale.ROOT);
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject catalog : catalogsOf(call.user)) {
                JsonObject json = catalogJson(catalog, call.param("expand"));
                if (query == null || json.toString().toLowerCase(Locale.ROOT).contains(query)) {
                    items.add(json);
                }
            }
            String sort = call.param("sort") == null ? "-created_at" : call.param("sort");
            String field = sort.contains("last_activity_at") ? "lastActivityAt" : "createdAt";
            items.sort(Comparator.comparingLong(item -> (sort.startsWith("-") ? -1 : 1) * parseDate(str(item, field))));
            return Reply.ok(o("response", o("items", page(items, intParam(call, "offset", 0), intParam(call, "limit", 100)), "count", items.size())));
        });
        route("GET", "catalogs/([^/]+)\\.json", (call, path) -> {
            JsonObject catalog = ownedCatalog(call.user, path.group(1));
            return catalog == null ? Reply.error(404, 404, "No such catalog") : Reply.ok(o("response", catalogJson(catalog, call.param("expand"))));
        });
        route("POST", "catalogs/([^/]+)\\.json", (call, path) -> updateCatalog(call, ownedCatalog(call.user, path.group(1))));
        route("GET", "catalogs/([^/]+)/catalogshares\\.json", (call, path) -> {
            JsonObject catalog = ownedCatalog(call.user, path.group(1));
            if (catalog == null) {
                return Reply.error(404, 404, "No such catalog");
            }
            JsonArray items = new JsonArray();
            for (JsonElement share : state.list("shares")) {
                if (path.group(1).equals(str(share.getAsJsonObject(), "catalog"))) {
                    items.add(shareJson(share.getAsJsonObject(), catalog));
                }
            }
            return Reply.ok(o("response", o("items", items, "count", items.size())));
        });
        route("GET", "catalogshares/([^/]+)\\.json", (call, path) -> {
            JsonObject share = state.byId("shares", path.group(1));
            JsonObject catalog = share == null ? null : ownedCatalog(call.user, str(share, "catalog"));
            return catalog == null ? Reply.error(404, 404, "No such share") : Reply.ok(o("response", shareJson(share, catalog)));
        });
        route("POST", "catalogshares/([^/]+)\\.json", (call, path) -> {
            JsonObject share = state.byId("shares", path.group(1));
            JsonObject catalog = share == null ? null : ownedCatalog(call.user, str(share, "catalog"));
            if (catalog == null) {
                return Reply.error(404, 404, "No such share");
            } else if (call.param("lastViewedAt") != null) {
                share.addProperty("lastViewedAt", iso(Long.parseLong(call.param("lastViewedAt")) * 1000));
            }
            return Reply.ok(o("response", shareJson(share, catalog)));
        });
        route("GET", "catalogs/([^/]+)/catalogactivities\\.json", (call, path) -> {
            if (ownedCatalog(call.user, path.group(1)) == null) {
                return Reply.error(404, 404, "No such catalog");
            }
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject activity : activitiesOf(path.group(1), call.param("shareId"))) {
                items.add(activityJson(activity));
            }
            items.sort(Comparator.comparingLong(item -> -parseDate(str(item, "startedAt"))));
            return Reply.ok(o("response", o("items", page(items, intParam(call, "offset", 0), intParam(call, "limit", 200)), "count", items.size())));
        });
        route("GET", "catalogs/([^/]+)/contactsessionassets\\.json", (call, path) -> {
            JsonObject catalog = ownedCatalog(call.user, path.group(1));
            if (catalog == null) {
                return Reply.error(404, 404, "No such catalog");
            }
            List<JsonObject> items = new ArrayList<>();
            for (JsonElement element : catalog.getAsJsonArray("assets")) {
                JsonObject item = element.getAsJsonObject();
                items.add(o("id", str(item, "id"), "page", item.get("page"), "asset", reportAsset(str(item, "asset"))));
            }
            return Reply.ok(o("response", o("items", page(items, 0, intParam(call, "limit", 999)), "count", items.size())));
        });
        route("GET", "contactsessionassets/([^/]+)/reports\\.json", (call, path) -> assetReport(call, path.group(1)));
        route("GET", "catalogsettings", (call, path) -> {
            JsonArray items = new JsonArray();
            for (JsonElement element : state.list("themes")) {
                JsonObject theme = element.getAsJsonObject();
                JsonObject json = copy(theme, "logoAsset", "promotionalAsset", "channels");
                for (String kind : new String[]{"logo", "promotional"}) {
                    JsonObject asset = state.byId("assets", str(theme, kind + "Asset"));
                    if (asset != null) {
                        json.addProperty(kind + "AssetDownloadLink", str(assetJson(asset), "uri"));
                        json.addProperty(kind + "AssetHash", sha1(str(asset, "id") + num(asset, "size", 0)));
                    }
                }
                JsonArray channels = new JsonArray();
                for (JsonElement channelId : array(theme, "channels")) {
                    JsonObject channel = state.byId("channels", channelId.getAsString());
                    channels.add(o("id", channelId.getAsString(), "name", str(channel, "name")));
                }
                json.add("channels", o("items", channels));
                items.add(json);
            }
            return Reply.ok(o("response", o("items", items, "count", items.size())));
        });
        route("POST", "crm/catalog", (call, path) -> sendCatalog(call));
        route("POST", "crm/contact", (call, path) -> {
            JsonObject sent = new JsonParser().parse(call.param("data")).getAsJsonObject();
            JsonObject contact = state.byId("contacts", str(sent, "id"));
            if (contact == null) {
                contact = o("id", state.newId("c"));
                state.list("contacts").add(contact);
            }
            contact.addProperty("firstName", str(sent, "firstName"));
            contact.addProperty("lastName", str(sent, "lastName"));
            contact.addProperty("emailAddress", str(sent, "email"));
            contact.addProperty("organisationName", str(sent, "organisation"));
            contact.addProperty("crmId", str(sent, "crmId"));
            contact.add("fields", sent.get("fields"));
            return Reply.ok(o("id", str(contact, "id"), "success", true));
        });
        route("POST", "batch\\.json", (call, path) -> {
            JsonArray answers = new JsonArray();
            for (JsonElement element : call.json().getAsJsonObject().getAsJsonArray("requests")) {
                URI uri = URI.create(str(element.getAsJsonObject(), "url"));
                Call sub = new Call();
                sub.method = "GET";
                sub.path = uri.getPath().startsWith("/api/") ? uri.getPath().substring(5) : uri.getPath();
                sub.query = parseForm(uri.getRawQuery());
                sub.headers = call.headers;
                Reply reply = dispatch(api, sub, this::appUser);
                String text = new String(reply.body, StandardCharsets.UTF_8);
                answers.add(text.isEmpty() ? JsonNull.INSTANCE : new JsonParser().parse(text));
            }
            return Reply.ok(answers);
        });
    }

    private List<JsonObject> catalogsOf(String userId) {
        List<JsonObject> catalogs = new ArrayList<>();
        for (JsonElement element : state.list("catalogs")) {
            if (userId.equals(str(element.getAsJsonObject(), "owner"))) {
                catalogs.add(element.getAsJsonObject());
            }
        }
        return catalogs;
    }

    private JsonObject ownedCatalog(String userId, String id) {
        JsonObject catalog = state.byId("catalogs", id);
        return catalog != null && userId.equals(str(catalog, "owner")) ? catalog : null;
    }

    /** The catalog's activities, of one share when shareId is given. */
    private List<JsonObject> activitiesOf(String catalogId, String shareId) {
        List<JsonObject> activities = new ArrayList<>();
        for (JsonElement element : state.list("activities")) {
            JsonObject activity = element.getAsJsonObject();
            if (catalogId.equals(str(activity, "catalog")) && (shareId == null || shareId.equals(str(activity, "share")))) {
                activities.add(activity);
            }
        }
        return activities;
    }

    private static int count(List<JsonObject> activities, String type) {
        int count = 0;
        for (JsonObject activity : activities) {
            count += type.equals(str(activity, "type")) ? 1 : 0;
        }
        return count;
    }

    private static int distinctObjects(List<JsonObject> activities, String type) {
        Set<String> objects = new HashSet<>();
        for (JsonObject activity : activities) {
            if (type.equals(str(activity, "type"))) {
                objects.add(str(activity, "objectId"));
            }
        }
        return objects.size();
    }

    /** The latest activity of recipients (the sender's revoking doesn't count). */
    private static String lastActivity(List<JsonObject> activities, String fallback) {
        long last = parseDate(fallback);
        for (JsonObject activity : activities) {
            if (activity.has("contact") || activity.has("contacts")) {
                last = Math.max(last, parseDate(str(activity, "startedAt")));
            }
        }
        return last > 0 ? iso(last) : null;
    }

    private JsonObject contactJson(String contactId) {
        JsonObject contact = state.byId("contacts", contactId);
        return contact == null ? null : copy(contact, "fields", "crmId");
    }

    private JsonObject reportAsset(String assetId) {
        JsonObject asset = state.byId("assets", assetId);
        return o("id", assetId, "standardId", assetId, "name", str(asset, "display_name"), "filetype", str(asset, "type"));
    }

    /** A catalog with its counts from the activities; expand "assets(offset:o,limit:l)" pages its assets. */
    private JsonObject catalogJson(JsonObject catalog, String expand) {
        String id = str(catalog, "id");
        List<JsonObject> activities = activitiesOf(id, null);
        JsonObject json = copy(catalog, "owner", "contacts", "assets", "themeId");
        json.addProperty("lastActivityAt", lastActivity(activities, str(catalog, "createdAt")));
        json.addProperty("numberOfVisits", count(activities, "onlinecatalog/viewed"));
        json.addProperty("untrackedPreviewURL", baseUrl() + "catalog/" + id + "/preview");
        for (String key : new String[]{"lastViewedAt", "revokedAt"}) {
            if (!json.has(key)) {
                json.add(key, JsonNull.INSTANCE);
            }
        }
        Matcher paging = Pattern.compile("assets\\(offset:(\\d+),limit:(\\d+)\\)").matcher(expand == null ? "" : expand);
        List<JsonObject> assets = new ArrayList<>();
        for (JsonElement item : catalog.getAsJsonArray("assets")) {
            JsonObject asset = reportAsset(str(item.getAsJsonObject(), "asset"));
            asset.addProperty("id", str(item.getAsJsonObject(), "id"));
            assets.add(asset);
        }
        boolean paged = paging.find();
        json.add("assets", o("count", assets.size(), "items", paged
                ? page(assets, Integer.parseInt(paging.group(1)), Integer.parseInt(paging.group(2))) : page(assets, 0, assets.size())));
        JsonArray contacts = new JsonArray();
        for (JsonElement contactId : array(catalog, "contacts")) {
            contacts.add(contactJson(contactId.getAsString()));
        }
        json.add("contacts", o("count", contacts.size(), "items", contacts));
        return json;
    }

    /** A share with its counts from its activities. */
    private JsonObject shareJson(JsonObject share, JsonObject catalog) {
        List<JsonObject> activities = activitiesOf(str(catalog, "id"), str(share, "id"));
        JsonObject json = copy(share, "catalog", "contact");
        json.add("catalog", o("id", str(catalog, "id")));
        json.add("contact", share.has("contact") ? contactJson(str(share, "contact")) : null);
        json.addProperty("sentToSelf", flag(share, "sentToSelf"));
        json.addProperty("lastActivityAt", lastActivity(activities, str(share, "sharedAt")));
        json.addProperty("emailOpens", count(activities, "onlinecatalog/opened_email"));
        json.addProperty("catalogViews", count(activities, "onlinecatalog/viewed"));
        json.addProperty("contactSessionAssetViews", count(activities, "contactsessionasset/viewed"));
        json.addProperty("contactSessionAssetCount", catalog.getAsJsonArray("assets").size());
        json.addProperty("contactSessionAssetDownloads", count(activities, "contactsessionasset/download"));
        json.addProperty("contactReshareCount", count(activities, "onlinecatalog/reshared"));
        json.addProperty("uniqueContactSessionAssetViews", distinctObjects(activities, "contactsessionasset/viewed"));
        json.addProperty("uniqueContactSessionAssetDownloads", distinctObjects(activities, "contactsessionasset/download"));
        json.addProperty("isExternalEmail", flag(share, "isExternalEmail"));
        json.addProperty("isLink", flag(share, "isLink"));
        if (share.has("resharedFrom")) {
            json.add("resharedFromCatalogShare", o("id", str(share, "resharedFrom")));
        }
        return json;
    }

    private JsonObject activityJson(JsonObject activity) {
        JsonObject json = copy(activity, "catalog", "share", "contact", "contacts", "page");
        json.addProperty("createdAt", str(activity, "startedAt"));
        if (activity.has("contact")) {
            json.add("contactActor", contactJson(str(activity, "contact")));
        }
        JsonObject catalog = state.byId("catalogs", str(activity, "catalog"));
        JsonObject item = str(activity, "objectId") == null ? null : find(catalog.getAsJsonArray("assets"), "id", str(activity, "objectId"));
        if (item != null) {
            json.add("assets", o("items", a(reportAsset(str(item, "asset")))));
        }
        if (activity.has("contacts")) {
            JsonArray contacts = new JsonArray();
            for (JsonElement contactId : activity.getAsJsonArray("contacts")) {
                contacts.add(contactJson(contactId.getAsString()));
            }
            json.add("contacts", o("items", contacts));
        }
        return json;
    }

    /** Totals and per-page views of one shown asset, of one share when shareId is given. */
    private Reply assetReport(Call call, String itemId) {
        for (JsonObject catalog : catalogsOf(call.user)) {
            if (find(catalog.getAsJsonArray("assets"), "id", itemId) == null) {
                continue;
            }
            int views = 0;
            int downloads = 0;
            long duration = 0;
            Set<String> viewers = new HashSet<>();
            Map<Long, long[]> pages = new TreeMap<>();
            for (JsonObject activity : activitiesOf(str(catalog, "id"), call.param("shareId"))) {
                if (!itemId.equals(str(activity, "objectId"))) {
                    continue;
                }
                if ("contactsessionasset/download".equals(str(activity, "type"))) {
                    downloads++;
                } else if ("contactsessionasset/viewed".equals(str(activity, "type"))) {
                    long seconds = Math.max(0, parseDate(str(activity, "endedAt")) - parseDate(str(activity, "startedAt"))) / 1000;
                    views++;
                    duration += seconds;
                    viewers.add(str(activity, "contact"));
                    long[] page = pages.computeIfAbsent(num(activity, "page", 1), key -> new long[2]);
                    page[0]++;
                    page[1] += seconds;
                }
            }
            JsonArray pageArray = new JsonArray();
            for (Map.Entry<Long, long[]> page : pages.entrySet()) {
                pageArray.add(o("page", page.getKey(), "viewCount", page.getValue()[0], "totalViewDuration", page.getValue()[1]));
            }
            int shares = 0;
            for (JsonElement share : state.list("shares")) {
                shares += str(catalog, "id").equals(str(share.getAsJsonObject(), "catalog")) ? 1 : 0;
            }
            JsonObject totals = o("viewCount", views, "catalogShares", shares, "downloads", downloads,
                    "uniqueViewCount", viewers.size(), "totalViewDuration", duration);
            return Reply.ok(o("response", o("items", a(o("id", itemId, "totals", totals, "pages", pageArray)))));
        }
        return Reply.error(404, 404, "No such showcase asset");
    }

    /** POST catalogs/<id>.json: revokedAt (seconds or "null"), pushNotificationsEnabled, lastViewedAt (s), or a reshare. */
    private Reply updateCatalog(Call call, JsonObject catalog) {
        if (catalog == null) {
            return Reply.error(404, 404, "No such catalog");
        }
        String id = str(catalog, "id");
        long now = now();
        if (call.param("revokedAt") != null) {
            boolean revoke = !"null".equals(call.param("revokedAt"));
            catalog.addProperty("revokedAt", revoke ? iso(Long.parseLong(call.param("revokedAt")) * 1000) : null);
            state.list("activities").add(o("catalog", id, "type", revoke ? "onlinecatalog/revoked" : "onlinecatalog/unrevoked", "startedAt", iso(now)));
        }
        if (call.param("pushNotificationsEnabled") != null) {
            catalog.addProperty("pushNotificationsEnabled", "true".equals(call.param("pushNotificationsEnabled")));
        }
        if (call.param("lastViewedAt") != null) {
            catalog.addProperty("lastViewedAt", iso(Long.parseLong(call.param("lastViewedAt")) * 1000));
        }
        if (call.param("subject") != null || call.param("type") != null) {
            if (str(catalog, "revokedAt") != null) {
                return Reply.json(409, o("meta", o("description", a(o("errorCode", "4029", "message", "Access to this showcase was revoked")))));
            }
            List<String> contacts = new ArrayList<>();
            Matcher link = Pattern.compile("<([^>]+)>;rel=\"Contact\"").matcher(String.valueOf(call.headers.get("link")));
            while (link.find()) {
                if (state.byId("contacts", link.group(1)) == null) {
                    return Reply.error(400, 400, "Unknown contact " + link.group(1));
                }
                contacts.add(link.group(1));
            }
            if (contacts.isEmpty() && !"true".equals(call.param("sendToSelf"))) {
                return Reply.error(400, 400, "No recipients");
            }
            addShares(catalog, contacts, call.param("subject"), call.param("message"), "true".equals(call.param("sendToSelf")), null);
        }
        return Reply.ok(o("response", catalogJson(catalog, call.param("expand"))));
    }

    /** Shares the catalog with the contacts (and the sender), recording the "shared" activity. */
    private void addShares(JsonObject catalog, List<String> contacts, String subject, String body, boolean sendToSelf, String bcc) {
        String id = str(catalog, "id");
        String stamp = iso(now());
        JsonArray catalogContacts = array(catalog, "contacts");
        for (String contact : contacts) {
            state.list("shares").add(o("id", state.newId("sh"), "catalog", id, "contact", contact, "subject", subject,
                    "emailBody", body, "bcc", bcc, "sharedAt", stamp, "mailSucceeded", true));
            if (!catalogContacts.contains(new JsonPrimitive(contact))) {
                catalogContacts.add(contact);
            }
        }
        if (sendToSelf) {
            state.list("shares").add(o("id", state.newId("sh"), "catalog", id, "subject", subject, "emailBody", body,
                    "sentToSelf", true, "sharedAt", stamp, "mailSucceeded", true));
        }
        JsonArray ids = new JsonArray();
        contacts.forEach(ids::add);
        state.list("activities").add(o("catalog", id, "type", "onlinecatalog/shared", "startedAt", stamp, "contacts", ids));
    }

    /**
     * POST crm/catalog: the showcase the app sends (form field or file "data", the ContactSession JSON)
     * becomes a catalog shared with its contacts. Unknown contacts, or no known asset, answer 409.
     */
    private Reply sendCatalog(Call call) {
        String data = call.param("data");
        if (data == null || !data.trim().startsWith("{")) {
            return Reply.error(400, 400, "No showcase data");
        }
        JsonObject session = new JsonParser().parse(data).getAsJsonObject();
        List<String> contacts = new ArrayList<>();
        for (JsonElement contact : array(session, "contacts")) {
            if (state.byId("contacts", contact.getAsString()) == null) {
                return Reply.error(409, 409, "Unknown contact " + contact.getAsString());
            }
            contacts.add(contact.getAsString());
        }
        JsonArray assets = new JsonArray();
        JsonObject content = session.has("session") ? session.getAsJsonObject("session") : new JsonObject();
        for (JsonElement element : array(content, "attachments")) {
            JsonObject attachment = element.getAsJsonObject();
            if (assetFor(call.user, str(attachment, "assetId")) != null) {
                assets.add(o("id", state.newId("csa"), "asset", str(attachment, "assetId"), "page", attachment.get("page"),
                        "annotations", attachment.get("annotations")));
            }
        }
        if (assets.size() == 0) {
            return Reply.error(409, 409, "The showcase has no known content");
        }
        JsonObject catalog = o("id", state.newId("cat"), "owner", call.user, "title", str(session, "subject"),
                "message", str(session, "emailbody"), "createdAt", iso(now()), "pushNotificationsEnabled", true,
                "themeId", str(session, "catalogSettingsId"), "contacts", new JsonArray(), "assets", assets);
        state.list("catalogs").add(catalog);
        state.list("activities").add(o("catalog", str(catalog, "id"), "type", "session/sent_catalog", "startedAt", iso(now())));
        addShares(catalog, contacts, str(session, "subject"), str(session, "emailbody"), flag(session, "sendToSelf"), str(session, "bcc"));
        return Reply.ok(o("id", str(catalog, "id"), "success", true));
    }

    // ---------------------------------------------------------------- personal content, uploads, conversion tickets

    private void personalContentRoutes() {
        route("GET", "personalcontent", (call, path) -> {
            JsonObject user = state.byId("users", call.user);
            return user.has("personalContent") ? Reply.ok(user.get("personalContent")) : Reply.error(404, 404, "No personal content yet");
        });
        route("POST", "personalcontent", (call, path) -> {
            long date = now() / 1000;
            JsonObject content = new JsonParser().parse(call.param("content")).getAsJsonObject();
            state.byId("users", call.user).add("personalContent", o("content", content, "date", date));
            return Reply.ok(o("success", true, "date", date));
        });
        route("GET", "division/mine\\.json", (call, path) -> {
            JsonObject user = state.byId("users", call.user);
            return user.has("division") ? Reply.ok(user.get("division")) : Reply.error(404, 404, "No division yet");
        });
        route("POST", "division/mine\\.json", (call, path) -> {
            JsonObject user = state.byId("users", call.user);
            if (!user.has("division")) {
                user.add("division", o("id", state.newId("div"), "name", call.param("name")));
            }
            return Reply.ok(user.get("division"));
        });
        route("GET", "division/mine/assets\\.json", (call, path) -> {
            List<JsonObject> items = new ArrayList<>();
            for (JsonElement element : state.list("assets")) {
                if (call.user.equals(str(element.getAsJsonObject(), "owner"))) {
                    items.add(assetJson(element.getAsJsonObject()));
                }
            }
            return Reply.ok(o("items", page(items, 0, intParam(call, "limit", 9999)), "count", items.size()));
        });
        route("POST", "division/mine/assets", (call, path) -> {
            JsonObject organisation = state.organisation();
            long used = 0;
            for (JsonElement element : state.list("assets")) {
                used += call.user.equals(str(element.getAsJsonObject(), "owner")) ? num(element.getAsJsonObject(), "size", 0) : 0;
            }
            if (!state.byId("users", call.user).has("division")) {
                return Reply.error(404, 404, "No division yet");
            } else if (call.file == null) {
                return Reply.error(400, 400, "No file");
            } else if (call.file.length > num(organisation, "personalContentFileSizeLimit", 15000000L)
                    || used + call.file.length > num(organisation, "personalContentTotalSizeLimit", 200000000L)) {
                return Reply.error(409, 409, "File too big");
            }
            JsonObject ticket = o("id", state.newId("tk"), "owner", call.user, "fileName", call.fileName, "status", "queued", "queuedAt", now() / 1000);
            state.list("tickets").add(ticket);
            state.files.put(str(ticket, "id"), call.file);
            return Reply.ok(ticketJson(ticket));
        });
        route("GET", "ticket/([^/]+)", (call, path) -> {
            JsonObject ticket = state.byId("tickets", path.group(1));
            if (ticket == null || !call.user.equals(str(ticket, "owner"))) {
                return Reply.error(404, 404, "No such ticket");
            }
            advance(ticket);
            return Reply.ok(ticketJson(ticket));
        });
        // The app's usage events, one form of events[i][field] pairs: each becomes a stored event of the user.
        route("POST", "deviceevents", (call, path) -> {
            Map<String, JsonObject> events = new TreeMap<>();
            Matcher field = Pattern.compile("events\\[(\\d+)\\]\\[(\\w+)\\]").matcher("");
            for (Map.Entry<String, String> entry : call.form.entrySet()) {
                if (field.reset(entry.getKey()).matches()) {
                    events.computeIfAbsent(field.group(1), index -> o("user", call.user)).addProperty(field.group(2), entry.getValue());
                }
            }
            if (events.isEmpty()) {
                return Reply.error(400, 400, "No events");
            }
            events.values().forEach(state.list("deviceEvents")::add);
            return Reply.ok(o("success", true, "count", events.size()));
        });
    }

    /** A conversion moves one step per poll: queued, processing, then completed (a personal asset) or failed. */
    private void advance(JsonObject ticket) {
        String status = str(ticket, "status");
        if ("queued".equals(status)) {
            ticket.addProperty("status", "processing");
            ticket.addProperty("startedAt", now() / 1000);
        } else if ("processing".equals(status)) {
            String fileName = str(ticket, "fileName");
            String extension = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.ENGLISH);
            String type = extension.equals("pdf") ? "document" : Arrays.asList("png", "jpg", "jpeg", "gif").contains(extension) ? "photo"
                    : Arrays.asList("mp4", "mov").contains(extension) ? "video" : Arrays.asList("wav", "mp3", "m4a").contains(extension) ? "audio"
                    : extension.equals("zip") ? "webapp" : null;
            ticket.addProperty("completedAtDate", now() / 1000);
            if (type == null) {
                ticket.addProperty("status", "failed");
                return;
            }
            byte[] bytes = state.files.remove(str(ticket, "id"));
            JsonObject asset = o("id", state.newId("pa"), "owner", str(ticket, "owner"), "name", fileName.toLowerCase(Locale.ENGLISH),
                    "display_name", fileName, "type", type, "size", bytes.length, "createdAt", iso(now()),
                    "permissions", o("share", true, "annotate", true, "download", true));
            state.list("assets").add(asset);
            state.files.put(str(asset, "id"), bytes);
            ticket.addProperty("assetId", str(asset, "id"));
            ticket.addProperty("status", "completed");
        }
    }

    private static JsonObject ticketJson(JsonObject ticket) {
        JsonObject json = copy(ticket, "owner", "fileName");
        json.addProperty("resourcetype", "Ticket");
        return json;
    }

    // ---------------------------------------------------------------- Salesforce REST API (v29.0) and OAuth

    private void sf(String method, String pattern, boolean open, Handler handler) {
        salesforce.add(new Route(method, pattern, open, handler));
    }

    private static Reply salesforceError(int status, String code, String message) {
        return Reply.json(status, a(o("message", message, "errorCode", code)));
    }

    private void salesforceRoutes() {
        String data = "services/data/v29\\.0/";
        // Only the refresh_token grant is accepted here; any other grant_type gets 400
        // invalid_grant. Salesforce's token endpoint also serves other OAuth flows, such as
        // authorization code and password. Its refresh answer also carries a signature, which this
        // one leaves out.
        sf("POST", "services/oauth2/token", true, (call, path) -> {
            String user = state.refreshTokens.get(call.param("refresh_token"));
            if (!"refresh_token".equals(call.param("grant_type")) || user == null) {
                return Reply.json(400, o("error", "invalid_grant", "error_description", "expired access/refresh token"));
            }
            state.accessTokens.values().removeIf(user::equals);
            String access = "00D!" + java.util.UUID.randomUUID().toString().replace("-", "");
            state.accessTokens.put(access, user);
            String orgId = str(state.salesforce(), "organizationId");
            return Reply.ok(o("access_token", access, "instance_url", salesforceUrl(), "id", salesforceUrl() + "/id/" + orgId + "/" + user,
                    "token_type", "Bearer", "issued_at", String.valueOf(now())));
        });
        // Only four resource paths are listed for the API version here. Salesforce's version root
        // lists many more resources, such as limits, tooling and recent.
        sf("GET", data, false, (call, path) -> Reply.ok(o("sobjects", "/services/data/v29.0/sobjects", "query", "/services/data/v29.0/query",
                "queryAll", "/services/data/v29.0/queryAll", "search", "/services/data/v29.0/search")));
        sf("GET", data + "(query|queryAll)", false, (call, path) -> {
            // Every matching record comes back in one answer with done set to true. Salesforce
            // returns at most one batch (2000 records by default) and adds nextRecordsUrl with
            // done false when more remain.
            JsonArray records = query(call.param("q"), "queryAll".equals(path.group(1)));
            return records == null ? salesforceError(400, "MALFORMED_QUERY", "Cannot parse " + call.param("q"))
                    : Reply.ok(o("totalSize", records.size(), "done", true, "records", records));
        });
        sf("GET", data + "search", false, (call, path) -> {
            JsonArray records = search(call.param("q"));
            return records == null ? salesforceError(400, "MALFORMED_SEARCH", "Cannot parse " + call.param("q")) : Reply.ok(records);
        });
        // The describe answer here gives each field only its name (also used as its label) and its
        // picklist values. Salesforce's describe also gives each field's type, length, label and
        // create/update flags, plus object-level metadata.
        sf("GET", data + "sobjects/(\\w+)/describe", false, (call, path) -> {
            JsonArray names = state.salesforce().getAsJsonObject("fields").getAsJsonArray(path.group(1));
            if (names == null) {
                return salesforceError(404, "NOT_FOUND", "The requested resource does not exist");
            }
            JsonArray fields = new JsonArray();
            for (String name : fieldsOf(path.group(1))) {
                JsonArray picklist = state.salesforce().getAsJsonObject("picklists").getAsJsonArray(path.group(1) + "." + name);
                fields.add(o("name", name, "label", name, "picklistValues", picklist == null ? new JsonArray() : picklist));
            }
            return Reply.ok(o("name", path.group(1), "fields", fields));
        });
        sf("POST", data + "sobjects/(\\w+)", false, (call, path) -> {
            String type = path.group(1);
            if (!state.salesforce().getAsJsonObject("fields").has(type)) {
                return salesforceError(404, "NOT_FOUND", "The requested resource does not exist");
            }
            JsonObject record = new JsonObject();
            // Only field names and lookup ids are checked before the record is stored. Salesforce
            // also rejects a create that leaves a required field empty (REQUIRED_FIELD_MISSING) or
            // sends a value of the wrong type for a field.
            Reply invalid = writeFields(type, call.json().getAsJsonObject(), record);
            if (invalid != null) {
                return invalid;
            }
            String stamp = StubState.salesforceDate(now());
            record.addProperty("Id", state.newSalesforceId(type));
            record.addProperty("OwnerId", call.user);
            record.addProperty("CreatedDate", stamp);
            record.addProperty("LastModifiedDate", stamp);
            state.records(type).add(record);
            return Reply.json(201, o("id", str(record, "Id"), "success", true, "errors", new JsonArray()));
        });
        // The query parameter fields is ignored here, so every base and declared field comes back.
        // Salesforce limits the answer to the fields listed in that parameter.
        sf("GET", data + "sobjects/(\\w+)/(\\w+)", false, (call, path) -> {
            JsonObject record = find(state.records(path.group(1)), "Id", path.group(2));
            return record == null ? salesforceError(404, "NOT_FOUND", "The requested resource does not exist") : Reply.ok(recordJson(path.group(1), record, null));
        });
        sf("PATCH", data + "sobjects/(\\w+)/(\\w+)", false, (call, path) -> {
            JsonObject record = find(state.records(path.group(1)), "Id", path.group(2));
            if (record == null) {
                return salesforceError(404, "NOT_FOUND", "The requested resource does not exist");
            }
            Reply invalid = writeFields(path.group(1), call.json().getAsJsonObject(), record);
            if (invalid != null) {
                return invalid;
            }
            record.addProperty("LastModifiedDate", StubState.salesforceDate(now()));
            return new Reply(204, "application/json", new byte[0]);
        });
    }

    private List<String> fieldsOf(String type) {
        List<String> names = new ArrayList<>(Arrays.asList("Id", "OwnerId", "IsDeleted", "CreatedDate", "LastModifiedDate"));
        JsonArray declared = state.salesforce().getAsJsonObject("fields").getAsJsonArray(type);
        for (JsonElement name : declared == null ? new JsonArray() : declared) {
            names.add(name.getAsString());
        }
        return names;
    }

    /** Copies the sent fields onto the record: each must be a field of the type, each *Id must name a record. */
    private Reply writeFields(String type, JsonObject sent, JsonObject record) {
        List<String> fields = fieldsOf(type);
        for (Map.Entry<String, JsonElement> field : sent.entrySet()) {
            String value = field.getValue().isJsonNull() ? null : field.getValue().getAsString();
            // Only Id is refused among the base fields. CreatedDate, LastModifiedDate and
            // IsDeleted can be written here, although Salesforce treats them as read-only system
            // fields and refuses them in a create or update.
            if (!fields.contains(field.getKey()) || field.getKey().equals("Id")) {
                return salesforceError(400, "INVALID_FIELD", "No such column '" + field.getKey() + "' on sobject of type " + type);
            } else if (field.getKey().endsWith("Id") && value != null && !value.isEmpty() && recordById(value) == null
                    && find(state.salesforce().getAsJsonArray("users"), "Id", value) == null) {
                return salesforceError(400, "INVALID_CROSS_REFERENCE_KEY", "invalid cross reference id");
            }
        }
        for (Map.Entry<String, JsonElement> field : sent.entrySet()) {
            record.add(field.getKey(), field.getValue());
        }
        return null;
    }

    private JsonObject recordById(String id) {
        for (Map.Entry<String, JsonElement> type : state.salesforce().getAsJsonObject("records").entrySet()) {
            JsonObject record = find(type.getValue().getAsJsonArray(), "Id", id);
            if (record != null) {
                return record;
            }
        }
        return null;
    }

    /**
     * This accepts a narrow subset of SOQL: one FROM object, AND-joined comparisons, one ORDER BY
     * field and LIMIT. Anything else, such as OR, LIKE, IN, OFFSET, GROUP BY or a nested SELECT,
     * fails here as MALFORMED_QUERY, while Salesforce's SOQL accepts it.
     */
    private static final Pattern SOQL = Pattern.compile("(?is)\\s*SELECT\\s+(.+?)\\s+FROM\\s+(\\w+)(?:\\s+WHERE\\s+(.+?))?"
            + "(?:\\s+ORDER\\s+BY\\s+([\\w.]+)(?:\\s+(ASC|DESC))?)?(?:\\s+LIMIT\\s+(\\d+))?\\s*");
    private static final Pattern CONDITION = Pattern.compile("\\s*([\\w.]+)\\s*(!=|<=|>=|=|<|>)\\s*(.+?)\\s*");

    /** SELECT fields FROM type [WHERE a AND b] [ORDER BY field [ASC|DESC]] [LIMIT n]; deleted records only with queryAll. */
    private JsonArray query(String soql, boolean all) {
        Matcher matcher = soql == null ? null : SOQL.matcher(soql);
        if (matcher == null || !matcher.matches()) {
            return null;
        }
        String type = matcher.group(2);
        List<JsonObject> hits = select(type, matcher.group(3), all);
        if (hits == null) {
            return null;
        }
        if (matcher.group(4) != null) {
            String field = unqualified(type, matcher.group(4));
            int direction = "DESC".equalsIgnoreCase(matcher.group(5)) ? -1 : 1;
            hits.sort((left, right) -> direction * compare(str(left, field), str(right, field)));
        }
        JsonArray records = new JsonArray();
        int limit = matcher.group(6) == null ? Integer.MAX_VALUE : Integer.parseInt(matcher.group(6));
        for (JsonObject hit : hits) {
            if (records.size() < limit) {
                records.add(recordJson(type, hit, matcher.group(1)));
            }
        }
        return records;
    }

    /** FIND {term*} IN ALL FIELDS RETURNING Type(fields [WHERE …]),…: records with a word starting with term. */
    private JsonArray search(String sosl) {
        // Only the IN ALL FIELDS scope and a single term with an optional trailing * are
        // understood here. Salesforce's SOSL also accepts NAME, EMAIL and PHONE FIELDS scopes,
        // operators between terms and clauses such as LIMIT.
        Matcher matcher = sosl == null ? null : Pattern.compile("(?is)\\s*FIND\\s*\\{(.*?)\\}\\s*IN\\s+ALL\\s+FIELDS\\s+RETURNING\\s+(.*)").matcher(sosl);
        if (matcher == null || !matcher.matches()) {
            return null;
        }
        String term = matcher.group(1).replaceAll("\\\\(.)", "$1");
        boolean prefix = term.endsWith("*");
        term = (prefix ? term.substring(0, term.length() - 1) : term).toLowerCase(Locale.ROOT);
        JsonArray results = new JsonArray();
        Matcher returning = Pattern.compile("(\\w+)\\(([^)]*)\\)").matcher(matcher.group(2));
        while (returning.find()) {
            String[] parts = returning.group(2).split("(?i)\\s+WHERE\\s+", 2);
            List<JsonObject> hits = select(returning.group(1), parts.length > 1 ? parts[1] : null, false);
            if (hits == null) {
                return null;
            }
            for (JsonObject hit : hits) {
                // Every primitive value of the record is searched, including ids and dates.
                // Salesforce's SOSL searches only the object's searchable text fields.
                for (Map.Entry<String, JsonElement> field : hit.entrySet()) {
                    String value = field.getValue().isJsonPrimitive() ? field.getValue().getAsString().toLowerCase(Locale.ROOT) : "";
                    int at = value.indexOf(term);
                    boolean wordStart = at == 0 || at > 0 && !Character.isLetterOrDigit(value.charAt(at - 1));
                    if (at >= 0 && wordStart && (prefix || value.length() == at + term.length() || !Character.isLetterOrDigit(value.charAt(at + term.length())))) {
                        results.add(recordJson(returning.group(1), hit, parts[0]));
                        break;
                    }
                }
            }
        }
        return results;
    }

    /** The records of the type meeting every AND-joined condition (null when one can't be read). */
    private List<JsonObject> select(String type, String where, boolean withDeleted) {
        List<String[]> conditions = new ArrayList<>();
        if (where != null) {
            for (String condition : where.split("(?i)\\s+AND\\s+(?=(?:[^']*'[^']*')*[^']*$)")) {
                Matcher matcher = CONDITION.matcher(condition);
                if (!matcher.matches()) {
                    return null;
                }
                String value = matcher.group(3);
                if (value.startsWith("'") && value.endsWith("'") && value.length() > 1) {
                    value = value.substring(1, value.length() - 1).replaceAll("\\\\(.)", "$1");
                } else if ("null".equalsIgnoreCase(value)) {
                    value = null;
                }
                conditions.add(new String[]{unqualified(type, matcher.group(1)), matcher.group(2), value});
            }
        }
        List<JsonObject> hits = new ArrayList<>();
        for (JsonElement element : state.records(type)) {
            JsonObject record = element.getAsJsonObject();
            boolean matches = withDeleted || !flag(record, "IsDeleted");
            for (String[] condition : conditions) {
                int order = compare(str(record, condition[0]), condition[2]);
                matches &= condition[1].equals("=") ? order == 0 : condition[1].equals("!=") ? order != 0 : condition[1].equals("<") ? order < 0
                        : condition[1].equals(">") ? order > 0 : condition[1].equals("<=") ? order <= 0 : order >= 0;
            }
            if (matches) {
                hits.add(record);
            }
        }
        return hits;
    }

    private static String unqualified(String type, String field) {
        return field.startsWith(type + ".") ? field.substring(type.length() + 1) : field;
    }

    /** Compares as dates when both are dates, else as text; null sorts first. */
    private static int compare(String left, String right) {
        if (left == null || right == null) {
            return left == null ? (right == null ? 0 : -1) : 1;
        }
        long leftDate = parseDate(left);
        long rightDate = parseDate(right);
        return leftDate > 0 && rightDate > 0 ? Long.compare(leftDate, rightDate) : left.compareToIgnoreCase(right);
    }

    /** A record with its attributes and the selected fields (all when null); "Account.Name" follows AccountId. */
    private JsonObject recordJson(String type, JsonObject record, String selected) {
        JsonObject json = o("attributes", o("type", type, "url", "/services/data/v29.0/sobjects/" + type + "/" + str(record, "Id")));
        List<String> fields = selected == null ? fieldsOf(type) : Arrays.asList(selected.split("\\s*,\\s*"));
        for (String field : fields) {
            field = unqualified(type, field.trim());
            int dot = field.indexOf('.');
            if (dot < 0) {
                json.add(field, record.has(field) ? record.get(field) : "IsDeleted".equals(field) ? new JsonPrimitive(false) : JsonNull.INSTANCE);
                continue;
            }
            String relation = field.substring(0, dot);
            // The related record is found by appending Id to the relation name, so "Account.Name"
            // reads AccountId. A custom relationship, which Salesforce names with __r over a __c
            // field, is not followed this way.
            JsonObject related = recordById(str(record, relation + "Id"));
            if (related == null) {
                json.add(relation, JsonNull.INSTANCE);
            } else {
                if (!json.has(relation) || json.get(relation).isJsonNull()) {
                    json.add(relation, o("attributes", o("type", relation, "url", "/services/data/v29.0/sobjects/" + relation + "/" + str(related, "Id"))));
                }
                json.getAsJsonObject(relation).add(field.substring(dot + 1), related.get(field.substring(dot + 1)));
            }
        }
        return json;
    }
}
