/*
 * Checks three things: the notifications inbox tab, a Firebase push message that becomes a system
 * notification whose tap opens a video on its comment thread, and a profile link routed from the
 * launcher through the main screen. The tests drive real activities under Robolectric and seed
 * data through the API in the session of whoever is logged in at that moment. They then switch
 * sessions to see the result from the recipient's side. Checks that depend on the API or on the
 * push service's thread are made by polling rather than asserted at once.
 */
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

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.activities.MainActivity;
import com.brirorio.shortvideo.activities.ShowVideoActivity;
import com.brirorio.shortvideo.activities.SplashActivity;
import com.brirorio.shortvideo.activities.UserProfileActivity;
import com.brirorio.shortvideo.application.AppInstance;
import com.brirorio.shortvideo.fragments.CommentsFragment;
import com.brirorio.shortvideo.fragments.NotificationFragment;
import com.brirorio.shortvideo.models.UserNotification;
import com.brirorio.shortvideo.request.FollowRequest;
import com.brirorio.shortvideo.request.GetUserNotificationsRequest;
import com.brirorio.shortvideo.service.PushMessagingService;
import com.brirorio.shortvideo.testing.AppTestRunner;
import com.brirorio.shortvideo.testing.Screens;
import com.brirorio.shortvideo.testing.Session;
import com.brirorio.shortvideo.testing.Wait;
import com.brirorio.shortvideo.utils.Utilities;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.LocalDateTime;

/** The notifications inbox, a push message shown and tapped, and a link to a user (a video link: feed/OpenVideoJobTest). */
@RunWith(AppTestRunner.class)
public class NotificationJobsTest {

    @Test
    public void theInboxListsANewFollowerAndOpensTheirProfile() {
        // Both accounts are logged in once so that both exist. The second login leaves the fan's
        // session active, so the follow below is made by the fan.
        String star = Session.logIn("star14@example.com").getId();
        String fan = Session.logIn("fan14@example.com").getId();
        FollowRequest follow = new FollowRequest();
        follow.setUserId(star);
        Utilities.getAPI().addFollow(follow).blockingGet();
        // Switches back to the followed account to read its inbox.
        Session.logIn("star14@example.com");
        MainActivity activity = Screens.openMain();

        // Tab 3 of the main screen hosts the notification fragment.
        Screens.tapTab(activity, 3);
        View inbox = Screens.fragment(activity, NotificationFragment.class).getView();
        RecyclerView rows = inbox.findViewById(R.id.recylerview);
        Wait.until(() -> rows.getAdapter().getItemCount() > 0);
        // Lays the list out by hand so the layout manager has a view for position 0 to read.
        Screens.layout(rows);
        View row = rows.getLayoutManager().findViewByPosition(0);
        // The row shows the follow message filled with the follower's user name, which is the
        // local part of the follower's e-mail.
        assertEquals(activity.getString(R.string.notification_follow, "fan14"), Screens.text(row, R.id.message));

        row.performClick();
        // Tapping the row must start the profile screen with the follower's id as user_id.
        assertEquals(fan, Screens.started(activity, UserProfileActivity.class).getStringExtra("user_id"));
    }

    @Test
    public void anEmptyInboxSaysSoAndAPullToRefreshEnds() throws Exception {
        // A nanosecond-based address gives a brand-new account with no notifications, so the empty
        // view is expected.
        Session.logIn("quiet" + System.nanoTime() + "@example.com");
        MainActivity activity = Screens.openMain();
        Screens.tapTab(activity, 3);
        View inbox = Screens.fragment(activity, NotificationFragment.class).getView();
        Wait.until(() -> inbox.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        SwipeRefreshLayout swipe = inbox.findViewById(R.id.swiperefresh);
        // What a pull does: the spinner shows and the refresh listener is told.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // mListener is a private field of SwipeRefreshLayout. It is read by reflection because the
        // test performs no real drag gesture.
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Passes only if the fragment's refresh handler turns the spinner off after reloading,
        // even when the reload finds nothing.
        Wait.until(() -> !swipe.isRefreshing());
    }

    @Test
    public void aPushedReplyIsShownAndOpensTheVideoOnItsCommentThread() {
        Session.logIn("carl@example.com");
        UserNotification reply = null;
        // Scans the logged-in account's stored notifications for a comment reply on v-run. If
        // several match, the last one is kept.
        for (UserNotification n : Utilities.getAPI().getUserNotifications(new GetUserNotificationsRequest()).blockingFirst()) {
            if ("NOTIFICATION_TYPE_COMMENT_REPLY".equals(n.getNotificationType()) && "v-run".equals(n.getDataMap().get("VIDEO_ID"))) {
                reply = n;
            }
        }
        assertNotNull(reply);
        // The backend's payload: the notification as JSON, its times as ISO text.
        Gson backend = new GsonBuilder().registerTypeAdapter(LocalDateTime.class,
                (JsonSerializer<LocalDateTime>) (time, type, context) -> new JsonPrimitive(time.toString())).create();
        // The message carries the reply, serialized as the backend would send it, under the data
        // key, with type NOTIFICATION_TYPE_USER.
        RemoteMessage message = new RemoteMessage.Builder("carl@fcm.example")
                .addData("type", "NOTIFICATION_TYPE_USER").addData("data", backend.toJson(reply)).build();
        // create() runs the service's onCreate before any message is delivered, as the system
        // would.
        PushMessagingService service = Robolectric.buildService(PushMessagingService.class).create().get();

        // Firebase hands messages to the service on its own worker thread.
        Thread firebase = new Thread(() -> service.onMessageReceived(message));
        // The delivering thread is polled until it has ended, so the notification manager is read
        // only after the service has finished.
        firebase.start();
        Wait.until(() -> !firebase.isAlive());
        NotificationManager manager = (NotificationManager) AppInstance.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // One delivered message must post exactly one notification.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        // The notification must use the APPPrimaryCHANNEL channel, and that channel must exist on
        // the manager.
        assertEquals("APPPrimaryCHANNEL", shown.getChannelId());
        assertNotNull(manager.getNotificationChannel("APPPrimaryCHANNEL"));
        assertEquals(AppInstance.getInstance().getString(R.string.notification_comments_reply, "anna"),
                shown.extras.getString(Notification.EXTRA_TITLE));

        // The saved intent of the notification's content PendingIntent is what a tap would send.
        // Opening MainActivity with it replays the tap.
        MainActivity activity = Screens.openMain(shadowOf(shown.contentIntent).getSavedIntent());
        Intent open = Screens.started(activity, ShowVideoActivity.class);
        // The video screen receives the reply's object id as COMMENT_ID, and the app's
        // single-video slot must already hold v-run.
        assertEquals(reply.getObjId(), open.getStringExtra("COMMENT_ID"));
        assertEquals("v-run", AppInstance.getInstance().getSingleVideo().getDbId());
        // Building the video screen from that intent must show the comments sheet directly, with
        // the View Comment header.
        ShowVideoActivity video = Robolectric.buildActivity(ShowVideoActivity.class, open).setup().get();
        View sheet = Screens.shownFragment(video, CommentsFragment.class).getView();
        assertEquals("View Comment", Screens.text(sheet, R.id.commentCount));
        RecyclerView rows = sheet.findViewById(R.id.recylerview);
        // Waits for at least two rows: the original comment first, then the reply to it.
        Wait.runUntil(() -> rows.getChildCount() >= 2);
        assertEquals("Great run!", Screens.text(rows.getChildAt(0), R.id.message));
        assertEquals("Thanks @carl", Screens.text(rows.getChildAt(1), R.id.message));
    }

    @Test
    public void aLinkToAUserOpensTheirProfile() {
        // Both preferences are written with commit, which is synchronous, so they are stored
        // before any activity starts.
        AppInstance.getSharedPreferences().edit().putBoolean("PREF_STARTUP_NOTICE_SHOWN", true)
                .putString("CONTENT_LANGUAGES", "en").commit();

        // The launcher, opened by the link, hands it to MainActivity.
        String link = Utilities.getEndpointUrl() + "user/anna";
        // Launches the splash activity with a VIEW intent whose data is the profile link.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        Intent main = Screens.started(splash, MainActivity.class);
        // The link must reach MainActivity unchanged as its data string.
        assertEquals(link, main.getDataString());
        MainActivity fromUserLink = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        Intent profileIntent = Screens.started(fromUserLink, UserProfileActivity.class);
        // The profile intent carries no user_id extra. The screen built from it must still load
        // the linked user, which the next lines check.
        assertNull(profileIntent.getStringExtra("user_id"));
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, profileIntent).setup().get();
        Wait.until(() -> "anna".equals(Screens.text(profile, R.id.username_2_txt)));
        // Trimmed because the name view's text is compared without surrounding whitespace.
        assertEquals("Anna Berg", Screens.text(profile, R.id.username).trim());
    }
}
