package com.brirorio.shortvideo.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.application.AppInstance;
import com.brirorio.shortvideo.fragments.VideoActionFragment;
import com.brirorio.shortvideo.helpers.StorageHelper;
import com.brirorio.shortvideo.testing.AppTestRunner;
import com.brirorio.shortvideo.ui.VideoPlayerRecyclerView;
import com.brirorio.shortvideo.utils.Utilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Scanner;

@RunWith(AppTestRunner.class)
public class ShareJobTest {

    private FragmentActivity activity;
    private View page;

    private View openActions() {
        page.findViewById(R.id.layoutVideoForward).performClick();
        Feed.runUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(VideoActionFragment.class.getSimpleName()) != null
                && activity.getSupportFragmentManager().findFragmentByTag(VideoActionFragment.class.getSimpleName()).getView() != null);
        return activity.getSupportFragmentManager().findFragmentByTag(VideoActionFragment.class.getSimpleName()).getView();
    }

    /** Width, height and duration (ms) of a media file, as ffprobe reads them. */
    static String[] probe(File file) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                "stream=width,height:format=duration", "-of", "default=nw=1:nk=1", file.getPath()).start();
        String[] out = new Scanner(p.getInputStream()).useDelimiter("\\A").next().trim().split("\\s+");
        p.waitFor();
        return new String[]{out[0], out[1], String.valueOf(Math.round(Double.parseDouble(out[2]) * 1000))};
    }

    @Test
    public void saveWithWatermarkShareToAnAppAndReport() throws Exception {
        ResolveInfo messenger = new ResolveInfo();
        messenger.activityInfo = new ActivityInfo();
        messenger.activityInfo.name = "org.example.chat.ShareActivity";
        messenger.activityInfo.packageName = "org.example.chat";
        messenger.activityInfo.applicationInfo = new ApplicationInfo();
        messenger.activityInfo.applicationInfo.packageName = "org.example.chat";
        messenger.nonLocalizedLabel = "Chat";
        shadowOf(AppInstance.getInstance().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), messenger);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(AppInstance.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        VideoPlayerRecyclerView list = Feed.openHome("carl@example.com");
        activity = (FragmentActivity) list.getContext();
        page = Feed.scrollTo(list, "v-run");

        // The phone's media reader knows the downloaded copy by what ffprobe finds in the video.
        File source = File.createTempFile("v-run", ".mp4");
        try (InputStream in = new URL(Utilities.getUserVideoUrl(Feed.serverVideo("v-run"))).openStream()) {
            Files.copy(in, source.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        String[] facts = probe(source);
        String copy = StorageHelper.checkUserVideoFile("v-run").getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(copy, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, facts[0]);
        ShadowMediaMetadataRetriever.addMetadata(copy, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, facts[1]);
        ShadowMediaMetadataRetriever.addMetadata(copy, MediaMetadataRetriever.METADATA_KEY_DURATION, facts[2]);

        openActions().findViewById(R.id.layout_save_video).performClick();
        ViewGroup overlays = activity.findViewById(R.id.single_video_top_layout);
        View progress = overlays.getChildAt(overlays.getChildCount() - 1);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(activity.getString(R.string.working), ((TextView) ((ViewGroup) progress).getChildAt(1)).getText().toString());
        Intent[] chooser = new Intent[1];
        Feed.runUntil(() -> (chooser[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(View.GONE, progress.getVisibility());
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        File saved = new File(new File(Environment.getExternalStorageDirectory(), "BriroRio Videos"), stream.getLastPathSegment());
        assertTrue(saved.length() > 0);
        String[] savedFacts = probe(saved);
        assertEquals(facts[0], savedFacts[0]);
        assertEquals(facts[1], savedFacts[1]);

        View actions = openActions();
        actions.findViewById(R.id.layout_more).performClick();
        assertEquals(View.VISIBLE, actions.findViewById(R.id.layout_share).getVisibility());
        RecyclerView apps = actions.findViewById(R.id.recylerview);
        Feed.runUntil(() -> apps.getChildCount() == 1);
        apps.getChildAt(0).performClick();
        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertEquals("org.example.chat", shared.getComponent().getPackageName());
        assertEquals(Utilities.getEndpointUrl() + "video/v-run", shared.getStringExtra(Intent.EXTRA_TEXT));

        openActions().findViewById(R.id.layout_report_video).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertTrue(mail.getData().toString().startsWith("mailto:support@shortclips.example"));
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("video/v-run"));
    }
}
