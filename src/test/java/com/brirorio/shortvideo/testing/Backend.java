package com.brirorio.shortvideo.testing;

import com.brirorio.shortvideo.models.User;
import com.brirorio.shortvideo.models.UserVideo;
import com.brirorio.shortvideo.request.GetUserRequest;
import com.brirorio.shortvideo.request.GetVideoRequest;
import com.brirorio.shortvideo.utils.Utilities;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/** The backend stand-in through the app's API: a user or a video as it holds them now, a video posted. */
public final class Backend {

    private Backend() {
    }

    /** The user's public profile answer. */
    public static User user(String id) {
        GetUserRequest request = new GetUserRequest();
        request.setUserId(id);
        return Utilities.getAPI().publicUser(request).blockingGet();
    }

    public static UserVideo video(String id) {
        GetVideoRequest request = new GetVideoRequest();
        request.setObjId(id);
        return Utilities.getAPI().publicVideo(request).blockingGet();
    }

    /** Posts a short ffmpeg-made public video for the logged-in user, as the upload worker sends it. */
    public static UserVideo postVideo(String description) throws IOException {
        return postVideo(description, null);
    }

    /** As above, with that videoType ("1": private, listed only in its owner's grid). */
    public static UserVideo postVideo(String description, String videoType) throws IOException {
        File clip = Media.video(File.createTempFile("clip", ".mp4"), 2, "160x120", true);
        MultipartBody.Part video = MultipartBody.Part.createFormData("video", clip.getName(),
                RequestBody.create(MediaType.parse("video/mp4"), clip));
        RequestBody text = RequestBody.create(MediaType.parse("text/plain"), description);
        RequestBody length = RequestBody.create(MediaType.parse("text/plain"), "2");
        RequestBody type = videoType == null ? null : RequestBody.create(MediaType.parse("text/plain"), videoType);
        return Utilities.getAPI().addVideo(video, null, null, null, null, null, length, null, null, text,
                null, null, type, null, null, null, null, null, null, null, null).blockingGet().getData();
    }
}
