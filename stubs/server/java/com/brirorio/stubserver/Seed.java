// Stand-in for the app's backend: fills its Store from the seed file and makes the seed's media
// files (videos with sound, pictures, sounds) with Debian's ffmpeg.
package com.brirorio.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Seed loader. Users, categories, sounds, videos and challenges are taken as written (missing
 * fields get defaults); follows, likes and comments go through the Store's own operations, so
 * their counts and notifications are what the running server would make. The ffmpeg binary is
 * the system property stubserver.ffmpeg (default "ffmpeg" on the PATH).
 */
final class Seed {

    private static final long HOUR = TimeUnit.HOURS.toMillis(1);
    private static final long DAY = TimeUnit.DAYS.toMillis(1);

    private Seed() {
    }

    static void load(Store store, Path seedFile) throws IOException {
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8))
                .getAsJsonObject();
        long now = System.currentTimeMillis();
        Set<String> media = new LinkedHashSet<>();

        for (JsonElement e : list(seed, "users")) {
            JsonObject in = e.getAsJsonObject();
            JsonObject u = store.newUser(Store.s(in, "id"), Store.s(in, "email"), Store.s(in, "accountCreationSource"),
                    Store.s(in, "firstName"), Store.s(in, "lastName"));
            in.entrySet().forEach(f -> u.add(f.getKey(), f.getValue().deepCopy()));
            u.addProperty("profilePic", "ProfilePic/" + Store.s(u, "id") + ".jpeg");
            media.add(Store.s(u, "profilePic"));
            store.users.put(Store.s(u, "id"), u);
        }
        for (JsonElement e : list(seed, "categories")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            c.addProperty("status", 0);
            store.categories.put(Store.s(c, "dbId"), c);
        }
        for (JsonElement e : list(seed, "audios")) {
            JsonObject a = e.getAsJsonObject().deepCopy();
            JsonObject owner = store.users.get(Store.s(a, "userId"));
            a.addProperty("userName", Store.s(owner, "userName"));
            a.addProperty("userFullName", Store.fullName(owner));
            a.addProperty("status", 0);
            a.addProperty("time", now);
            media.add(Store.s(a, "bucketKey"));
            media.add(Store.s(a, "thumbnail"));
            store.audios.put(Store.s(a, "dbId"), a);
        }
        int index = 0;
        for (JsonElement e : list(seed, "videos")) {
            JsonObject v = e.getAsJsonObject().deepCopy();
            long creation = now - (++index) * HOUR;
            v.addProperty("type", "USER::VIDEO");
            v.addProperty("creation", creation);
            v.addProperty("time", creation);
            v.addProperty("dateTime", java.time.Instant.ofEpochMilli(creation).atOffset(java.time.ZoneOffset.UTC)
                    .toLocalDateTime().withNano(0).toString());
            v.addProperty("videoType", (int) Store.l(v, "status"));
            v.addProperty("mime_type", "video/mp4");
            JsonObject sound = store.audios.get(Store.s(v, "videoSoundId"));
            if (sound != null) {
                v.addProperty("videoSoundDescription", Store.s(sound, "name"));
            }
            if (!v.has("mentionsMap")) {
                v.add("mentionsMap", new JsonObject());
            }
            store.applyTags(v, store.users.get(Store.s(v, "userId")));
            media.add(Store.s(v, "bucketKey"));
            media.add(Store.s(v, "thumbnail"));
            store.videos.put(Store.s(v, "dbId"), v);
        }
        for (JsonElement e : list(seed, "challenges")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            c.addProperty("startDate", now - Store.l(c, "startDaysAgo") * DAY);
            c.addProperty("endDate", now + Store.l(c, "endDaysAhead") * DAY);
            c.remove("startDaysAgo");
            c.remove("endDaysAhead");
            c.addProperty("type", "CHALLENGE");
            c.addProperty("time", now);
            for (JsonElement m : Store.arr(c, "medias")) {
                media.add(m.getAsString());
            }
            store.challenges.put(Store.s(c, "challengeId"), c);
        }
        store.recount();

        // Activity between the users, through the store's own operations.
        for (JsonElement e : list(seed, "follows")) {
            JsonObject f = e.getAsJsonObject();
            store.follow(request("userId", Store.s(f, "followed")), Store.s(f, "follower"));
        }
        for (JsonElement e : list(seed, "likes")) {
            JsonObject k = e.getAsJsonObject();
            store.addLike(request("postId", Store.s(k, "postId")), Store.s(k, "userId"));
        }
        Map<String, String> commentIds = new HashMap<>();
        for (JsonElement e : list(seed, "comments")) {
            JsonObject c = e.getAsJsonObject();
            JsonObject req = request("postId", Store.s(c, "postId"));
            req.addProperty("comment", Store.s(c, "comment"));
            req.addProperty("parentCommentId", commentIds.getOrDefault(Store.s(c, "parentRef"), ""));
            if (c.has("mentionsMap")) {
                req.add("mentionsMap", c.get("mentionsMap"));
            }
            JsonObject answer = store.addComment(req, Store.s(c, "userId"));
            commentIds.put(Store.s(c, "ref"), Store.s(answer.getAsJsonObject("comment"), "commentId"));
        }

        media.remove("");
        makeMedia(store, media);
    }

    private static JsonArray list(JsonObject seed, String name) {
        return seed.has(name) ? seed.getAsJsonArray(name) : new JsonArray();
    }

    private static JsonObject request(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    /** Makes each media file with ffmpeg, by the key's extension. */
    private static void makeMedia(Store store, Set<String> keys) throws IOException {
        String ffmpeg = System.getProperty("stubserver.ffmpeg", "ffmpeg");
        ExecutorService pool = Executors.newFixedThreadPool(4);
        List<Future<?>> jobs = new ArrayList<>();
        for (String key : keys) {
            Path out = store.file(key);
            Files.createDirectories(out.getParent());
            int hash = Math.abs(key.hashCode());
            String color = String.format("0x%06x", hash & 0x7f7f7f);
            int tone = 220 + hash % 660;
            String ext = key.replaceFirst(".*\\.", "").toLowerCase();
            List<String> cmd = new ArrayList<>(List.of(ffmpeg, "-y", "-loglevel", "error"));
            switch (ext) {
                case "mp4":
                    cmd.addAll(List.of("-f", "lavfi", "-i", "testsrc=size=180x320:rate=15:duration=3",
                            "-f", "lavfi", "-i", "sine=frequency=" + tone + ":duration=3",
                            "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p",
                            "-c:a", "aac", "-b:a", "64k", "-shortest", "-movflags", "+faststart"));
                    break;
                case "m4a":
                case "mp3":
                    cmd.addAll(List.of("-f", "lavfi", "-i", "sine=frequency=" + tone + ":duration=4",
                            "-c:a", ext.equals("mp3") ? "libmp3lame" : "aac"));
                    break;
                case "gif":
                    cmd.addAll(List.of("-f", "lavfi", "-i", "testsrc=size=96x96:rate=5:duration=1"));
                    break;
                default:
                    String size = key.startsWith("ProfilePic/") ? "96x96" : "180x320";
                    cmd.addAll(List.of("-f", "lavfi", "-i", "color=c=" + color + ":s=" + size, "-frames:v", "1"));
            }
            cmd.add(out.toString());
            jobs.add(pool.submit(() -> {
                Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
                String log = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                if (p.waitFor() != 0) {
                    throw new IOException("ffmpeg failed for " + key + ": " + log);
                }
                return null;
            }));
        }
        pool.shutdown();
        try {
            for (Future<?> job : jobs) {
                job.get();
            }
        } catch (Exception e) {
            throw new IOException("making seed media failed", e);
        }
    }
}
