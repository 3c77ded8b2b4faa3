/*
 * Lombok @Data bean holding paging state (offset, limit, end-of-data flag), a cache-skip flag, an
 * object id and a type string, plus public string constants for key names and type values.
 */
package com.brirorio.shortvideo.request;

import lombok.Data;

@Data
public class GetUsersRequest {
    public static final String TYPE = "TYPE";
    public static final String ID = "ID";
    public static final String TYPE_TOP = "top_followed";
    public static final String TYPE_TOP_FOLLOWED_VERIFIED = "top_followed_verified";
    public static final String TYPE_VIDEO_LIKES = "video_likes";


    private boolean eofReached;
    private String type;
    private String objId;
    private boolean skipCache;
    private int limit;
    private int offset;

}
