/*
 * Holds a user's profile, counters, relationships and account metadata, and supplies
 * mention-suggestion text plus Android parceling for it. Lombok's @Data generates accessors for
 * the fields, while the hand-written storage-usage pair makes that value read as zero instead of
 * null. Parceling carries only id, first and last name and userName, read back in the order they
 * are written.
 */
package com.brirorio.shortvideo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brirorio.shortvideo.helpers.Mention;
import com.brirorio.shortvideo.utils.Utilities;
import com.linkedin.android.spyglass.mentions.Mentionable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

@Data
public class User implements Mention {

    private String id;
    private String token;
    private String email;
    private long todayVideoCount;
    private List<String> followingUsers = new ArrayList<>();
    private String type = "USER"; // ! Do not change "USER"
    private long noOfViews;
    private long noOfLikes;
    private String userName;
    private int profileType;
    private String firstName;
    private String lastName;
    private String followingUser;
    private String followerUser;

    private Long storageUsage;
    private int savedToCB;
    private int gender;
    private String bio;
    private long noOfVideos;
    private List<String> userAdminChannels;
    private String country;
    private List<String> tags = new ArrayList<>();
    private String profilePic;
    private long noOfFollowers;
    private long noOfFollowing;
    private String contactNumber;

    private String subscriptionLevel;
    private int status;
    private Set<String> roles = new HashSet<>();


    private Map<String, String> socialMap= new HashMap<>();
    private List<String> groupIds = new ArrayList<>();
    private List<String> userPurchases= new ArrayList<>();
    private boolean purchaseUpdateFailed;
    private long createdAt;
    private long updatedAt;
    private String accountCreationSource; // diffrentiate where account is created from
    private boolean verified;
    private boolean contentVerified;
    private List<String> favouriteAudios = new ArrayList<>();
    private List<String> contentLanguages = new ArrayList<>();

    public User() {

        // Timestamps are whole seconds because integer division drops the milliseconds, so 12345
        // ms becomes 12.
        this.createdAt=System.currentTimeMillis()/1000;
        this.updatedAt=System.currentTimeMillis()/1000;
        // Going through the setter means storageUsage starts as 0 rather than null.
        setStorageUsage((long) 0);
    }

    /**
     * Reads the four strings in the same order writeToParcel writes them, and changing either
     * order would mix up the fields. This constructor does not run the default one, so createdAt
     * and updatedAt stay 0 and storageUsage stays null. The list, set and map fields still get
     * their initializers.
     */
    public User(Parcel in) {
        id = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        userName = in.readString();
    }

    /**
     * Short form so that printed objects show which user is meant.
     * **/
    @Override
    public String toString() {
        return "User{id='" + id + "'}";
    }

    // Never null; a missing value counts as zero.
    public Long getStorageUsage() {
        return storageUsage == null ? Long.valueOf(0L) : storageUsage;
    }

    public void setStorageUsage(Long storageUsage) {
        if (storageUsage == null) {
            this.storageUsage = 0L;
        } else {
            this.storageUsage = storageUsage;
        }
    }

    public String getImage() {
        return Utilities.getUserProfilePicUrl(getId());
    }

    public String getSuggestibleSecondaryText() {
        return userName;
    }

    public String getTextForDisplayMode(MentionDisplayMode mode) {

        String name = "";
        switch (mode) {
            case FULL:
                name = "@";
                // A userName of "ana" gives "@ana", and a null userName gives just "@".
                name += StringUtils.defaultString(userName);
                break;
            // PARTIAL and NONE both leave the empty string.
            case PARTIAL:
                break;
            case NONE:
                break;
        }
        return name;
    }

    @Override
    public Mentionable.MentionDeleteStyle getDeleteStyle() {
        return Mentionable.MentionDeleteStyle.FULL_DELETE;
    }

    public int getSuggestibleId() {
        // Requires a non-null id. Equal ids give equal suggestion ids, though different ids can
        // share a hash.
        return id.hashCode();
    }

    public String getSuggestiblePrimaryText() {
        // Null names become empty, so a first name "Ana" with no last name gives "Ana " with a
        // trailing space.
        return StringUtils.defaultString(firstName) + " " + StringUtils.defaultString(lastName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only these four fields are written, so every other field is lost across a parcel round
        // trip.
        dest.writeString(id);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(userName);
    }

    public int getViewType() {
        return 0;
    }

    /**
     * Android finds this static field by the name CREATOR to rebuild User objects and arrays from
     * a parcel.
     */
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }


    };



}
