package flapserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the app's backend, the "flap" API, which can't be had here. A small HTTP server on
 * 127.0.0.1 and a free port that keeps its state in memory, seeded from data.json beside it, and
 * answers each request from the request and that state. It serves only what the app calls.
 */
public final class FlapServer {
    private static FlapServer shared;

    final Gson gson = new Gson();
    final HttpServer server;
    /** The whole state: users, sections with their items and comments, static files. */
    JsonObject state;
    final List<byte[]> uploads = new ArrayList<>();
    int nextId = 1000;

    /** The server that tests and the run class share, started on first use. */
    public static synchronized FlapServer shared() {
        if (shared == null) {
            shared = new FlapServer();
        }
        return shared;
    }

    FlapServer() {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        reset();
        server.createContext("/", this::handle);
        server.start();
    }

    /** Puts the state back to what data.json seeds it with; "{base}" in it is this server's URL. */
    public synchronized void reset() {
        try (InputStream in = FlapServer.class.getResourceAsStream("data.json")) {
            state = JsonParser.parseString(new String(readAll(in), StandardCharsets.UTF_8).replace("{base}", baseUrl())).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        uploads.clear();
        nextId = 1000;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The state, for a test to read what a request changed or to put data in. */
    public synchronized JsonObject state() {
        return state;
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String path = exchange.getRequestURI().getPath();
        Map<String, List<String>> params = new LinkedHashMap<>();
        parseParams(exchange.getRequestURI().getRawQuery(), params);
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            parseParams(new String(body, StandardCharsets.UTF_8), params);
        }
        try {
            if (path.startsWith("/v1/static/")) {
                String name = path.substring("/v1/static/".length());
                JsonElement file = state.getAsJsonObject("static").get(name);
                send(exchange, file == null ? 404 : 200, "application/json", file == null ? new byte[0] : gson.toJson(file).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/images/")) {
                String name = path.substring("/images/".length());
                byte[] image = name.startsWith("upload") ? uploads.get(Integer.parseInt(name.replaceAll("\\D", ""))) : readAll(FlapServer.class.getResourceAsStream("placeholder.png"));
                send(exchange, 200, "image/png", image);
            } else {
                // Every API path ends with the uid of the user who asks.
                String method = path.substring(0, path.lastIndexOf('/'));
                String uid = path.substring(path.lastIndexOf('/') + 1);
                Object answer;
                synchronized (this) {
                    answer = answer(method, uid, params, body);
                }
                if (answer instanceof String) {
                    send(exchange, 200, "application/json", ((String) answer).getBytes(StandardCharsets.UTF_8));
                } else if (answer == null) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    send(exchange, 200, "application/json", gson.toJson((JsonElement) answer).getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The answer to an API call: a JSON element, a stream of JSON objects as text, or null. */
    private Object answer(String method, String uid, Map<String, List<String>> params, byte[] body) {
        switch (method) {
            case "/v1/flipboard/createAccount": {
                if (findUser("username", first(params, "username")) != null) {
                    return failure("That username is taken");
                }
                JsonObject user = new JsonObject();
                user.addProperty("uid", String.valueOf(nextId++));
                user.addProperty("username", first(params, "username"));
                user.addProperty("password", first(params, "password"));
                user.addProperty("name", first(params, first(params, "realName") != null ? "realName" : "username"));
                user.addProperty("email", first(params, "email"));
                user.add("sections", new JsonArray());
                state.getAsJsonArray("users").add(user);
                return userInfo(user);
            }
            case "/v1/flipboard/login":
            case "/v1/flipboard/loginWithToken": {
                JsonObject user = method.endsWith("Token")
                        ? findUser("token", first(params, "service") + ":" + first(params, "token"))
                        : findUser("username", first(params, "token"));
                if (user == null || (!method.endsWith("Token") && !user.get("password").getAsString().equals(first(params, "password")))) {
                    return failure("Wrong username or password");
                }
                return userInfo(user);
            }
            case "/v1/flipboard/userInfo": {
                // The user's state: followed sections, owned magazines and their own settings.
                JsonObject user = findUser("uid", uid);
                if (user == null) {
                    return failure("No such user");
                }
                JsonObject userState = new JsonObject();
                JsonArray sections = new JsonArray();
                for (JsonElement id : user.getAsJsonArray("sections")) {
                    JsonObject followed = findSection(id.getAsString());
                    JsonObject section = topicInfo(followed);
                    section.add("contributors", followed.get("contributors"));
                    sections.add(section);
                }
                JsonArray magazines = new JsonArray();
                for (JsonElement e : state.getAsJsonArray("sections")) {
                    if (uid.equals(string(e.getAsJsonObject(), "owner"))) {
                        magazines.add(e);
                    }
                }
                userState.add("sections", sections);
                userState.add("magazines", magazines);
                userState.addProperty("privateProfile", user.has("privateProfile") && user.get("privateProfile").getAsBoolean());
                userState.add("mutedAuthors", user.has("mutedAuthors") ? user.get("mutedAuthors") : new JsonArray());
                userState.add("hiddenItemIds", user.has("hiddenItemIds") ? user.get("hiddenItemIds") : new JsonArray());
                JsonObject answer = userInfo(user);
                answer.add("state", userState);
                return answer;
            }
            case "/v1/social/sectionSearch": {
                StringBuilder stream = new StringBuilder();
                String q = first(params, "q").toLowerCase(Locale.US);
                List<String> categories = params.get("categories");
                for (JsonElement e : state.getAsJsonArray("sections")) {
                    JsonObject section = e.getAsJsonObject();
                    if (section.get("title").getAsString().toLowerCase(Locale.US).contains(q)) {
                        addResult(stream, categories, section.get("feedType").getAsString(), section);
                    }
                }
                for (JsonElement e : state.getAsJsonArray("users")) {
                    JsonObject user = e.getAsJsonObject();
                    // The anonymous user, uid "0", has no name and is no one to mention.
                    if (user.has("name") && (user.get("name").getAsString().toLowerCase(Locale.US).contains(q)
                            || user.get("username").getAsString().toLowerCase(Locale.US).contains(q))) {
                        JsonObject person = new JsonObject();
                        person.addProperty("remoteid", "flipboard/user%2F" + user.get("uid").getAsString());
                        person.addProperty("title", user.get("name").getAsString());
                        person.addProperty("feedType", "profile");
                        addResult(stream, categories, "mention", person);
                    }
                }
                return stream.toString();
            }
            case "/v1/social/commentary": {
                JsonArray items = new JsonArray();
                for (String oid : params.getOrDefault("oid", new ArrayList<>())) {
                    JsonObject item = findItem(oid);
                    JsonObject result = new JsonObject();
                    result.addProperty("id", oid);
                    JsonArray comments = item == null || !item.has("comments") ? new JsonArray() : item.getAsJsonArray("comments");
                    result.add("commentary", comments);
                    result.addProperty("commentCount", comments.size());
                    result.addProperty("likeCount", item == null || !item.has("likes") ? 0 : item.get("likes").getAsInt());
                    result.addProperty("shareCount", item == null || !item.has("shares") ? 0 : item.get("shares").getAsInt());
                    items.add(result);
                }
                JsonObject answer = success();
                answer.add("items", items);
                return answer;
            }
            case "/v1/social/compose": {
                JsonObject status = new JsonObject();
                status.addProperty("type", "status");
                status.addProperty("id", "status-" + nextId++);
                status.addProperty("text", first(params, "message"));
                status.addProperty("authorUid", uid);
                JsonObject section = first(params, "sectionid") == null ? null : findSection(first(params, "sectionid"));
                if (first(params, "sectionid") != null && section == null) {
                    return failure("No such section");
                }
                if (section != null) {
                    section.getAsJsonArray("items").add(status);
                }
                JsonObject answer = success();
                answer.addProperty("result", status.get("id").getAsString());
                return answer;
            }
            case "/v1/social/sectionList": {
                JsonObject service = findService("id", first(params, "service"));
                if (service == null) {
                    return failure("No such service");
                }
                JsonObject answer = success();
                answer.add("sections", service.get("sections"));
                return answer;
            }
            case "/v1/social/flagItem": {
                JsonObject item = findItem(first(params, "oid"));
                if (item == null) {
                    return failure("No such item");
                }
                JsonArray flags = item.has("flags") ? item.getAsJsonArray("flags") : new JsonArray();
                flags.add(first(params, "type"));
                item.add("flags", flags);
                return success();
            }
            case "/v1/social/follow":
            case "/v1/social/unfollow": {
                JsonObject user = findUser("uid", uid);
                if (user == null) {
                    return failure("Not signed in");
                }
                JsonArray following = user.has("following") ? user.getAsJsonArray("following") : new JsonArray();
                for (String id : params.getOrDefault("serviceUserid", new ArrayList<>())) {
                    following.remove(new com.google.gson.JsonPrimitive(id));
                    if (method.endsWith("/follow")) {
                        following.add(id);
                    }
                }
                user.add("following", following);
                return success();
            }
            case "/v1/users/updateFeed": {
                JsonObject section = findSection(first(params, "sections"));
                if (section == null) {
                    return failure("No such section");
                }
                JsonObject answer = success();
                answer.add("items", section.get("items"));
                return answer;
            }
            case "/v1/social/shortenURL":
            case "/v1/social/shortenSection": {
                String target = first(params, method.endsWith("URL") ? "url" : "sectionid");
                if (target == null) {
                    return failure("Nothing to shorten");
                }
                JsonObject shortUrls = state.getAsJsonObject("shortUrls");
                String key = String.valueOf(Integer.toHexString(target.hashCode()));
                shortUrls.addProperty(key, target);
                JsonObject answer = success();
                if (method.endsWith("URL")) {
                    answer.addProperty("result", baseUrl() + "/s/" + key);
                } else {
                    answer.addProperty("result", baseUrl() + "/section/" + encode(target));
                    answer.addProperty("permalink", baseUrl() + "/s/" + key);
                }
                return answer;
            }
            case "/v1/social/imageURL": {
                uploads.add(body);
                JsonObject answer = success();
                answer.addProperty("result", baseUrl() + "/images/upload" + (uploads.size() - 1) + "?width="
                        + first(params, "width") + "&height=" + first(params, "height"));
                return answer;
            }
            case "/v1/social/recommendedTopics": {
                // Topics the user does not follow yet, up to the limit.
                JsonObject user = findUser("uid", uid);
                JsonArray topics = new JsonArray();
                int limit = Integer.parseInt(first(params, "limit"));
                for (JsonElement e : state.getAsJsonArray("sections")) {
                    JsonObject section = e.getAsJsonObject();
                    if ("topic".equals(string(section, "feedType")) && topics.size() < limit
                            && (user == null || !user.getAsJsonArray("sections").contains(section.get("remoteid")))) {
                        topics.add(topicInfo(section));
                    }
                }
                JsonObject answer = success();
                answer.add("topics", topics);
                return answer;
            }
            case "/v1/social/multiRecommendedMagazines": {
                int count = Integer.parseInt(first(params, "count"));
                JsonArray results = new JsonArray();
                for (String topicId : params.getOrDefault("remoteIds", new ArrayList<>())) {
                    JsonObject topic = findSection(topicId);
                    JsonArray magazines = new JsonArray();
                    if (topic != null && topic.has("magazines")) {
                        for (JsonElement id : topic.getAsJsonArray("magazines")) {
                            JsonObject magazine = findSection(id.getAsString());
                            if (magazines.size() < count) {
                                JsonObject result = topicInfo(magazine);
                                result.add("image", magazine.get("image"));
                                magazines.add(result);
                            }
                        }
                    }
                    JsonObject result = new JsonObject();
                    result.addProperty("remoteid", topicId);
                    result.add("magazines", magazines);
                    results.add(result);
                }
                JsonObject answer = success();
                answer.add("results", results);
                return answer;
            }
            case "/v1/social/followSections": {
                JsonObject user = findUser("uid", uid);
                if (user == null) {
                    return failure("Not signed in");
                }
                for (String id : params.getOrDefault("sections", new ArrayList<>())) {
                    if (findSection(id) == null) {
                        return failure("No such section: " + id);
                    }
                    user.getAsJsonArray("sections").add(id);
                }
                return success();
            }
            case "/v1/curator/editMagazine": {
                JsonObject magazine = findSectionBy("magazineTarget", first(params, "target"));
                if (magazine == null || first(params, "title") == null || first(params, "title").isEmpty()) {
                    return failure(magazine == null ? "No such magazine" : "A magazine needs a title");
                }
                for (String key : new String[]{"title", "description", "magazineVisibility", "magazineContributorsCanInviteOthers"}) {
                    magazine.addProperty(key, first(params, key));
                }
                return success();
            }
            case "/v1/curator/resetCover": {
                JsonObject section = findSection(first(params, "sectionid"));
                if (section == null) {
                    return failure("No such section");
                }
                section.addProperty("cover", first(params, "itemid") == null ? "automatic" : first(params, "itemid"));
                return success();
            }
            case "/v1/curator/destroyMagazine": {
                JsonObject magazine = findSectionBy("magazineTarget", first(params, "target"));
                if (magazine == null) {
                    return failure("No such magazine");
                }
                state.getAsJsonArray("sections").remove(magazine);
                return success();
            }
            case "/v1/curator/magazineContributors": {
                JsonObject magazine = findSection(first(params, "sectionid"));
                if (magazine == null) {
                    return failure("No such magazine");
                }
                JsonArray items = new JsonArray();
                for (JsonElement id : magazine.getAsJsonArray("contributors")) {
                    JsonObject contributor = new JsonObject();
                    contributor.add("name", findUser("uid", id.getAsString()).get("name"));
                    items.add(contributor);
                }
                JsonObject answer = success();
                answer.add("items", items);
                return answer;
            }
            case "/v1/social/replyRemove": {
                JsonObject item = findItem(first(params, "oid"));
                JsonObject comment = null;
                for (JsonElement e : item == null ? new JsonArray() : item.getAsJsonArray("comments")) {
                    if (e.getAsJsonObject().get("id").getAsString().equals(first(params, "target"))) {
                        comment = e.getAsJsonObject();
                    }
                }
                if (comment == null || !uid.equals(string(comment, "userid"))) {
                    return null;
                }
                item.getAsJsonArray("comments").remove(comment);
                return success();
            }
            case "/v1/social/block": {
                JsonObject user = findUser("uid", uid);
                if (user == null) {
                    return failure("Not signed in");
                }
                JsonArray blocked = user.has("blocked") ? user.getAsJsonArray("blocked") : new JsonArray();
                for (String id : params.getOrDefault("serviceUserid", new ArrayList<>())) {
                    blocked.add(id);
                }
                user.add("blocked", blocked);
                return success();
            }
            default: {
                // A service's full commentary, /v1/social/{service id}, is answered as commentary.
                if (method.startsWith("/v1/social/") && findService("id", method.substring("/v1/social/".length())) != null) {
                    return answer("/v1/social/commentary", uid, params, body);
                }
                // A service's subsection method lists the subsections of one of its sections.
                JsonObject service = findService("subsectionMethodName", method.substring(method.lastIndexOf('/') + 1));
                if (service == null) {
                    return null;
                }
                for (JsonElement e : service.getAsJsonArray("sections")) {
                    if (e.getAsJsonObject().get("remoteid").getAsString().equals(first(params, "sectionid"))) {
                        JsonObject answer = success();
                        answer.add("sections", e.getAsJsonObject().get("subsections"));
                        return answer;
                    }
                }
                return failure("No such section");
            }
        }
    }

    private static void addResult(StringBuilder stream, List<String> categories, String category, JsonObject section) {
        if (categories == null || categories.contains(category)) {
            JsonObject result = new JsonObject();
            result.addProperty("category", category);
            result.add("remoteid", section.get("remoteid"));
            result.add("title", section.get("title"));
            result.add("feedType", section.get("feedType"));
            stream.append(result).append('\n');
        }
    }

    private static JsonObject topicInfo(JsonObject section) {
        JsonObject topic = new JsonObject();
        topic.add("remoteid", section.get("remoteid"));
        topic.add("title", section.get("title"));
        topic.add("feedType", section.get("feedType"));
        return topic;
    }

    private JsonObject userInfo(JsonObject user) {
        JsonObject answer = success();
        answer.add("userid", user.get("uid"));
        answer.add("username", user.get("username"));
        return answer;
    }

    /** The user whose key has the value, or whose "token" is service:token. */
    public JsonObject findUser(String key, String value) {
        for (JsonElement e : state.getAsJsonArray("users")) {
            JsonObject user = e.getAsJsonObject();
            if ("token".equals(key) && user.has("tokens")) {
                for (Map.Entry<String, JsonElement> token : user.getAsJsonObject("tokens").entrySet()) {
                    if ((token.getKey() + ":" + token.getValue().getAsString()).equals(value)) {
                        return user;
                    }
                }
            } else if (user.has(key) && user.get(key).getAsString().equals(value)) {
                return user;
            }
        }
        return null;
    }

    JsonObject findSection(String remoteid) {
        return findSectionBy("remoteid", remoteid);
    }

    /** The section whose key has the value, or null. */
    public JsonObject findSectionBy(String key, String value) {
        for (JsonElement e : state.getAsJsonArray("sections")) {
            if (value != null && value.equals(string(e.getAsJsonObject(), key))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The item with the id or social id, in any section, or null. */
    public JsonObject findItem(String id) {
        for (JsonElement s : state.getAsJsonArray("sections")) {
            for (JsonElement e : s.getAsJsonObject().getAsJsonArray("items")) {
                JsonObject item = e.getAsJsonObject();
                if (id != null && (id.equals(string(item, "id")) || id.equals(string(item, "socialId")))) {
                    return item;
                }
            }
        }
        return null;
    }

    JsonObject findService(String key, String value) {
        for (JsonElement e : state.getAsJsonArray("services")) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static String string(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    static JsonObject success() {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        return answer;
    }

    static JsonObject failure(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", false);
        answer.addProperty("errormessage", message);
        return answer;
    }

    static String first(Map<String, List<String>> params, String key) {
        List<String> values = params.get(key);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    static String encode(String s) {
        try {
            return java.net.URLEncoder.encode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static void parseParams(String query, Map<String, List<String>> params) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // An empty answer of 200, such as a stream with no results, still has a body: an empty one.
        exchange.sendResponseHeaders(code, body.length > 0 ? body.length : code == 200 ? 0 : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
