package com.brirorio.shortvideo.discover;

import static com.brirorio.shortvideo.discover.Screens.next;
import static com.brirorio.shortvideo.discover.Screens.pass;
import static com.brirorio.shortvideo.discover.Screens.settle;
import static com.brirorio.shortvideo.discover.Screens.shown;
import static com.brirorio.shortvideo.discover.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.activities.SearchActivity;
import com.brirorio.shortvideo.activities.ShowUsersActivity;
import com.brirorio.shortvideo.activities.ShowVideosActivity;
import com.brirorio.shortvideo.request.GetUsersRequest;
import com.brirorio.shortvideo.request.LoginRequest;
import com.brirorio.shortvideo.testing.AppTestRunner;
import com.brirorio.shortvideo.utils.Utilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The rules the discover jobs rest on: when a search starts, paging by offset and limit until an
 * empty page ends it (eofReached), and the 102 "no data" answer.
 */
@RunWith(AppTestRunner.class)
public class DiscoverRulesTest {

    @Test
    public void searchStartsFromThreeLettersOneSecondAfterTyping() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText text = search.findViewById(R.id.search_edit);

        search.findViewById(R.id.search).performClick();
        text.setText("an");
        pass(1500);
        assertFalse(shown(search, R.id.shimmer_view_container));
        assertEquals(0, items(search));

        text.setText("ann");
        pass(500);
        assertFalse(shown(search, R.id.shimmer_view_container));
        settle(() -> items(search) > 0);
        assertEquals(List.of("Anna Berg"), texts(search, R.id.recylerview, R.id.userName));
    }

    @Test
    public void noHitsShowTheEmptyViewForUsersAndVideos() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.search_edit)).setText("qqqq");
        settle(() -> shown(search, R.id.empty_view));
        assertFalse(shown(search, R.id.shimmer_view_container));

        search.findViewById(R.id.btn_search_video).performClick();
        assertTrue(shown(search, R.id.shimmer_view_container));
        settle(() -> shown(search, R.id.empty_view) && !shown(search, R.id.shimmer_view_container));
        assertEquals(0, items(search));
    }

    @Test
    public void searchPagesByTenUntilAnEmptyPage() {
        for (int i = 1; i <= 12; i++) {
            signUp(String.format("pgq%02d@example.com", i));
        }
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.search_edit)).setText("pgq");
        settle(() -> items(search) == 10);

        scrollToEnd(search);
        settle(() -> items(search) == 12);

        // The page after the last is empty: it ends the paging and the rows stay.
        scrollToEnd(search);
        settle(() -> !shown(search, R.id.loading_view));
        assertEquals(12, items(search));
        assertEquals(List.of("pgq11", "pgq12"), lastTwo(texts(search, R.id.recylerview, R.id.userId)));
        assertFalse(shown(search, R.id.empty_view));
        scrollToEnd(search);
        assertFalse(shown(search, R.id.loading_view));
    }

    @Test
    public void topUsersListPagesThroughAllUsers() {
        for (int i = 1; i <= 12; i++) {
            signUp(String.format("tpu%02d@example.com", i));
        }
        GetUsersRequest all = new GetUsersRequest();
        all.setType("top_followed");
        int total = Utilities.getAPI().getUsers(all).blockingFirst().size();

        Intent intent = new Intent();
        intent.putExtra("TYPE", "top_followed");
        ShowUsersActivity users = Robolectric.buildActivity(ShowUsersActivity.class, intent).setup().get();
        settle(() -> items(users) == 10);
        for (int page = 1; page * 10 < total; page++) {
            scrollToEnd(users);
            int expected = Math.min(total, (page + 1) * 10);
            settle(() -> items(users) == expected);
        }
        scrollToEnd(users);
        pass(500);
        assertEquals(total, items(users));
    }

    @Test
    public void unknownTagOrSoundAnswersNoDataAndTheScreenCloses() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        search.openHashTag("nosuchtag");
        ShowVideosActivity tag = next(search);
        settle(tag::isFinishing);
        assertEquals("No videos found", ShadowToast.getTextOfLatestToast());

        search.openAudio("a-nosuchsound", "Gone");
        ShowVideosActivity sound = next(search);
        settle(sound::isFinishing);
    }

    private static void signUp(String email) {
        LoginRequest request = new LoginRequest();
        request.setAccountSource("account");
        request.setEmail(email);
        request.setToken("TEST");
        Utilities.getAPI().login(request).blockingGet();
    }

    private static int items(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recylerview);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Flings the list to its last row as a user does; the list settles there. */
    private static void scrollToEnd(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recylerview);
        int last = list.getAdapter().getItemCount() - 1;
        list.smoothScrollToPosition(last);
        settle(() -> list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE
                && ((LinearLayoutManager) list.getLayoutManager()).findLastVisibleItemPosition() == last);
    }

    private static List<String> lastTwo(List<String> list) {
        return list.subList(list.size() - 2, list.size());
    }
}
