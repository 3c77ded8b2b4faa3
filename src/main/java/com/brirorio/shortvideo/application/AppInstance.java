/*
 * Serves as the process-wide Application object. onCreate stores the static context, the instance
 * and the preferences, then sets up crash reporting, the Facebook SDK, the local Couchbase Lite
 * database, the Fetch download manager, Fresco, an ExoPlayer disk cache and an in-memory bitmap
 * LRU cache. Screens reach it through getInstance() and use it as a shared holder for the
 * logged-in user, the selected audio, and cached video lists with their paging requests. The
 * logged-in user, the creation-time bounds, the CDN flag and the push-token state are mirrored
 * into one preferences file. Network calls use the API from Utilities on the io scheduler and
 * deliver results on the main thread.
 */
package com.brirorio.shortvideo.application;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.LruCache;
import androidx.multidex.MultiDexApplication;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.ModalDialog;
import com.couchbase.lite.CouchbaseLite;
import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.DatabaseConfiguration;
import com.couchbase.lite.IndexBuilder;
import com.couchbase.lite.LogDomain;
import com.couchbase.lite.LogLevel;
import com.couchbase.lite.Replicator;
import com.couchbase.lite.ReplicatorChange;
import com.couchbase.lite.ReplicatorChangeListener;
import com.couchbase.lite.ValueIndexItem;
import com.facebook.AppEventsLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.brirorio.shortvideo.CacheDataSourceFactory;
import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.api.ApplicationApi;
import com.brirorio.shortvideo.common.SharedContext;
import com.brirorio.shortvideo.ffmpeg.FFmpeg;
import com.brirorio.shortvideo.ffmpeg.FFtask;
import com.brirorio.shortvideo.helpers.DbHelper;
import com.brirorio.shortvideo.helpers.StorageHelper;
import com.brirorio.shortvideo.listeners.AttachmentDownloadListener;
import com.brirorio.shortvideo.listeners.SyncCompletedListener;
import com.brirorio.shortvideo.models.EditorConfig;
import com.brirorio.shortvideo.models.BriroRioFilter;
import com.brirorio.shortvideo.models.User;
import com.brirorio.shortvideo.models.UserAudio;
import com.brirorio.shortvideo.models.UserAudioCategory;
import com.brirorio.shortvideo.models.UserVideo;
import com.brirorio.shortvideo.models.VideoView;
import com.brirorio.shortvideo.nativePort.BriroRioImageHandler;
import com.brirorio.shortvideo.request.GetVideoRequest;
import com.brirorio.shortvideo.request.GetVideosRequest;
import com.brirorio.shortvideo.request.RemoveVideoRequest;
import com.brirorio.shortvideo.request.UpdateTokenRequest;
import com.brirorio.shortvideo.request.UpdateVideoStatusRequest;
import com.brirorio.shortvideo.request.ViewVideoRequest;
import com.brirorio.shortvideo.response.RemoveVideoResponse;
import com.brirorio.shortvideo.response.UpdateTokenResponse;
import com.brirorio.shortvideo.response.ViewVideoResponse;
import com.brirorio.shortvideo.utils.Constants;
import com.brirorio.shortvideo.utils.Utilities;
import com.brirorio.shortvideo.utils.Utils;
import com.brirorio.shortvideo.view.CameraGLSurfaceView;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchConfiguration;
import com.tonyodev.fetch2.FetchListener;
import com.tonyodev.fetch2core.DownloadBlock;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.processors.UnicastProcessor;
import io.reactivex.schedulers.Schedulers;

import java.time.LocalDateTime;
import java.time.ZoneId;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.Okio;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Response;

/**
 * Receives Fetch download callbacks, registered in onCreate, and replicator change callbacks. It
 * forwards their outcomes to the listener sets it holds, and it also acts as the shared state
 * holder reached through getInstance().
 */
public class AppInstance extends MultiDexApplication implements FetchListener, ReplicatorChangeListener {

    /**
     * Holds the file paths of downloads that Fetch has added and not yet finished. Entries are
     * added in onAdded and removed in onCompleted and onError.
     */
    Set<String> downloadingFiles = new HashSet<>();
    /**
     * Set at the start of onCreate, so getAppContext() returns null before the application has
     * been created.
     */
    private static Context mContext;
    private boolean cdnEnabled;
    /**
     * Listeners told about each finished or failed download. Null entries are skipped, and a
     * listener that throws is logged without stopping the others.
     */
    private Set<AttachmentDownloadListener> listenerSet = new HashSet<>();
    private Fetch mainFetch;
    private String selectedAudioId;
    private File selectedAudioFile;
    private Database mDatabase;
    private Replicator mPullNPush;
    private User loggedInUser;
    /**
     * Assigned in onCreate. Every method that reads it throws NullPointerException if it is called
     * before then.
     */
    static SharedPreferences prefs;
    /**
     * Upper bound for the ExoPlayer disk cache: 200 * 1024 is int arithmetic (204800), then *
     * 1024L widens to long, giving 209,715,200 bytes (200 MiB).
     */
    private Long maxCacheSize = 200 * 1024 * 1024L;
    /**
     * 20 * 1024 * 1024 = 20,971,520 bytes (20 MiB). It is passed to CacheDataSourceFactory in
     * onCreate.
     */
    private Long maxFileSize = 20 * 1024 * 1024L;
    private Gson gson = new Gson();
    private static AppInstance mInstance;
    private Set<SyncCompletedListener> syncCompletedListeners = new HashSet<>();
    /**
     * Guard for generateFilterImages. It is set inside the synchronized method and cleared by the
     * worker thread once all filter images are written.
     */
    private boolean filterImagesGenerateRunning = false;
    private List<UserAudioCategory> userAudioCategories = new ArrayList<>();
    /**
     * A UnicastProcessor buffers posted views until a subscriber attaches and accepts only one
     * subscriber. The subscriber comes from listenForViewEvents.
     */
    private UnicastProcessor<VideoView> videoViewUnicastProcessor = UnicastProcessor.create();
    /**
     * Keys of the form "viewedFull:postId", kept in memory only. Each post is reported at most
     * once per flag value during the life of the process.
     */
    private Set<String> viewedVideos = new HashSet<>();
    private String selectedAudioName;
    private String selectedAudioThumbnail;
    private File selectedCompleteAudioFile;
    private Disposable videoViewDisposable;
    private boolean showReloadComments;
    private UserVideo singleVideo;
    private List<EditorConfig> editorConfigs = new ArrayList<>();
    /**
     * Cached video lists and the requests that produced them, kept here so screens can restore
     * their feeds and continue paging.
     */
    private List<UserVideo> videosFragment = new ArrayList<>();
    private GetVideosRequest videosFragmentRequest;
    private List<UserVideo> homeVideosForYou = new ArrayList<>();
    private GetVideosRequest homeVideosForYouRequest;
    private List<UserVideo> homeVideosFollowing = new ArrayList<>();
    private GetVideosRequest homeVideosFollowingRequest;
    private SimpleCache simpleCache;
    private UserAudio userAudioToView;
    /**
     * Bitmap cache sized in KiB. Both the capacity set in onCreate and sizeOf use KiB, so the
     * units match.
     */
    private LruCache<String, Bitmap> memoryCache;
    private CacheDataSourceFactory cacheDataSourceFactory;
    /**
     * Set by callers through setCurrentlyRunningFfMpegTask. It is read by isFFMPEGRunning and
     * killCurrentFfMpegProcess.
     */
    private FFtask currentlyRunningFfMpegTask;
    /**
     * Null means not yet loaded from preferences. The getters fill these in lazily, and the
     * setters write both the field and the preference.
     */
    private Long minCreationTime;
    private Long maxCreationTime;


    public static Context getAppContext() {
        return AppInstance.mContext;
    }

    public static SharedPreferences getSharedPreferences() {
        // Opens the same named preferences file that onCreate assigns to prefs. It needs
        // getAppContext() to be non-null, which holds only after onCreate.
        return getAppContext().getSharedPreferences("com.brirorio.shortvideo_preferences", Activity.MODE_MULTI_PROCESS);
    }

    /**
     * Returns the object stored in onCreate. Callers that run before the application is created
     * get null.
     */
    public static synchronized AppInstance getInstance() {
        return mInstance;
    }

    /**
     * Records a non-fatal exception in Crashlytics. The many try/catch blocks in this class use it
     * instead of rethrowing.
     */
    private void logException(Throwable e) {
        FirebaseCrashlytics.getInstance().recordException(e);
    }

    /**
     * Hands the view to the processor. Once listenForViewEvents has subscribed, addVideoView runs
     * on the thread that calls this method.
     */
    public void postVideoView(VideoView videoView) {
        videoViewUnicastProcessor.onNext(videoView);
    }

    /**
     * Disposes any previous subscription before subscribing again, so only the newest subscription
     * is active.
     */
    private void listenForViewEvents() {
        if (videoViewDisposable != null && !videoViewDisposable.isDisposed()) {
            videoViewDisposable.dispose();
        }
        videoViewDisposable = videoViewUnicastProcessor.subscribe(videoView -> {
            addVideoView(videoView);
        });
    }

    public UserVideo getSingleVideo() {
        return singleVideo;
    }

    public void setSingleVideo(UserVideo singleVideo) {
        this.singleVideo = singleVideo;
    }

    public UserAudio getUserAudioToView() {
        return userAudioToView;
    }

    public List<EditorConfig> getEditorConfigs() {
        return editorConfigs;
    }

    public File getSelectedCompleteAudioFile() {
        return selectedCompleteAudioFile;
    }

    public void setSelectedCompleteAudioFile(File selectedCompleteAudioFile) {
        this.selectedCompleteAudioFile = selectedCompleteAudioFile;
    }

    public List<UserVideo> getVideosFragment() {
        return videosFragment;
    }

    public void setVideosFragment(List<UserVideo> videosFragment) {
        this.videosFragment = videosFragment;
    }

    public GetVideosRequest getVideosFragmentRequest() {
        return videosFragmentRequest;
    }

    public void setVideosFragmentRequest(GetVideosRequest videosFragmentRequest) {
        this.videosFragmentRequest = videosFragmentRequest;
    }

    public List<UserVideo> getHomeVideosForYou() {
        return homeVideosForYou;
    }

    public GetVideosRequest getHomeVideosForYouRequest() {
        return homeVideosForYouRequest;
    }

    public void setHomeVideosForYouRequest(GetVideosRequest homeVideosForYouRequest) {
        this.homeVideosForYouRequest = homeVideosForYouRequest;
    }

    public List<UserVideo> getHomeVideosFollowing() {
        return homeVideosFollowing;
    }

    public GetVideosRequest getHomeVideosFollowingRequest() {
        return homeVideosFollowingRequest;
    }

    public void setHomeVideosFollowingRequest(GetVideosRequest homeVideosFollowingRequest) {
        this.homeVideosFollowingRequest = homeVideosFollowingRequest;
    }

    public boolean isShowReloadComments() {
        return showReloadComments;
    }

    public void setShowReloadComments(boolean showReloadComments) {
        this.showReloadComments = showReloadComments;
    }

    /**
     * Uses the device's ANDROID_ID and falls back to Utilities' installation ID when that value is
     * empty. The result is sent as the device id with view reports.
     */
    private String getSecureId() {
        String id = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        if (StringUtils.isEmpty(id)) {
            id = Utilities.getInstallationID();
        }
        return id;
    }

    /**
     * Does nothing without a logged-in user. With sync true, each audio goes through
     * handleFavorite on the calling thread, and an exception stops the remaining items but is only
     * logged. With sync false, the work moves to the io scheduler, null entries are skipped, and
     * only audios with a non-empty liked marker are added as favourites.
     */
    public void audiosLoaded(List<UserAudio> audios, boolean sync) {
        if (this.getLoggedInUser() != null) {
            if (sync) {
                try {
                    for (UserAudio audio : audios) {
                        DbHelper.getInstance().handleFavorite(audio);
                    }
                } catch (Exception e) {
                    logException(e);
                }
            } else {
                // The returned Boolean is discarded. A value is still needed because RxJava 2
                // treats a null result from fromCallable as an error.
                Observable.fromCallable(() -> {
                    for (UserAudio audio : audios) {
                        if (audio != null && StringUtils.isNotEmpty(audio.getLikedByLoggedInUser())){
                            DbHelper.getInstance().addFavorite(audio);
                        }
                    }
                    return Boolean.FALSE;
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(rs -> {
                }, e -> logException(e));
            }
        }
    }

    /**
     * Same two modes as audiosLoaded, but every video goes through handleLike in both branches. In
     * the background branch the exception is caught inside the callable, so the subscriber never
     * receives an error.
     */
    public void videosLoaded(List<UserVideo> videos, boolean sync) {
        if (this.getLoggedInUser() != null) {
            if (sync) {
                try {
                    for (UserVideo video : videos) {
                        DbHelper.getInstance().handleLike(video);
                    }
                } catch (Exception e) {
                    logException(e);
                }
            } else {
                Observable.fromCallable(() -> {
                    try {
                        for (UserVideo video : videos) {
                            DbHelper.getInstance().handleLike(video);
                        }
                    } catch (Exception e) {
                        logException(e);
                    }
                    return Boolean.FALSE;
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(rs -> {
                });
            }
        }
    }

    /**
     * Reports a view at most once per "viewedFull:postId" key. For example, a partial view of post
     * p1 is stored as "false:p1", and a later full view, "true:p1", is still reported. It stamps
     * the UTC time and user id, builds a view id with the same flag prefix, then sends the
     * request. The response is ignored and errors go to Utilities.handleError.
     */
    public void addVideoView(VideoView videoView) {
        try {
            // The key is recorded before the request is sent, so a request that fails is not
            // retried for that key within this process.
            if (videoView != null && !viewedVideos.contains(videoView.isViewedFull() + ":" + videoView.getPostId())) {
                viewedVideos.add(videoView.isViewedFull() + ":" + videoView.getPostId());
                videoView.setDateTime(LocalDateTime.now(ZoneId.of("UTC")));
                videoView.setUserId(Utilities.getUserId());
                videoView.setVideoViewId(videoView.isViewedFull() + ":" + Utilities.generateVideoViewId(Utilities.getUserId(),
                        videoView.getPostId()));
                if (DbHelper.getInstance().isVideoViewFound(videoView)) {
                    AppInstance.getInstance().getLoggedInUser();
                }
                ApplicationApi api = Utilities.getAPI();
                final ViewVideoRequest request = new ViewVideoRequest();
                request.setDeviceId(getSecureId());
                request.setViewedFull(videoView.isViewedFull());
                request.setPostId(videoView.getPostId());
                // Logged-in users are identified by account id. Guests are identified by the id
                // from Utilities.getUserId.
                if (AppInstance.getInstance().getLoggedInUser() != null) {
                    request.setUserId(AppInstance.getInstance().getLoggedInUser().getId());
                }else{
                    request.setNotLoggedInUserId(Utilities.getUserId());
                }
                api.addViewVideo(request).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new DisposableSingleObserver<ViewVideoResponse>() {

                    @Override
                    public void onError(Throwable e) {
                        Utilities.handleError(e, null);
                    }

                    @Override
                    public void onSuccess(ViewVideoResponse response) {
                    }
                });
            }
        } catch (Exception e) {
            logException(e);
        }

    }

    public String getSelectedAudioThumbnail() {
        return selectedAudioThumbnail;
    }

    public void setSelectedAudioThumbnail(String selectedAudioThumbnail) {
        this.selectedAudioThumbnail = selectedAudioThumbnail;
    }

    public String getSelectedAudioName() {
        return selectedAudioName;
    }

    public void setSelectedAudioName(String selectedAudioName) {
        this.selectedAudioName = selectedAudioName;
    }

    /**
     * Runs on the io scheduler. For each unused video it deletes the processed files first and
     * then removes the database row. An exception is logged and skips the videos after the failing
     * one.
     */
    public void clearUnusedVideos() {
        Observable.fromCallable(() -> {
            try {
                    List<UserVideo> videos = DbHelper.getInstance().getUnusedVideoObjects();
                    for (UserVideo video : videos) {
                        Utilities.deletePrevProcessedFiles(video);
                        DbHelper.getInstance().removeUserVideo(video.getDbId());
                    }
            } catch (Exception e) {
                logException(e);
            }
            return Boolean.TRUE;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rs -> {

                });
    }

    public List<UserAudioCategory> getUserAudioCategories() {
        return userAudioCategories;
    }

    public void setUserAudioCategories(List<UserAudioCategory> userAudioCategories) {
        this.userAudioCategories = userAudioCategories;
    }

    public File getSelectedAudioFile() {
        return selectedAudioFile;
    }

    public void setSelectedAudioFile(File selectedAudioFile) {
        this.selectedAudioFile = selectedAudioFile;
    }

    public String getSelectedAudioId() {
        return selectedAudioId;
    }

    public void setSelectedAudioId(String selectedAudioId) {
        this.selectedAudioId = selectedAudioId;
    }

    /**
     * Downloads the URL through the API and writes the body to destination off the main thread.
     * The observer receives the file, or the error, on the main thread.
     */
    public void downloadFile(String fileUrl, Observer<File> fileObservable, File destination) {
        ApplicationApi api = Utilities.getAPI();
        api.downloadFileByUrl(fileUrl)
                .flatMap(processResponse(destination))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(fileObservable);
    }

    /**
     * Adapts saveToDiskRx to the Function that flatMap needs, capturing the output file.
     */
    private Function<Response<ResponseBody>, Observable<File>> processResponse(File outputFile) {
        return new Function<Response<ResponseBody>, Observable<File>>() {
            @Override
            public Observable<File> apply(Response<ResponseBody> responseBodyResponse) {
                return saveToDiskRx(responseBodyResponse, outputFile);
            }
        };
    }

    /**
     * Streams the whole response body into the destination file. The sink is closed in finally, so
     * the file handle is released even if the write fails. onNext and onComplete are emitted only
     * after the file is closed. An IOException is logged and passed to onError.
     */
    private Observable<File> saveToDiskRx(final Response<ResponseBody> response, File destinationFile) {
        return Observable.create(new ObservableOnSubscribe<File>() {
            @Override
            public void subscribe(ObservableEmitter<File> subscriber) throws Exception {
                try {
                    String header = response.headers().get("Content-Disposition");
                    BufferedSink bufferedSink = Okio.buffer(Okio.sink(destinationFile));
                    try {
                        bufferedSink.writeAll(response.body().source());
                    } finally {
                        bufferedSink.close();
                    }
                    subscriber.onNext(destinationFile);
                    subscriber.onComplete();
                } catch (IOException e) {
                    logException(e);
                    subscriber.onError(e);
                }
            }
        });
    }

    /**
     * Adds the bitmap only when neither argument is null and the key is not already cached. An
     * existing entry for the key is kept, not replaced.
     */
    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (key != null && bitmap != null && getBitmapFromMemCache(key) == null) {
            memoryCache.put(key, bitmap);
        }
    }

    /**
     * The null check is needed because LruCache rejects null keys. A null key simply counts as a
     * cache miss.
     */
    public Bitmap getBitmapFromMemCache(String key) {
        if (key != null) {
            return memoryCache.get(key);
        }
        return null;
    }

    /**
     * Returns the stored guest id, creating it on first use. It is "GUEST:" plus ANDROID_ID, or
     * plus a random UUID when ANDROID_ID is empty or cannot be read. commit() writes it
     * synchronously so later calls see the same id. logoutUser clears all preferences, so the id
     * is rebuilt after a logout.
     */
    public String getNotLoggedInUserId() {
        String id = prefs.getString("NOT_LOGGEDIN_USER", "");
        if (id == null || id.trim().equalsIgnoreCase("")) {
            String secureToken = null;
            try {
                secureToken = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                logException(e);
            }
            if (StringUtils.isNotEmpty(secureToken)) {
                id = "GUEST:" + secureToken;
            } else {
                id = "GUEST:" + UUID.randomUUID().toString();
            }
            prefs.edit().putString("NOT_LOGGEDIN_USER", id).commit();
        }
        return id;
    }


    /**
     * Null when nobody is logged in, so callers must handle a missing token.
     */
    public String getAuthToken() {
        if (getLoggedInUser() != null) {
            return getLoggedInUser().getToken();
        }
        return null;
    }

    /**
     * True only while a task has been set and it reports that its process has not completed.
     */
    public boolean isFFMPEGRunning() {
        if (currentlyRunningFfMpegTask != null && !currentlyRunningFfMpegTask.isProcessCompleted()) {
            return true;
        }
        return false;
    }

    /**
     * Returns false when no task has been set; otherwise it returns whatever the task reports from
     * killing its process.
     */
    public boolean killCurrentFfMpegProcess() {
        boolean killed = false;
        if (currentlyRunningFfMpegTask != null) {
            killed = currentlyRunningFfMpegTask.killRunningProcess();
        }
        return killed;
    }

    /**
     * Fetch remove() drops the download record but keeps the downloaded file. The path is
     * untracked and each listener is told of success with that path.
     */
    @Override
    public void onCompleted(@NonNull Download download) {
        mainFetch.remove(download.getId());
        downloadingFiles.remove(download.getFile());
        for (AttachmentDownloadListener listener : listenerSet) {
            if (listener != null) {
                try {
                    listener.onAttachmentDownloaded("Downloaded", true, download.getFile());
                } catch (Exception e) {
                    logException(e);
                }
            }
        }
    }

    /**
     * Tags crash reports with the user id, full name and email. It does this only when a user is
     * restored from preferences at startup.
     */
    private void initCrashlyticsUser() {
        try {
            if (this.getLoggedInUser() != null) {
                FirebaseCrashlytics.getInstance().setUserId(Utilities.getUserId());
                FirebaseCrashlytics.getInstance().setCustomKey("userName",
                        this.getLoggedInUser().getFirstName() + " " + this.getLoggedInUser().getLastName());
                FirebaseCrashlytics.getInstance().setCustomKey("userEmail", this.getLoggedInUser().getEmail());
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    private void initFacebookSDK() {
        try {
            com.facebook.Settings.sdkInitialize(getApplicationContext());
            AppEventsLogger.activateApp(this);
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Writes the install date only when none is stored yet. Because logoutUser clears all
     * preferences, the date is rewritten on the next start after a logout.
     */
    private void setInstallDate() {
        try {
            if (StringUtils.isEmpty(prefs.getString("INSTALL_DATE", ""))) {
                String dateStr = Utilities.dateToString(Calendar.getInstance().getTimeInMillis());
                prefs.edit().putString("INSTALL_DATE", dateStr).commit();
            }
        } catch (Exception e) {
            logException(e);
        }

    }
    /**
     * prefs is assigned before anything else that reads preferences: setInstallDate,
     * getLoggedInUser and the creation-time getters. A database failure is logged rather than
     * thrown, so startup continues and getDatabase retries later. checkUseCloudFront starts from
     * the cached flag until the server replies.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        AppInstance.mContext = getApplicationContext();
        mInstance = this;
        prefs = getSharedPreferences("com.brirorio.shortvideo_preferences", Activity.MODE_MULTI_PROCESS);
        setInstallDate();
        initFacebookSDK();
        initCrashlyticsUser();
        FFmpeg ffmpeg = FFmpeg.getInstance(this);
        ffmpeg.isSupported();
        try {
            startCBLite();
        } catch (Exception e) {
            logException(e);
        }
        checkUseCloudFront();
        // Fetch runs at most four downloads at the same time. The listener is added after Fresco
        // is initialized.
        FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(this)
                .setDownloadConcurrentLimit(4)
                .enableLogging(true)
                .build();

        mainFetch = Fetch.Impl.getInstance(fetchConfiguration);
        ImagePipelineConfig.Builder builder = ImagePipelineConfig.newBuilder(this);
        builder.setMemoryChunkType(1);
        builder.setImageTranscoderType(1);
        Fresco.initialize(this,
                builder
                        .experiment()
                        .setNativeCodeDisabled(true)
                        .build()
        );
        mainFetch.addListener(this);
        // The evictor removes the least recently used media once the "media" folder under the
        // app's external files directory exceeds maxCacheSize.
        LeastRecentlyUsedCacheEvictor evictor = new LeastRecentlyUsedCacheEvictor(maxCacheSize);
        ExoDatabaseProvider exoDatabaseProvider = new ExoDatabaseProvider(this);
        simpleCache = new SimpleCache(new File(getExternalFilesDir(null), "media"), evictor, exoDatabaseProvider);
        cacheDataSourceFactory = new CacheDataSourceFactory(this, maxFileSize);
        // maxMemory is converted to KiB, and one eighth of it becomes the capacity. For example, a
        // 256 MiB heap gives 262,144 KiB and a 32,768 KiB cache, and a 1080x1920 ARGB_8888 bitmap
        // (8,294,400 bytes) counts as 8,100 KiB.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 8;

        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
        // These run after the caches exist. Token sending needs prefs, and the view listener must
        // be in place before screens post views.
        sendTokenIfRequired();
        this.listenForViewEvents();
        subscribeToTopic();
        this.initializeModel();
    }

    /**
     * Subscribes this device to the "newForYouVideoNotification" messaging topic. Its completion
     * result is not inspected, and a synchronous failure is only logged.
     */
    private void subscribeToTopic() {
        try {
            FirebaseMessaging.getInstance()
                    .subscribeToTopic("newForYouVideoNotification").addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                }
            });
        } catch (Exception e) {
            logException(e);
        }
    }

    private void initializeModel() {
    }
    public CacheDataSourceFactory getCacheDataSourceFactory() {
        return cacheDataSourceFactory;
    }

    public SimpleCache getSimpleCache() {
        return simpleCache;
    }

    /**
     * Callers register each FFmpeg task here so it can be queried or killed later.
     */
    public void setCurrentlyRunningFfMpegTask(FFtask currentlyRunningFfMpegTask) {
        this.currentlyRunningFfMpegTask = currentlyRunningFfMpegTask;
    }

    /**
     * Records the target path as soon as Fetch accepts the download.
     */
    @Override
    public void onAdded(@NonNull Download download) {
        downloadingFiles.add(download.getFile());
    }

    @Override
    public void onQueued(@NonNull Download download, boolean waitingOnNetwork) {

    }

    @Override
    public void onWaitingNetwork(@NonNull Download download) {

    }

    @Override
    public void onCancelled(@NonNull Download download) {
    }

    /**
     * Unlike onCompleted, delete() removes both the record and the partial file. Listeners get a
     * message built from the status, such as "Download FAILED", with success false.
     */
    @Override
    public void onError(@NonNull Download download, @Nullable com.tonyodev.fetch2.Error error, @Nullable Throwable throwable) {
        mainFetch.delete(download.getId());
        downloadingFiles.remove(download.getFile());
        for (AttachmentDownloadListener listener : listenerSet) {
            if (listener != null) {
                try {
                    listener.onAttachmentDownloaded(
                            "Download " + download.getStatus(),
                            false, download.getFile()
                    );
                } catch (Exception e) {
                    logException(e);
                }
            }
        }
    }

    @Override
    public void onDownloadBlockUpdated(@NonNull Download download, @NonNull DownloadBlock downloadBlock, int i) {

    }

    @Override
    public void onStarted(@NonNull Download download, @NonNull List<? extends DownloadBlock> list, int i) {

    }

    @Override
    public void onProgress(@NonNull Download download, long l, long l1) {

    }

    @Override
    public void onPaused(@NonNull Download download) {
    }

    @Override
    public void onResumed(@NonNull Download download) {
    }

    @Override
    public void onRemoved(@NonNull Download download) {
    }

    @Override
    public void onDeleted(@NonNull Download download) {
    }

    /**
     * Loads the stored value once. It returns 0 when none has ever been saved.
     */
    public long getMaxCreationTime() {
        if (maxCreationTime == null) {
            maxCreationTime = prefs.getLong("MAX_CREATION_TIME", 0L);
        }
        return maxCreationTime;
    }

    /**
     * Keeps the largest creation time seen. It stores the argument when the current value is unset
     * or 0, when the argument is larger, or when the argument is 0, which resets the value. With
     * 1000 stored, 900 is ignored, 1200 is stored, and 0 resets. The field is checked directly,
     * not through the getter, so while it is still null in a new process the first call stores its
     * value unconditionally.
     */
    public void setMaxCreationTime(long creationTime) {
        if (maxCreationTime == null || maxCreationTime == 0 || maxCreationTime < creationTime || creationTime == 0L) {
            this.maxCreationTime = creationTime;
            prefs.edit().putLong("MAX_CREATION_TIME", maxCreationTime).commit();
        }
    }

    public long getMinCreationTime() {
        if (minCreationTime == null) {
            minCreationTime = prefs.getLong("MIN_CREATION_TIME", 0L);
        }
        return minCreationTime;
    }

    /**
     * Keeps the smallest creation time seen. With 500 stored, 700 is ignored and 300 is stored.
     * Passing 0 also stores 0, after which the next value is accepted because 0 counts as unset.
     * As with the max, a field still null in a new process accepts the first value.
     */
    public void setMinCreationTime(long creationTime) {
        if (minCreationTime == null || minCreationTime == 0 || minCreationTime > creationTime) {
            this.minCreationTime = creationTime;
            prefs.edit().putLong("MIN_CREATION_TIME", minCreationTime).commit();
        }
    }

    /**
     * Can be called repeatedly. When the database is already open, it only starts replication if
     * none is running and a user is logged in. Otherwise it initializes Couchbase Lite, opens the
     * "shorts" database, sets per-domain log levels, and builds indexes before any replication
     * starts.
     */
    private void startCBLite() throws Exception {
        if (mDatabase != null) {
            if (mPullNPush == null && getLoggedInUser() != null) {
                startReplication();
            }
            return;
        }
        CouchbaseLite.init(this);
        // Initialize the database
        DatabaseConfiguration config = new DatabaseConfiguration();
        mDatabase = new Database("shorts", config);
        Database.setLogLevel(LogDomain.REPLICATOR, LogLevel.VERBOSE);
        Database.setLogLevel(LogDomain.QUERY, LogLevel.ERROR);
        Database.setLogLevel(LogDomain.DATABASE, LogLevel.ERROR);
        setupIndexes();
        if (getLoggedInUser() != null) {
            startReplication();
        }
    }

    /**
     * Clearing the field lets a later startCBLite call start replication again.
     */
    private void stopReplication() {
        if (mPullNPush != null) {
            mPullNPush.stop();
            mPullNPush = null;
        }
    }

    public void startReplication() {

    }

    /**
     * Notifies sync listeners when the completed count equals the total. A status that reports 0
     * of 0 also matches this test and triggers the notification.
     */
    @Override
    public void changed(ReplicatorChange replicatorChange) {
        CouchbaseLiteException error = replicatorChange.getStatus().getError();
        if (replicatorChange.getStatus() != null && replicatorChange.getStatus().getProgress() != null
                && replicatorChange.getStatus().getProgress().getTotal() == replicatorChange.getStatus().getProgress().getCompleted()) {
            for (SyncCompletedListener listener : syncCompletedListeners) {
                if (listener != null) {
                    listener.onSyncCompleted("Sync Completed", true);
                }
            }
        }
    }

    public void setSelectedUser(User selectedUser) {

    }

    /**
     * Uses the in-memory user when present, without forcing a reload from preferences.
     */
    public User getLoggedInUser() {
        return getLoggedInUser(Boolean.FALSE);
    }

    /**
     * Ignores null users and users without an id. When the incoming user has no token, the
     * previous session token is copied over, so a re-fetched profile keeps the login. It then
     * persists the user as JSON, makes sure the database is open, and updates the stored profile.
     * Database errors are logged and do not undo the in-memory or preference update.
     */
    public void setLoggedInUser(User loggedInUser) {
        if (loggedInUser != null && loggedInUser.getId() != null) {
            if (loggedInUser != null && StringUtils.isEmpty(loggedInUser.getToken())) {
                if (this.loggedInUser != null) {
                    loggedInUser.setToken(this.loggedInUser.getToken());
                }
            }
            this.loggedInUser = loggedInUser;
            if (loggedInUser != null) {
                String value = gson.toJson(loggedInUser);
                prefs.edit().putString("user_object", value).commit();
                try {
                    startCBLite();
                    DbHelper.getInstance().updateUserProfile(loggedInUser);
                } catch (Exception e) {
                    logException(e);
                }
            }
        }
    }

    /**
     * Reloads from the "user_object" JSON when no user is held in memory or refresh is true. The
     * database copy is preferred when one is found. If the key is absent, the current field is
     * returned unchanged, which is possibly null. If parsing succeeds but the database lookup
     * throws, the JSON copy is kept.
     */
    public User getLoggedInUser(boolean refresh) {
        if ((loggedInUser == null || refresh) && prefs.contains("user_object")) {
            String userStr = prefs.getString("user_object", "");
            try {
                loggedInUser = gson.fromJson(userStr, User.class);
                User dbUser = DbHelper.getInstance().getUserFromDB(loggedInUser);
                if (dbUser != null) {
                    loggedInUser = dbUser;
                }
            } catch (Exception e) {
                logException(e);
            }
        }
        return loggedInUser;
    }

    public void setScreenHeight(int screenHeight) {
    }

    public void setScreenWidth(int screenWidth) {

    }

    /**
     * Builds one value index named "briroRioIndexes" over the listed document properties. A
     * failure is only logged, so the database stays usable without the index.
     */
    private void setupIndexes() {
        try {
            mDatabase.createIndex("briroRioIndexes", IndexBuilder.valueIndex(
                    ValueIndexItem.property("type"),
                    ValueIndexItem.property("title"),
                    ValueIndexItem.property("content"),
                    ValueIndexItem.property("sync"),
                    ValueIndexItem.property("size"),
                    ValueIndexItem.property("status"),
                    ValueIndexItem.property("createdTime"),
                    ValueIndexItem.property("original_size"),
                    ValueIndexItem.property("description"),
                    ValueIndexItem.property("description"),
                    ValueIndexItem.property("name"),
                    ValueIndexItem.property("mime_type")
            ));
        } catch (CouchbaseLiteException e) {
            logException(e);
        }
    }

    /**
     * Opens the database lazily. It returns null when opening fails, so callers must check the
     * result.
     */
    public Database getDatabase() {
        try {
            if (mDatabase == null) {
                startCBLite();
            }
        } catch (Exception e) {
            logException(e);
        }
        return mDatabase;
    }

    public void setClearVideos(boolean clearVideos) {

    }

    public void setEffectsImagesGenerateRunning(boolean effectsImagesGenerateRunning) {

    }

    /**
     * The synchronized check-and-set makes a second call return immediately, without invoking its
     * callback, while a run is in progress. The worker thread decodes a sample image, makes a
     * shared GL context current on itself for the native handler, renders each filter, and saves
     * the result under the filter's index. The callback then runs on that worker thread, not the
     * main thread.
     */
    public synchronized void generateFilterImages(CameraGLSurfaceView.GenerateFilterImagesCallback callback, List<BriroRioFilter> briroRioFilters) {
        if (filterImagesGenerateRunning) {
            return;
        }
        this.filterImagesGenerateRunning = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap image = BitmapFactory.decodeResource(getResources(), R.drawable.imgfilter);
                SharedContext sharedContext = SharedContext.create();
                sharedContext.makeCurrent();
                BriroRioImageHandler handler = new BriroRioImageHandler();
                handler.initWithBitmap(image);
                String tmp;
                // The loop index is also the file index, so saved image i matches the filter at
                // position i in the list.
                for (int i = 0; i < briroRioFilters.size(); i++) {
                    String extraConfig = "";
                    tmp = briroRioFilters.get(i).getConfigStr();
                    if (!StringUtils.isEmpty(tmp)) {
                        // Only the part before the first ':' is passed to the native filter
                        String[] tokens = tmp.split(":");
                        // For example, "a:b:c" splits into three tokens: tmp becomes "a",
                        // extraConfig becomes "b", and "c" is dropped. A string without ':' is
                        // passed through unchanged.
                        if (tokens.length > 1) {
                            extraConfig = tokens[1];
                            tmp = tokens[0];
                        }
                    }
                    handler.setFilterWithConfig(tmp);
                    handler.processFilters();
                    Bitmap result = handler.getResultBitmap();
                    StorageHelper.saveFilterBitmap(result, "", i);
                    // Recycling frees the pixel memory right after saving, so peak memory stays at
                    // about one result bitmap at a time.
                    result.recycle();
                }
                // The GL context is released only after every filter image is written, because the
                // handler needs it for each one.
                sharedContext.release();
                filterImagesGenerateRunning = false;
                callback.imagesGenerated(true);
            }
        }).start();
    }

    /**
     * Clears the in-memory user and every preference, including the guest id, the CDN flag and the
     * token flags, then stops replication. It tries to delete the database up to three times,
     * waiting three seconds after each failure, so it can block the calling thread for about nine
     * seconds. If the database still exists afterwards, all application data is wiped.
     */
    public void logoutUser() {
        loggedInUser = null;
        prefs.edit().clear().commit();
        stopReplication();
        int i = 0;
        while (mDatabase != null && i < 3) {
            try {
                mDatabase.delete();
                mDatabase = null;
            } catch (CouchbaseLiteException e) {
                try {
                    Thread.sleep(3000L);
                } catch (Exception ex) {

                }
            }
            i++;
        }
        if (mDatabase != null) {
            clearApplicationData();
        }
    }

    /**
     * Runs the package manager's "pm clear" command for this package, which erases all of the
     * app's data. Any exception is swallowed.
     */
    public void clearApplicationData() {
        try {
            String packageName = getApplicationContext().getPackageName();
            Runtime runtime = Runtime.getRuntime();
            runtime.exec("pm clear " + packageName);
        } catch (Exception e) {
        }
    }

    /**
     * Nothing happens once "sync_gcm_sent" is true. When the token has not been sent and none is
     * stored, a new one is fetched from Firebase, stored as "sync_gcm", then sent. A failed fetch
     * is logged and retried on the next start.
     */
    private void sendTokenIfRequired() {
        try {
            // Send the stored push token if it has not been sent yet, otherwise fetch a new one first
            if (!prefs.getBoolean("sync_gcm_sent", false) && StringUtils.isNotEmpty(prefs.getString("sync_gcm", ""))) {
                String token = prefs.getString("sync_gcm", "");
                sendToken(token, "");
            } else if (!prefs.getBoolean("sync_gcm_sent", false) && StringUtils.isEmpty(prefs.getString("sync_gcm", ""))) {
                FirebaseInstanceId.getInstance().getInstanceId()
                        .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                            @Override
                            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                                if (!task.isSuccessful()) {
                                    logException(task.getException());
                                    return;
                                }
                                String token = task.getResult().getToken();
                                if (StringUtils.isNotEmpty(token)) {
                                    prefs.edit().putString("sync_gcm", token).commit();
                                    sendToken(token, "");
                                }
                            }
                        });
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Sends only for a logged-in user, so a guest's token stays unsent until a later start after
     * login. On success "sync_gcm_sent" is set through the default shared preferences. Errors go
     * to Utilities.handleError.
     */
    public void sendToken(String token, String prevToken) {
        if (AppInstance.getInstance().getLoggedInUser() != null) {
            UpdateTokenRequest request = new UpdateTokenRequest();
            request.setPrevToken(prevToken);
            request.setToken(token);
            request.setUserId(AppInstance.getInstance().getLoggedInUser().getId());
            Utilities.getAPI().publicUserUpdateToken(request)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableSingleObserver<UpdateTokenResponse>() {

                        @Override
                        public void onSuccess(UpdateTokenResponse updateTokenResponse) {
                            PreferenceManager.getDefaultSharedPreferences(AppInstance.getInstance())
                                    .edit().putBoolean("sync_gcm_sent", true).commit();
                        }

                        @Override
                        public void onError(Throwable e) {
                            Utilities.handleError(e, null);
                        }
                    });
        }
    }

    public boolean isCdnEnabled() {
        return cdnEnabled;
    }

    /**
     * Starts from the cached flag, which defaults to true, then overwrites and persists it with
     * the server's answer. On error the cached value stays in effect.
     */
    private void checkUseCloudFront() {
        cdnEnabled = prefs.getBoolean("USE_CLOUD_FRONT", true);
        ApplicationApi api = Utilities.getAPI();
        api.useCloudFront().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableSingleObserver<Boolean>() {
            @Override
            public void onSuccess(Boolean aValue) {
                if (aValue != null) {
                    cdnEnabled = aValue.booleanValue();
                    prefs.edit().putBoolean("USE_CLOUD_FRONT", cdnEnabled).commit();
                }
            }

            @Override
            public void onError(Throwable throwable) {

            }
        });
    }

    /**
     * A modal confirmation dialog. Only the positive button leads to deleteVideo, and both buttons
     * dismiss the dialog.
     */
    private void confirmVideoDelete(UserVideo video, Activity activity) {
        MaterialDialog dialog = new MaterialDialog(activity, ModalDialog.INSTANCE);
        dialog.title(R.string.confirm, null);
        dialog.icon(R.mipmap.ic_launcher, null);
        dialog.message(R.string.confirm_delete_video, null, null);
        dialog.positiveButton(R.string.yes, null, matdialog -> {
            matdialog.dismiss();
            deleteVideo(video, activity);
            return null;
        });
        dialog.negativeButton(R.string.no, null, (matdialog) -> {
            matdialog.dismiss();
            return null;
        });
        dialog.show();
    }

    /**
     * Sends the video's database id as the post id. The result only reports errors and changes
     * nothing locally on success.
     */
    private void deleteVideo(UserVideo video, Activity activity) {
        ApplicationApi api = Utilities.getAPI();
        RemoveVideoRequest removeVideoRequest = new RemoveVideoRequest();
        removeVideoRequest.setPostId(video.getDbId());
        api.removeVideo(removeVideoRequest).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new DisposableSingleObserver<RemoveVideoResponse>() {
            @Override
            public void onError(Throwable throwable) {
                Utilities.handleError(throwable, activity);
            }

            @Override
            public void onSuccess(RemoveVideoResponse removeVideoResponse) {

            }
        });
    }

    /**
     * Includes the logged-in user's id when there is one. The returned video is not applied
     * locally, and errors are shown against the given activity.
     */
    public void refreshVideo(String videoId, Activity activity) {
        GetVideoRequest getVideoRequest = new GetVideoRequest();
        if (AppInstance.getInstance().getLoggedInUser() != null) {
            getVideoRequest.setLoginUserId(AppInstance.getInstance().getLoggedInUser().getId());
        }
        getVideoRequest.setObjId(videoId);
        ApplicationApi api = Utilities.getAPI();

        api.refreshVideo(getVideoRequest).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableSingleObserver<UserVideo>() {
            @Override
            public void onError(Throwable e) {
                Utilities.handleError(e, activity);

            }


            @Override
            public void onSuccess(UserVideo video) {

            }
        });

    }

    /**
     * Sends the new status for the video's database id. The local copy changes only after the
     * server accepts it, so a failed request leaves the local status as it was.
     */
    public void changeVideoStatus(UserVideo video, Constants.VideoType status, Activity activity) {
        UpdateVideoStatusRequest updateVideoStatusRequest = new UpdateVideoStatusRequest();
        if (AppInstance.getInstance().getLoggedInUser() != null) {
            updateVideoStatusRequest.setLoginUserId(AppInstance.getInstance().getLoggedInUser().getId());
        }
        updateVideoStatusRequest.setObjId(video.getDbId());
        updateVideoStatusRequest.setStatus(status.getType());
        ApplicationApi api = Utilities.getAPI();
        api.changeVideoStatus(updateVideoStatusRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableSingleObserver<UserVideo>() {
            @Override
            public void onError(Throwable e) {
                Utilities.handleError(e, activity);
            }

            @Override
            public void onSuccess(UserVideo changed) {
                // The menu reads the shown video's status to refuse an unchanged one.
                video.setStatus(status.getType());
            }
        });
    }
    /**
     * The menu depends on ownership and the "ROLE_MODERATOR" role. An owner who is a moderator
     * gets delete, refresh, make private and make public. Any other owner gets delete or refresh.
     * A moderator viewing someone else's video gets make private or make public. Nobody else gets
     * a menu. The choices are matched by position, so the order of the string arrays must match
     * these index checks.
     */
    public void showVideoOptions(UserVideo video , Activity activity){
        if (AppInstance.getInstance().getLoggedInUser()!=null&&video!=null&&StringUtils.equals(video.getUserId(), AppInstance.getInstance().getLoggedInUser().getId())) {
            if(AppInstance.getInstance().getLoggedInUser().getRoles()!=null && AppInstance.getInstance().getLoggedInUser().getRoles().contains("ROLE_MODERATOR")) {
                Utils.showChoiceOptions(activity, R.array.video_options_mod, (dialog, which) -> {
                    if (which == 0) {
                        confirmVideoDelete(video, activity);
                    } else if (which == 1) {
                        refreshVideo(video.getDbId(), activity);
                    } else if (which == 2) {
                        // Choosing the status the video already has shows a notice instead of
                        // sending a request.
                        if (video.getStatus() == Constants.VideoType.TYPE_PRIVATE.getType()) {
                            Utilities.showMessageDialog(activity, R.string.info, R.string.already_same_status);
                        } else {
                            changeVideoStatus(video, Constants.VideoType.TYPE_PRIVATE, activity);
                        }
                    } else {
                        if (video.getStatus() == Constants.VideoType.TYPE_PUBLIC.getType()) {
                            Utilities.showMessageDialog(activity, R.string.info, R.string.already_same_status);
                        } else {
                            changeVideoStatus(video, Constants.VideoType.TYPE_PUBLIC, activity);
                        }
                    }
                });
            }else{
                Utils.showChoiceOptions(activity, R.array.video_options_user, (dialog, which) -> {
                    if (which == 0) {
                        confirmVideoDelete(video, activity);
                    } else {
                        refreshVideo(video.getDbId(), activity);
                    }
                });

            }
        }else{
            // Non-owners see options only as moderators, and are limited to changing the status.
            if (AppInstance.getInstance().getLoggedInUser()!=null && AppInstance.getInstance().getLoggedInUser().getRoles()!=null && AppInstance.getInstance().getLoggedInUser().getRoles().contains("ROLE_MODERATOR")){
                Utils.showChoiceOptions(activity, R.array.video_options_mod_only, (dialog, which) -> {
                    if(which==0){
                        if (video.getStatus() == Constants.VideoType.TYPE_PRIVATE.getType()) {
                            Utilities.showMessageDialog(activity, R.string.info, R.string.already_same_status);
                        } else {
                            changeVideoStatus(video, Constants.VideoType.TYPE_PRIVATE, activity);
                        }
                    }else{
                        if (video.getStatus() == Constants.VideoType.TYPE_PUBLIC.getType()) {
                            Utilities.showMessageDialog(activity, R.string.info, R.string.already_same_status);
                        } else {
                            changeVideoStatus(video, Constants.VideoType.TYPE_PUBLIC, activity);
                        }
                    }
                });
            }
        }
    }
}
