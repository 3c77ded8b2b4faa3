package com.brirorio.shortvideo.feed;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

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

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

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

    /** Scrolls a feed to the video and gives its page. */
    static View scrollTo(VideoPlayerRecyclerView list, String videoId) {
        int index = -1;
        for (int i = 0; i < list.getVideoObjects().size(); i++) {
            if (videoId.equals(list.getVideoObjects().get(i).getDbId())) {
                index = i;
            }
        }
        list.scrollToPosition(index);
        int position = index;
        runUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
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
