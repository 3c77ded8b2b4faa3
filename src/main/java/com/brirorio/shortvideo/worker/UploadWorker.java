/*
 * Runs as a background job that uploads one locally saved video, chosen by database id from the
 * intent, to the server and reports progress through a notification and event-bus posts. doWork
 * drives the flow: when the video has no sound id, it first extracts the audio track with the
 * video editor and uploads it as a new sound. uploadVideo then compresses the file once, screens
 * frames for nudity for unverified users, builds a thumbnail and duration, and sends a multipart
 * request. Editor work is asynchronous, so the worker polls volatile flags that the FFMpegCallback
 * methods clear, with a fixed timeout. Both uploads block on RxJava futures.
 */
package com.brirorio.shortvideo.worker;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.android.gms.common.util.CollectionUtils;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.mlkit.vision.label.ImageLabel;
import com.brirorio.shortvideo.BriroRioDetector;
import com.brirorio.shortvideo.BriroRioVideoEditor;
import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.api.ApplicationApi;
import com.brirorio.shortvideo.application.AppInstance;
import com.brirorio.shortvideo.events.ProfileUpdatedEvent;
import com.brirorio.shortvideo.events.VideoUploadedEvent;
import com.brirorio.shortvideo.events.VideoUploadingEvent;
import com.brirorio.shortvideo.exceptions.UploadException;
import com.brirorio.shortvideo.helpers.DbHelper;
import com.brirorio.shortvideo.helpers.NotificationsHelper;
import com.brirorio.shortvideo.helpers.StorageHelper;
import com.brirorio.shortvideo.interfaces.FFMpegCallback;
import com.brirorio.shortvideo.models.UserAudio;
import com.brirorio.shortvideo.models.UserVideo;
import com.brirorio.shortvideo.response.UploadResult;
import com.brirorio.shortvideo.utils.Constants;
import com.brirorio.shortvideo.utils.Utilities;
import com.brirorio.shortvideo.utils.Utils;
import com.brirorio.shortvideo.videocompressor.VideoController;

import de.greenrobot.event.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.commons.lang3.StringUtils;

/**
 * A JobIntentService, so onHandleWork runs off the main thread, and the blocking waits below do
 * not stall the UI.
 */
public class UploadWorker extends JobIntentService implements FFMpegCallback {
    /**
     * Intent extra key under which callers pass the database id of the video to upload.
     */
    public static String WORK_ID = "WORK_ID";
    /**
     * Shared with other code through the static field: holds the id of the video being uploaded
     * and is reset to the empty string on every finishing path of doWork.
     */
    public static String CURRENTLY_UPLOADING_ID = "";
    /**
     * 15 seconds, i.e. 15000 ms: each polling loop gives up after this much elapsed time, even if
     * the editor callback never arrives.
     */
    private static long PROCESS_TIMEOUT = TimeUnit.SECONDS.toMillis(15);
    /**
     * Set in doWork once the progress notification is shown, and used later to replace that same
     * notification with the final text.
     */
    private NotificationsHelper mNotificationsHelper;
    /**
     * Volatile so that writes from the editor callback thread are seen by the polling loops; the
     * extracting flag ends a wait, and the extracted flag says whether it ended with success.
     */
    private volatile boolean extractingAudio = false, extractedAudio = false;
    private volatile boolean extractingImages = false, extractedImages = false;

    /**
     * Every upload is enqueued under job id 1, so all uploads share one job queue.
     */
    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, UploadWorker.class, 1, work);
    }

    /**
     * An empty id, or an id with no stored video, ends the job without any upload or notification.
     */
    @Override
    protected void onHandleWork(Intent intent) {
        String id = intent.getStringExtra(WORK_ID);
        if (!TextUtils.isEmpty(id)) {
            UserVideo video = DbHelper.getInstance().getVideoObject(id);
            if (video != null) {
                doWork(video);
            }
        }
    }

    /**
     * Synchronized, so two calls on the same service instance never interleave their use of the
     * shared flags and notification helper. When the device is offline, nothing happens and the
     * video stays unsynced.
     */
    public synchronized void doWork(UserVideo video) {
        try {
            if (Utilities.isOnline(this)) {
                // Firebase is initialized here because Crashlytics is used throughout the rest of
                // this method.
                FirebaseApp.initializeApp(getApplicationContext());
                CURRENTLY_UPLOADING_ID = video.getDbId();
                String videoPath = video.getFilePath(),
                        desc = video.getDescription();
                video.getAudioFilePath();
                String audioThumbnailPath = video.getAudioThumbnailFilePath(),
                        soundDesc = video.getVideoSoundDescription(),
                        soundCategoryId = video.getSoundCategoryId(),
                        soundId = video.getVideoSoundId();
                // Sent to the server as the text "true" or "false".
                String blockComments = String.valueOf(video.isBlockComments());
                // Puts a space before each hashtag. For example, "hi#fun#cat" splits into "hi",
                // "fun", "cat" and joins to "hi #fun #cat". A leading "#tag" splits into "" and
                // "tag", giving " #tag", which trim turns back into "#tag".
                desc = StringUtils.isNotEmpty(desc) ? StringUtils.join(desc.split("#"), " #").trim() : desc;
                int visibility = video.getVideoType();
                UploadResult<UserVideo> resource;
                UploadResult<UserAudio> audioResource;
                String text = getResources().getString(R.string.video_upload_in_progress);
                // Listeners learn that an upload has started before any network work begins.
                EventBus.getDefault().post(new VideoUploadingEvent());
                NotificationsHelper helper = new NotificationsHelper(this);
                helper.createNotification(R.drawable.ic_content_save_white_24dp, text, null);
                helper.setIndeterminate();
                helper.setOngoing();
                // Id 11115 is reused in every finish call, so the ongoing progress notification is
                // replaced, not duplicated.
                helper.show(11115);
                mNotificationsHelper = helper;

                // Without a sound id, the video's own audio is extracted and uploaded as a new
                // sound, so that the video can reference it.
                if (StringUtils.isEmpty(soundId)) {
                    File audioFile = Utils.createAudioFile(this);
                    BriroRioVideoEditor editor = BriroRioVideoEditor.Companion.with(this);
                    editor.setType(11);
                    editor.setFile(new File(videoPath));
                    editor.setAudioFile(audioFile);
                    editor.setCallback(this);
                    // Both flags are reset before main() starts, so a result from an earlier run
                    // cannot be mistaken for this one.
                    extractedAudio = false;
                    extractingAudio = true;
                    editor.main();
                    // Wait for the editor callback, at most PROCESS_TIMEOUT
                    long ms = System.currentTimeMillis();
                    // Checks once per second. The loop ends when onSuccess clears extractingAudio
                    // or after about 15 seconds, whichever comes first.
                    while (extractingAudio && (System.currentTimeMillis() - ms) <= PROCESS_TIMEOUT) {
                        try {
                            Thread.sleep(1000L);
                        } catch (Exception ex) {
                            FirebaseCrashlytics.getInstance().recordException(ex);
                        }
                    }
                    // False if the timeout expired first; then no audio is uploaded and the video
                    // is sent with an empty sound id.
                    if (extractedAudio) {
                        audioResource = uploadAudio(audioFile.getAbsolutePath(), soundDesc, audioThumbnailPath, soundCategoryId);
                        // Status 101 counts as failure. On success, the server's sound id and name
                        // are stored, and the local audio path is cleared and saved, so a later
                        // retry of this video skips audio extraction.
                        if (audioResource != null && audioResource.getData() != null && audioResource.getStatus() != 101) {
                            soundId = audioResource.getData().getDbId();
                            soundDesc = audioResource.getData().getName();
                            video.setVideoSoundId(soundId);
                            video.setVideoSoundDescription(soundDesc);
                            video.setAudioFilePath(null);
                            DbHelper.getInstance().saveUserVideo(video);
                        }
                    }
                }
                resource = uploadVideo(videoPath, desc, soundId, soundDesc, visibility, blockComments, video);

                // Same failure test as for audio: no result, no data, or status 101. The video
                // stays unsynced, so it can be uploaded again.
                if (resource == null || resource.getData() == null || resource.getStatus() == 101) {
                    FirebaseCrashlytics.getInstance().recordException(new UploadException("Mirel error ", new Exception("Not Known " + (resource != null ? resource.getStatus() : "null"))));
                    text = getString(R.string.upload_error);
                    CURRENTLY_UPLOADING_ID = "";
                    mNotificationsHelper.finish(11115, null, text);
                } else {
                    try {
                        // Bumps the logged-in user's video count in memory and sets the user
                        // again, so that holders of the user see the new count.
                        AppInstance.getInstance().getLoggedInUser()
                                .setNoOfVideos(AppInstance.getInstance().getLoggedInUser().getNoOfVideos() + 1);
                        AppInstance.getInstance().setLoggedInUser(AppInstance.getInstance().getLoggedInUser());

                        VideoUploadedEvent videoUploadedEvent = new VideoUploadedEvent();
                        videoUploadedEvent.setUserId(AppInstance.getInstance().getLoggedInUser().getId());
                        AppInstance.getInstance().setClearVideos(true);

                        EventBus.getDefault().post(videoUploadedEvent);
                        EventBus.getDefault().post(new ProfileUpdatedEvent());
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                    text = getString(R.string.upload_finished);
                    // Marks the upload as done in the database, so the video is not treated as
                    // pending again.
                    video.setSync(true);
                    DbHelper.getInstance().saveUserVideo(video);
                    CURRENTLY_UPLOADING_ID = "";
                    mNotificationsHelper.finish(11115, null, text);
                }
            }
        } catch (Exception exc) {
            FirebaseCrashlytics.getInstance().recordException(exc);
            FirebaseCrashlytics.getInstance().recordException(new UploadException("Mirel error ", exc));
            String text = getString(R.string.upload_error);
            CURRENTLY_UPLOADING_ID = "";
            mNotificationsHelper.finish(11115, null, text);
        }
    }

    /**
     * Sends the extracted audio as a multipart request and blocks until the server answers. It
     * returns null when the request fails.
     */
    private UploadResult<UserAudio> uploadAudio(String audioPath, String soundDesc, String audioThumbnailPath, String soundCategoryId) {
        UploadResult<UserAudio> result;
        ApplicationApi service = Utilities.getAPI();
        File audioFile = new File(audioPath);
        MultipartBody.Part audio = MultipartBody.Part.createFormData("audio", audioFile.getName(),
                RequestBody.create(MediaType.parse("audio/*"), audioFile));
        // Stays null when there is no thumbnail path, so the request is sent without a thumbnail
        // part.
        MultipartBody.Part audioThumbnail = null;
        if (StringUtils.isNotEmpty(audioThumbnailPath)) {
            File audioThumbnailFile = new File(audioThumbnailPath);
            audioThumbnail = MultipartBody.Part.createFormData("thumbnail", audioThumbnailFile.getName(),
                    RequestBody.create(MediaType.parse("image/*"), audioThumbnailFile));
        }
        // An empty or null category is sent as "0".
        soundCategoryId = StringUtils.isEmpty(soundCategoryId) ? "0" : soundCategoryId;
        RequestBody soundCategoryRequest = RequestBody.create(MediaType.parse("text/plain"), soundCategoryId);
        RequestBody requestAudioName = RequestBody.create(MediaType.parse("text/plain"), soundDesc == null ? "" : soundDesc);
        RequestBody fileSize = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(audioFile.length()));
        // Hash tags, song URL, song name and artist name are sent empty, and the duration is fixed
        // at 15.
        RequestBody requestHashTags = RequestBody.create(MediaType.parse("text/plain"), "");
        RequestBody requestSongUrl = RequestBody.create(MediaType.parse("text/plain"), "");
        RequestBody requestSongUrlName = RequestBody.create(MediaType.parse("text/plain"), "");
        RequestBody requestSongUrlArtistName = RequestBody.create(MediaType.parse("text/plain"), "");
        RequestBody requestSongDuration = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(15));
        // The request runs on the io scheduler. doOnError logs the error, which then reaches
        // future.get as an ExecutionException.
        Future<UploadResult<UserAudio>> future = service
                .addAudio(audio, audioThumbnail, soundCategoryRequest, fileSize,
                        requestHashTags, requestSongUrl, requestSongUrlName,
                        requestSongDuration, requestSongUrlArtistName,
                        requestAudioName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError((error) -> {
                    FirebaseCrashlytics.getInstance().recordException(error);
                })
                .toFuture();
        try {
            // Blocks this worker thread with no time limit until the request completes.
            result = future.get();
        } catch (ExecutionException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            result = null;
        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
            result = null;
        }
        return result;
    }

    /**
     * Prepares and uploads the video itself, returning the server result, or null when the request
     * fails. Visibility may be changed here by the nudity screening.
     */
    private UploadResult<UserVideo> uploadVideo(String videoPath, String desc, String soundId, String soundDesc, int visibility, String blockComments, UserVideo userVideo) {
        UploadResult<UserVideo> result;
        ApplicationApi service = Utilities.getAPI();
        // Nulls become empty strings, because each of these values is sent as a text part.
        desc = desc == null ? "" : desc;
        soundId = soundId == null ? "" : soundId;
        soundDesc = soundDesc == null ? "" : soundDesc;
        File videoFile = new File(videoPath);
        int nudity = 0;
        float confidence = 0.0F;
        try {
            // Compression runs at most once per video: the converted flag is saved, so retries
            // reuse the already converted file.
            if (!userVideo.isConverted()) {
                File newFile = Utils.createVideoFile(this);
                boolean converted = VideoController.getInstance().convertVideo(videoFile.getAbsolutePath(), newFile.getAbsolutePath(), 1, (percent) -> {

                });
                // Only after a successful conversion is the original file deleted and the stored
                // path switched. If conversion fails or throws, the original file is uploaded.
                if (converted) {
                    userVideo.setConverted(true);
                    StorageHelper.delete(this, videoPath);
                    videoPath = newFile.getAbsolutePath();
                    userVideo.setFilePath(videoPath);
                    DbHelper.getInstance().saveUserVideo(userVideo);
                    videoFile = new File(newFile.getAbsolutePath());
                }
            }
        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
        BriroRioVideoEditor editor = BriroRioVideoEditor.Companion.with(this);
        // Frame-based nudity screening runs only for users who are not verified.
        if (!AppInstance.getInstance().getLoggedInUser().isVerified()) {
            File outputDir = StorageHelper.createExternalStoragePrivateDirectory(
                    getApplicationContext());
            editor.setType(119);
            editor.setFile(new File(videoPath));
            editor.setOutputPath(outputDir.getPath());
            editor.setCallback(this);
            extractedImages = false;
            // The same reset-then-poll scheme as the audio step, using the image flags. onFailure
            // and onFinish also clear extractingImages, which ends this wait early.
            extractingImages = true;
            editor.main();
            long ms = System.currentTimeMillis();
            while (extractingImages && (System.currentTimeMillis() - ms) <= PROCESS_TIMEOUT) {
                try {
                    Thread.sleep(1000L);
                } catch (Exception ex) {
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }
            }
            boolean isNude = false;
            ImageLabel imageLabel;
            try {
                // The frame scan runs only if onSuccess reported the extraction before the wait
                // ended.
                if (extractedImages && outputDir != null && outputDir.canRead()) {
                    File[] files = outputDir.listFiles();
                    // Stop at the first extracted frame that is classified as nude
                    scan:
                    for (File file : files) {
                        // Detection threshold 0.7. Tasks.await below blocks until the labels for
                        // each frame are ready.
                        Task<List<ImageLabel>> task = BriroRioDetector.INSTANCE.isNSFW(getApplicationContext(), Uri.fromFile(file), 0.7F);
                        List<ImageLabel> result1;
                        if (task != null && !CollectionUtils.isEmpty(result1 = Tasks.await(task))) {
                            // Only the first label returned for a frame is examined.
                            imageLabel = result1.get(0);
                            // A frame is flagged when it is labelled "nude" with confidence of at
                            // least 0.7, or "nonnude" with confidence of at most 0.3. For example,
                            // "nonnude" at 0.25 flags it and sends 0.25 as the confidence. Any
                            // other label is ignored.
                            switch (imageLabel.getText()) {
                                case "nude":
                                    if (imageLabel.getConfidence() >= 0.7F) {
                                        isNude = true;
                                        confidence = imageLabel.getConfidence();
                                        // The labelled break leaves the whole frame loop; the
                                        // plain breaks below leave only the switch, so the scan
                                        // moves on to the next frame.
                                        break scan;
                                    }
                                    break;
                                case "nonnude":
                                    if (imageLabel.getConfidence() <= 0.3F) {
                                        isNude = true;
                                        confidence = imageLabel.getConfidence();
                                        break scan;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            // A flagged video overrides the visibility the user chose, and it is sent with the
            // suspicious type and the porn suspicion code.
            if (isNude) {
                visibility = Constants.VideoType.TYPE_SUSPICIOUS.getType();
                nudity = Constants.SuspicionType.TYPE_PORN.getType();
            }
        }
        long duration = 0;
        Bitmap vThumb = null;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(videoFile.getAbsolutePath());
                // Takes the sync frame closest to 100000 microseconds, i.e. 0.1 seconds into the
                // video.
                vThumb = retriever.getFrameAtTime(100000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            } finally {
                // Released in finally, so the retriever is freed even when setDataSource or the
                // frame grab throws.
                retriever.release();
            }
        } catch (Exception e) {
            Utilities.handleError(e, null);
        }

        // Falls back to a full-screen system thumbnail when the retriever produced no frame.
        if (vThumb == null)
            vThumb = ThumbnailUtils.createVideoThumbnail(videoFile.getAbsolutePath(), MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);

        // The thumbnail file is always created and sent; the bitmap is written into it only when
        // one was obtained.
        File thumbImgFile = StorageHelper.createNewFile(this, ".jpeg");
        if (vThumb != null) {
            StorageHelper.saveBitmap(vThumb, thumbImgFile);
        }
        try {
            // Converted from milliseconds to whole seconds by truncation, so 15400 ms becomes 15.
            // On failure the duration stays 0.
            duration = Utils.getVideoDuration(this, videoFile);
            duration = TimeUnit.MILLISECONDS.toSeconds(duration);
        } catch (Exception exception) {

        }
        MultipartBody.Part video = MultipartBody.Part.createFormData("video", videoFile.getName(),
                RequestBody.create(MediaType.parse("video/*"), videoFile));
        MultipartBody.Part thumbnail = MultipartBody.Part.createFormData("thumbnail", thumbImgFile.getName(),
                RequestBody.create(MediaType.parse("image/*"), thumbImgFile));
        RequestBody requestOrientation = RequestBody.create(MediaType.parse("text/plain"), "");
        RequestBody requestSongDesc = RequestBody.create(MediaType.parse("text/plain"), desc);
        RequestBody requestSongId = RequestBody.create(MediaType.parse("text/plain"), soundId);
        RequestBody requestAudioName = RequestBody.create(MediaType.parse("text/plain"), soundDesc);
        RequestBody requestVisibility = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(visibility));
        RequestBody fileSize = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(videoFile.length()));
        RequestBody requestVideoCategory = RequestBody.create(MediaType.parse("text/plain"), "");
        RequestBody requestNudity = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(nudity));
        RequestBody requestConfidence = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(confidence));
        RequestBody requestIsCopyright = RequestBody.create(MediaType.parse("text/plain"), "");
        RequestBody requestAllowResponse = RequestBody.create(MediaType.parse("text/plain"), "");
        RequestBody requestPublishedAt = RequestBody.create(MediaType.parse("text/plain"), "");
        RequestBody requestDuration = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(duration));
        RequestBody requestBlockComments = RequestBody.create(MediaType.parse("text/plain"), blockComments);
        RequestBody requestAllowDuet = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(userVideo.isAllowDuet()));
        RequestBody requestLang = RequestBody.create(MediaType.parse("text/plain"), userVideo.getLang());
        RequestBody requestDuetUserId = RequestBody.create(MediaType.parse("text/plain"), StringUtils.isNotEmpty(userVideo.getDuetUserId()) ? userVideo.getDuetUserId() : "");
        RequestBody requestDuetUserName = RequestBody.create(MediaType.parse("text/plain"), StringUtils.isNotEmpty(userVideo.getDuetUserName()) ? userVideo.getDuetUserName() : "");
        // Mentions are serialized to JSON with the shared Jackson mapper. A null map or a
        // serialization error leaves them as the empty string.
        String mentions = "";
        if (userVideo.getMentionsMap() != null) {
            try {
                mentions = DbHelper.objectMapper.writeValueAsString(userVideo.getMentionsMap());
            } catch (JsonProcessingException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        RequestBody requestMentions= RequestBody.create(MediaType.parse("text/plain"), mentions);

        // Same blocking future scheme as uploadAudio. Errors are logged in doOnError and then
        // turned into a null result.
        Future<UploadResult<UserVideo>> future = service
                .addVideo(video, thumbnail, fileSize, requestVideoCategory, requestIsCopyright,
                        requestAllowResponse, requestDuration, requestPublishedAt,
                        requestOrientation, requestSongDesc, requestSongId, requestAudioName,
                        requestVisibility, requestBlockComments, requestLang, requestMentions,
                        requestAllowDuet, requestDuetUserId, requestDuetUserName,
                        requestNudity, requestConfidence
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError((error) -> {
                    FirebaseCrashlytics.getInstance().recordException(error);
                    Utilities.logError("Mirel", error);
                })
                .toFuture();
        try {
            result = future.get();
        } catch (ExecutionException e) {
            Utilities.handleError(e, null);
            result = null;
        } catch (Exception exception) {
            Utilities.handleError(exception, null);
            result = null;
        }
        return result;
    }

    /**
     * Return code 13 is ignored. Code 11 matches the audio job type and 119 the frame job type.
     * The extracted flag is set before the extracting flag is cleared, so a loop that sees the
     * wait end also sees the success.
     */
    @Override
    public void onSuccess(File file, String type, Integer returnCode, File[] outputFiles) {
        if (13 != returnCode) {
            if (11 == returnCode) {
                extractedAudio = true;
                extractingAudio = false;
            } else if (119 == returnCode) {
                extractedImages = true;
                extractingImages = false;
            }
        }
    }

    /**
     * Progress messages are not used.
     */
    @Override
    public void onProgress(String message) {
    }

    /**
     * Logs the error and ends the frame wait. extractedImages stays false, so no frames are
     * scanned.
     */
    @Override
    public void onFailure(Exception error) {
        FirebaseCrashlytics.getInstance().recordException(error);
        Utilities.logError("Brirorio", error);
        extractingImages = false;
    }

    /**
     * Ends the frame wait. The scan still runs only if onSuccess already set extractedImages.
     */
    @Override
    public void onFinish() {
        extractingImages = false;
    }
}
