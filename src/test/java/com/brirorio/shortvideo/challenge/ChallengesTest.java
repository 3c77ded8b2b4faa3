package com.brirorio.shortvideo.challenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.activities.ChallengesActivity;
import com.brirorio.shortvideo.activities.MainActivity;
import com.brirorio.shortvideo.activities.RecordVideoActivity;
import com.brirorio.shortvideo.activities.ShowVideosActivity;
import com.brirorio.shortvideo.application.AppInstance;
import com.brirorio.shortvideo.models.Challenge;
import com.brirorio.shortvideo.moderator.Moderator;
import com.brirorio.shortvideo.request.GetChallengeRequest;
import com.brirorio.shortvideo.testing.AppTestRunner;
import com.brirorio.shortvideo.testing.Session;
import com.brirorio.shortvideo.testing.Wait;
import com.brirorio.shortvideo.utils.Utilities;
import com.brirorio.shortvideo.sound.PhoneMedia;
import com.lassi.presentation.builder.LassiActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

/** Challenges from the drawer: the list, its tag and taking part; a moderator's new challenge and status. */
@RunWith(AppTestRunner.class)
public class ChallengesTest {

    @Before
    public void storageMounted() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppInstance.getSharedPreferences().edit().putBoolean("PREF_STARTUP_NOTICE_SHOWN", true).commit();
    }

    /** MainActivity, then the drawer's "Challenges", with its list loaded. */
    private static ChallengesActivity openChallenges() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.layout_challenges).performClick();
        ChallengesActivity challenges = Robolectric.buildActivity(ChallengesActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = challenges.findViewById(R.id.recylerview);
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        layout(list);
        return challenges;
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 5000);
    }

    /** The card of the challenge with that title. */
    private static View card(ChallengesActivity challenges, String title) {
        RecyclerView list = challenges.findViewById(R.id.recylerview);
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            if (title.contentEquals(((TextView) card.findViewById(R.id.tv_title)).getText())) {
                return card;
            }
        }
        throw new AssertionError("no challenge " + title);
    }

    private static List<Challenge> challengesOnServer() {
        GetChallengeRequest request = new GetChallengeRequest();
        request.setLimit(100);
        return Utilities.getAPI().publicChallenges(request).blockingFirst();
    }

    @Test
    public void challengeCardOpensItsTagAndItsButtonRecordsWithIt() {
        Session.logIn("carl@example.com");
        ChallengesActivity challenges = openChallenges();
        View dance = card(challenges, "Dance week");
        assertEquals("Show your best moves", ((TextView) dance.findViewById(R.id.tv_subtitle)).getText().toString());
        assertEquals(View.GONE, challenges.findViewById(R.id.add_button).getVisibility());

        dance.performClick();
        Intent tag = shadowOf(challenges).getNextStartedActivity();
        ShowVideosActivity videos = Robolectric.buildActivity(ShowVideosActivity.class, tag).setup().get();
        RecyclerView grid = videos.findViewById(R.id.recylerview);
        Wait.until(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 1);

        dance.findViewById(R.id.btnAction).performClick();
        Intent record = shadowOf(challenges).getNextStartedActivity();
        assertEquals(RecordVideoActivity.class.getName(), record.getComponent().getClassName());
        assertEquals("dance", record.getStringExtra("tag_id"));
    }

    @Test
    public void moderatorCreatesAChallengeThenDeactivatesIt() throws Exception {
        Moderator.logIn();
        ChallengesActivity challenges = openChallenges();
        challenges.findViewById(R.id.add_button).performClick();
        View form = challenges.getSupportFragmentManager().findFragmentByTag("CreateChallengeFragment").getView();
        String title = "Skate week " + new Random().nextInt(100000);
        ((TextView) form.findViewById(R.id.et_title)).setText(title);
        ((TextView) form.findViewById(R.id.et_subtitle)).setText("Roll with it");
        ((TextView) form.findViewById(R.id.et_description)).setText("Post a skate trick with the tag");
        ((TextView) form.findViewById(R.id.et_tag)).setText("#skate");
        // Dates long past, so the newest challenges (first in every list) stay the seed's.
        pickDate(form, R.id.startDate, 2020, 5, 1);
        pickDate(form, R.id.endDate, 2020, 5, 8);
        assertEquals("2020-06-01", ((TextView) form.findViewById(R.id.et_start_date)).getText().toString());
        ((Spinner) form.findViewById(R.id.challenge_status)).setSelection(0);
        pickImage(challenges, form);

        form.findViewById(R.id.next_button).performClick();
        Wait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && text(ShadowDialog.getLatestDialog()).contains(challenges.getString(R.string.success)));
        Challenge created = challengesOnServer().stream().filter(c -> title.equals(c.getTitle())).findFirst().get();
        assertEquals("#skate", created.getChallengeHashTag());
        assertEquals(Utilities.dateToLong("2020-06-01"), created.getStartDate());
        assertEquals(Utilities.dateToLong("2020-06-08"), created.getEndDate());
        assertEquals(1, created.getStatus());
        assertEquals(1, created.getMedias().size());
        assertTrue(Utilities.getAPI().downloadFileByUrl(Utilities.getChallengeImageUrl(created))
                .blockingFirst().body().contentLength() > 0);

        // Reopened, the list shows it; a long press offers Activate / Deactivate.
        ChallengesActivity again = openChallenges();
        card(again, title).performLongClick();
        ListView options = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        options.performItemClick(options.getChildAt(1), 1, 1);
        Wait.until(() -> challengesOnServer().stream().anyMatch(c -> title.equals(c.getTitle()) && c.getStatus() == 0));
    }

    private static void pickDate(View form, int field, int year, int month, int day) {
        form.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void pickImage(ChallengesActivity challenges, View form) throws Exception {
        File picture = new File(Environment.getExternalStorageDirectory(), "Pictures/skate.jpg");
        Files.createDirectories(picture.getParentFile().toPath());
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i",
                "testsrc=size=320x180", "-frames:v", "1", picture.getAbsolutePath()).inheritIO().start();
        assertEquals(0, ffmpeg.waitFor());
        PhoneMedia.FILES.clear();
        PhoneMedia.FILES.add(picture);
        Robolectric.setupContentProvider(PhoneMedia.class, "media");
        form.findViewById(R.id.select_image).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(challenges).getNextStartedActivityForResult();
        LassiActivity lassi = Robolectric.buildActivity(LassiActivity.class, picker.intent).setup().get();
        ListView media = (ListView) ((ViewGroup) ((ViewGroup) lassi.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        media.performItemClick(null, 0, 0);
        shadowOf(challenges).receiveResult(picker.intent, shadowOf(lassi).getResultCode(), shadowOf(lassi).getResultIntent());
    }

    @Test
    public void challengeWithoutImageIsNotSent() {
        Moderator.logIn();
        ChallengesActivity challenges = openChallenges();
        int before = challengesOnServer().size();
        challenges.findViewById(R.id.add_button).performClick();
        View form = challenges.getSupportFragmentManager().findFragmentByTag("CreateChallengeFragment").getView();
        ((TextView) form.findViewById(R.id.et_title)).setText("No picture");
        ((TextView) form.findViewById(R.id.et_subtitle)).setText("x");
        ((TextView) form.findViewById(R.id.et_description)).setText("x");
        ((TextView) form.findViewById(R.id.et_tag)).setText("#x");
        pickDate(form, R.id.startDate, 2030, 0, 1);
        pickDate(form, R.id.endDate, 2030, 0, 2);

        form.findViewById(R.id.next_button).performClick();
        assertTrue(text(ShadowDialog.getLatestDialog()).contains(challenges.getString(R.string.fill_all_fields)));
        assertEquals(before, challengesOnServer().size());
    }

    @Test
    public void othersGetNoStatusMenu() {
        Session.logIn("carl@example.com");
        ChallengesActivity challenges = openChallenges();
        card(challenges, "Dance week").performLongClick();
        assertNull(ShadowDialog.getLatestDialog());
    }

    static String text(Dialog dialog) {
        StringBuilder out = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
