package com.brirorio.shortvideo.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.account.Screens;
import com.brirorio.shortvideo.activities.MainActivity;
import com.brirorio.shortvideo.activities.ShowVideoActivity;
import com.brirorio.shortvideo.activities.SplashActivity;
import com.brirorio.shortvideo.activities.UserProfileActivity;
import com.brirorio.shortvideo.application.AppInstance;
import com.brirorio.shortvideo.fragments.NotificationFragment;
import com.brirorio.shortvideo.request.FollowRequest;
import com.brirorio.shortvideo.service.PushMessagingService;
import com.brirorio.shortvideo.testing.AppTestRunner;
import com.brirorio.shortvideo.testing.Session;
import com.brirorio.shortvideo.testing.Wait;
import com.brirorio.shortvideo.utils.Utilities;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The notifications inbox, a push message shown and tapped, and links to a user and a video. */
@RunWith(AppTestRunner.class)
public class NotificationJobsTest {

    @Test
    public void theInboxListsANewFollowerAndOpensTheirProfile() {
        String star = Session.logIn("star14@example.com").getId();
        String fan = Session.logIn("fan14@example.com").getId();
        FollowRequest follow = new FollowRequest();
        follow.setUserId(star);
        Utilities.getAPI().addFollow(follow).blockingGet();
        Session.logIn("star14@example.com");
        MainActivity activity = Screens.openMain();

        Screens.tapTab(activity, 3);
        View inbox = Screens.page(activity, NotificationFragment.class).getView();
        RecyclerView rows = inbox.findViewById(R.id.recylerview);
        Wait.until(() -> rows.getAdapter().getItemCount() > 0);
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        View row = rows.getLayoutManager().findViewByPosition(0);
        assertEquals(activity.getString(R.string.notification_follow, "fan14"),
                ((TextView) row.findViewById(R.id.message)).getText().toString());

        row.performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(fan, profile.getStringExtra("user_id"));
    }

    @Test
    public void aPushedReplyIsShownAndOpensTheVideoAtTheComment() throws InterruptedException {
        String reply = "{\"notificationType\":\"NOTIFICATION_TYPE_COMMENT_REPLY\",\"objId\":\"reply-1\","
                + "\"thumbnail\":\"Thumb/v-run.jpg\",\"dataMap\":{\"USERS\":\"anna\",\"USER_IDS\":\"u-anna\",\"VIDEO_ID\":\"v-run\"}}";
        RemoteMessage message = new RemoteMessage.Builder("shortclips@fcm.googleapis.com")
                .addData("type", "NOTIFICATION_TYPE_USER").addData("data", reply).build();
        PushMessagingService service = Robolectric.buildService(PushMessagingService.class).create().get();

        // Firebase hands messages to the service on its own worker thread.
        Thread firebase = new Thread(() -> service.onMessageReceived(message));
        firebase.start();
        while (firebase.isAlive()) {
            Screens.run(20);
        }
        NotificationManager manager = (NotificationManager) AppInstance.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("APPPrimaryCHANNEL", shown.getChannelId());
        assertNotNull(manager.getNotificationChannel("APPPrimaryCHANNEL"));
        assertEquals(AppInstance.getInstance().getString(R.string.notification_comments_reply, "anna"),
                shown.extras.getString(Notification.EXTRA_TITLE));

        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        AppInstance.getSharedPreferences().edit().putBoolean("PREF_STARTUP_NOTICE_SHOWN", true).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        Wait.until(() -> AppInstance.getInstance().getSingleVideo() != null);
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowVideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("reply-1", video.getStringExtra("COMMENT_ID"));
        assertEquals("v-run", AppInstance.getInstance().getSingleVideo().getDbId());
    }

    @Test
    public void linksToAUserAndAVideoOpenThem() {
        AppInstance.getSharedPreferences().edit().putBoolean("PREF_STARTUP_NOTICE_SHOWN", true)
                .putString("CONTENT_LANGUAGES", "en").commit();

        MainActivity fromUserLink = openLink(Utilities.getEndpointUrl() + "user/anna");
        Intent profileIntent = shadowOf(fromUserLink).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profileIntent.getComponent().getClassName());
        assertNull(profileIntent.getStringExtra("user_id"));
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, profileIntent).setup().get();
        Wait.until(() -> "anna".contentEquals(((TextView) profile.findViewById(R.id.username_2_txt)).getText()));
        assertEquals("Anna Berg", ((TextView) profile.findViewById(R.id.username)).getText().toString().trim());

        MainActivity fromVideoLink = openLink(Utilities.getEndpointUrl() + "video/v-dance");
        Wait.until(() -> AppInstance.getInstance().getSingleVideo() != null);
        assertEquals(ShowVideoActivity.class.getName(), shadowOf(fromVideoLink).getNextStartedActivity().getComponent().getClassName());
        assertEquals("v-dance", AppInstance.getInstance().getSingleVideo().getDbId());
    }

    /** The launcher opened by a link, forwarding it to MainActivity. */
    private static MainActivity openLink(String link) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(link, main.getDataString());
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }
}
