// Stands in for the fitness sites the app uploads workouts to (RunKeeper, Strava, MapMyFitness,
// DailyMile): their OAuth sign-in and token endpoints and the REST calls of the app's Retrofit
// interfaces, served on this machine.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * HTTP server on 127.0.0.1:8090 with one user, under /runkeeper/, /strava/, /mapmyfitness/ and
 * /dailymile/ (the base URLs of upload_sites.xml). Each site's authorize endpoint signs the user
 * in at once and redirects to redirect_uri with a one-time code; its token endpoint exchanges the
 * code for an access token of that site. With a token it has issued, the site answers the user's
 * details, takes workout uploads (kept in memory per site, listed back by GET on the same path)
 * and, for Strava, RunKeeper and MapMyFitness, the disconnect call, which revokes the token. A
 * request without a valid token gets 401.
 */
public class UploadSiteServer {

    public static final int PORT = 8090;
    public static final String RUNKEEPER = "runkeeper";
    public static final String STRAVA = "strava";
    public static final String MAPMYFITNESS = "mapmyfitness";
    public static final String DAILYMILE = "dailymile";

    private static final int USER_ID = 4711;

    private final String _firstName;
    private final String _lastName;
    private final String _city;
    private final Map<String, String> _codes = new HashMap<>();
    private final Map<String, String> _tokens = new HashMap<>();
    private final Map<String, List<JsonObject>> _uploads = new HashMap<>();
    private int _nextId = 1;
    private HttpServer _server;

    /** The site's one user. */
    public UploadSiteServer(String firstName, String lastName, String city) {
        _firstName = firstName;
        _lastName = lastName;
        _city = city;
        for (String site : new String[] {RUNKEEPER, STRAVA, MAPMYFITNESS, DAILYMILE}) {
            _uploads.put(site, new ArrayList<JsonObject>());
        }
    }

    public void start() throws IOException {
        _server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        _server.createContext("/", this::handle);
        _server.start();
    }

    public void stop() {
        if (_server != null) {
            _server.stop(0);
            _server = null;
        }
    }

    /** The workouts uploaded to the site so far, as the JSON bodies received. */
    public synchronized List<JsonObject> getUploads(String site) {
        return new ArrayList<>(_uploads.get(site));
    }

    /** Issues an access token of the site for the user, as a completed sign-in would. */
    public synchronized String issueToken(String site) {
        String token = site + "-token-" + (_nextId++);
        _tokens.put(token, site);
        return token;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String[] parts = path.substring(1).split("/", 2);
            String site = parts[0];
            String rest = parts.length > 1 ? trimSlash(parts[1]) : "";
            if (!_uploads.containsKey(site)) {
                send(exchange, 404, null);
                return;
            }
            String method = exchange.getRequestMethod();
            Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
            if (isAuthorizePath(site, rest)) {
                authorize(exchange, site, query);
                return;
            }
            if (isTokenPath(site, rest)) {
                token(exchange, site, method, parseForm(readBody(exchange)));
                return;
            }
            String token = accessToken(exchange, query);
            // No scope is checked: any token the site issued allows every call, uploads included.
            if (token == null || !site.equals(_tokens.get(token))) {
                send(exchange, 401, error("unauthorized"));
                return;
            }
            switch (site) {
                case RUNKEEPER:
                    runKeeper(exchange, method, rest, token);
                    break;
                case STRAVA:
                    strava(exchange, method, rest, token);
                    break;
                case MAPMYFITNESS:
                    mapMyFitness(exchange, method, rest, token);
                    break;
                default:
                    dailyMile(exchange, method, rest);
                    break;
            }
        } finally {
            exchange.close();
        }
    }

    private static boolean isAuthorizePath(String site, String rest) {
        switch (site) {
            case RUNKEEPER:
                return rest.equals("apps/authorize");
            case MAPMYFITNESS:
                return rest.equals("oauth2/authorize");
            default:
                return rest.equals("oauth/authorize");
        }
    }

    private static boolean isTokenPath(String site, String rest) {
        switch (site) {
            case RUNKEEPER:
                return rest.equals("apps/token");
            case MAPMYFITNESS:
                return rest.equals("oauth2/access_token");
            default:
                return rest.equals("oauth/token");
        }
    }

    /** The user signs in and allows access: back to redirect_uri with a code and the state. */
    private void authorize(HttpExchange exchange, String site, Map<String, String> query) throws IOException {
        // The client_id and scope parameters are ignored and any redirect_uri is accepted, unlike
        // the real sites, which reject an unknown client_id or a redirect_uri that doesn't match
        // the app's registration.
        String redirect = query.get("redirect_uri");
        if (redirect == null || !"code".equals(query.get("response_type"))) {
            send(exchange, 400, error("invalid_request"));
            return;
        }
        String code = site + "-code-" + (_nextId++);
        _codes.put(code, site);
        StringBuilder location = new StringBuilder(redirect)
                .append(redirect.contains("?") ? '&' : '?').append("code=").append(encode(code));
        if (query.get("state") != null) {
            location.append("&state=").append(encode(query.get("state")));
        }
        exchange.getResponseHeaders().set("Location", location.toString());
        exchange.sendResponseHeaders(302, -1);
    }

    /** authorization_code grant: a code this site issued, once. */
    private void token(HttpExchange exchange, String site, String method, Map<String, String> form) throws IOException {
        // Neither client_id nor client_secret is checked, so any caller holding a code gets a
        // token; the real sites require the app's client credentials here.
        String code = form.get("code");
        // Only the authorization_code grant is taken, so a refresh_token grant gets 400 although a
        // refresh token is handed out below; Strava accepts refresh_token grants at this endpoint.
        if (!"POST".equals(method) || !"authorization_code".equals(form.get("grant_type"))) {
            send(exchange, 400, error("unsupported_grant_type"));
            return;
        }
        if (code == null || !site.equals(_codes.remove(code))) {
            send(exchange, 400, error("invalid_grant"));
            return;
        }
        JsonObject json = new JsonObject();
        json.addProperty("access_token", issueToken(site));
        json.addProperty("token_type", "Bearer");
        // The token never expires here, since handle only checks that this site issued it, while
        // Strava's access tokens last six hours.
        json.addProperty("expires_in", 3600 * 24 * 30);
        json.addProperty("refresh_token", site + "-refresh-" + (_nextId++));
        send(exchange, 200, json);
    }

    private void runKeeper(HttpExchange exchange, String method, String rest, String token) throws IOException {
        if (rest.equals("profile") && "GET".equals(method)) {
            JsonObject json = new JsonObject();
            json.addProperty("name", _firstName + " " + _lastName);
            json.addProperty("location", _city);
            // Gender and birthday are fixed values rather than the user's own, and all picture
            // URLs are empty.
            json.addProperty("gender", "M");
            json.addProperty("birthday", "Sat, 1 Jan 1983 00:00:00");
            json.addProperty("profile", "http://127.0.0.1:" + PORT + "/runkeeper/user/" + USER_ID);
            json.addProperty("small_picture", "");
            json.addProperty("normal_picture", "");
            json.addProperty("medium_picture", "");
            json.addProperty("large_picture", "");
            json.addProperty("elite", "false");
            send(exchange, 200, json);
        } else if (rest.equals("fitnessActivities")) {
            if ("POST".equals(method)) {
                JsonObject upload = storeUpload(exchange, RUNKEEPER);
                exchange.getResponseHeaders().set("Location", "/fitnessActivities/" + upload.get("id").getAsInt());
                exchange.sendResponseHeaders(201, -1);
            } else {
                JsonObject json = new JsonObject();
                json.addProperty("size", _uploads.get(RUNKEEPER).size());
                json.add("items", list(RUNKEEPER));
                send(exchange, 200, json);
            }
        } else if (rest.equals("apps/de-authorize") && "POST".equals(method)) {
            _tokens.remove(token);
            exchange.sendResponseHeaders(204, -1);
        } else {
            send(exchange, 404, error("not_found"));
        }
    }

    private void strava(HttpExchange exchange, String method, String rest, String token) throws IOException {
        if (rest.equals("api/v3/athlete") && "GET".equals(method)) {
            JsonObject json = new JsonObject();
            json.addProperty("id", USER_ID);
            json.addProperty("firstname", _firstName);
            json.addProperty("lastname", _lastName);
            json.addProperty("city", _city);
            json.addProperty("state", "");
            json.addProperty("profile_medium", "");
            send(exchange, 200, json);
        } else if (rest.equals("api/v3/activities") && "POST".equals(method)) {
            // Any body is stored and echoed back with an id added, whereas Strava rejects an
            // activity that lacks required fields such as its name or start time.
            send(exchange, 201, storeUpload(exchange, STRAVA));
        } else if (rest.equals("api/v3/athlete/activities") && "GET".equals(method)) {
            // All uploads come back in one array with no paging, unlike Strava's list, which pages
            // by page and per_page and returns 30 activities by default.
            send(exchange, 200, list(STRAVA));
        } else if (rest.equals("oauth/deauthorize") && "POST".equals(method)) {
            _tokens.remove(token);
            JsonObject json = new JsonObject();
            json.addProperty("access_token", token);
            send(exchange, 200, json);
        } else {
            send(exchange, 404, error("not_found"));
        }
    }

    private void mapMyFitness(HttpExchange exchange, String method, String rest, String token) throws IOException {
        if (rest.equals("user/self") && "GET".equals(method)) {
            JsonObject location = new JsonObject();
            location.addProperty("locality", _city);
            location.addProperty("region", "");
            JsonObject json = new JsonObject();
            json.addProperty("id", USER_ID);
            json.addProperty("email", "");
            json.addProperty("first_name", _firstName);
            json.addProperty("last_name", _lastName);
            json.addProperty("display_name", _firstName + " " + _lastName);
            json.add("location", location);
            send(exchange, 200, json);
        } else if (rest.equals("user_profile_photo/" + USER_ID) && "GET".equals(method)) {
            JsonObject medium = new JsonObject();
            medium.addProperty("href", "");
            JsonArray mediums = new JsonArray();
            mediums.add(medium);
            JsonObject links = new JsonObject();
            links.add("medium", mediums);
            JsonObject json = new JsonObject();
            json.add("_links", links);
            send(exchange, 200, json);
        } else if (rest.equals("workout")) {
            if ("POST".equals(method)) {
                send(exchange, 201, storeUpload(exchange, MAPMYFITNESS));
            } else {
                JsonObject embedded = new JsonObject();
                embedded.add("workouts", list(MAPMYFITNESS));
                JsonObject json = new JsonObject();
                json.add("_embedded", embedded);
                send(exchange, 200, json);
            }
        } else if (rest.equals("oauth2/connection") && "DELETE".equals(method)) {
            _tokens.remove(token);
            exchange.sendResponseHeaders(204, -1);
        } else {
            send(exchange, 404, error("not_found"));
        }
    }

    private void dailyMile(HttpExchange exchange, String method, String rest) throws IOException {
        if (rest.equals("people/me.json") && "GET".equals(method)) {
            JsonObject json = new JsonObject();
            json.addProperty("display_name", _firstName + " " + _lastName);
            json.addProperty("location", _city);
            json.addProperty("photo_url", "");
            send(exchange, 200, json);
        } else if (rest.equals("entries.json")) {
            if ("POST".equals(method)) {
                send(exchange, 201, storeUpload(exchange, DAILYMILE));
            } else {
                JsonObject json = new JsonObject();
                json.add("entries", list(DAILYMILE));
                send(exchange, 200, json);
            }
        } else {
            send(exchange, 404, error("not_found"));
        }
    }

    /** Keeps the posted workout with a new id added; a body that is not a JSON object is kept as "body". */
    private JsonObject storeUpload(HttpExchange exchange, String site) throws IOException {
        String body = readBody(exchange);
        JsonObject upload;
        try {
            JsonElement parsed = JsonParser.parseString(body);
            upload = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
            if (!parsed.isJsonObject()) {
                upload.addProperty("body", body);
            }
        } catch (JsonParseException e) {
            upload = new JsonObject();
            upload.addProperty("body", body);
        }
        upload.addProperty("id", _nextId++);
        _uploads.get(site).add(upload);
        return upload;
    }

    private JsonArray list(String site) {
        JsonArray array = new JsonArray();
        for (JsonObject upload : _uploads.get(site)) {
            array.add(upload);
        }
        return array;
    }

    /** A bearer token from the Authorization header, else the access_token or oauth_token parameter. */
    private static String accessToken(HttpExchange exchange, Map<String, String> query) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header != null && header.regionMatches(true, 0, "Bearer ", 0, 7)) {
            return header.substring(7).trim();
        }
        if (query.get("access_token") != null) {
            return query.get("access_token");
        }
        return query.get("oauth_token");
    }

    private static JsonObject error(String code) {
        JsonObject json = new JsonObject();
        json.addProperty("error", code);
        return json;
    }

    private static String trimSlash(String path) {
        return path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String form) throws UnsupportedEncodingException {
        Map<String, String> values = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return values;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return values;
    }

    private static String encode(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value, "UTF-8");
    }

    private static void send(HttpExchange exchange, int status, JsonElement json) throws IOException {
        byte[] body = json == null ? new byte[0] : json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
