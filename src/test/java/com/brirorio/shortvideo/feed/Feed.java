package com.brirorio.shortvideo.feed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.activities.MainActivity;
import com.brirorio.shortvideo.application.AppInstance;
import com.brirorio.shortvideo.fragments.HomeVideosFragment;
import com.brirorio.shortvideo.models.User;
import com.brirorio.shortvideo.models.UserVideo;
import com.brirorio.shortvideo.request.GetVideoRequest;
import com.brirorio.shortvideo.request.LoginRequest;
import com.brirorio.shortvideo.response.LoginResponse;
import com.brirorio.shortvideo.testing.Session;
import com.brirorio.shortvideo.testing.Wait;
import com.brirorio.shortvideo.ui.VideoPlayerRecyclerView;
import com.brirorio.shortvideo.utils.Utilities;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** What the feed tests share: waiting while the app's clock runs, finding fragments, asking the server. */
final class Feed {

    private Feed() {
    }

    /** Like Wait.until, but the app's clock moves on too, so its delayed posts (and the player) run. */
    static void runUntil(BooleanSupplier condition) {
        Wait.until(() -> {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }

    static void run(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /**
     * Logs a seed user in through the app's API as Session does, with the account source the
     * seed gives him (anna: Google, max: Facebook, carl: e-mail).
     */
    static User logIn(String email) {
        Session.useDevDevice();
        LoginRequest request = new LoginRequest();
        request.setAccountSource(email.startsWith("anna") ? "google" : email.startsWith("max") ? "facebook" : "account");
        request.setEmail(email);
        request.setToken("TEST");
        request.setDeviceId(Utilities.getHardwareId());
        request.setNonLoginUserId(Utilities.getUserId());
        LoginResponse response = Utilities.getAPI().login(request).blockingGet();
        response.getUser().setToken(response.getToken());
        AppInstance.getInstance().setLoggedInUser(response.getUser());
        return AppInstance.getInstance().getLoggedInUser();
    }

    /** Logs the user in (none: a guest) and opens MainActivity on the home feed, once it plays. */
    static VideoPlayerRecyclerView openHome(String email) {
        if (email != null) {
            logIn(email);
        }
        AppInstance.getSharedPreferences().edit().putBoolean("PREF_STARTUP_NOTICE_SHOWN", true).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        VideoPlayerRecyclerView list = fragment(activity, HomeVideosFragment.class).getView().findViewById(R.id.listView);
        runUntil(() -> list.getChildCount() > 0 && playing(list.getChildAt(0)));
        return list;
    }

    /** Swipes a feed to the video (a swipe that has stopped plays its page) and gives its page. */
    static View scrollTo(VideoPlayerRecyclerView list, String videoId) {
        int index = -1;
        for (int i = 0; i < list.getVideoObjects().size(); i++) {
            if (videoId.equals(list.getVideoObjects().get(i).getDbId())) {
                index = i;
            }
        }
        list.smoothScrollToPosition(index);
        int position = index;
        runUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        return fragment(activity.getSupportFragmentManager(), type);
    }

    /** The fragment of this type, looked for among child fragments too. */
    static <T extends Fragment> T fragment(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            T child = f.isAdded() ? fragment(f.getChildFragmentManager(), type) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** Whether a shown dialog has this text somewhere in it. */
    static boolean shows(Dialog dialog, String text) {
        return dialog != null && dialog.isShowing() && has(dialog.getWindow().getDecorView(), text);
    }

    private static boolean has(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (has(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Taps an entry of the app's choice list (Utils.showChoiceOptions). */
    static void pick(int item) {
        AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = choices.getListView();
        items.performItemClick(items.getAdapter().getView(item, null, items), item, item);
    }

    /** Posts a short ffmpeg-made public video for the logged-in user, as the upload worker sends it. */
    static UserVideo postVideo(String description) throws Exception {
        File clip = File.createTempFile("clip", ".mp4");
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=s=160x120:d=2",
                "-f", "lavfi", "-i", "sine=d=2", "-shortest", "-pix_fmt", "yuv420p", clip.getPath()).inheritIO().start();
        if (ffmpeg.waitFor() != 0) {
            throw new AssertionError("ffmpeg failed");
        }
        MultipartBody.Part video = MultipartBody.Part.createFormData("video", clip.getName(),
                RequestBody.create(MediaType.parse("video/mp4"), clip));
        RequestBody text = RequestBody.create(MediaType.parse("text/plain"), description);
        RequestBody length = RequestBody.create(MediaType.parse("text/plain"), "2");
        return Utilities.getAPI().addVideo(video, null, null, null, null, null, length, null, null, text,
                null, null, null, null, null, null, null, null, null, null, null).blockingGet().getData();
    }

    /** The shared player's surface, once it has been moved into a feed item. */
    static boolean playing(View item) {
        ViewGroup container = item.findViewById(R.id.media_container);
        return container != null && container.getChildCount() > 0;
    }

    /** The video as the server holds it now. */
    static UserVideo serverVideo(String id) {
        GetVideoRequest request = new GetVideoRequest();
        request.setObjId(id);
        return Utilities.getAPI().publicVideo(request).blockingGet();
    }
}
