/*
 * Robolectric tests that drive the search screen and the top-users list against the live API
 * behind Utilities.getAPI(). Each test builds its screen, acts on it, then polls with runUntil
 * until the list, shimmer, empty view or loading view reach the expected state. signUp creates
 * accounts through the login call so searches have known rows to find. items reads row counts from
 * the adapter. scrollToEnd flings the list to its last row to trigger the next page.
 */
package com.brirorio.shortvideo.discover;

import static com.brirorio.shortvideo.testing.Screens.next;
import static com.brirorio.shortvideo.testing.Screens.shown;
import static com.brirorio.shortvideo.testing.Screens.texts;
import static com.brirorio.shortvideo.testing.Wait.run;
import static com.brirorio.shortvideo.testing.Wait.runUntil;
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

        // The search control is tapped first. The two-letter query then gets 1.5 s and must start
        // nothing: no shimmer and no rows.
        search.findViewById(R.id.search).performClick();
        text.setText("an");
        run(1500);
        assertFalse(shown(search, R.id.shimmer_view_container));
        assertEquals(0, items(search));

        text.setText("ann");
        // Only 500 ms after the third letter, still inside the one-second delay, the shimmer must
        // not show yet. Rows for "ann" are then awaited.
        run(500);
        assertFalse(shown(search, R.id.shimmer_view_container));
        runUntil(() -> items(search) > 0);
        // Other tests' users on the shared server may match too: the seed's Anna is found.
        assertTrue(texts(search, R.id.recylerview, R.id.userName).contains("Anna Berg"));
    }

    @Test
    public void noHitsShowTheEmptyViewForUsersAndVideos() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.search_edit)).setText("qqqq");
        runUntil(() -> shown(search, R.id.empty_view));
        assertFalse(shown(search, R.id.shimmer_view_container));

        // Switching to videos reruns the same query, so the shimmer shows at once and must then
        // give way to the empty view.
        search.findViewById(R.id.btn_search_video).performClick();
        assertTrue(shown(search, R.id.shimmer_view_container));
        runUntil(() -> shown(search, R.id.empty_view) && !shown(search, R.id.shimmer_view_container));
        assertEquals(0, items(search));
    }

    @Test
    public void searchPagesByTenUntilAnEmptyPage() {
        // Twelve accounts sharing a prefix give a full page of ten, then a page of two, then the
        // empty page that ends paging.
        for (int i = 1; i <= 12; i++) {
            signUp(String.format("pgq%02d@example.com", i));
        }
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.search_edit)).setText("pgq");
        runUntil(() -> items(search) == 10);

        scrollToEnd(search);
        runUntil(() -> items(search) == 12);

        // The page after the last is empty: it ends the paging and the rows stay.
        scrollToEnd(search);
        runUntil(() -> !shown(search, R.id.loading_view));
        assertEquals(12, items(search));
        // The last two user ids must be pgq11 and pgq12, so the second page is appended after the
        // first rather than replacing it.
        assertEquals(List.of("pgq11", "pgq12"), lastTwo(texts(search, R.id.recylerview, R.id.userId)));
        assertFalse(shown(search, R.id.empty_view));
        // Once the empty page has ended paging, a further scroll to the end must not start another
        // load.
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
        // The expected total comes from one direct getUsers call with only the type set, made
        // after the twelve sign-ups.
        int total = Utilities.getAPI().getUsers(all).blockingFirst().size();

        Intent intent = new Intent();
        intent.putExtra("TYPE", "top_followed");
        ShowUsersActivity users = Robolectric.buildActivity(ShowUsersActivity.class, intent).setup().get();
        runUntil(() -> items(users) == 10);
        // Each pass expects ten more rows, capped at the total. For a total of 25, page 1 expects
        // 20, page 2 expects 25, and page 3 stops because 30 is not below 25.
        for (int page = 1; page * 10 < total; page++) {
            scrollToEnd(users);
            int expected = Math.min(total, (page + 1) * 10);
            runUntil(() -> items(users) == expected);
        }
        // A scroll past the last page must leave the count at the total.
        scrollToEnd(users);
        run(500);
        assertEquals(total, items(users));
    }

    @Test
    public void unknownTagOrSoundAnswersNoDataAndTheScreenCloses() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        search.openHashTag("nosuchtag");
        ShowVideosActivity tag = next(search, ShowVideosActivity.class);
        // An unknown tag closes the video screen and shows the "No videos found" toast.
        runUntil(tag::isFinishing);
        assertEquals("No videos found", ShadowToast.getTextOfLatestToast());

        // For an unknown sound, the test only checks that the screen closes.
        search.openAudio("a-nosuchsound", "Gone");
        ShowVideosActivity sound = next(search, ShowVideosActivity.class);
        runUntil(sound::isFinishing);
    }

    /**
     * Logs in with an "account" source and the token "TEST". blockingGet waits for the reply, so
     * the account exists before any search runs.
     */
    private static void signUp(String email) {
        LoginRequest request = new LoginRequest();
        request.setAccountSource("account");
        request.setEmail(email);
        request.setToken("TEST");
        Utilities.getAPI().login(request).blockingGet();
    }

    private static int items(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recylerview);
        // Returns 0 while the list has no adapter yet, so polls made before the first load do not
        // fail.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Flings the list to its last row as a user does; the list settles there. */
    private static void scrollToEnd(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recylerview);
        // Needs an adapter with at least one row; an empty list would make last equal -1.
        int last = list.getAdapter().getItemCount() - 1;
        list.smoothScrollToPosition(last);
        // The wait ends only when scrolling has stopped and the last row is the last visible one.
        runUntil(() -> list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE
                && ((LinearLayoutManager) list.getLayoutManager()).findLastVisibleItemPosition() == last);
    }

    private static List<String> lastTwo(List<String> list) {
        // Needs at least two entries; fewer makes subList throw.
        return list.subList(list.size() - 2, list.size());
    }
}
