/*
 * Tests the actions sheet of a feed video: saving a watermarked copy, sharing the link to another
 * app, and reporting by email. A made-up app that handles text/plain ACTION_SEND is registered
 * with Robolectric's package manager, so the share list can show it. Storage is made ready before
 * the feed opens. openActions reads the activity and page fields that the test sets first. The
 * ProbedRetriever shadow is installed for the whole class.
 */
package com.brirorio.shortvideo.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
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
import com.brirorio.shortvideo.testing.Media;
import com.brirorio.shortvideo.testing.ProbedRetriever;
import com.brirorio.shortvideo.testing.Screens;
import com.brirorio.shortvideo.testing.Storage;
import com.brirorio.shortvideo.testing.Wait;
import com.brirorio.shortvideo.ui.VideoPlayerRecyclerView;
import com.brirorio.shortvideo.utils.Utilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Map;

@RunWith(AppTestRunner.class)
@Config(shadows = ProbedRetriever.class)
public class ShareJobTest {

    private FragmentActivity activity;
    private View page;

    private View openActions() {
        // Taps the page's forward button and returns the actions sheet that it shows. Every action
        // below reopens it.
        page.findViewById(R.id.layoutVideoForward).performClick();
        return Screens.shownFragment(activity, VideoActionFragment.class).getView();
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
        // Registers the made-up app for a text/plain ACTION_SEND intent. The share list is later
        // expected to hold exactly one entry.
        shadowOf(AppInstance.getInstance().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), messenger);
        Storage.ready();
        VideoPlayerRecyclerView list = Feed.openHome("carl@example.com");
        activity = (FragmentActivity) list.getContext();
        page = Feed.scrollTo(list, "v-run");

        openActions().findViewById(R.id.layout_save_video).performClick();
        ViewGroup overlays = activity.findViewById(R.id.single_video_top_layout);
        // The progress overlay is the last child of the top layout. Its second child is the label,
        // which must read the working string.
        View progress = overlays.getChildAt(overlays.getChildCount() - 1);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(activity.getString(R.string.working), ((TextView) ((ViewGroup) progress).getChildAt(1)).getText().toString());
        Intent[] chooser = new Intent[1];
        // The one-element array lets the lambda keep the started intent. The poll ends when the
        // chooser has started, and by then the progress overlay must be gone.
        Wait.runUntil(() -> (chooser[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(View.GONE, progress.getVisibility());
        // The chooser wraps the real send intent in EXTRA_INTENT, which carries the video type and
        // the saved file as its stream.
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The saved file's path is built from the stream URI's last segment, inside the app's
        // folder in external storage. The file must not be empty.
        File saved = new File(new File(Environment.getExternalStorageDirectory(), "BriroRio Videos"), stream.getLastPathSegment());
        assertTrue(saved.length() > 0);
        // The watermarked copy keeps the downloaded video's picture size.
        Map<String, String> downloaded = Media.probe(StorageHelper.checkUserVideoFile("v-run"));
        assertEquals(downloaded.get("width"), Media.probe(saved).get("width"));
        assertEquals(downloaded.get("height"), Media.probe(saved).get("height"));

        View actions = openActions();
        // Tapping More must show the share layout, and its list must then show the one registered
        // app.
        actions.findViewById(R.id.layout_more).performClick();
        assertEquals(View.VISIBLE, actions.findViewById(R.id.layout_share).getVisibility());
        RecyclerView apps = actions.findViewById(R.id.recylerview);
        Wait.runUntil(() -> apps.getChildCount() == 1);
        apps.getChildAt(0).performClick();
        // Picking the app starts an intent for that package, with the endpoint plus "video/" and
        // the id as its text.
        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertEquals("org.example.chat", shared.getComponent().getPackageName());
        assertEquals(Utilities.getEndpointUrl() + "video/v-run", shared.getStringExtra(Intent.EXTRA_TEXT));

        openActions().findViewById(R.id.layout_report_video).performClick();
        // Report starts a chooser that wraps a mailto SENDTO intent. Its subject must end with the
        // video's link path.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertTrue(mail.getData().toString().startsWith("mailto:support@shortclips.example"));
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("video/v-run"));
    }
}
