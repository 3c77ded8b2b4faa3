package com.brirorio.shortvideo.feed;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.models.UserVideo;
import com.brirorio.shortvideo.request.GetVideoRequest;
import com.brirorio.shortvideo.testing.Wait;
import com.brirorio.shortvideo.utils.Utilities;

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
