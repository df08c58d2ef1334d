/*
 * API stand-in: a small local replacement for the profile-data web API that the app calls through
 * the Retrofit service interface in its connections package (the real service can't be reached
 * here). It listens on 127.0.0.1 and answers that interface's endpoints at the same paths and
 * query parameters, building every answer from a JSON data file of accounts (format: see
 * sample/accounts.json), in the shapes the app's response classes read. Files in the "media"
 * folder beside the data file are served under /media/<file>; strings in the data starting with
 * "media/" become absolute URLs on this server.
 *
 * Data file: {"page_size": posts per page (default 12), "accounts": [...]}. An account holds "id",
 * the info fields under their answer names (username, full_name, is_private, bio_links, about,
 * fan_club_info, ...), counts (else the sizes of its lists) and the lists "followers" and
 * "following" ({username, full_name, profile_pic_url}), "pinned_channels" (channel entries as
 * answered), "stories" (media plus "minutes_ago"), "highlights" ({id, title, items: [media]}) and
 * "posts" (media plus caption, likes, comments, plays, shares, pinned; "items": [media] makes an
 * album, a "video" a reel). A media entry is {"image": url} or {"video": url, "image": thumbnail}.
 *
 * Run: java -cp <gson jar>:<classes> apistandin.ApiStandIn [port, default 8080] [data file]
 */
package apistandin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApiStandIn {
    /** Copied from an account into the info answer as they stand. */
    private static final String[] PROFILE_FIELDS = {"username", "full_name", "biography",
            "profile_pic_url", "profile_pic_url_hd", "category", "is_private", "is_verified",
            "is_whatsapp_linked", "biography_email", "public_phone_number", "public_email",
            "whatsapp_number", "external_url", "bio_links", "fan_club_info"};
    private static final String TOKEN_PREFIX = "offset:";

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final JsonArray accounts;
    private final int pageSize;
    private final Path mediaDir;

    private ApiStandIn(HttpServer server, JsonObject data, Path mediaDir) {
        this.server = server;
        this.accounts = data.getAsJsonArray("accounts");
        this.pageSize = data.has("page_size") ? data.get("page_size").getAsInt() : 12;
        this.mediaDir = mediaDir;
    }

    /** Starts serving the data file on the given port (0 picks a free one). */
    public static ApiStandIn start(int port, Path dataFile) throws IOException {
        JsonObject data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        Path media = dataFile.toAbsolutePath().normalize().getParent().resolve("media");
        ApiStandIn standIn = new ApiStandIn(server, data, media);
        server.createContext("/", standIn::handle);
        server.setExecutor(standIn.executor);
        server.start();
        return standIn;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The base URL, ending in "/", to give the app as api.base.url. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/api/sample/accounts.json");
        ApiStandIn standIn = start(port, data);
        System.out.println("API stand-in serving " + data + " at " + standIn.url());
    }

    private static final class HttpError extends RuntimeException {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (!"GET".equals(exchange.getRequestMethod())) {
                throw new HttpError(405, "Only GET is served");
            }
            if (path.startsWith("/media/")) {
                serveMedia(exchange, path.substring("/media/".length()));
                return;
            }
            // Any key that is not blank is let through here, whereas a real gateway checks the key
            // and its quota and can refuse requests in ways this server never does.
            String key = exchange.getRequestHeaders().getFirst("x-rapidapi-key");
            if (key == null || key.isBlank()) {
                throw new HttpError(403, "The x-rapidapi-key header is missing");
            }
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            JsonObject data;
            String token = null;
            switch (path) {
                case "/v1/info":
                    data = info(account(query), "true".equals(query.get("include_about")));
                    break;
                case "/v1/followers":
                    data = people(account(query), "followers");
                    break;
                case "/v1/following":
                    data = people(account(query), "following");
                    break;
                case "/v1/highlights":
                    data = highlights(account(query));
                    break;
                case "/v1/highlight_info":
                    data = highlightInfo(query.get("highlight_id"));
                    break;
                case "/v1/stories":
                    data = stories(account(query));
                    break;
                case "/v1.2/posts": {
                    JsonArray posts = list(account(query), "posts");
                    int from = offset(query.get("pagination_token"));
                    int to = Math.min(posts.size(), from + pageSize);
                    JsonArray items = new JsonArray();
                    for (int i = from; i < to; i++) {
                        items.add(post(posts.get(i).getAsJsonObject()));
                    }
                    data = obj("items", items);
                    if (to < posts.size()) {
                        token = Base64.getUrlEncoder().withoutPadding()
                                .encodeToString((TOKEN_PREFIX + to).getBytes(StandardCharsets.UTF_8));
                    }
                    break;
                }
                default:
                    throw new HttpError(404, "No such endpoint: " + path);
            }
            JsonObject body = obj("data", absolute(data));
            if (token != null) {
                body.addProperty("pagination_token", token);
            }
            send(exchange, 200, body);
        } catch (HttpError e) {
            send(exchange, e.status, obj("detail", new JsonPrimitive(e.getMessage())));
        } catch (RuntimeException e) {
            send(exchange, 500, obj("detail", new JsonPrimitive(String.valueOf(e))));
        }
    }

    /** Finds the account named by username (with or without "@"), numeric id or profile URL. */
    private JsonObject account(Map<String, String> query) {
        String key = query.get("username_or_id_or_url");
        if (key == null || key.isBlank()) {
            throw new HttpError(400, "username_or_id_or_url is required");
        }
        key = key.trim().replaceFirst("(?i)^https?://[^/]+/", "").split("[/?#]")[0];
        key = key.startsWith("@") ? key.substring(1) : key;
        for (JsonElement e : accounts) {
            JsonObject account = e.getAsJsonObject();
            if (key.equalsIgnoreCase(text(account, "username")) || key.equals(text(account, "id"))) {
                return account;
            }
        }
        throw new HttpError(404, "User not found");
    }

    private JsonObject info(JsonObject account, boolean withAbout) {
        JsonObject out = new JsonObject();
        for (String field : PROFILE_FIELDS) {
            if (account.has(field)) {
                out.add(field, account.get(field));
            }
        }
        out.addProperty("follower_count", count(account, "follower_count", "followers"));
        out.addProperty("following_count", count(account, "following_count", "following"));
        out.addProperty("media_count", count(account, "media_count", "posts"));
        JsonArray channels = account.has("pinned_channels")
                ? account.getAsJsonArray("pinned_channels") : new JsonArray();
        JsonObject pinned = obj("pinned_channels_list", channels);
        pinned.addProperty("has_public_channels", channels.size() > 0);
        out.add("pinned_channels_info", pinned);
        if (withAbout && account.has("about")) {
            out.add("about", account.get("about"));
        }
        return out;
    }

    private JsonObject people(JsonObject account, String which) {
        JsonArray items = new JsonArray();
        for (JsonElement e : list(account, which)) {
            JsonObject person = e.getAsJsonObject();
            JsonObject out = new JsonObject();
            for (String field : new String[]{"username", "full_name", "profile_pic_url"}) {
                out.add(field, person.get(field));
            }
            items.add(out);
        }
        return obj("items", items);
    }

    private JsonObject highlights(JsonObject account) {
        JsonArray items = new JsonArray();
        for (JsonElement e : list(account, "highlights")) {
            JsonObject highlight = e.getAsJsonObject();
            JsonArray media = highlight.getAsJsonArray("items");
            JsonObject out = new JsonObject();
            out.add("id", highlight.get("id"));
            out.add("title", highlight.get("title"));
            out.addProperty("media_count", media.size());
            out.addProperty("highlight_reel_type", "DEFAULT");
            JsonElement cover = highlight.has("cover") ? highlight.get("cover")
                    : media.get(0).getAsJsonObject().get("image");
            out.add("cover_media", obj("cropped_image_version", obj("url", cover)));
            items.add(out);
        }
        JsonObject data = obj("items", items);
        data.addProperty("count", items.size());
        return data;
    }

    private JsonObject highlightInfo(String id) {
        for (JsonElement account : accounts) {
            for (JsonElement e : list(account.getAsJsonObject(), "highlights")) {
                JsonObject highlight = e.getAsJsonObject();
                if (text(highlight, "id").equals(id)) {
                    JsonArray items = new JsonArray();
                    highlight.getAsJsonArray("items").forEach(m -> items.add(media(m.getAsJsonObject(), true)));
                    return obj("items", items);
                }
            }
        }
        throw new HttpError(404, "Highlight not found");
    }

    private JsonObject stories(JsonObject account) {
        long now = System.currentTimeMillis() / 1000;
        JsonArray items = new JsonArray();
        for (JsonElement e : list(account, "stories")) {
            JsonObject story = e.getAsJsonObject();
            JsonObject out = media(story, true);
            if (out.has("video_url")) {
                out.add("video_versions", arr(obj("url", out.remove("video_url"))));
            }
            out.addProperty("taken_at", now - 60L * count(story, "minutes_ago", null));
            items.add(out);
        }
        return obj("items", items);
    }

    /** An album has "items", a reel has "video", anything else is a photo post. */
    private JsonObject post(JsonObject post) {
        JsonArray album = post.has("items") ? post.getAsJsonArray("items") : null;
        JsonObject out = new JsonObject();
        out.addProperty("media_name", album != null ? "album" : post.has("video") ? "reel" : "post");
        out.add("thumbnail_url", post.has("image") || album == null ? post.get("image")
                : album.get(0).getAsJsonObject().get("image"));
        if (post.has("video")) {
            out.add("video_url", post.get("video"));
        }
        out.addProperty("is_pinned", post.has("pinned") && post.get("pinned").getAsBoolean());
        out.addProperty("like_count", count(post, "likes", null));
        out.addProperty("comment_count", count(post, "comments", null));
        out.addProperty("play_count", count(post, "plays", null));
        out.addProperty("share_count", count(post, "shares", null));
        if (post.has("caption")) {
            out.add("caption", obj("text", post.get("caption")));
        }
        if (album != null) {
            JsonArray carousel = new JsonArray();
            album.forEach(m -> carousel.add(media(m.getAsJsonObject(), false)));
            out.add("carousel_media", carousel);
        }
        return out;
    }

    /** One image or video ({"image": ..., "video": ...}); for a video the image is its thumbnail. */
    private static JsonObject media(JsonObject m, boolean withImageVersions) {
        JsonObject out = new JsonObject();
        out.addProperty("is_video", m.has("video"));
        out.add("thumbnail_url", m.get("image"));
        if (m.has("video")) {
            out.add("video_url", m.get("video"));
        }
        if (withImageVersions) {
            out.add("image_versions", obj("items", arr(obj("url", m.get("image")))));
        }
        return out;
    }

    /** A private account shows none of its lists. */
    private static JsonArray list(JsonObject account, String key) {
        boolean hidden = account.has("is_private") && account.get("is_private").getAsBoolean();
        return hidden || !account.has(key) ? new JsonArray() : account.getAsJsonArray(key);
    }

    /** The stated number, else the size of the named list, else 0. */
    private static int count(JsonObject o, String key, String listKey) {
        if (o.has(key)) {
            return o.get(key).getAsInt();
        }
        return listKey != null && o.has(listKey) ? o.getAsJsonArray(listKey).size() : 0;
    }

    private static int offset(String token) {
        if (token == null) {
            return 0;
        }
        try {
            String plain = new String(Base64.getUrlDecoder().decode(token), StandardCharsets.UTF_8);
            if (plain.startsWith(TOKEN_PREFIX)) {
                return Integer.parseInt(plain.substring(TOKEN_PREFIX.length()));
            }
        } catch (IllegalArgumentException ignored) {
            // falls through to the error below
        }
        throw new HttpError(400, "Invalid pagination_token");
    }

    /** A copy of the tree with each "media/..." string made an absolute URL on this server. */
    private JsonElement absolute(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject out = new JsonObject();
            e.getAsJsonObject().entrySet().forEach(x -> out.add(x.getKey(), absolute(x.getValue())));
            return out;
        }
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            e.getAsJsonArray().forEach(x -> out.add(absolute(x)));
            return out;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("media/")) {
            return new JsonPrimitive(url() + e.getAsString());
        }
        return e;
    }

    private void serveMedia(HttpExchange exchange, String name) throws IOException {
        Path file = mediaDir.resolve(name).normalize();
        if (!file.startsWith(mediaDir) || !Files.isRegularFile(file)) {
            throw new HttpError(404, "No such media file: " + name);
        }
        String type = URLConnection.guessContentTypeFromName(name);
        byte[] bytes = Files.readAllBytes(file);
        exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String part : raw.split("&")) {
                int eq = part.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static JsonObject obj(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private static JsonArray arr(JsonElement element) {
        JsonArray a = new JsonArray();
        a.add(element);
        return a;
    }
}
