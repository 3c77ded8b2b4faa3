/*
 * Gives callers one entry point for the app's public data: videos, comments, users, followers,
 * likes, audio, audio categories and tags. Each method passes its request object unchanged to the
 * API method of the same name from Utilities.getAPI() and returns that call's reactive stream.
 * Subscription, threading and error handling are left to the caller and the API layer. The class
 * has no fields; the constructor only needs a Context to build an RxCache persisted in the app's
 * files directory with Gson serialization.
 */
package com.brirorio.shortvideo.cache;

import android.content.Context;

import com.brirorio.shortvideo.models.Comment;
import com.brirorio.shortvideo.models.Like;
import com.brirorio.shortvideo.models.Tag;
import com.brirorio.shortvideo.models.User;
import com.brirorio.shortvideo.models.UserAudio;
import com.brirorio.shortvideo.models.UserAudioCategory;
import com.brirorio.shortvideo.models.UserVideo;
import com.brirorio.shortvideo.request.GetAudioCategoriesRequest;
import com.brirorio.shortvideo.request.GetCommentsRequest;
import com.brirorio.shortvideo.request.GetFollowersRequest;
import com.brirorio.shortvideo.request.GetFollowingRequest;
import com.brirorio.shortvideo.request.GetLikesRequest;
import com.brirorio.shortvideo.request.GetUserAudioRequest;
import com.brirorio.shortvideo.request.GetUserRequest;
import com.brirorio.shortvideo.request.GetUsersRequest;
import com.brirorio.shortvideo.request.GetVideosRequest;
import com.brirorio.shortvideo.request.PaginationRequest;
import com.brirorio.shortvideo.request.SearchRequest;
import com.brirorio.shortvideo.utils.Utilities;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.rx_cache2.internal.RxCache;
import io.victoralbertos.jolyglot.GsonSpeaker;

import java.util.List;

public class ServiceInteractor {

    /**
     * Calls context.getFilesDir(), so a null Context throws NullPointerException and no instance
     * is created.
     */
    public ServiceInteractor(Context context) {
        RxCache.Builder rxCacheBuilder = new RxCache.Builder();
        // Caps RxCache's persisted data at 200 MB.
        rxCacheBuilder.setMaxMBPersistenceCache(200);
        // The cache is set up here, but all requests below go straight to the API.
        CacheProviders cacheProviders = rxCacheBuilder.persistence(context.getFilesDir(), new GsonSpeaker())
                .using(CacheProviders.class);
    }

    /**
     * Returns a Flowable, so results come as a stream of lists rather than a single value.
     */
    public Flowable<List<UserVideo>> fetchPublicVideos(GetVideosRequest request, boolean actualData) {
        return Utilities.getAPI().fetchPublicVideos(request);
    }

    public Flowable<List<Comment>> publicComments(GetCommentsRequest request, boolean actualData) {
        return Utilities.getAPI().publicComments(request);
    }

    /**
     * searchUsers, searchAudio and searchVideo share the SearchRequest type, so one request object
     * can be reused across all three lookups.
     */
    public Flowable<List<User>> searchUsers(SearchRequest request, boolean actualData) {
        return Utilities.getAPI().searchUsers(request);
    }

    public Flowable<List<UserAudio>> searchAudio(SearchRequest request, boolean actualData) {
        return Utilities.getAPI().searchAudio(request);
    }

    public Flowable<List<UserVideo>> searchVideo(SearchRequest request, boolean actualData) {
        return Utilities.getAPI().searchVideo(request);
    }

    public Flowable<List<User>> publicFollowing(GetFollowingRequest request, boolean actualData) {
        return Utilities.getAPI().publicFollowing(request);
    }

    public Flowable<List<User>> publicFollowers(GetFollowersRequest request, boolean actualData) {
        return Utilities.getAPI().publicFollowers(request);
    }

    public Flowable<List<Like>> publicLikes(GetLikesRequest request, boolean actualData) {
        return Utilities.getAPI().publicLikes(request);
    }

    /**
     * Unlike the other methods, returns a Single: one User or an error, not a stream of lists.
     */
    public Single<User> publicUser(GetUserRequest request, boolean actualData) {
        return Utilities.getAPI().publicUser(request);
    }

    public Flowable<List<UserAudioCategory>> publicAudioCategories(GetAudioCategoriesRequest request, boolean actualData) {
        return Utilities.getAPI().publicAudioCategories(request);
    }

    public Flowable<List<UserAudio>> publicAudios(GetUserAudioRequest request, boolean actualData) {
        return Utilities.getAPI().publicAudios(request);
    }

    /**
     * Takes the same GetVideosRequest as fetchPublicVideos and publicTopViewedVideos; which list
     * comes back depends only on the API method called.
     */
    public Flowable<List<UserVideo>> publicTopLikedVideos(GetVideosRequest request, boolean actualData) {
        return Utilities.getAPI().publicTopLikedVideos(request);
    }

    public Flowable<List<UserVideo>> publicTopViewedVideos(GetVideosRequest request, boolean actualData) {
        return Utilities.getAPI().publicTopViewedVideos(request);
    }

    /**
     * Takes a plain PaginationRequest, the same type publicTopLatestTags uses.
     */
    public Flowable<List<UserAudio>> publicTopLatestAudios(PaginationRequest request, boolean actualData) {
        return Utilities.getAPI().publicTopLatestAudios(request);
    }

    public Flowable<List<Tag>> publicTopLatestTags(PaginationRequest request, boolean actualData) {
        return Utilities.getAPI().publicTopLatestTags(request);
    }

    /**
     * Takes a GetUsersRequest, not the SearchRequest used by searchUsers, though both return a
     * Flowable of User lists.
     */
    public Flowable<List<User>> getUsers(GetUsersRequest request, boolean actualData) {
        return Utilities.getAPI().getUsers(request);
    }


}
