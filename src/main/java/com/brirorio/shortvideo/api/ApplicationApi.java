/*
 * Declares the Retrofit service for the app's backend. Each method maps to one HTTP endpoint
 * relative to the base URL of the Retrofit instance that creates it, and returns an RxJava type
 * that runs the call when subscribed. Single is used for calls that yield one object, Flowable for
 * list endpoints, and Observable for the streamed download. Most reads are POSTs whose JSON body
 * carries query and paging fields, uploads use multipart forms, and bodies and results go through
 * the converters registered on that Retrofit instance.
 */
package com.brirorio.shortvideo.api;

import com.brirorio.shortvideo.models.Challenge;
import com.brirorio.shortvideo.models.Comment;
import com.brirorio.shortvideo.models.Like;
import com.brirorio.shortvideo.models.Tag;
import com.brirorio.shortvideo.models.User;
import com.brirorio.shortvideo.models.UserAudio;
import com.brirorio.shortvideo.models.UserAudioCategory;
import com.brirorio.shortvideo.models.UserNotification;
import com.brirorio.shortvideo.models.UserVideo;
import com.brirorio.shortvideo.request.CommentRequest;
import com.brirorio.shortvideo.request.FavoriteAudioRequest;
import com.brirorio.shortvideo.request.FollowRequest;
import com.brirorio.shortvideo.request.GetAudioCategoriesRequest;
import com.brirorio.shortvideo.request.GetChallengeRequest;
import com.brirorio.shortvideo.request.GetCommentsRequest;
import com.brirorio.shortvideo.request.GetFollowersRequest;
import com.brirorio.shortvideo.request.GetFollowingRequest;
import com.brirorio.shortvideo.request.GetLikesRequest;
import com.brirorio.shortvideo.request.GetTagRequest;
import com.brirorio.shortvideo.request.GetUserAudioRequest;
import com.brirorio.shortvideo.request.GetUserNotificationsRequest;
import com.brirorio.shortvideo.request.GetUserRequest;
import com.brirorio.shortvideo.request.GetUsersRequest;
import com.brirorio.shortvideo.request.GetVideoRequest;
import com.brirorio.shortvideo.request.GetVideosRequest;
import com.brirorio.shortvideo.request.LikeRequest;
import com.brirorio.shortvideo.request.LoginRequest;
import com.brirorio.shortvideo.request.PaginationRequest;
import com.brirorio.shortvideo.request.RemoveVideoRequest;
import com.brirorio.shortvideo.request.SearchRequest;
import com.brirorio.shortvideo.request.UnFollowRequest;
import com.brirorio.shortvideo.request.UpdateContentLanguagesRequest;
import com.brirorio.shortvideo.request.UpdateTokenRequest;
import com.brirorio.shortvideo.request.UpdateUserRequest;
import com.brirorio.shortvideo.request.UpdateVideoStatusRequest;
import com.brirorio.shortvideo.request.ViewVideoRequest;
import com.brirorio.shortvideo.response.CommentResponse;
import com.brirorio.shortvideo.response.FavoriteResponse;
import com.brirorio.shortvideo.response.FollowResponse;
import com.brirorio.shortvideo.response.LikeResponse;
import com.brirorio.shortvideo.response.LoginResponse;
import com.brirorio.shortvideo.response.RemoveVideoResponse;
import com.brirorio.shortvideo.response.UpdateContentLanguagesResponse;
import com.brirorio.shortvideo.response.UpdateProfileResponse;
import com.brirorio.shortvideo.response.UpdateTokenResponse;
import com.brirorio.shortvideo.response.UpdateUserResponse;
import com.brirorio.shortvideo.response.UploadResult;
import com.brirorio.shortvideo.response.ViewVideoResponse;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface ApplicationApi {

    /**
     * Exchanges a LoginRequest for a LoginResponse. As with every body-typed Single here, a
     * non-2xx status arrives as an error rather than a value.
     */
    @POST("api/authenticate")
    Single<LoginResponse> login(@Body LoginRequest request);

    @Streaming
    @GET
    Observable<Response<ResponseBody>> downloadFileByUrl(@Url String fileDownloadUrl);

    /**
     * Multipart upload of one file part; the MultipartBody.Part carries its own form name and file
     * name.
     */
    @Multipart
    @POST("api/upload/profileImage")
    Single<UploadResult<User>> profileImage(@Part MultipartBody.Part file);

    @Multipart
    @POST("api/upload/audio")
    Single<UploadResult<UserAudio>> addAudio(@Part MultipartBody.Part audioFile, @Part MultipartBody.Part thumbnailFile,
                                             @Part("audioCategoryId") RequestBody audioCategoryId,
                                             @Part("size") RequestBody size,
                                             @Part("country") RequestBody country,
                                             @Part("latitude") RequestBody latitude,
                                             @Part("longitude") RequestBody longitude,
                                             @Part("length") RequestBody length,
                                             @Part("location") RequestBody location,
                                             @Part("name") RequestBody name);

    /**
     * Video upload with its metadata sent as named form parts. Retrofit writes the parts in the
     * order the parameters are declared, after the video and thumbnail file parts.
     */
    @Multipart
    @POST("api/upload/video/chunked")
    Single<UploadResult<UserVideo>> addVideo(@Part MultipartBody.Part videoFile,
                                             @Part MultipartBody.Part thumbnailFile,
                                             @Part("size") RequestBody size,
                                             @Part("country") RequestBody country,
                                             @Part("latitude") RequestBody latitude,
                                             @Part("longitude") RequestBody longitude,
                                             @Part("length") RequestBody length,
                                             @Part("location") RequestBody location,
                                             @Part("name") RequestBody name,
                                             @Part("description") RequestBody description,
                                             @Part("videoSoundId") RequestBody videoSoundId,
                                             @Part("videoSoundDescription") RequestBody videoSoundDescription,
                                             @Part("videoType") RequestBody videoType,
                                             @Part("blockComments") RequestBody blockComments,
                                             @Part("lang") RequestBody lang,
                                             @Part("mentions") RequestBody mentions,
                                             @Part("allowDuet") RequestBody allowDuet,
                                             @Part("duetUserId") RequestBody duetUserId,
                                             @Part("duetUserName") RequestBody duetUserName,
                                             @Part("suspicionType") RequestBody suspicionType,
                                             @Part("suspicionThreshold") RequestBody suspicionThreshold);


    /**
     * Creates or updates a challenge through one form; the challengeId part is sent alongside the
     * image and text fields.
     */
    @Multipart
    @POST("api/upload/challenge")
    Single<UploadResult<Challenge>> addChallenge(@Part MultipartBody.Part image,
                                                 @Part("title") RequestBody title,
                                                 @Part("subtitle") RequestBody subtitle,
                                                 @Part("description") RequestBody description,
                                                 @Part("hashtag") RequestBody hashtag,
                                                 @Part("startDate") RequestBody startDate,
                                                 @Part("endDate") RequestBody endDate,
                                                 @Part("status") RequestBody status,
                                                 @Part("challengeId") RequestBody challengeId);

    /**
     * For list endpoints, Retrofit's Flowable emits the one decoded list and then completes, so
     * each subscription makes exactly one HTTP request.
     */
    @POST("api/public/videos")
    Flowable<List<UserVideo>> fetchPublicVideos(@Body GetVideosRequest request);

    @POST("api/public/users")
    Flowable<List<User>> getUsers(@Body GetUsersRequest request);

    /**
     * Sits under api/user, while the other search calls sit under api/public.
     */
    @POST("api/user/search/usermentions")
    Flowable<List<User>> searchUserMentions(@Body SearchRequest request);

    @POST("api/public/search/user")
    Flowable<List<User>> searchUsers(@Body SearchRequest request);

    /**
     * Retrofit substitutes effectId into the URL path and URL-encodes it. The result type is a
     * String inside UploadResult.
     */
    @Multipart
    @POST("api/upload/video/effect/{effectId}")
    Single<UploadResult<String>> effectGif(@Path("effectId") String effectId, @Part MultipartBody.Part file);

    @POST("api/public/video")
    Single<UserVideo> publicVideo(@Body GetVideoRequest request);

    @POST("api/public/user")
    Single<User> publicUser(@Body GetUserRequest request);

    @POST("api/public/search/audio")
    Flowable<List<UserAudio>> searchAudio(@Body SearchRequest request);

    @POST("api/public/search/tags")
    Flowable<List<Tag>> searchTags(@Body SearchRequest request);

    @POST("api/public/search/video")
    Flowable<List<UserVideo>> searchVideo(@Body SearchRequest request);


    /**
     * Categories, single audio, audio lists and favorite audios all take request objects in the
     * JSON body, even though they only read data.
     */
    @POST("api/public/audio/categories")
    Flowable<List<UserAudioCategory>> publicAudioCategories(@Body GetAudioCategoriesRequest request);

    @POST("api/public/audio/get")
    Single<UserAudio> publicAudioGet(@Body GetUserAudioRequest request);

    @POST("api/public/audio")
    Flowable<List<UserAudio>> publicAudios(@Body GetUserAudioRequest request);

    @POST("api/user/favoriteAudios")
    Flowable<List<UserAudio>> getUserAudioFavorites(@Body GetUserAudioRequest request);

    @POST("api/public/tag/get")
    Single<Tag> publicTagGet(@Body GetTagRequest request);

    @POST("api/public/challenge")
    Single<Challenge> publicChallenge(@Body GetChallengeRequest request);

    @POST("api/public/challenges")
    Flowable<List<Challenge>> publicChallenges(@Body GetChallengeRequest request);

    @POST("api/public/likes")
    Flowable<List<Like>> publicLikes(@Body GetLikesRequest request);


    @POST("api/public/comments")
    Flowable<List<Comment>> publicComments(@Body GetCommentsRequest request);

    @POST("api/public/followers")
    Flowable<List<User>> publicFollowers(@Body GetFollowersRequest request);

    @POST("api/public/addViewVideo")
    Single<ViewVideoResponse> addViewVideo(@Body ViewVideoRequest request);

    @POST("api/user/notifications")
    Flowable<List<UserNotification>> getUserNotifications(@Body GetUserNotificationsRequest request);


    @POST("api/public/following")
    Flowable<List<User>> publicFollowing(@Body GetFollowingRequest request);

    /**
     * The top-viewed and top-liked lists take the same GetVideosRequest as the main feed. The top
     * audio and tag lists below take a plain PaginationRequest.
     */
    @POST("api/public/latest/videos/topViewed")
    Flowable<List<UserVideo>> publicTopViewedVideos(@Body GetVideosRequest request);

    @POST("api/public/latest/videos/topLiked")
    Flowable<List<UserVideo>> publicTopLikedVideos(@Body GetVideosRequest request);

    @POST("api/public/latest/audios/topUsed")
    Flowable<List<UserAudio>> publicTopLatestAudios(@Body PaginationRequest request);

    @POST("api/public/latest/tags/topUsed")
    Flowable<List<Tag>> publicTopLatestTags(@Body PaginationRequest request);


    /**
     * Like and unlike share LikeRequest and LikeResponse and differ only in their path.
     */
    @POST("api/addLike")
    Single<LikeResponse> addLike(@Body LikeRequest request);

    @POST("api/removeLike")
    Single<LikeResponse> removeLike(@Body LikeRequest request);

    /**
     * Add, report and delete all send a CommentRequest and receive a CommentResponse; the path
     * alone selects the action.
     */
    @POST("api/addComment")
    Single<CommentResponse> addComment(@Body CommentRequest request);

    @POST("api/reportComment")
    Single<CommentResponse> reportComment(@Body CommentRequest request);

    @POST("api/deleteComment")
    Single<CommentResponse> removeComment(@Body CommentRequest request);

    /**
     * Follow and unfollow use different request types but the same FollowResponse.
     */
    @POST("api/addFollow")
    Single<FollowResponse> addFollow(@Body FollowRequest request);

    @POST("api/unFollow")
    Single<FollowResponse> unFollow(@Body UnFollowRequest request);

    @POST("api/addFavoriteAudio")
    Single<FavoriteResponse> addFavoriteAudio(@Body FavoriteAudioRequest request);

    @POST("api/removeAudioFavorite")
    Single<FavoriteResponse> removeAudioFavorite(@Body FavoriteAudioRequest request);

    @POST("api/removeVideo")
    Single<RemoveVideoResponse> removeVideo(@Body RemoveVideoRequest request);

    /**
     * Uses the api/user path, unlike publicUser above, though both take a GetUserRequest and
     * return a User.
     */
    @POST("api/user/me")
    Single<User> publicUserMe(@Body GetUserRequest request);

    @POST("api/public/refreshVideo")
    Single<UserVideo> refreshVideo(@Body GetVideoRequest request);

    /**
     * Sends the whole User object as the JSON body.
     */
    @POST("api/updateProfileWithUserName")
    Single<UpdateProfileResponse> updateProfile(@Body User user);

    @POST("api/user/updateToken")
    Single<UpdateTokenResponse> publicUserUpdateToken(@Body UpdateTokenRequest request);

    @POST("api/user/updateUser")
    Single<UpdateUserResponse> updateUser(@Body UpdateUserRequest request);

    @POST("api/user/updateContentLanguages")
    Single<UpdateContentLanguagesResponse> updateContentLanguages(@Body UpdateContentLanguagesRequest request);

    @POST("api/user/updateChallenge")
    Single<Challenge> updateChallenge(@Body Challenge challenge);

    /**
     * The only GET with a fixed path: it sends no body, and the result is decoded as a Boolean.
     */
    @GET("api/public/useCloudFront")
    Single<Boolean> useCloudFront();

    @POST("api/user/video/aggregates")
    Single<User> userVideoAggregates(@Body GetUserRequest request);

    @POST("api/public/getDevDeviceIds")
    Single<List<String>> getDevDeviceIds();

    /**
     * Returns the UserVideo as the response body after the status change.
     */
    @POST("api/user/changeVideoStatus")
    Single<UserVideo> changeVideoStatus(@Body UpdateVideoStatusRequest request);
}
