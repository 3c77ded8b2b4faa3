package com.brirorio.shortvideo.models;

import com.brirorio.shortvideo.request.GetCommentsRequest;

import java.time.LocalDateTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * A comment on a video, or a reply when parentCommentId is set. Status 2 marks a reported
 * comment; status 102 on the first item of a page means there is no data. The fields after
 * mentionsMap are view state of the comments list.
 */
@Data
public class Comment {

    private String commentId;
    private String parentCommentId;
    private String comment;
    private String userId;
    private String userName;
    private String userFullName;
    private LocalDateTime dateTime;
    private int status;
    private long noOfComments;
    private Map<String, String> mentionsMap = new HashMap<>();

    private List<Comment> children = new ArrayList<>();
    private boolean expanded;
    private int depth;
    private GetCommentsRequest currentRequest;
    private boolean loadingChilds;
    private boolean showReplies;
    private boolean showLoadMore;
}
