/*
 * Drives ChallengesActivity, opened from MainActivity's drawer, against the shared test server.
 * openChallenges waits until the list has rows, card finds a card by its title, and
 * challengesOnServer reads challenges straight through the API to check what the form sent. The
 * moderator test fills CreateChallengeFragment, choosing dates through DatePickerDialog and a
 * picture through the PhoneMedia gallery, then deactivates the new challenge with a long press.
 * Other tests check that an ordinary user sees no add button and no status menu, and that a form
 * without a picture is refused. Storage.ready runs before each test.
 */
package com.brirorio.shortvideo.challenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.activities.ChallengesActivity;
import com.brirorio.shortvideo.activities.MainActivity;
import com.brirorio.shortvideo.activities.RecordVideoActivity;
import com.brirorio.shortvideo.activities.ShowVideosActivity;
import com.brirorio.shortvideo.models.Challenge;
import com.brirorio.shortvideo.request.GetChallengeRequest;
import com.brirorio.shortvideo.testing.AppTestRunner;
import com.brirorio.shortvideo.testing.Media;
import com.brirorio.shortvideo.testing.PhoneMedia;
import com.brirorio.shortvideo.testing.Screens;
import com.brirorio.shortvideo.testing.Session;
import com.brirorio.shortvideo.testing.Storage;
import com.brirorio.shortvideo.testing.Wait;
import com.brirorio.shortvideo.utils.Utilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

/** Challenges from the drawer: the list, its tag and taking part; a moderator's new challenge and status. */
@RunWith(AppTestRunner.class)
public class ChallengesTest {

    @Before
    public void storageReady() {
        // Runs before every test, as some tests need storage ready to pick a picture.
        Storage.ready();
    }

    /** MainActivity, then the drawer's "Challenges", with its list loaded. */
    private static ChallengesActivity openChallenges() {
        MainActivity main = Screens.openMain();
        // The drawer's Challenges row starts ChallengesActivity, which Screens.next picks up.
        main.findViewById(R.id.layout_challenges).performClick();
        ChallengesActivity challenges = Screens.next(main, ChallengesActivity.class);
        RecyclerView list = challenges.findViewById(R.id.recylerview);
        // The list loads asynchronously; the wait ends once its adapter has at least one item.
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return challenges;
    }

    /** The card of the challenge with that title. */
    private static View card(ChallengesActivity challenges, String title) {
        View card = Screens.row(challenges.findViewById(R.id.recylerview), R.id.tv_title, title);
        // Screens.row returns null when no card shows the title; the message names the missing
        // one.
        assertNotNull("no challenge " + title, card);
        return card;
    }

    private static List<Challenge> challengesOnServer() {
        GetChallengeRequest request = new GetChallengeRequest();
        // Reads one page of at most 100 public challenges.
        request.setLimit(100);
        // blockingFirst waits synchronously for the API's first answer, so the check sees the
        // server's current state.
        return Utilities.getAPI().publicChallenges(request).blockingFirst();
    }

    @Test
    public void challengeCardOpensItsTagAndItsButtonRecordsWithIt() {
        Session.logIn("carl@example.com");
        ChallengesActivity challenges = openChallenges();
        View dance = card(challenges, "Dance week");
        assertEquals("Show your best moves", ((TextView) dance.findViewById(R.id.tv_subtitle)).getText().toString());
        // An ordinary user's list has no add button.
        assertEquals(View.GONE, challenges.findViewById(R.id.add_button).getVisibility());

        dance.performClick();
        ShowVideosActivity videos = Screens.next(challenges, ShowVideosActivity.class);
        RecyclerView grid = videos.findViewById(R.id.recylerview);
        // Other tests may post videos with the tag to the shared server: the seed's is one.
        Wait.until(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() >= 1);

        // The card's own button starts the recorder with the challenge's tag as tag_id.
        dance.findViewById(R.id.btnAction).performClick();
        assertEquals("dance", Screens.started(challenges, RecordVideoActivity.class).getStringExtra("tag_id"));
    }

    @Test
    public void moderatorCreatesAChallengeThenDeactivatesIt() throws Exception {
        // A moderator account is needed for the add button and the status menu.
        Session.logIn("max@example.com");
        ChallengesActivity challenges = openChallenges();
        challenges.findViewById(R.id.add_button).performClick();
        View form = challenges.getSupportFragmentManager().findFragmentByTag("CreateChallengeFragment").getView();
        // The random suffix keeps titles from earlier runs on the shared server from matching.
        String title = "Skate week " + new Random().nextInt(100000);
        ((TextView) form.findViewById(R.id.et_title)).setText(title);
        ((TextView) form.findViewById(R.id.et_subtitle)).setText("Roll with it");
        ((TextView) form.findViewById(R.id.et_description)).setText("Post a skate trick with the tag");
        ((TextView) form.findViewById(R.id.et_tag)).setText("#skate");
        // Dates long past, so the newest challenges (first in every list) stay the seed's.
        pickDate(form, R.id.startDate, 2020, 5, 1);
        // DatePickerDialog months start at zero, so (2020, 5, 1) shows as 2020-06-01, as the next
        // assert checks.
        pickDate(form, R.id.endDate, 2020, 5, 8);
        assertEquals("2020-06-01", ((TextView) form.findViewById(R.id.et_start_date)).getText().toString());
        ((Spinner) form.findViewById(R.id.challenge_status)).setSelection(0);
        // Chooses the picture through the fake gallery before sending.
        pickImage(challenges, form);

        form.findViewById(R.id.next_button).performClick();
        // Waits for the success dialog, since the upload runs in the background.
        Wait.until(() -> Screens.shows(ShadowDialog.getLatestDialog(), challenges.getString(R.string.success)));
        // get() throws if no challenge on the server has this title.
        Challenge created = challengesOnServer().stream().filter(c -> title.equals(c.getTitle())).findFirst().get();
        assertEquals("#skate", created.getChallengeHashTag());
        // Dates are compared as the longs Utilities.dateToLong makes from the shown strings.
        assertEquals(Utilities.dateToLong("2020-06-01"), created.getStartDate());
        assertEquals(Utilities.dateToLong("2020-06-08"), created.getEndDate());
        assertEquals(1, created.getStatus());
        assertEquals(1, created.getMedias().size());
        // Downloads the challenge's picture from its URL to show the upload arrived with content.
        assertTrue(Utilities.getAPI().downloadFileByUrl(Utilities.getChallengeImageUrl(created))
                .blockingFirst().body().contentLength() > 0);

        // Reopened, the list shows it; a long press offers Activate / Deactivate.
        ChallengesActivity again = openChallenges();
        card(again, title).performLongClick();
        // Position 1 of the long-press menu deactivates, and the server's status turns to 0.
        Screens.pick(1);
        Wait.until(() -> challengesOnServer().stream().anyMatch(c -> title.equals(c.getTitle()) && c.getStatus() == 0));
    }

    private static void pickDate(View form, int field, int year, int month, int day) {
        form.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Sets the date on the shown picker, then confirms it as a user would.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the date callback so the form's text field is filled before the next step.
        ShadowLooper.idleMainLooper();
    }

    private static void pickImage(ChallengesActivity challenges, View form) throws Exception {
        File picture = new File(Environment.getExternalStorageDirectory(), "Pictures/skate.jpg");
        // The Pictures directory may not exist yet on the test storage, so it is created first.
        Files.createDirectories(picture.getParentFile().toPath());
        // Registers a 320x180 picture in the fake media store; the pick below chooses its index 0.
        PhoneMedia.install().add(Media.picture(picture, "320x180"));
        form.findViewById(R.id.select_image).performClick();
        PhoneMedia.pick(challenges, 0);
    }

    @Test
    public void challengeWithoutImageIsNotSent() {
        Session.logIn("max@example.com");
        ChallengesActivity challenges = openChallenges();
        int before = challengesOnServer().size();
        challenges.findViewById(R.id.add_button).performClick();
        View form = challenges.getSupportFragmentManager().findFragmentByTag("CreateChallengeFragment").getView();
        ((TextView) form.findViewById(R.id.et_title)).setText("No picture");
        ((TextView) form.findViewById(R.id.et_subtitle)).setText("x");
        ((TextView) form.findViewById(R.id.et_description)).setText("x");
        ((TextView) form.findViewById(R.id.et_tag)).setText("#x");
        // Month 0 is January; the dates are filled so only the missing picture is left out.
        pickDate(form, R.id.startDate, 2030, 0, 1);
        pickDate(form, R.id.endDate, 2030, 0, 2);

        form.findViewById(R.id.next_button).performClick();
        // The form shows the fill-all-fields dialog instead of sending.
        assertTrue(Screens.shows(ShadowDialog.getLatestDialog(), challenges.getString(R.string.fill_all_fields)));
        // The server's count is unchanged, so nothing was posted.
        assertEquals(before, challengesOnServer().size());
    }

    @Test
    public void othersGetNoStatusMenu() {
        Session.logIn("carl@example.com");
        ChallengesActivity challenges = openChallenges();
        card(challenges, "Dance week").performLongClick();
        // A long press by a non-moderator opens no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
