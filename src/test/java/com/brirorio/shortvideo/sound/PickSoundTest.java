package com.brirorio.shortvideo.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.activities.RecordVideoActivity;
import com.brirorio.shortvideo.activities.SoundListActivity;
import com.brirorio.shortvideo.application.AppInstance;
import com.brirorio.shortvideo.testing.AppTestRunner;
import com.brirorio.shortvideo.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;

@RunWith(AppTestRunner.class)
public class PickSoundTest {

    @Test
    public void discoverSoundIsCroppedAndReturnsToRecorder() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        RecordVideoActivity recorder = Robolectric.buildActivity(RecordVideoActivity.class).setup().get();
        recorder.findViewById(R.id.layout_audio).performClick();
        Intent pick = shadowOf(recorder).getNextStartedActivityForResult().intent;
        SoundListActivity sounds = Robolectric.buildActivity(SoundListActivity.class, pick).setup().get();
        RecyclerView songs = sounds.findViewById(R.id.songview);
        Wait.until(() -> songs.getAdapter() != null && songs.getAdapter().getItemCount() > 0);
        songs.measure(1000, 2000);
        songs.layout(0, 0, 1000, 2000);
        File cached = new File(AppInstance.getInstance().getExternalFilesDir(null), "Audio/a-sunny.mp4");
        ShadowMediaMetadataRetriever.addMetadata(cached.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        View row = songs.getChildAt(0);
        row.findViewById(R.id.done).performClick();
        for (int i = 0; i < 50; i++) { org.robolectric.shadows.ShadowLooper.idleMainLooper(); Thread.sleep(100); }
        System.out.println("DBG file " + cached.exists() + " " + cached.length() + " toast=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " dialog=" + org.robolectric.shadows.ShadowDialog.getLatestDialog() + " frags=" + sounds.getSupportFragmentManager().getFragments() + " sel=" + ((androidx.recyclerview.widget.RecyclerView) sounds.findViewById(R.id.songview)).getAdapter().getItemCount() + " row=" + row + " done=" + row.findViewById(R.id.done));
        Wait.until(() -> sounds.getSupportFragmentManager().findFragmentByTag("ChooseAndCropAudioFragment") != null);
        View sheet = sounds.getSupportFragmentManager().findFragmentByTag("ChooseAndCropAudioFragment").getView();
        sheet.findViewById(R.id.done_btn).performClick();
        Wait.until(sounds::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(sounds).getResultCode());
        shadowOf(recorder).receiveResult(pick, Activity.RESULT_OK, shadowOf(sounds).getResultIntent());
        File chosen = AppInstance.getInstance().getSelectedAudioFile();
        assertNotNull(chosen);
        assertTrue(chosen.length() > 0);
    }
}
