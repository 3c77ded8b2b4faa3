/*
 * Mutable bean describing one video: its owner, counters, tags, channels, location, suspicion
 * values, audio track, duet and privacy settings. Lombok's @Data supplies each accessor not
 * written by hand. The hand-written equals, hashCode and toString look only at dbId, so two
 * instances with the same dbId count as the same video in sets and maps whatever their other
 * fields hold. The mention map and the file path list are shared state: their setters store the
 * given objects themselves, and addMention and removeMention edit the stored map in place.
 */
package com.brirorio.shortvideo.models;

import android.net.Uri;

import java.time.LocalDateTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.Data;

/**
 * Because equals, hashCode and toString are declared below, Lombok does not generate its own
 * versions of them; it still adds getters and setters for fields that have none here.
 */
@Data
public class UserVideo {

    private boolean sync;

    private boolean synced;

    private long size;

    private long length;

    private String name;

    private String mime_type;

    private long time;

    private long originalSize;

    private String videoSoundId;

    private int videoType;

    private String videoSoundDescription;

    /**
     * Every new instance starts with this type tag; setType can replace it.
     */
    private String type = "USER::VIDEO";

    private String userId;

    private String description;

    private long creation;

    /**
     * Starts as an empty list, so a fresh video has no tags rather than a null list.
     */
    private List<String> tags = new ArrayList<>();

    private long noOfViews;

    private long noOfLikes;

    private long noOfShares;

    private long noOfComments;

    private String country;
    private String location;
    private Double latitude;
    private Double longitude;
    private boolean converted;
    private String dbId;
    /**
     * Also starts empty, for the same reason as tags.
     */
    private List<String> channels = new ArrayList<>();
    private String bucketKey;
    private boolean userVerified;
    private boolean userContentVerified;

    private int status;

    /**
     * Android Uri, held as an object reference rather than as a string.
     */
    private Uri uri;

    private String thumbnail;

    private String likedByLoggedInUser;

    private String audioFilePath;

    private String audioThumbnailFilePath;

    private String userFullName;

    private String userName;

    private int deleted;

    private LocalDateTime dateTime;

    private    int suspicionType;

    private float suspicionThreshold;

    private boolean allowDuet;

    private String duetUserName;
    private String duetUserId;

    private boolean privateVideo;

    private boolean blockComments;

    /**
     * Set to false explicitly, which matches the default for a boolean field.
     */
    private boolean cached = false;

    /**
     * This field and the two below are public, so callers can read and write them directly as well
     * as through the accessors; the list starts empty.
     */
    public List<String> filePaths=new ArrayList<>();

    public String filePath;
    public int currFileIndex;

    /**
     * Begins as an empty HashMap; addMention and removeMention work on whichever map this field
     * holds.
     */
    private Map<String,String> mentionsMap=new HashMap<>();

    private String lang;

    private String soundCategoryId;

    public void setAudioFilePath(String audioFilePath) {
        this.audioFilePath = audioFilePath;
    }

    public void setAudioThumbnailFilePath(String audioThumbnailFilePath) {
        this.audioThumbnailFilePath = audioThumbnailFilePath;
    }

    public void setBlockComments(boolean blockComments) {
        this.blockComments = blockComments;
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }

    public void setConverted(boolean converted) {
        this.converted = converted;
    }

    public void setCurrFileIndex(int currFileIndex) {
        this.currFileIndex = currFileIndex;
    }

    public void setDateTime(LocalDateTime dateTime) {
        this.dateTime = dateTime;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show up here too.
     */
    public void setFilePaths(List<String> filePaths) {
        this.filePaths = filePaths;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setLikedByLoggedInUser(String likedByLoggedInUser) {
        this.likedByLoggedInUser = likedByLoggedInUser;
    }

    /**
     * Keeps the caller's map itself, so addMention and removeMention later change that same map;
     * if null is passed in, both of them throw NullPointerException.
     */
    public void setMentionsMap(Map<String, String> mentionsMap) {
        this.mentionsMap = mentionsMap;
    }

    public void setPrivateVideo(boolean privateVideo) {
        this.privateVideo = privateVideo;
    }

    public void setSoundCategoryId(String soundCategoryId) {
        this.soundCategoryId = soundCategoryId;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setUserContentVerified(boolean userContentVerified) {
        this.userContentVerified = userContentVerified;
    }

    public void setUserFullName(String userFullName) {
        this.userFullName = userFullName;
    }

    public void setUserVerified(boolean userVerified) {
        this.userVerified = userVerified;
    }

    public int getCurrFileIndex() {
        return currFileIndex;
    }

    public String getFilePath() {
        return filePath;
    }

    public List<String> getFilePaths() {
        return filePaths;
    }

    public boolean isBlockComments() {
        return blockComments;
    }

    public boolean isConverted() {
        return converted;
    }

    public boolean isPrivateVideo() {
        return privateVideo;
    }

    public Map<String, String> getMentionsMap() {
        return mentionsMap;
    }

    public boolean isUserContentVerified() {
        return userContentVerified;
    }

    public boolean isSync() {
        return sync;
    }

    public String getAudioFilePath() {
        return audioFilePath;
    }

    public String getUserFullName() {
        return userFullName;
    }

    public String getAudioThumbnailFilePath() {
        return audioThumbnailFilePath;
    }

    public String getLikedByLoggedInUser() {
        return likedByLoggedInUser;
    }

    public LocalDateTime getDateTime() {
        return dateTime;
    }

    public boolean isCached() {
        return cached;
    }

    public String getSoundCategoryId() {
        return soundCategoryId;
    }

    public Uri getUri() {
        return uri;
    }

    public boolean isUserVerified() {
        return userVerified;
    }

    public String getLang() {
        return lang;
    }

    /**
     * Because this constructor is declared, Lombok adds none, and every field keeps its
     * initializer, such as the empty collections and the type tag.
     */
    public UserVideo() {
    }

    public int getSuspicionType() {
        return suspicionType;
    }

    public void setSuspicionType(int suspicionType) {
        this.suspicionType = suspicionType;
    }

    public float getSuspicionThreshold() {
        return suspicionThreshold;
    }

    public void setSuspicionThreshold(float suspicionThreshold) {
        this.suspicionThreshold = suspicionThreshold;
    }

    public String getDuetUserId() {
        return duetUserId;
    }

    public void setDuetUserId(String duetUserId) {
        this.duetUserId = duetUserId;
    }

    public String getDuetUserName() {
        return duetUserName;
    }

    public void setDuetUserName(String duetUserName) {
        this.duetUserName = duetUserName;
    }

    public boolean isAllowDuet() {
        return allowDuet;
    }

    public void setAllowDuet(boolean allowDuet) {
        this.allowDuet = allowDuet;
    }

    /**
     * HashMap.put replaces the value of a key that is already present, so adding the same key
     * twice keeps only the second value.
     */
    public void addMention(String key,String val){
        this.mentionsMap.put(key,val);
    }

    /**
     * Removing a key that is not in the map leaves the map unchanged.
     */
    public void removeMention(String key){
        this.mentionsMap.remove(key);
    }

    public int getDeleted() {
        return deleted;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    /**
     * Prints only dbId; for example dbId "v1" gives UserVideo{dbId='v1'}, and a null dbId prints
     * as dbId='null'.
     */
    @Override
    public String toString() {
        return "UserVideo{" +
                "dbId='" + dbId + '\'' +
                '}';
    }

    public int getVideoType() {
        return videoType;
    }

    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getCreation() {
        return creation;
    }

    public void setCreation(long creation) {
        this.creation = creation;
    }

    /**
     * Returns an empty string instead of null, so callers can use the name without a null check.
     */
    public String getName() {
        return name == null ? "" : name;
    }

    /**
     * Identity rests on dbId alone: other fields are ignored, subclasses never equal a UserVideo
     * because of the exact class check, and two videos whose dbId is null count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || UserVideo.class != o.getClass()) return false;
        UserVideo video = (UserVideo) o;
        return Objects.equals(dbId, video.dbId);
    }

    /**
     * Hashes dbId alone, matching equals; a null dbId hashes to 31, because Objects.hash hashes a
     * one-element array holding null.
     */
    @Override
    public int hashCode() {
        return Objects.hash(dbId);
    }
}
