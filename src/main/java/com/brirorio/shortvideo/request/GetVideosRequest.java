/*
 * Serializable Lombok @Data bean describing a paged video query: offset and limit, a type with
 * optional object and user ids, filter flags, content languages and creation-time bounds. Because
 * setType, toString, equals and hashCode are written by hand, Lombok does not generate them and
 * only generates accessors for the other fields. Equality and hashing cover only paging, the user
 * ids, the object id, the type and the two filter flags.
 */
package com.brirorio.shortvideo.request;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.Data;

@Data
public class GetVideosRequest implements Serializable {

    public static String SELECTED_INDEX = "selected_index";
    public static String TITLE = "title";
    public static String ID = "id";
    public static String COUNT = "count";
    public static String TYPE = "type";
    public static String TYPE_TAG = "type_tag";
    public static String TYPE_AUDIO = "type_audio";
    public static String TYPE_MOST_VIEWED = "most_viewed";
    public static String TYPE_MOST_LIKES = "most_liked";
    public static String TYPE_USER = "type_user";
    public static String TYPE_SEARCH_VIDEO = "type_search_video";

    private int offset;
    private int limit;
    private boolean eofReached;
    private String objId;
    private String type;
    private String selectedType;

    private boolean followingUsersOnly;
    private boolean likedOnly;

    private String userId;
    private String loginUserId;
    private String notLoggedInUserId;

    private boolean cached;

    private List<String> contentLanguages = new ArrayList<>();

    private long maxCreation;
    private long minCreation;

    private int versionCode;

    public String getType() {
        return type;
    }

    /**
     * Choosing the most-viewed or most-liked type also sets cached to true. Any other type leaves
     * cached unchanged, so switching away later does not clear it.
     */
    public void setType(String type) {
        if (GetVideosRequest.TYPE_MOST_VIEWED.equals(type) ||
                GetVideosRequest.TYPE_MOST_LIKES.equals(type)) {
            this.setCached(true);
        }
        this.type = type;
    }

    public String toString() {
        return "-A-" + userId + "-" + loginUserId + "-offset=" + offset + "-limit=" + limit +
                "-objId='" + objId +  "-type='" + type +"-followingUsersOnly=" + followingUsersOnly+"-likedOnly=" + likedOnly;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        GetVideosRequest that = (GetVideosRequest) o;
        // For example, two requests that differ only in contentLanguages, cached or maxCreation
        // are equal, because those fields are not compared.
        return offset == that.offset && limit == that.limit &&
                followingUsersOnly == that.followingUsersOnly &&
                likedOnly == that.likedOnly &&
                Objects.equals(userId, that.userId) &&
                Objects.equals(loginUserId, that.loginUserId) &&
                Objects.equals(objId, that.objId) && Objects.equals(type, that.type);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal requests always produce the
        // same hash.
        return Objects.hash(userId, loginUserId, offset, limit, objId, type, followingUsersOnly, likedOnly);
    }
}
