package com.brirorio.shortvideo.feed;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.activities.MainActivity;
import com.brirorio.shortvideo.fragments.HomeVideosFragment;
import com.brirorio.shortvideo.fragments.ShowGridVideosFragment;
import com.brirorio.shortvideo.testing.Screens;
import com.brirorio.shortvideo.testing.Session;
import com.brirorio.shortvideo.testing.Wait;
import com.brirorio.shortvideo.ui.VideoPlayerRecyclerView;

/** What the feed tests share: the home feed opened and playing, swiped to a video; my videos grid. */
final class Feed {

    private Feed() {
    }

    /** Logs the user in (none: a guest) and opens MainActivity on the home feed, once it plays. */
    static VideoPlayerRecyclerView openHome(String email) {
        if (email != null) {
            Session.logIn(email);
        }
        MainActivity activity = Screens.openMain();
        VideoPlayerRecyclerView list = Screens.fragment(activity, HomeVideosFragment.class).getView().findViewById(R.id.listView);
        Wait.runUntil(() -> list.getChildCount() > 0 && playing(list.getChildAt(0)));
        return list;
    }

    /** The Me tab's grid of my videos. */
    static RecyclerView profileGrid(MainActivity activity) {
        Screens.tapTab(activity, 4);
        return Screens.shownFragment(activity, ShowGridVideosFragment.class).getView().findViewById(R.id.recylerview);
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
        Wait.runUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The shared player's surface, once it has been moved into a feed item. */
    static boolean playing(View item) {
        ViewGroup container = item.findViewById(R.id.media_container);
        return container != null && container.getChildCount() > 0;
    }
}
