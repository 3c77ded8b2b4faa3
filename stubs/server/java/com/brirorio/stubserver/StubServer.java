// Stand-in for the app's backend (the REST service behind api/ApplicationApi): a small HTTP server
// that answers every path of that interface from its own in-memory Store, seeded from
// stubs/server/seed.json. Written from the app's callers; no framework.
package com.brirorio.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The HTTP side: one handler that checks the token, parses the JSON or multipart body and
 * dispatches by path to the Store.
 *
 * Settings (system properties): stubserver.useCloudFront (answer of api/public/useCloudFront,
 * default false), stubserver.seed (seed file, default stubs/server/seed.json).
 */
public class StubServer {

    private final HttpServer http;
    private final Store store;
    private final Gson gson = new Gson();
    private final AtomicInteger inFlight = new AtomicInteger();
    private volatile long lastAnswered;

    private StubServer(HttpServer http, Store store) {
        this.http = http;
        this.store = store;
    }

    /** Starts on the given port (0 = a free one) listing devDeviceIds as developer devices. */
    public static StubServer start(int port, List<String> devDeviceIds) throws IOException {
        Path mediaDir = Files.createTempDirectory("stubserver-media");
        Store store = new Store(mediaDir, devDeviceIds,
                Boolean.parseBoolean(System.getProperty("stubserver.useCloudFront", "false")));
        Seed.load(store, Paths.get(System.getProperty("stubserver.seed", "stubs/server/seed.json")));
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), port), 0);
        StubServer server = new StubServer(http, store);
        http.createContext("/", server::handle);
        http.setExecutor(Executors.newFixedThreadPool(8));
        http.start();
        return server;
    }

    /** Usage: StubServer [port] [devDeviceId,devDeviceId...]; prints the base URL. */
    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                args.length > 1 ? Arrays.asList(args[1].split(",")) : List.of());
        System.out.println(server.baseUrl());
    }

    /** The base URL the app's Retrofit client takes, ending in "/". */
    public String baseUrl() {
        return "http://localhost:" + http.getAddress().getPort() + "/";
    }

    /** The URL prefix of downloads, for the app's CDN setting. */
    public String downloadUrl() {
        return baseUrl() + "api/public/download/?filekey=";
    }

    public Store store() {
        return store;
    }

    /** Waits until no request has been in flight for quietMillis (at most 10 s). */
    public void awaitQuiet(long quietMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end
                && (inFlight.get() > 0 || System.currentTimeMillis() - lastAnswered < quietMillis)) {
            Thread.sleep(20);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        inFlight.incrementAndGet();
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "").replaceFirst("/+$", "");
            if (path.equals("api/public/download")) {
                serveFile(ex);
                return;
            }
            String userId = null;
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth != null && auth.startsWith("Bearer ")) {
                userId = store.userIdForToken(auth.substring(7).trim());
            }
            if (userId == null && !path.startsWith("api/public/") && !path.equals("api/authenticate")) {
                send(ex, 401, "{\"error\":\"unauthorized\"}");
                return;
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            JsonElement result;
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("multipart/form-data")) {
                result = dispatchUpload(path, userId, Multipart.parse(contentType, body));
            } else {
                String text = new String(body, StandardCharsets.UTF_8).trim();
                JsonObject json = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
                result = dispatch(path, userId, json);
            }
            send(ex, 200, gson.toJson(result));
        } catch (Store.ApiException e) {
            send(ex, e.code, "{\"error\":" + gson.toJson(e.getMessage()) + "}");
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "{\"error\":" + gson.toJson(String.valueOf(e)) + "}");
        } finally {
            lastAnswered = System.currentTimeMillis();
            inFlight.decrementAndGet();
        }
    }

    private JsonElement dispatch(String path, String me, JsonObject b) {
        synchronized (store) {
            switch (path) {
                case "api/authenticate": return store.login(b);
                case "api/public/videos": return store.videos(b, me);
                case "api/public/users": return store.users(b);
                case "api/user/search/usermentions":
                case "api/public/search/user": return store.searchUsers(b);
                case "api/public/video":
                case "api/public/refreshVideo": return store.video(b, me);
                case "api/public/user": return store.user(b, me);
                case "api/public/search/audio": return store.searchAudios(b, me);
                case "api/public/search/tags": return store.searchTags(b);
                case "api/public/search/video": return store.searchVideos(b, me);
                case "api/public/audio/categories": return store.categories();
                case "api/public/audio/get": return store.audio(b, me);
                case "api/public/audio": return store.audios(b, me);
                case "api/user/favoriteAudios": return store.favoriteAudios(b, me);
                case "api/public/tag/get": return store.tag(b);
                case "api/public/challenge": return store.challenge(b);
                case "api/public/challenges": return store.challenges(b);
                case "api/public/likes": return store.likes(b);
                case "api/public/comments": return store.comments(b);
                case "api/public/followers": return store.followers(b);
                case "api/public/following": return store.following(b);
                case "api/public/addViewVideo": return store.addView(b, me);
                case "api/user/notifications": return store.notifications(me);
                case "api/public/latest/videos/topViewed": return store.topVideos(b, me, "noOfViews");
                case "api/public/latest/videos/topLiked": return store.topVideos(b, me, "noOfLikes");
                case "api/public/latest/audios/topUsed": return store.topAudios(b, me);
                case "api/public/latest/tags/topUsed": return store.topTags(b);
                case "api/addLike": return store.addLike(b, me);
                case "api/removeLike": return store.removeLike(b, me);
                case "api/addComment": return store.addComment(b, me);
                case "api/reportComment": return store.reportComment(b);
                case "api/deleteComment": return store.deleteComment(b, me);
                case "api/addFollow": return store.follow(b, me);
                case "api/unFollow": return store.unfollow(b, me);
                case "api/addFavoriteAudio": return store.favorite(b, me, true);
                case "api/removeAudioFavorite": return store.favorite(b, me, false);
                case "api/removeVideo": return store.removeVideo(b, me);
                case "api/user/me": return store.me(me);
                case "api/updateProfileWithUserName": return store.updateProfile(b, me);
                case "api/user/updateToken": return store.updatePushToken(b, me);
                case "api/user/updateUser": return store.updateUser(b, me);
                case "api/user/updateContentLanguages": return store.updateContentLanguages(b, me);
                case "api/user/updateChallenge": return store.updateChallenge(b, me);
                case "api/public/useCloudFront": return store.useCloudFront();
                case "api/user/video/aggregates": return store.aggregates(me);
                case "api/public/getDevDeviceIds": return store.devDeviceIds();
                case "api/user/changeVideoStatus": return store.changeVideoStatus(b, me);
                default: throw new Store.ApiException(404, "no such path: " + path);
            }
        }
    }

    private JsonElement dispatchUpload(String path, String me, Multipart form) throws IOException {
        synchronized (store) {
            if (path.equals("api/upload/profileImage")) return store.uploadProfileImage(form, me);
            if (path.equals("api/upload/audio")) return store.uploadAudio(form, me);
            if (path.equals("api/upload/video/chunked")) return store.uploadVideo(form, me);
            if (path.equals("api/upload/challenge")) return store.uploadChallenge(form, me);
            if (path.startsWith("api/upload/video/effect/")) {
                return store.uploadEffect(path.substring("api/upload/video/effect/".length()), form, me);
            }
            throw new Store.ApiException(404, "no such path: " + path);
        }
    }

    private void serveFile(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        String key = null;
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("filekey=")) {
                key = URLDecoder.decode(pair.substring(8), StandardCharsets.UTF_8);
            }
        }
        Path file = key == null ? null : store.file(key);
        if (file == null || !Files.isRegularFile(file)) {
            send(ex, 404, "{\"error\":\"no such file\"}");
            return;
        }
        ex.getResponseHeaders().set("Content-Type", Store.mimeType(key));
        ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + file.getFileName() + "\"");
        ex.sendResponseHeaders(200, Files.size(file));
        try (OutputStream out = ex.getResponseBody()) {
            Files.copy(file, out);
        }
    }

    private static void send(HttpExchange ex, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A parsed multipart/form-data body: text fields and files by part name. */
    static class Multipart {
        final Map<String, String> fields = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> fileNames = new HashMap<>();

        static Multipart parse(String contentType, byte[] body) {
            Multipart form = new Multipart();
            String boundary = contentType.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delimiter, 0);
            while (pos >= 0) {
                int start = pos + delimiter.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                    break;
                }
                start += 2; // CRLF after the delimiter
                int next = indexOf(body, delimiter, start);
                if (next < 0) {
                    break;
                }
                int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
                String disposition = "";
                for (String line : headers.split("\r\n")) {
                    if (line.toLowerCase().startsWith("content-disposition:")) {
                        disposition = line;
                    }
                }
                String name = attribute(disposition, "name");
                String fileName = attribute(disposition, "filename");
                if (fileName != null) {
                    form.files.put(name, content);
                    form.fileNames.put(name, fileName);
                } else {
                    form.fields.put(name, new String(content, StandardCharsets.UTF_8));
                }
                pos = next;
            }
            return form;
        }

        String field(String name) {
            return fields.getOrDefault(name, "");
        }

        private static String attribute(String disposition, String attribute) {
            java.util.regex.Matcher m = java.util.regex.Pattern
                    .compile("[; ]" + attribute + "=\"([^\"]*)\"").matcher(disposition);
            return m.find() ? m.group(1) : null;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = from; i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }
}
