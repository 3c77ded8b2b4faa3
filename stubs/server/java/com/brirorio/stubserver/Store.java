// Stand-in for the app's backend: its in-memory data store. Objects are Gson JSON objects whose
// field names are those of the app's models (User, UserVideo, UserAudio, Comment, ...).
package com.brirorio.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * The backend's data and rules: users and their tokens, videos, sounds in categories, tags,
 * likes, comments, follows, favourites, views, challenges and notifications, plus the media
 * files under mediaDir by their bucket key. Counts (likes, comments, followers, posts...) are
 * derived from the data by recount() after every change. Callers hold the Store's lock.
 */
public class Store {

    static final int PUBLIC = 0, PRIVATE = 1, REMOVED = -1, SUSPICIOUS = -2, NO_DATA = 102;
    static final String MODERATOR = "ROLE_MODERATOR";
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final Pattern HASHTAG = Pattern.compile("#(\\w+)");

    final Map<String, JsonObject> users = new LinkedHashMap<>();
    final Map<String, JsonObject> videos = new LinkedHashMap<>();
    final Map<String, JsonObject> audios = new LinkedHashMap<>();
    final Map<String, JsonObject> categories = new LinkedHashMap<>();
    final Map<String, JsonObject> tags = new LinkedHashMap<>();
    final Map<String, JsonObject> challenges = new LinkedHashMap<>();
    final Map<String, JsonObject> comments = new LinkedHashMap<>();
    final Map<String, JsonObject> likes = new LinkedHashMap<>();
    final List<JsonObject> notifications = new ArrayList<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, String> pushTokens = new HashMap<>();
    final Set<String> views = new HashSet<>();

    private final Path mediaDir;
    private final List<String> devDeviceIds;
    private final boolean useCloudFront;

    Store(Path mediaDir, List<String> devDeviceIds, boolean useCloudFront) {
        this.mediaDir = mediaDir;
        this.devDeviceIds = new ArrayList<>(devDeviceIds);
        this.useCloudFront = useCloudFront;
    }

    /** An HTTP error answer. */
    static class ApiException extends RuntimeException {
        final int code;

        ApiException(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    // ---- small helpers -------------------------------------------------------------------

    static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static long l(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? 0 : e.getAsLong();
    }

    static boolean b(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    static JsonArray arr(JsonObject o, String k) {
        if (!o.has(k) || !o.get(k).isJsonArray()) {
            o.add(k, new JsonArray());
        }
        return o.getAsJsonArray(k);
    }

    static boolean contains(JsonArray a, String v) {
        return a.contains(new JsonPrimitive(v));
    }

    static String now() {
        return LocalDateTime.now(ZoneOffset.UTC).format(ISO);
    }

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    }

    static String fullName(JsonObject u) {
        return (s(u, "firstName") + " " + s(u, "lastName")).trim();
    }

    static boolean matches(String text, String query) {
        return text.toLowerCase().contains(query.toLowerCase());
    }

    /**
     * "#Dance", "dance" and "#dance" all name the tag "#dance".
     */
    static String tagKey(String text) {
        return "#" + text.replaceFirst("^#+", "").toLowerCase();
    }

    static JsonObject noData() {
        JsonObject o = new JsonObject();
        o.addProperty("status", NO_DATA);
        return o;
    }

    /** The offset/limit page of a list; a limit of 0 means the rest of the list. */
    static List<JsonObject> pageOf(List<JsonObject> list, JsonObject request) {
        long limit = l(request, "limit");
        return list.stream().skip(Math.max(0, l(request, "offset"))).limit(limit > 0 ? limit : Long.MAX_VALUE)
                .collect(Collectors.toList());
    }

    static JsonArray page(List<JsonObject> list, JsonObject request) {
        JsonArray out = new JsonArray();
        pageOf(list, request).forEach(out::add);
        return out;
    }

    static Comparator<JsonObject> desc(String field) {
        return Comparator.comparingLong((JsonObject o) -> l(o, field)).reversed();
    }

    private JsonObject user(String id) {
        JsonObject u = users.get(id);
        if (u == null) {
            throw new ApiException(404, "no such user: " + id);
        }
        return u;
    }

    private JsonObject videoOrFail(String id) {
        JsonObject v = videos.get(id);
        if (v == null) {
            throw new ApiException(404, "no such video: " + id);
        }
        return v;
    }

    private boolean isModerator(String userId) {
        return userId != null && users.containsKey(userId) && contains(arr(users.get(userId), "roles"), MODERATOR);
    }

    private void requireModerator(String userId) {
        if (!isModerator(userId)) {
            throw new ApiException(403, "moderators only");
        }
    }

    private static String viewer(JsonObject request, String me) {
        String login = s(request, "loginUserId");
        return login.isEmpty() ? me : login;
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("status", true);
        return o;
    }

    // ---- views of stored objects for one viewer ------------------------------------------

    JsonObject userView(JsonObject u, String viewer) {
        JsonObject c = u.deepCopy();
        String id = s(u, "id");
        if (viewer == null || !viewer.equals(id)) {
            c.remove("email");
        }
        if (viewer != null && users.containsKey(viewer)) {
            if (contains(arr(users.get(viewer), "followingUsers"), id)) {
                c.addProperty("followingUser", viewer);
            }
            if (contains(arr(u, "followingUsers"), viewer)) {
                c.addProperty("followerUser", viewer);
            }
        }
        return c;
    }

    JsonObject videoView(JsonObject v, String viewer) {
        JsonObject c = v.deepCopy();
        JsonObject owner = users.get(s(v, "userId"));
        if (owner != null) {
            c.addProperty("userName", s(owner, "userName"));
            c.addProperty("userFullName", fullName(owner));
            c.addProperty("userVerified", b(owner, "verified"));
            c.addProperty("userContentVerified", b(owner, "contentVerified"));
        }
        if (viewer != null && likes.containsKey(likeId(viewer, s(v, "dbId")))) {
            c.addProperty("likedByLoggedInUser", viewer);
        }
        return c;
    }

    JsonObject audioView(JsonObject a, String viewer) {
        JsonObject c = a.deepCopy();
        if (viewer != null && users.containsKey(viewer) && contains(arr(users.get(viewer), "favouriteAudios"), s(a, "dbId"))) {
            c.addProperty("likedByLoggedInUser", viewer);
        }
        return c;
    }

    private List<JsonObject> videoViews(List<JsonObject> list, String viewer) {
        return list.stream().map(v -> videoView(v, viewer)).collect(Collectors.toList());
    }

    private List<JsonObject> userViews(List<JsonObject> list, String viewer) {
        return list.stream().map(u -> userView(u, viewer)).collect(Collectors.toList());
    }

    private List<JsonObject> audioViews(List<JsonObject> list, String viewer) {
        return list.stream().map(a -> audioView(a, viewer)).collect(Collectors.toList());
    }

    private List<JsonObject> publicVideos(Predicate<JsonObject> filter) {
        return videos.values().stream().filter(v -> l(v, "status") == PUBLIC).filter(filter)
                .sorted(desc("creation")).collect(Collectors.toList());
    }

    static String likeId(String userId, String postId) {
        return "LIKE(-_S_-)" + userId + "(-_S_-)" + postId;
    }

    // ---- derived counts --------------------------------------------------------------------

    /** Recomputes every count from the data. */
    void recount() {
        for (JsonObject u : users.values()) {
            String id = s(u, "id");
            u.addProperty("noOfFollowing", arr(u, "followingUsers").size());
            u.addProperty("noOfFollowers", users.values().stream()
                    .filter(o -> contains(arr(o, "followingUsers"), id)).count());
            u.addProperty("noOfVideos", videos.values().stream()
                    .filter(v -> id.equals(s(v, "userId")) && l(v, "status") != REMOVED).count());
        }
        for (JsonObject v : videos.values()) {
            String id = s(v, "dbId");
            v.addProperty("noOfLikes", likes.values().stream().filter(k -> id.equals(s(k, "postId"))).count());
            v.addProperty("noOfComments", comments.values().stream().filter(c -> id.equals(s(c, "postId"))).count());
        }
        for (JsonObject u : users.values()) {
            List<JsonObject> own = videos.values().stream().filter(v -> s(u, "id").equals(s(v, "userId")))
                    .collect(Collectors.toList());
            u.addProperty("noOfLikes", own.stream().mapToLong(v -> l(v, "noOfLikes")).sum());
            u.addProperty("noOfViews", own.stream().mapToLong(v -> l(v, "noOfViews")).sum());
        }
        for (JsonObject c : comments.values()) {
            String id = s(c, "commentId");
            c.addProperty("noOfComments", comments.values().stream().filter(o -> id.equals(s(o, "parentCommentId"))).count());
        }
        for (JsonObject t : tags.values()) {
            String key = s(t, "tagId");
            t.addProperty("noOfPosts", videos.values().stream()
                    .filter(v -> l(v, "status") == PUBLIC && contains(arr(v, "tags"), key)).count());
        }
        for (JsonObject a : audios.values()) {
            String id = s(a, "dbId");
            a.addProperty("noOfVideos", videos.values().stream()
                    .filter(v -> l(v, "status") != REMOVED && id.equals(s(v, "videoSoundId"))).count());
        }
    }

    /** Adds the tags of a description to the video, creating unknown tags. */
    void applyTags(JsonObject video, JsonObject author) {
        JsonArray list = arr(video, "tags");
        Matcher m = HASHTAG.matcher(s(video, "description"));
        while (m.find()) {
            String key = tagKey(m.group(1));
            if (!contains(list, key)) {
                list.add(key);
            }
        }
        for (JsonElement e : list) {
            String key = tagKey(e.getAsString());
            tags.computeIfAbsent(key, k -> {
                JsonObject t = new JsonObject();
                t.addProperty("tagId", k);
                t.addProperty("id", k);
                t.addProperty("tag", k);
                t.addProperty("status", PUBLIC);
                t.addProperty("userId", s(author, "id"));
                t.addProperty("userName", s(author, "userName"));
                t.addProperty("userFullName", fullName(author));
                return t;
            });
        }
    }

    void notify(String toUserId, String type, String objId, String actorId, String thumbnail, Map<String, String> data) {
        if (toUserId == null || toUserId.isEmpty() || toUserId.equals(actorId) || !users.containsKey(toUserId)) {
            return;
        }
        JsonObject actor = user(actorId);
        JsonObject n = new JsonObject();
        n.addProperty("notificationId", newId());
        n.addProperty("type", "USERNOTIFICATION");
        n.addProperty("userId", toUserId);
        n.addProperty("notificationType", type);
        n.addProperty("objId", objId);
        n.addProperty("thumbnail", thumbnail);
        n.addProperty("status", 0);
        n.addProperty("read", false);
        n.addProperty("dateTime", now());
        n.addProperty("userName", s(actor, "userName"));
        n.addProperty("userFullName", fullName(actor));
        JsonObject map = new JsonObject();
        map.addProperty("USERS", s(actor, "userName"));
        map.addProperty("USER_IDS", actorId);
        data.forEach(map::addProperty);
        n.add("dataMap", map);
        notifications.add(n);
    }

    // ---- login and users ------------------------------------------------------------------

    String userIdForToken(String token) {
        return tokens.get(token);
    }

    JsonObject login(JsonObject req) {
        String email = s(req, "email");
        String source = s(req, "accountSource");
        JsonObject out = new JsonObject();
        if (email.isEmpty()) {
            out.addProperty("success", false);
            return out;
        }
        JsonObject user = users.values().stream()
                .filter(u -> email.equalsIgnoreCase(s(u, "email")) && source.equals(s(u, "accountCreationSource")))
                .findFirst().orElse(null);
        if (user == null) {
            user = newUser(newId(), email, source, s(req, "firstName"), s(req, "lastName"));
            users.put(s(user, "id"), user);
            recount();
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, s(user, "id"));
        out.addProperty("success", true);
        out.addProperty("token", token);
        out.add("user", userView(user, s(user, "id")));
        return out;
    }

    JsonObject newUser(String id, String email, String source, String firstName, String lastName) {
        String base = email.replaceFirst("@.*", "").replaceAll("[^A-Za-z0-9_.]", "").toLowerCase();
        String userName = base.isEmpty() ? "user" : base;
        for (int i = 2; userNameTaken(userName, id); i++) {
            userName = base + i;
        }
        JsonObject u = new JsonObject();
        u.addProperty("id", id);
        u.addProperty("type", "USER");
        u.addProperty("email", email);
        u.addProperty("userName", userName);
        u.addProperty("firstName", firstName);
        u.addProperty("lastName", lastName);
        u.addProperty("accountCreationSource", source);
        u.addProperty("status", 0);
        u.addProperty("verified", false);
        u.addProperty("contentVerified", false);
        u.addProperty("createdAt", System.currentTimeMillis() / 1000);
        u.addProperty("updatedAt", System.currentTimeMillis() / 1000);
        for (String list : new String[]{"followingUsers", "favouriteAudios", "contentLanguages", "roles", "tags"}) {
            u.add(list, new JsonArray());
        }
        return u;
    }

    private boolean userNameTaken(String userName, String exceptId) {
        return users.values().stream().anyMatch(u -> userName.equalsIgnoreCase(s(u, "userName")) && !s(u, "id").equals(exceptId));
    }

    JsonArray users(JsonObject req) {
        String type = s(req, "type");
        List<JsonObject> list;
        if (type.equals("video_likes")) {
            String postId = s(req, "objId");
            list = likes.values().stream().filter(k -> postId.equals(s(k, "postId")))
                    .sorted(desc("time")).map(k -> users.get(s(k, "userId"))).collect(Collectors.toList());
        } else {
            boolean verifiedOnly = type.equals("top_followed_verified");
            list = users.values().stream().filter(u -> l(u, "status") == 0 && (!verifiedOnly || b(u, "verified")))
                    .sorted(desc("noOfFollowers")).collect(Collectors.toList());
        }
        return page(userViews(list, null), req);
    }

    JsonArray searchUsers(JsonObject req) {
        String q = s(req, "name").replaceFirst("^@", "");
        List<JsonObject> list = users.values().stream()
                .filter(u -> matches(s(u, "userName"), q) || matches(fullName(u), q))
                .collect(Collectors.toList());
        return page(userViews(list, s(req, "loginUserId")), req);
    }

    JsonObject user(JsonObject req, String me) {
        String id = s(req, "userId");
        String name = s(req, "userName");
        JsonObject u = !id.isEmpty() ? users.get(id) : users.values().stream()
                .filter(o -> name.equalsIgnoreCase(s(o, "userName"))).findFirst().orElse(null);
        return u == null ? noData() : userView(u, viewer(req, me));
    }

    JsonObject me(String me) {
        return userView(user(me), me);
    }

    JsonObject aggregates(String me) {
        JsonObject u = userView(user(me), me);
        long startOfDay = LocalDate.now(ZoneOffset.UTC).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli();
        List<JsonObject> own = videos.values().stream()
                .filter(v -> me.equals(s(v, "userId")) && l(v, "status") != REMOVED).collect(Collectors.toList());
        u.addProperty("todayVideoCount", own.stream().filter(v -> l(v, "creation") >= startOfDay).count());
        u.addProperty("storageUsage", own.stream().mapToLong(v -> l(v, "size")).sum());
        return u;
    }

    JsonObject updateProfile(JsonObject req, String me) {
        JsonObject u = user(me);
        JsonObject out = new JsonObject();
        String userName = s(req, "userName");
        if (!userName.isEmpty() && userNameTaken(userName, me)) {
            out.addProperty("status", 1);
            return out;
        }
        if (!userName.isEmpty()) {
            u.addProperty("userName", userName);
        }
        for (String f : new String[]{"firstName", "lastName", "bio", "country", "contactNumber", "gender", "profileType", "socialMap"}) {
            if (req.has(f)) {
                u.add(f, req.get(f));
            }
        }
        u.addProperty("updatedAt", System.currentTimeMillis() / 1000);
        out.addProperty("status", 0);
        out.add("user", userView(u, me));
        return out;
    }

    JsonObject updatePushToken(JsonObject req, String me) {
        pushTokens.put(me, s(req, "token"));
        return new JsonObject();
    }

    JsonObject updateUser(JsonObject req, String me) {
        requireModerator(me);
        JsonObject u = user(s(req, "userId"));
        u.addProperty("verified", b(req, "verified"));
        u.addProperty("contentVerified", b(req, "contentVerified"));
        return new JsonObject();
    }

    JsonObject updateContentLanguages(JsonObject req, String me) {
        user(me).add("contentLanguages", arr(req, "languages").deepCopy());
        return new JsonObject();
    }

    // ---- follows --------------------------------------------------------------------------

    JsonArray followers(JsonObject req) {
        String id = s(req, "userId");
        return page(userViews(users.values().stream().filter(u -> contains(arr(u, "followingUsers"), id))
                .collect(Collectors.toList()), null), req);
    }

    JsonArray following(JsonObject req) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : arr(user(s(req, "userId")), "followingUsers")) {
            if (users.containsKey(e.getAsString())) {
                list.add(users.get(e.getAsString()));
            }
        }
        return page(userViews(list, null), req);
    }

    JsonObject follow(JsonObject req, String me) {
        String target = s(user(s(req, "userId")), "id");
        if (target.equals(me)) {
            throw new ApiException(400, "cannot follow yourself");
        }
        JsonArray following = arr(user(me), "followingUsers");
        if (!contains(following, target)) {
            following.add(target);
            notify(target, "NOTIFICATION_TYPE_FOLLOW", me, me, "ProfilePic/" + me + ".jpeg", Map.of());
            recount();
        }
        return new JsonObject();
    }

    JsonObject unfollow(JsonObject req, String me) {
        String follower = me;
        String followed = s(req, "userId");
        if (!s(req, "followingUserId").isEmpty()) {
            // A moderator's form: userId stops following followingUserId.
            follower = s(req, "userId");
            followed = s(req, "followingUserId");
            if (!follower.equals(me)) {
                requireModerator(me);
            }
        }
        arr(user(follower), "followingUsers").remove(new JsonPrimitive(followed));
        recount();
        return new JsonObject();
    }

    // ---- videos ---------------------------------------------------------------------------

    JsonArray videos(JsonObject req, String me) {
        String viewer = viewer(req, me);
        String type = s(req, "type");
        String objId = s(req, "objId");
        List<JsonObject> list;
        if (b(req, "likedOnly")) {
            String uid = !s(req, "userId").isEmpty() ? s(req, "userId") : !objId.isEmpty() ? objId : viewer;
            list = likes.values().stream().filter(k -> s(k, "userId").equals(uid)).sorted(desc("time"))
                    .map(k -> videos.get(s(k, "postId")))
                    .filter(v -> v != null && l(v, "status") == PUBLIC).collect(Collectors.toList());
        } else if (type.equals("type_user")) {
            boolean own = objId.equals(viewer);
            list = videos.values().stream().filter(v -> objId.equals(s(v, "userId")))
                    .filter(v -> l(v, "status") == PUBLIC || (own && l(v, "status") != REMOVED))
                    .sorted(desc("creation")).collect(Collectors.toList());
        } else if (type.equals("type_tag")) {
            String tagId = tagKey(objId);
            list = publicVideos(v -> contains(arr(v, "tags"), tagId));
        } else if (type.equals("type_audio")) {
            list = publicVideos(v -> objId.equals(s(v, "videoSoundId")));
        } else if (b(req, "followingUsersOnly")) {
            JsonArray following = viewer != null && users.containsKey(viewer)
                    ? arr(users.get(viewer), "followingUsers") : new JsonArray();
            list = publicVideos(v -> contains(following, s(v, "userId")));
        } else {
            JsonArray languages = arr(req, "contentLanguages");
            list = publicVideos(v -> languages.size() == 0 || s(v, "lang").isEmpty() || contains(languages, s(v, "lang")));
            if (type.equals("most_viewed") || type.equals("most_liked")) {
                list.sort(desc(type.equals("most_viewed") ? "noOfViews" : "noOfLikes"));
            } else {
                // Videos outside the creation window already seen in the feed come first.
                long min = l(req, "minCreation"), max = l(req, "maxCreation");
                list.sort(Comparator.comparing((JsonObject v) -> max > 0 && l(v, "creation") >= min && l(v, "creation") <= max));
            }
        }
        return page(videoViews(list, viewer), req);
    }

    JsonArray topVideos(JsonObject req, String me, String field) {
        List<JsonObject> list = publicVideos(v -> true);
        list.sort(desc(field));
        return page(videoViews(list, viewer(req, me)), req);
    }

    JsonArray searchVideos(JsonObject req, String me) {
        String q = s(req, "name");
        List<JsonObject> list = publicVideos(v -> matches(s(v, "description"), q)
                || matches(s(users.getOrDefault(s(v, "userId"), new JsonObject()), "userName"), q)
                || matches(s(v, "videoSoundDescription"), q));
        return page(videoViews(list, viewer(req, me)), req);
    }

    JsonObject video(JsonObject req, String me) {
        JsonObject v = videos.get(s(req, "objId"));
        String viewer = viewer(req, me);
        if (v == null || l(v, "status") == REMOVED
                || (l(v, "status") != PUBLIC && !s(v, "userId").equals(viewer) && !isModerator(viewer))) {
            return noData();
        }
        return videoView(v, viewer);
    }

    JsonObject addView(JsonObject req, String me) {
        JsonObject v = videoOrFail(s(req, "postId"));
        String who = !s(req, "userId").isEmpty() ? s(req, "userId")
                : !s(req, "notLoggedInUserId").isEmpty() ? s(req, "notLoggedInUserId") : s(req, "deviceId");
        if (views.add(b(req, "viewedFull") + ":" + who + ":" + s(v, "dbId")) && !b(req, "viewedFull")) {
            v.addProperty("noOfViews", l(v, "noOfViews") + 1);
            recount();
        }
        return new JsonObject();
    }

    JsonObject changeVideoStatus(JsonObject req, String me) {
        JsonObject v = videoOrFail(s(req, "objId"));
        if (!s(v, "userId").equals(me)) {
            requireModerator(me);
        }
        v.addProperty("status", (int) l(req, "status"));
        recount();
        return videoView(v, me);
    }

    JsonObject removeVideo(JsonObject req, String me) {
        JsonObject v = videoOrFail(s(req, "postId"));
        if (!s(v, "userId").equals(me)) {
            requireModerator(me);
        }
        v.addProperty("status", REMOVED);
        v.addProperty("deleted", 1);
        recount();
        return new JsonObject();
    }

    // ---- likes ----------------------------------------------------------------------------

    JsonObject addLike(JsonObject req, String me) {
        JsonObject v = videoOrFail(s(req, "postId"));
        String id = likeId(me, s(v, "dbId"));
        if (!likes.containsKey(id)) {
            JsonObject u = user(me);
            JsonObject like = new JsonObject();
            like.addProperty("likeId", id);
            like.addProperty("postId", s(v, "dbId"));
            like.addProperty("userId", me);
            like.addProperty("userName", s(u, "userName"));
            like.addProperty("userFullName", fullName(u));
            like.addProperty("dateTime", now());
            like.addProperty("time", System.currentTimeMillis());
            like.addProperty("status", 0);
            likes.put(id, like);
            notify(s(v, "userId"), "NOTIFICATION_TYPE_LIKE", s(v, "dbId"), me, s(v, "thumbnail"), Map.of());
            recount();
        }
        return new JsonObject();
    }

    JsonObject removeLike(JsonObject req, String me) {
        String uid = s(req, "userId").isEmpty() ? me : s(req, "userId");
        if (!uid.equals(me)) {
            requireModerator(me);
        }
        likes.remove(likeId(uid, s(req, "postId")));
        recount();
        return new JsonObject();
    }

    JsonArray likes(JsonObject req) {
        String postId = s(req, "postId");
        return page(likes.values().stream().filter(k -> postId.equals(s(k, "postId")))
                .sorted(desc("time")).map(JsonObject::deepCopy).collect(Collectors.toList()), req);
    }

    // ---- comments -------------------------------------------------------------------------

    JsonArray comments(JsonObject req) {
        String postId = s(req, "postId");
        String parentId = s(req, "parentCommentId");
        String commentId = s(req, "commentId");
        List<JsonObject> list;
        if (!commentId.isEmpty() && comments.containsKey(commentId)) {
            // One thread: the top comment holding commentId, then its replies.
            JsonObject c = comments.get(commentId);
            String rootId = s(c, "parentCommentId").isEmpty() ? commentId : s(c, "parentCommentId");
            list = new ArrayList<>();
            list.add(comments.get(rootId));
            comments.values().stream().filter(o -> rootId.equals(s(o, "parentCommentId"))).forEach(list::add);
        } else if (!parentId.isEmpty()) {
            list = pageOf(comments.values().stream().filter(o -> parentId.equals(s(o, "parentCommentId")))
                    .collect(Collectors.toList()), req);
        } else {
            List<JsonObject> top = comments.values().stream()
                    .filter(o -> postId.equals(s(o, "postId")) && s(o, "parentCommentId").isEmpty())
                    .sorted(desc("time")).collect(Collectors.toList());
            list = pageOf(top, req);
        }
        JsonArray out = new JsonArray();
        list.forEach(c -> out.add(c.deepCopy()));
        if (out.size() == 0) {
            // The app reads a first item with status 102 as "no comments".
            out.add(noData());
        }
        return out;
    }

    JsonObject addComment(JsonObject req, String me) {
        JsonObject v = videoOrFail(s(req, "postId"));
        JsonObject out = new JsonObject();
        if (b(v, "blockComments") || s(req, "comment").trim().isEmpty()) {
            out.addProperty("status", false);
            return out;
        }
        JsonObject u = user(me);
        String parentId = s(req, "parentCommentId");
        if (!parentId.isEmpty() && !comments.containsKey(parentId)) {
            throw new ApiException(404, "no such comment: " + parentId);
        }
        JsonObject c = new JsonObject();
        String id = newId();
        c.addProperty("commentId", id);
        c.addProperty("postId", s(v, "dbId"));
        c.addProperty("parentCommentId", parentId);
        c.addProperty("comment", s(req, "comment"));
        c.addProperty("userId", me);
        c.addProperty("userName", s(u, "userName"));
        c.addProperty("userFullName", fullName(u));
        c.addProperty("dateTime", now());
        c.addProperty("time", System.currentTimeMillis());
        c.addProperty("status", 0);
        JsonObject mentions = req.has("mentionsMap") && req.get("mentionsMap").isJsonObject()
                ? req.getAsJsonObject("mentionsMap").deepCopy() : new JsonObject();
        c.add("mentionsMap", mentions);
        comments.put(id, c);
        String thumb = s(v, "thumbnail");
        notify(s(v, "userId"), "NOTIFICATION_TYPE_COMMENT", s(v, "dbId"), me, thumb, Map.of());
        if (!parentId.isEmpty()) {
            String parentAuthor = s(req, "commentUserId").isEmpty() ? s(comments.get(parentId), "userId") : s(req, "commentUserId");
            notify(parentAuthor, "NOTIFICATION_TYPE_COMMENT_REPLY", id, me, thumb, Map.of("VIDEO_ID", s(v, "dbId")));
        }
        for (Map.Entry<String, JsonElement> m : mentions.entrySet()) {
            notify(m.getValue().getAsString(), "NOTIFICATION_TYPE_MENTION_COMMENT", id, me, thumb,
                    Map.of("RELATED_POST_ID", s(v, "dbId")));
        }
        recount();
        out.addProperty("status", true);
        out.add("comment", c.deepCopy());
        return out;
    }

    JsonObject reportComment(JsonObject req) {
        JsonObject c = comments.get(s(req, "commentId"));
        if (c == null) {
            throw new ApiException(404, "no such comment");
        }
        c.addProperty("status", 2);
        JsonObject out = ok();
        out.add("comment", c.deepCopy());
        return out;
    }

    JsonObject deleteComment(JsonObject req, String me) {
        JsonObject c = comments.get(s(req, "commentId"));
        if (c == null) {
            throw new ApiException(404, "no such comment");
        }
        JsonObject v = videos.get(s(c, "postId"));
        if (!s(c, "userId").equals(me) && (v == null || !s(v, "userId").equals(me))) {
            requireModerator(me);
        }
        String id = s(c, "commentId");
        comments.remove(id);
        comments.values().removeIf(o -> id.equals(s(o, "parentCommentId")));
        recount();
        JsonObject out = ok();
        out.add("comment", c);
        return out;
    }

    // ---- sounds ---------------------------------------------------------------------------

    JsonArray categories() {
        JsonArray out = new JsonArray();
        categories.values().stream().filter(c -> l(c, "status") == 0).forEach(c -> {
            JsonObject copy = c.deepCopy();
            copy.add("audioList", new JsonArray());
            out.add(copy);
        });
        return out;
    }

    private List<JsonObject> liveAudios(Predicate<JsonObject> filter) {
        return audios.values().stream().filter(a -> l(a, "status") == 0).filter(filter).collect(Collectors.toList());
    }

    JsonArray audios(JsonObject req, String me) {
        String category = s(req, "audioCategoryId");
        return page(audioViews(liveAudios(a -> category.equals(s(a, "audioCategoryId"))), viewer(req, me)), req);
    }

    JsonArray searchAudios(JsonObject req, String me) {
        String q = s(req, "name");
        return page(audioViews(liveAudios(a -> matches(s(a, "name"), q) || matches(s(a, "description"), q)),
                viewer(req, me)), req);
    }

    JsonArray topAudios(JsonObject req, String me) {
        List<JsonObject> list = liveAudios(a -> true);
        list.sort(desc("noOfVideos"));
        return page(audioViews(list, viewer(req, me)), req);
    }

    JsonObject audio(JsonObject req, String me) {
        JsonObject a = audios.get(s(req, "audioId"));
        return a == null ? noData() : audioView(a, viewer(req, me));
    }

    JsonArray favoriteAudios(JsonObject req, String me) {
        List<JsonObject> list = new ArrayList<>();
        JsonArray favourites = arr(user(me), "favouriteAudios");
        for (int i = favourites.size() - 1; i >= 0; i--) {
            JsonObject a = audios.get(favourites.get(i).getAsString());
            if (a != null) {
                list.add(a);
            }
        }
        return page(audioViews(list, me), req);
    }

    JsonObject favorite(JsonObject req, String me, boolean add) {
        String audioId = s(req, "audioId");
        if (!audios.containsKey(audioId)) {
            throw new ApiException(404, "no such sound: " + audioId);
        }
        JsonArray favourites = arr(user(me), "favouriteAudios");
        favourites.remove(new JsonPrimitive(audioId));
        if (add) {
            favourites.add(audioId);
        }
        return new JsonObject();
    }

    // ---- tags and challenges --------------------------------------------------------------

    JsonArray topTags(JsonObject req) {
        return page(tags.values().stream().filter(t -> l(t, "noOfPosts") > 0).sorted(desc("noOfPosts"))
                .map(JsonObject::deepCopy).collect(Collectors.toList()), req);
    }

    JsonArray searchTags(JsonObject req) {
        String q = s(req, "name").replaceFirst("^#", "");
        return page(tags.values().stream().filter(t -> matches(s(t, "tag"), q)).sorted(desc("noOfPosts"))
                .map(JsonObject::deepCopy).collect(Collectors.toList()), req);
    }

    JsonObject tag(JsonObject req) {
        String text = s(req, "tag");
        JsonObject t = tags.get(tagKey(text));
        return t == null ? noData() : t.deepCopy();
    }

    JsonArray challenges(JsonObject req) {
        return page(challenges.values().stream().sorted(desc("startDate")).map(JsonObject::deepCopy)
                .collect(Collectors.toList()), req);
    }

    JsonObject challenge(JsonObject req) {
        JsonObject c = challenges.get(s(req, "challengeId"));
        return c == null ? noData() : c.deepCopy();
    }

    JsonObject updateChallenge(JsonObject req, String me) {
        requireModerator(me);
        JsonObject c = challenges.get(s(req, "challengeId"));
        if (c == null) {
            throw new ApiException(404, "no such challenge");
        }
        for (String f : new String[]{"title", "subtitle", "description", "challengeHashTag", "status", "startDate", "endDate", "medias"}) {
            if (req.has(f) && !req.get(f).isJsonNull()) {
                c.add(f, req.get(f));
            }
        }
        c.addProperty("version", l(c, "version") + 1);
        return c.deepCopy();
    }

    // ---- settings -------------------------------------------------------------------------

    JsonPrimitive useCloudFront() {
        return new JsonPrimitive(useCloudFront);
    }

    JsonArray devDeviceIds() {
        JsonArray out = new JsonArray();
        devDeviceIds.forEach(out::add);
        return out;
    }

    JsonArray notifications(String me) {
        JsonArray out = new JsonArray();
        for (int i = notifications.size() - 1; i >= 0; i--) {
            if (me.equals(s(notifications.get(i), "userId"))) {
                out.add(notifications.get(i).deepCopy());
            }
        }
        return out;
    }

    // ---- files and uploads ----------------------------------------------------------------

    /** The stored file of a bucket key, or null when the key leaves the media folder. */
    Path file(String key) {
        Path p = mediaDir.resolve(key).normalize();
        return p.startsWith(mediaDir) ? p : null;
    }

    Path save(String key, byte[] data) throws IOException {
        Path p = file(key);
        Files.createDirectories(p.getParent());
        Files.write(p, data);
        return p;
    }

    static String mimeType(String key) {
        String ext = key.replaceFirst(".*\\.", "").toLowerCase();
        switch (ext) {
            case "mp4": return "video/mp4";
            case "jpg": case "jpeg": return "image/jpeg";
            case "png": return "image/png";
            case "gif": return "image/gif";
            case "m4a": case "aac": return "audio/mp4";
            case "mp3": return "audio/mpeg";
            default: return "application/octet-stream";
        }
    }

    private static String ext(StubServer.Multipart form, String part, String fallback) {
        String name = form.fileNames.getOrDefault(part, "");
        return name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : fallback;
    }

    private static JsonObject uploadResult(int status, JsonElement data) {
        JsonObject out = new JsonObject();
        out.addProperty("status", status);
        if (data != null) {
            out.add("data", data);
        }
        return out;
    }

    private static final int UPLOAD_FAILED = 101;

    JsonObject uploadProfileImage(StubServer.Multipart form, String me) throws IOException {
        JsonObject u = user(me);
        if (!form.files.containsKey("image")) {
            return uploadResult(UPLOAD_FAILED, null);
        }
        String key = "ProfilePic/" + me + ".jpeg";
        save(key, form.files.get("image"));
        u.addProperty("profilePic", key);
        return uploadResult(0, userView(u, me));
    }

    JsonObject uploadAudio(StubServer.Multipart form, String me) throws IOException {
        JsonObject u = user(me);
        if (!form.files.containsKey("audio")) {
            return uploadResult(UPLOAD_FAILED, null);
        }
        String id = newId();
        JsonObject a = new JsonObject();
        a.addProperty("dbId", id);
        a.addProperty("name", form.field("name"));
        a.addProperty("description", form.field("name"));
        a.addProperty("audioCategoryId", form.field("audioCategoryId"));
        a.addProperty("userId", me);
        a.addProperty("userName", s(u, "userName"));
        a.addProperty("userFullName", fullName(u));
        a.addProperty("status", 0);
        a.addProperty("time", System.currentTimeMillis());
        String key = "Audio/" + id + "." + ext(form, "audio", "m4a");
        save(key, form.files.get("audio"));
        a.addProperty("bucketKey", key);
        if (form.files.containsKey("thumbnail")) {
            String thumb = "AudioThumb/" + id + "." + ext(form, "thumbnail", "jpg");
            save(thumb, form.files.get("thumbnail"));
            a.addProperty("thumbnail", thumb);
        }
        audios.put(id, a);
        recount();
        return uploadResult(0, audioView(a, me));
    }

    JsonObject uploadVideo(StubServer.Multipart form, String me) throws IOException {
        JsonObject u = user(me);
        if (!form.files.containsKey("video")) {
            return uploadResult(UPLOAD_FAILED, null);
        }
        String id = newId();
        JsonObject v = new JsonObject();
        v.addProperty("dbId", id);
        v.addProperty("type", "USER::VIDEO");
        v.addProperty("userId", me);
        v.addProperty("description", form.field("description"));
        v.addProperty("videoSoundId", form.field("videoSoundId"));
        v.addProperty("videoSoundDescription", form.field("videoSoundDescription"));
        int status = form.field("videoType").isEmpty() ? PUBLIC : Integer.parseInt(form.field("videoType").trim());
        v.addProperty("status", status);
        v.addProperty("videoType", status);
        v.addProperty("blockComments", Boolean.parseBoolean(form.field("blockComments")));
        v.addProperty("allowDuet", Boolean.parseBoolean(form.field("allowDuet")));
        v.addProperty("lang", form.field("lang"));
        v.addProperty("duetUserId", form.field("duetUserId"));
        v.addProperty("duetUserName", form.field("duetUserName"));
        v.addProperty("suspicionType", form.field("suspicionType").isEmpty() ? 0 : Integer.parseInt(form.field("suspicionType")));
        v.addProperty("suspicionThreshold", form.field("suspicionThreshold").isEmpty() ? 0f : Float.parseFloat(form.field("suspicionThreshold")));
        v.addProperty("length", form.field("length").isEmpty() ? 0 : (long) Double.parseDouble(form.field("length")));
        v.addProperty("creation", System.currentTimeMillis());
        v.addProperty("time", System.currentTimeMillis());
        v.addProperty("dateTime", now());
        v.addProperty("noOfViews", 0);
        v.addProperty("noOfShares", 0);
        String mentions = form.field("mentions");
        v.add("mentionsMap", mentions.isEmpty() ? new JsonObject() : JsonParser.parseString(mentions).getAsJsonObject());
        String key = "Video/" + id + "." + ext(form, "video", "mp4");
        v.addProperty("size", save(key, form.files.get("video")).toFile().length());
        v.addProperty("bucketKey", key);
        v.addProperty("mime_type", mimeType(key));
        if (form.files.containsKey("thumbnail")) {
            String thumb = "Thumb/" + id + "." + ext(form, "thumbnail", "jpg");
            save(thumb, form.files.get("thumbnail"));
            v.addProperty("thumbnail", thumb);
        }
        v.add("tags", new JsonArray());
        applyTags(v, u);
        videos.put(id, v);
        for (Map.Entry<String, JsonElement> m : v.getAsJsonObject("mentionsMap").entrySet()) {
            notify(m.getValue().getAsString(), "NOTIFICATION_TYPE_MENTION_VIDEO", id, me, s(v, "thumbnail"),
                    Map.of("RELATED_POST_ID", id));
        }
        if (status == PUBLIC || status == SUSPICIOUS) {
            for (JsonObject other : users.values()) {
                if (contains(arr(other, "followingUsers"), me) || (status == SUSPICIOUS && isModerator(s(other, "id")))) {
                    notify(s(other, "id"), "NOTIFICATION_TYPE_NEW_VIDEO", id, me, s(v, "thumbnail"),
                            Map.of("VIDEO_ID", id, "VIDEO_STATUS", String.valueOf(status)));
                }
            }
        }
        recount();
        return uploadResult(0, videoView(v, me));
    }

    JsonObject uploadChallenge(StubServer.Multipart form, String me) throws IOException {
        requireModerator(me);
        String id = form.field("challengeId");
        JsonObject c = challenges.get(id);
        if (c == null) {
            id = newId();
            c = new JsonObject();
            c.addProperty("challengeId", id);
            c.addProperty("type", "CHALLENGE");
            c.addProperty("userId", me);
            c.addProperty("time", System.currentTimeMillis());
            c.addProperty("dateTime", now());
            c.add("medias", new JsonArray());
            c.add("resultMap", new JsonObject());
        }
        c.addProperty("title", form.field("title"));
        c.addProperty("subtitle", form.field("subtitle"));
        c.addProperty("description", form.field("description"));
        c.addProperty("challengeHashTag", form.field("hashtag"));
        c.addProperty("startDate", Long.parseLong(form.field("startDate").isEmpty() ? "0" : form.field("startDate")));
        c.addProperty("endDate", Long.parseLong(form.field("endDate").isEmpty() ? "0" : form.field("endDate")));
        c.addProperty("status", Integer.parseInt(form.field("status").isEmpty() ? "0" : form.field("status")));
        if (form.files.containsKey("thumbnail")) {
            String key = "Challenge/" + id + "." + ext(form, "thumbnail", "jpg");
            save(key, form.files.get("thumbnail"));
            JsonArray medias = new JsonArray();
            medias.add(key);
            c.add("medias", medias);
        }
        challenges.put(id, c);
        return uploadResult(0, c.deepCopy());
    }

    JsonObject uploadEffect(String effectId, StubServer.Multipart form, String me) throws IOException {
        requireModerator(me);
        if (!form.files.containsKey("image")) {
            return uploadResult(UPLOAD_FAILED, null);
        }
        String key = "Effect/" + effectId + ".gif";
        save(key, form.files.get("image"));
        return uploadResult(0, new JsonPrimitive(key));
    }
}
