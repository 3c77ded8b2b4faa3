/*
 * Base activity that other screens extend to share navigation, reporting, media preparation,
 * progress overlays and moderator actions. Server calls go through the API from Utilities with
 * RxJava: work runs on the io scheduler and results come back on the main thread, where a finished
 * activity ignores them. Selected audio, the single video to show and the selected user pass
 * between screens through the AppInstance singleton, not through intent extras. Two overlays are
 * built lazily into rootLayout, which is found in onPostCreate: a bottom progress bar for local
 * work and a top bar for uploads. The upload bar is driven by EventBus events between onResume and
 * onPause, and by UploadWorker's current id on resume.
 */
package com.brirorio.shortvideo.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.brirorio.shortvideo.BriroRioVideoEditor;
import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.api.ApplicationApi;
import com.brirorio.shortvideo.application.AppInstance;
import com.brirorio.shortvideo.events.VideoUploadedEvent;
import com.brirorio.shortvideo.events.VideoUploadingEvent;
import com.brirorio.shortvideo.fragments.BaseCreatorDialogFragment;
import com.brirorio.shortvideo.fragments.ChooseAndCropAudioFragment;
import com.brirorio.shortvideo.fragments.LoginFragment;
import com.brirorio.shortvideo.fragments.LoginWithEmailFragment;
import com.brirorio.shortvideo.fragments.UserActionFragment;
import com.brirorio.shortvideo.fragments.VideoActionFragment;
import com.brirorio.shortvideo.helpers.PermissionsHelper;
import com.brirorio.shortvideo.helpers.StorageHelper;
import com.brirorio.shortvideo.interfaces.FFMpegCallback;
import com.brirorio.shortvideo.models.Challenge;
import com.brirorio.shortvideo.models.BriroRioFilter;
import com.brirorio.shortvideo.models.Tag;
import com.brirorio.shortvideo.models.User;
import com.brirorio.shortvideo.models.UserAudio;
import com.brirorio.shortvideo.models.UserNotification;
import com.brirorio.shortvideo.models.UserVideo;
import com.brirorio.shortvideo.request.GetVideoRequest;
import com.brirorio.shortvideo.request.GetVideosRequest;
import com.brirorio.shortvideo.request.LikeRequest;
import com.brirorio.shortvideo.request.UnFollowRequest;
import com.brirorio.shortvideo.request.UpdateUserRequest;
import com.brirorio.shortvideo.response.FollowResponse;
import com.brirorio.shortvideo.response.LikeResponse;
import com.brirorio.shortvideo.response.UpdateUserResponse;
import com.brirorio.shortvideo.service.GrabMusicService;
import com.brirorio.shortvideo.utils.Constants;
import com.brirorio.shortvideo.utils.Utilities;
import com.brirorio.shortvideo.utils.Utils;
import com.brirorio.shortvideo.worker.UploadWorker;

import de.greenrobot.event.EventBus;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class BaseActivity extends AppCompatActivity {

    /**
     * Spinner dialog used by showLoading(String); each call replaces it, and hideProgressLoading
     * dismisses only the one held here.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Effect definitions, one per index. The index is also the key for the effect's asset file in
     * initEffects, so reordering entries changes which stored file each effect is checked against.
     */
    private final String[] EFFECTS_CONFIGS = new String[]{"",
        "#effect #unpack @dynamic wave 0.2",
        "#effect @dynamic motionflow 15 1",
        "#effect @dynamic grid",
        "#effect @dynamic grideffect",
        "#effect @dynamic mirror %d",
        "#effect @dynamic gridmirror %d",
        "#effect @dynamic lighting",
        "#effect @dynamic stars",
        "#effect @dynamic snow",
        "#effect @dynamic disco",
        "#effect @dynamic glitch",
        "#effect @dynamic shake",
        "#effect @dynamic zoom",
        "#effect @dynamic zoominf",
        "#effect @dynamic rain",
        "#effect @dynamic smoke",
        "#effect @dynamic grain",
        "#effect @dynamic shooting",
        "#effect @dynamic butterflies",
        "#effect @dynamic movers",
        "#effect @dynamic cloudnine",
        "#effect @dynamic highlights"};

    /**
     * Appends one effect filter per EFFECTS_CONFIGS entry to filters, skipping the two mirror
     * entries when supportMirror is false. Returns true if any added effect has no file on disk
     * yet, so the caller can fetch them. The flag is not reset between entries: one missing file
     * makes the whole result true.
     */
    public boolean initEffects(List<BriroRioFilter> filters, boolean supportMirror) {
        boolean missingEffects = false;
        for (int i = 0; i != EFFECTS_CONFIGS.length; ++i) {
            String configStr = EFFECTS_CONFIGS[i];
            BriroRioFilter briroRioFilter = new BriroRioFilter();
            // Each call makes fresh random ids, so the same effect gets a different id every time
            // the list is built.
            briroRioFilter.setId("Effect:" + UUID.randomUUID().toString());
            if (StringUtils.isEmpty(configStr)) {
                briroRioFilter.setName(getString(R.string.none));
            } else {
                // Text after the first colon becomes the name and the part before it the config.
                // The effect entries have no colon, so their names come from the keyword branches
                // below instead.
                String[] tokens = configStr.split(":");
                if (tokens.length > 1) {
                    briroRioFilter.setName(tokens[1]);
                    configStr = tokens[0];
                }
            }
            // Strips the leading marker, e.g. "#effect #unpack @dynamic wave 0.2" becomes "#unpack
            // @dynamic wave 0.2". The empty first entry stays empty, matches no branch, keeps the
            // "none" name and is still flagged as an effect.
            String effectsStr = configStr.replace("#effect ", "");
            briroRioFilter.setEffect(true);
            // Matching uses contains(), so order matters: longer keywords that contain shorter
            // ones must be tested first, or the shorter branch would claim them.
            if (effectsStr.contains("wave")) {
                briroRioFilter.setImage("file:///android_asset/effects/effectscale.gif");
                briroRioFilter.setName(getString(R.string.shimmer));
            } else if (effectsStr.contains("motionflow")) {
                briroRioFilter.setImage("file:///android_asset/effects/motion.gif");
                briroRioFilter.setName(getString(R.string.motion));
            } else if (effectsStr.contains("grideffect")) {
                briroRioFilter.setImage("file:///android_asset/effects/effectgridone.gif");
                briroRioFilter.setName(getString(R.string.screen_split_two));
            } else if (effectsStr.contains("gridmirror")) {
                if (!supportMirror) {
                    // Skipping with continue also skips the file check below, so an unsupported
                    // mirror effect never marks effects as missing.
                    continue;
                }
                briroRioFilter.setImage("file:///android_asset/effects/effectmirrortwo.gif");
                briroRioFilter.setName(getString(R.string.mirrortwo));
            } else if (effectsStr.contains("grid")) {
                briroRioFilter.setImage("file:///android_asset/effects/effectgridtwo.gif");
                briroRioFilter.setName(getString(R.string.screen_split));
            } else if (effectsStr.contains("mirror")) {
                if (!supportMirror) {
                    continue;
                }
                briroRioFilter.setImage("file:///android_asset/effects/effectmirrorone.gif");
                briroRioFilter.setName(getString(R.string.mirror));
            } else if (effectsStr.contains("lighting")) {
                briroRioFilter.setImage("file:///android_asset/effects/motion.gif");
                briroRioFilter.setName(getString(R.string.lighting));
            } else if (effectsStr.contains("smoke")) {
                briroRioFilter.setImage("file:///android_asset/effects/smog.gif");
                briroRioFilter.setName(getString(R.string.indi));
            } else if (effectsStr.contains("grain")) {
                briroRioFilter.setImage("file:///android_asset/effects/movers.gif");
                briroRioFilter.setName(getString(R.string.grains));
            } else if (effectsStr.contains("rain")) {
                briroRioFilter.setImage("file:///android_asset/effects/rain.gif");
                briroRioFilter.setName(getString(R.string.party));
            } else if (effectsStr.contains("disco")) {
                briroRioFilter.setImage("file:///android_asset/effects/discolighting.gif");
                briroRioFilter.setName(getString(R.string.discolight));
            } else if (effectsStr.contains("zoominf")) {
                briroRioFilter.setImage("file:///android_asset/effects/zoomquick.gif");
                briroRioFilter.setName(getString(R.string.zoom));
            } else if (effectsStr.contains("zoom")) {
                briroRioFilter.setImage("file:///android_asset/effects/zoom.gif");
                briroRioFilter.setName(getString(R.string.near));
            } else if (effectsStr.contains("thunder")) {
                briroRioFilter.setImage("file:///android_asset/effects/zoom.gif");
                briroRioFilter.setName("Thunder");
            } else if (effectsStr.contains("shake")) {
                briroRioFilter.setImage("file:///android_asset/effects/shake.gif");
                briroRioFilter.setName(getString(R.string.thrill));
            } else if (effectsStr.contains("glitch")) {
                briroRioFilter.setImage("file:///android_asset/effects/glitch.gif");
                briroRioFilter.setName(getString(R.string.signal));
            } else if (effectsStr.contains("snow")) {
                briroRioFilter.setImage("file:///android_asset/effects/snow.gif");
                briroRioFilter.setName(getString(R.string.snow));
            } else if (effectsStr.contains("stars")) {
                briroRioFilter.setImage("file:///android_asset/effects/whitestars.gif");
                briroRioFilter.setName(getString(R.string.stars));
            } else if (effectsStr.contains("shooting")) {
                briroRioFilter.setImage("file:///android_asset/effects/shooting.gif");
                briroRioFilter.setName(getString(R.string.shooting_stars));
            } else if (effectsStr.contains("butterflies")) {
                briroRioFilter.setImage("file:///android_asset/effects/butterflies.gif");
                briroRioFilter.setName(getString(R.string.butterflies));
            } else if (effectsStr.contains("movers")) {
                briroRioFilter.setImage("file:///android_asset/effects/movers.gif");
                briroRioFilter.setName(getString(R.string.movers));
            } else if (effectsStr.contains("spider")) {
                briroRioFilter.setImage("file:///android_asset/effects/whitestars.gif");
                briroRioFilter.setName(getString(R.string.grains));
            } else if (effectsStr.contains("cloudnine")) {
                briroRioFilter.setImage("file:///android_asset/effects/smog.gif");
                briroRioFilter.setName(getString(R.string.clouds));
            } else if (effectsStr.contains("highlights")) {
                briroRioFilter.setImage("file:///android_asset/effects/smog.gif");
                briroRioFilter.setName(getString(R.string.in_out));
            }
            // The stored config keeps any "%d" placeholder unfilled, as in the mirror entries.
            briroRioFilter.setConfigStr(effectsStr);
            filters.add(briroRioFilter);
            // Looks the file up by array index i, not by position in filters. After a skipped
            // mirror entry the two differ.
            File effectFile = StorageHelper.getEffectFile(AppInstance.getAppContext(), i);
            if (null == effectFile || !effectFile.exists()) {
                missingEffects = true;
            }
        }
        return missingEffects;
    }

    /**
     * Routes a tapped notification by its type string to a video, comment or profile screen. Types
     * not listed here do nothing. Comment and like use the notification's object id as the video
     * id, while replies, mentions and new videos read the video id from the data map under the key
     * each type uses.
     */
    public void handleUserNotification(UserNotification notification) {
        if (StringUtils.equals(notification.getNotificationType(), "NOTIFICATION_TYPE_COMMENT")
            || StringUtils.equals(notification.getNotificationType(), "NOTIFICATION_TYPE_LIKE")) {
            fetchVideo(notification.getObjId());
        } else if (StringUtils.equals(notification.getNotificationType(), "NOTIFICATION_TYPE_FOLLOW")) {
            final String userId = Utilities.getUserIdFromNotification(notification);
            openUserProfile(userId, null);
        } else if (StringUtils.equals(notification.getNotificationType(), "NOTIFICATION_TYPE_COMMENT_REPLY")) {
            // For a reply, the data map holds the video and the object id is the comment to focus.
            final String videoId = (String) notification.getDataMap().get("VIDEO_ID");
            showVideoComment(videoId, notification.getObjId());
        } else if (StringUtils.equals(notification.getNotificationType(), "NOTIFICATION_TYPE_MENTION_COMMENT")) {
            final String videoId = (String) notification.getDataMap().get("RELATED_POST_ID");
            showVideoComment(videoId, notification.getObjId());
        } else if (StringUtils.equals(notification.getNotificationType(), "NOTIFICATION_TYPE_MENTION_VIDEO")) {
            final String videoId = (String) notification.getDataMap().get("RELATED_POST_ID");
            fetchVideo(videoId);
        } else if (StringUtils.equals(notification.getNotificationType(), "NOTIFICATION_TYPE_NEW_VIDEO")) {
            final String videoId = (String) notification.getDataMap().get("VIDEO_ID");
            fetchVideo(videoId);
        }
    }

    /**
     * Menu for a video. Only the first option, which is report, is handled; any other choice does
     * nothing.
     */
    public void showMoreOptions(final UserVideo video) {
        Utils.showChoiceOptions(this, R.array.options_more, (dialogInterface, i) -> {
            if (i == 0) {
                reportVideo(video);
            }
        });
    }


    /**
     * Delegates to the id-based overload with the video's database id.
     */
    public void reportVideo(UserVideo video) {
        reportVideo(video.getDbId());
    }

    /**
     * Opens an email chooser prefilled to report a video. The subject and body are URI-encoded
     * into the mailto link, and the same text is also put in the subject and text extras, so apps
     * that read either source get it. ACTION_SENDTO with a mailto URI limits the chooser to email
     * apps.
     */
    public void reportVideo(String videoId) {
        // Both the subject and the body carry the video's public link, built from the endpoint URL
        // plus "video/" plus the id.
        String uriText =
            "mailto:" + "support@shortclips.example" +
                "?subject=" + Uri.encode("ShortClips Report Video " + Utilities.getEndpointUrl() + "video/" + videoId) +
                "&body=" + Uri.encode("Video Link : " + Utilities.getEndpointUrl() + "video/" + videoId + " Please mention the issue with this video below :");

        Uri uri = Uri.parse(uriText);

        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "ShortClips Report Video " + Utilities.getEndpointUrl() + "video/" + videoId);
        sendIntent.putExtra(Intent.EXTRA_TEXT, Utilities.getEndpointUrl() + "video/" + videoId + " Please mention the issue with this video below :");
        startActivity(Intent.createChooser(sendIntent, "Send Email"));
    }

    /**
     * Same email pattern as reportVideo, with a fixed support subject and prompt text and no
     * object link.
     */
    public void supportEmail() {
        String uriText =
            "mailto:" + "support@shortclips.example" +
                "?subject=" + Uri.encode("ShortClips Support") +
                "&body=" + Uri.encode("Please mention the issues/suggestions below :");

        Uri uri = Uri.parse(uriText);

        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "ShortClips Support ");
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Please mention the issues/suggestions below :");
        startActivity(Intent.createChooser(sendIntent, "Send Email"));
    }

    /**
     * Opens url in whatever app handles ACTION_VIEW. If launching fails, for example because no
     * app matches, a message is shown instead of crashing.
     */
    public void openUrl(String url) {
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(url));
            startActivity(browserIntent);
        } catch (Exception e) {
            Utilities.showMessage(this, R.string.no_application_found_to_handle);
        }
    }

    /**
     * Audio menu, handled like the video menu: only the first option, which reports, has an
     * action.
     */
    public void showMoreOptions(final UserAudio audio) {
        Utils.showChoiceOptions(this, R.array.options_more, (dialogInterface, i) -> {
            if (i == 0) {
                reportAudio(audio);
            }
        });
    }

    /**
     * Report email for audio. Unlike video and user reports it carries only the audio's database
     * id, not a link.
     */
    public void reportAudio(UserAudio audio) {
        String uriText =
            "mailto:" + "support@shortclips.example" +
                "?subject=" + Uri.encode("ShortClips Report Audio " + audio.getDbId()) +
                "&body=" + Uri.encode("Please mention the issue with this audio below :");

        Uri uri = Uri.parse(uriText);

        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "ShortClips Report Audio " + audio.getDbId());
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Please mention the issue with this audio below :");
        startActivity(Intent.createChooser(sendIntent, "Send Email"));
    }

    /**
     * Builds a menu for a user. Ordinary users, and moderators looking at their own profile, get
     * only the report option. A moderator viewing someone else gets two toggles instead, with
     * labels chosen from the user's current flags. A null user shows nothing.
     */
    public void showMoreOptions(final User user) {

        if (null == user) {
            return;
        }

        if (StringUtils.equals(user.getId(), Utilities.getUserId()) || !Utilities.isModerator()) {
            Utils.showChoiceOptions(this, R.array.options_more, (dialogInterface, i) -> {
                if (i == 0) {
                    reportUser(user);
                }
            });
        } else {
            // Slot 0 always toggles verification and slot 1 always toggles content verification.
            // The click handler below relies on this order.
            String[] values = new String[2];
            if (user.isVerified()) {
                values[0] = getResources().getString(R.string.remove_user_verify);
            } else {
                values[0] = getResources().getString(R.string.verify_user);
            }
            if (user.isContentVerified()) {
                values[1] = getResources().getString(R.string.content_verify_remove);
            } else {
                values[1] = getResources().getString(R.string.verify_user_content);
            }
            Utils.showChoiceOptions(this, Arrays.asList(values), (dialogInterface, i) -> {
                if (i == 0) {
                    updateUserVerify(user);
                } else {
                    updateUserContentVerify(user);
                }
            });
        }
    }

    /**
     * Starts recording with the challenge's hashtag passed as "tag_id". Unlike startRecordAction,
     * it does not go through the permission chain.
     */
    public void captureVideo(final Challenge challenge) {
        Intent newIntent = new Intent(this, RecordVideoActivity.class);
        newIntent.putExtra("tag_id", challenge.getChallengeHashTag());
        startActivity(newIntent);
    }

    /**
     * Moderator-only menu with a single unfollow action. A null user or a non-moderator gets
     * nothing.
     */
    public void showFollowModOptions(final User user, final String followingUserId) {

        if (null == user) {
            return;
        }

        if (!Utilities.isModerator()) {
            return;
        }

        Utils.showChoiceOptions(this, Arrays.asList(getResources().getString(R.string.unfollow)), (dialogInterface, i) -> {
            if (i == 0) {
                // user.getId() becomes the request's user id and followingUserId its
                // following-user id; see unfollowUser for how the parameters map.
                unfollowUser(followingUserId, user.getId());
            }
        });
    }

    /**
     * Moderator-only menu to remove userId's like from postId. A null postId or a non-moderator
     * returns without showing anything.
     */
    public void showLikeModOptions(final String postId, final String userId) {
        if (null == postId) {
            return;
        }

        if (!Utilities.isModerator()) {
            return;
        }

        Utils.showChoiceOptions(this, Arrays.asList(getResources().getString(R.string.remove_like)), (dialogInterface, i) -> {
            if (i == 0) {
                removeLike(userId, postId);
            }
        });
    }

    /**
     * Sends the unfollow request. Note the mapping: the first parameter goes to setFollowingUserId
     * and the second to setUserId. Success does nothing in the UI, and errors go to handleError
     * with no activity.
     */
    private void unfollowUser(String userId, String followUserId) {
        ApplicationApi api = Utilities.getAPI();
        UnFollowRequest request = new UnFollowRequest();
        request.setUserId(followUserId);
        request.setFollowingUserId(userId);
        api.unFollow(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new DisposableSingleObserver<FollowResponse>() {

                @Override
                public void onSuccess(FollowResponse followResponse) {
                }

                @Override
                public void onError(Throwable e) {
                    Utilities.handleError(e, null);
                }
            });
    }

    /**
     * Sends the remove-like request for objId on behalf of userId. Success has no UI effect, and
     * errors are passed on without an activity.
     */
    private void removeLike(String userId, String objId) {
        ApplicationApi api = Utilities.getAPI();
        LikeRequest request = new LikeRequest();
        request.setPostId(objId);
        request.setUserId(userId);
        api.removeLike(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new DisposableSingleObserver<LikeResponse>() {

                @Override
                public void onSuccess(LikeResponse likeResponse) {

                }

                @Override
                public void onError(Throwable e) {
                    Utilities.handleError(e, null);
                }
            });
    }

    /**
     * Report email for a user, built like reportVideo but with a link of the endpoint URL plus
     * "user/" plus the user id.
     */
    public void reportUser(User user) {
        String uriText =
            "mailto:" + "support@shortclips.example" +
                "?subject=" + Uri.encode("ShortClips Report User " + Utilities.getEndpointUrl() + "user/" + user.getId()) +
                "&body=" + Uri.encode("User Link : " + Utilities.getEndpointUrl() + "user/" + user.getId() + " Please mention the issue with this user below :");

        Uri uri = Uri.parse(uriText);

        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "ShortClips Report User " + Utilities.getEndpointUrl() + "user/" + user.getId());
        sendIntent.putExtra(Intent.EXTRA_TEXT, Utilities.getEndpointUrl() + "user/" + user.getId() + " Please mention the issue with this user below :");
        startActivity(Intent.createChooser(sendIntent, "Send Email"));
    }

    /**
     * Colour filter definitions, each a config string with an optional display name after a colon.
     * As with effects, the array index keys the filter's stored preview file.
     */
    private final String[] FILTER_CONFIGS = new String[]{"",
        "@beautify face 1 480 640:Beautify",
        "@adjust lut filmstock.png:Sunshine",
        "@adjust lut late_sunset.png:Tragic",
        "@adjust lut soft_warming.png:Amora",
        "@adjust lut wildbird.png:Bird",
        "#unpack @krblend ol hehe.jpg 100:Rainbow",
        "#unpack @krblend darken hehe.jpg 100:Rainbow Pro",
        "@adjust level 0.31 0.54 0.13:Paint",
        "@curve R(0, 0)(63, 101)(200, 84)(255, 255)G(0, 0)(86, 49)(180, 183)(255, 255)B(0, 0)(19, 17)(66, 41)(97, 92)(137, 156)(194, 211)(255, 255)RGB(0, 0)(82, 36)(160, 183)(255, 255):Blue Light",
        "@adjust exposure 0.98:Pale",
        "@adjust shadowhighlight -200 200:Vivid","@curve B(0, 0)(68, 72)(149, 184)(255, 255) @pixblend screen 0.94118 0.29 0.29 1 20:Lavy",
        "@curve R(0, 0)(71, 74)(164, 165)(255, 255) @pixblend overlay 0.357 0.863 0.882 1 40:Turquoise",
        "@curve R(0, 0)(152, 183)(255, 255)G(0, 0)(161, 133)(255, 255) @pixblend overlay 0.357 0.863 0.882 1 40:Ivory",
        "@curve R(0, 0)(149, 145)(255, 255)G(0, 0)(149, 145)(255, 255)B(0, 0)(149, 145)(255, 255) @pixblend colordodge 0.937 0.482 0.835 1 20:Clear",
        "@curve B(0, 0)(70, 87)(140, 191)(255, 255) @pixblend pinlight 0.247 0.49 0.894 1 20:Retro",
        "@curve R(0, 0)(96, 61)(154, 177)(255, 255) @pixblend overlay 0.357 0.863 0.882 1 40:Turquoise Pro",
        "@curve R(0, 0)(69, 63)(105, 138)(151, 222)(255, 255)G(0, 0)(67, 51)(135, 191)(255, 255)B(0, 0)(86, 76)(150, 212)(255, 255):Vintage",
        "@adjust hsv -0.7 -0.7 0.5 -0.7 -0.7 0.5 @pixblend ol 0.243 0.07059 0.59215 1 25:Fade",
        "@curve R(15, 0)(45, 37)(92, 103)(230, 255)G(19, 0)(34, 22)(138, 158)(228, 252)B(19, 0)(74, 63)(159, 166)(230, 255):Creamy",
        "@curve R(17, 0)(37, 18)(75, 52)(238, 255)G(16, 0)(53, 32)(113, 92)(236, 255)B(16, 0)(80, 57)(171, 164)(235, 255):Fresh",
        "@curve R(4, 4)(38, 38)(146, 146)(201, 202)(255, 255)G(0, 0)(80, 74)(192, 187)(255, 255)B(0, 0)(58, 58)(183, 184)(255, 255):Glow",
        "@curve R(2, 2)(16, 30)(72, 112)(135, 185)(252, 255)G(2, 1)(30, 42)(55, 84)(157, 207)(238, 249)B(1, 0)(26, 17)(67, 106)(114, 165)(231, 250):Glossy",
        "@vigblend mix 10 10 30 255 91 0 1.0 0.5 0.5 3 @curve R(0, 31)(35, 75)(81, 139)(109, 174)(148, 207)(255, 255)G(0, 24)(59, 88)(105, 146)(130, 171)(145, 187)(180, 214)(255, 255)B(0, 96)(63, 130)(103, 157)(169, 194)(255, 255):Vignette",
        "@adjust saturation 0 @adjust level 0 0.83921 0.8772:BNW",
        "@adjust hsl 0.02 -0.31 -0.17 @curve R(0, 28)(23, 45)(117, 148)(135, 162)G(0, 8)(131, 152)(255, 255)B(0, 17)(58, 80)(132, 131)(127, 131)(255, 225):Kiwi",
    };

    /**
     * Appends a filter per FILTER_CONFIGS entry and returns true if any added filter lacks its
     * stored file. When noFilterOne is true, the beautify entry is skipped entirely, including its
     * file check.
     */
    public boolean initFilters(List<BriroRioFilter> filters, boolean noFilterOne) {
        boolean missingFilters = false;
        for (int i = 0; i != FILTER_CONFIGS.length; ++i) {
            String configStr = FILTER_CONFIGS[i];
            if (configStr.contains("beautify")) {
                if (noFilterOne) {
                    continue;
                }
            }
            BriroRioFilter briroRioFilter = new BriroRioFilter();
            briroRioFilter.setId("Filter:" + UUID.randomUUID().toString());
            if (StringUtils.isEmpty(configStr)) {
                briroRioFilter.setName(getString(R.string.none));
            } else {
                // Splits off the name, e.g. "@adjust lut filmstock.png:Sunshine" gives the name
                // "Sunshine" and the config "@adjust lut filmstock.png". Anything after a second
                // colon would be dropped.
                String[] tokens = configStr.split(":");
                if (tokens.length > 1) {
                    briroRioFilter.setName(tokens[1]);
                    configStr = tokens[0];
                }
            }
            briroRioFilter.setConfigStr(configStr);
            filters.add(briroRioFilter);
            // The file is looked up by array index i, so a skipped beautify entry still leaves a
            // gap in the indices.
            File file = StorageHelper.getFilterBitmap("", i);
            if (null == file || !file.exists()) {
                missingFilters = true;
            }
        }
        return missingFilters;
    }

    /**
     * Returns whether the permission is already granted and, if not, starts the system request.
     * The answer arrives later in onRequestPermissionsResult under the same request code, so the
     * return value only reflects the state before asking.
     */
    public boolean requestPermission(String permission) {
        boolean isPermissionGranted = ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
        if (!isPermissionGranted) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, 52);
        }
        return isPermissionGranted;
    }

    /**
     * Shows the login sheet, tagged with the fragment's own type string.
     */
    public void showLogin() {
        LoginFragment fragment = new LoginFragment();
        showBottomSheetDialogFragment(fragment, new Bundle(), fragment.getType());
    }

    public void showLoginWithEmail() {
        LoginWithEmailFragment fragment = new LoginWithEmailFragment();
        showBottomSheetDialogFragment(fragment, new Bundle(), LoginWithEmailFragment.class.getSimpleName());
    }

    /**
     * Bottom progress overlay and its parts, all created together on the first showProgressBar
     * call and reused afterwards.
     */
    private LinearLayout progressBarLayout;
    private ProgressBar progressBar;
    private TextView progressMessageView;
    /**
     * Container that both overlays are added to. It is null if the layout has no view with this
     * id.
     */
    private ViewGroup rootLayout;
    /**
     * Top overlay for uploads, kept separate from the bottom progress overlay so both can show at
     * once.
     */
    private LinearLayout uploadingProgressLayout;


    /**
     * Burns a watermark with userName into a new .mp4 copy, then offers it through the share
     * chooser. A null or unreadable file only hides the progress overlay.
     */
    public void saveVideo(final File file, final String userName) {

        // Nothing to watermark: just clear any overlay a caller may have left showing, such as the
        // one from the download path.
        if (null == file || !file.canRead()) {
            hideProgressBar();
            return;
        }

        // The output path is created before any checks, so it exists even if the dimension check
        // below aborts.
        final File saveFile = StorageHelper.createNewUserSavedVideoFile(this, ".mp4");
        showProgressBar(R.string.working, true);
        final int videoWidth = Utils.getVideoWidth(this, file);
        final int videoHeight = Utils.getVideoHeight(this, file);
        // A zero or negative size means the file's metadata could not be read. The overlay was
        // already shown, so it is hidden before returning.
        if (videoWidth <= 0 || videoHeight <= 0) {
            hideProgressBar();
            return;
        }
        final long totalDur = Utils.getVideoDuration(this, file);
        // The watermark bitmap is sized to the full frame and saved as a PNG, so the editor can
        // overlay it at the frame's size.
        Bitmap bitmap = Utilities.addWatermark(userName, videoWidth, videoHeight);
        File imageFile = StorageHelper.createNewFile(this, ".png");
        StorageHelper.saveBitmap(bitmap, imageFile);

        final BriroRioVideoEditor editor = BriroRioVideoEditor.Companion.with(this);
        // 16: overlay the watermark image on the video
        editor.setType(16);
        editor.setImagePath(imageFile.getAbsolutePath());
        editor.setImageWidth(videoWidth);
        editor.setImageHeight(videoHeight);
        editor.setFile(file);
        editor.setOutputPath(saveFile.getAbsolutePath());
        editor.setCallback(new FFMpegCallback() {
            @Override
            public void onProgress(String dProcessed) {
                try {
                    // Converts the editor's processed amount into a percentage of totalDur. For
                    // example, processed "4500" with totalDur 9000 gives (4500 / 9000) * 100 = 50,
                    // shown as "50%". A zero total or an empty value is skipped, and parse errors
                    // are recorded rather than thrown.
                    if (StringUtils.isNotEmpty(dProcessed) && totalDur != 0) {
                        float processed = Float.parseFloat(dProcessed);
                        int progress = (int) ((processed / ((float) totalDur)) * 100);
                        updateProgressMessage(progress + "%");
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            @Override
            public void onSuccess(File file, String commandType, Integer commandNo, File[] videoSegments) {
                // The edit can finish after the user has left. A finishing activity must not hide
                // views or start a chooser.
                if (isFinishing()) {
                    return;
                }
                hideProgressBar();
                // The output is shared through a FileProvider content URI whose authority is the
                // package name plus ".fileprovider", so the receiving app can read a private file.
                Uri videoUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", saveFile);
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
                sendIntent.setType("video/*");
                startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.share)));
            }

            @Override
            public void onFailure(Exception error) {
                // Failures are recorded even when the activity is finishing; only the UI reaction
                // is skipped.
                FirebaseCrashlytics.getInstance().recordException(error);
                if (isFinishing()) {
                    return;
                }
                hideProgressBar();
                Utilities.showGlideToast(BaseActivity.this, R.string.error);
            }

            @Override
            public void onFinish() {

            }
        });
        // Starts the edit; all further results come only through the callback above.
        editor.main();
    }

    /**
     * Hides the bottom overlay and clears the touch block that showProgressBar sets when enabled
     * is false. Exceptions are recorded, never thrown.
     */
    public void hideProgressBar() {
        try {
            if (progressBarLayout != null) {
                progressBarLayout.setVisibility(View.GONE);
            }
            // Clearing runs even when the overlay was never built, so touches are restored in
            // every case.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Runs after the subclass's onCreate has set its content view, which is why the lookup is done
     * here rather than in onCreate. Both overlays depend on this view.
     */
    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        rootLayout = findViewById(R.id.single_video_top_layout);
    }

    /**
     * Shares a remote video with a watermark. After the storage permission is granted, it reuses a
     * local copy named videoName if one exists; otherwise it downloads to that path first. Either
     * way it ends in saveVideo(File, String).
     */
    public void saveVideo(final String videoUrl, final String videoName, final String userName) {

        View rootView = findViewById(R.id.fab_layout);

        PermissionsHelper.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.record_permissions_desc, rootView, () -> {

            final File saveFile = StorageHelper.checkUserVideoFile(videoName);
            // No usable local path could be made for this name, so nothing is downloaded.
            if (null == saveFile) {
                Utilities.showGlideToast(this, R.string.error);
                return;
            }
            if (saveFile.exists()) {
                saveVideo(saveFile, userName);
                return;
            }

            // Shown before the download; saveVideo(File, String) shows it again and hides it when
            // done.
            showProgressBar(R.string.working, true);

            AppInstance.getInstance().downloadFile(videoUrl, new Observer<File>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(File file) {
                    if (isFinishing()) {
                        return;
                    }
                    // The downloaded file is watermarked directly, so the overlay stays up through
                    // both steps.
                    saveVideo(file, userName);
                }

                @Override
                public void onError(Throwable e) {
                    // The overlay is hidden here even though this handler has no finishing check,
                    // unlike onNext.
                    hideProgressBar();
                    Utilities.handleError(e, BaseActivity.this);
                }

                @Override
                public void onComplete() {

                }
            }, saveFile);
        });

    }

    /**
     * Same download-or-reuse path as saveVideo, but with no watermark. The local file goes to the
     * duet recorder as its DUET_FILE_PATH, with the video's user as the duet user.
     */
    public void duetVideo(final String videoUrl, final String videoName, final String userId, final String userName) {

        // The permission prompt and the duet launch both use this view, so the current layout must
        // contain fab_layout.
        View rootView = findViewById(R.id.fab_layout);

        PermissionsHelper.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.record_permissions_desc, rootView, () -> {

            final File saveFile = StorageHelper.checkUserVideoFile(videoName);
            if (null == saveFile) {
                Utilities.showGlideToast(this, R.string.error);
                return;
            }

            if (saveFile.exists()) {
                // A cached copy skips the overlay entirely and goes straight to the duet recorder.
                startDuetRecordAction(rootView, saveFile, null, userId, userName);
                return;
            }

            showProgressBar(R.string.working, true);

            AppInstance.getInstance().downloadFile(videoUrl, new Observer<File>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(File file) {
                    if (isFinishing()) {
                        return;
                    }
                    // The overlay is hidden before leaving, because the duet recorder is a new
                    // screen.
                    hideProgressBar();
                    startDuetRecordAction(rootView, file, null, userId, userName);
                }

                @Override
                public void onError(Throwable e) {
                    hideProgressBar();
                    Utilities.handleError(e, BaseActivity.this);
                }

                @Override
                public void onComplete() {

                }
            }, saveFile);
        });

    }

    /**
     * Sets the overlay text through post(), so it runs on the view's UI thread. This lets progress
     * callbacks from other threads call it. It does nothing until showProgressBar has built the
     * view.
     */
    public void updateProgressMessage(final String message) {
        try {
            if (progressMessageView != null) {
                progressMessageView.post(() -> progressMessageView.setText(message));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Shows the bottom overlay with the text messageId, building it on the first call. When
     * enabled is false, the whole window ignores touches until hideProgressBar clears the flag. If
     * rootLayout is null the addView call throws; the exception is recorded and no overlay
     * appears.
     */
    public void showProgressBar(int messageId, boolean enabled) {
        try {
            if (progressBarLayout == null) {
                progressBarLayout = new LinearLayout(this);
                progressBarLayout.setOrientation(LinearLayout.VERTICAL);
                progressBarLayout.setGravity(Gravity.CENTER);
                progressBarLayout.setBackground(new ColorDrawable(ContextCompat.getColor(this, R.color.windowBackgroundOne)));
                progressBarLayout.setPaddingRelative(15, 25, 15, 25);
                progressBarLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
                // Indeterminate, so the bar only animates; numeric progress is shown through the
                // message text instead.
                progressBar.setIndeterminate(true);
                progressBar.setMax(100);
                progressMessageView = new TextView(this);
                progressMessageView.setGravity(Gravity.CENTER);
                progressMessageView.setTextColor(ContextCompat.getColor(this, R.color.text_white));

                progressBarLayout.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                progressBarLayout.addView(progressMessageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                RelativeLayout.LayoutParams linearLayoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                linearLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                // Anchored to the bottom of rootLayout through RelativeLayout rules.
                linearLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                rootLayout.addView(progressBarLayout, linearLayoutParams);
            }
            progressBarLayout.setVisibility(View.VISIBLE);
            // Each show resets the text, replacing any percentage left by updateProgressMessage.
            progressMessageView.setText(messageId);
            if (!enabled) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Registering here pairs with unregistering in onPause, so upload events reach only the
     * resumed activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        // Events posted while paused are missed, so the upload bar is synced from UploadWorker's
        // state each time the activity resumes.
        showUploadingProgressIfNeeded();
    }

    /**
     * Called by EventBus by method name. It may run on the posting thread, which is why the hide
     * and show methods post their view changes.
     */
    public void onEvent(VideoUploadedEvent event) {
        if (isFinishing()) {
            return;
        }
        hideUploadingProgressBar();
    }

    public void onEvent(VideoUploadingEvent event) {
        if (isFinishing()) {
            return;
        }
        showUploadingProgressBar(R.string.video_upload_in_progress);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Hides the upload bar, if one was built, when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideUploadingProgressBar();
    }

    /**
     * A non-empty CURRENTLY_UPLOADING_ID means an upload is in progress; an empty or null one
     * hides the bar.
     */
    private void showUploadingProgressIfNeeded() {
        if (StringUtils.isNotEmpty(UploadWorker.CURRENTLY_UPLOADING_ID)) {
            showUploadingProgressBar(R.string.video_upload_in_progress);
            return;
        }
        hideUploadingProgressBar();
    }

    /**
     * Hides the upload bar on its UI thread through post(). It does nothing if the bar was never
     * built.
     */
    public void hideUploadingProgressBar() {
        try {
            if (uploadingProgressLayout != null) {
                uploadingProgressLayout.post(() -> uploadingProgressLayout.setVisibility(View.GONE));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    /**
     * Shows the top upload bar, building it on the first call if rootLayout exists. The text
     * messageId is only set when the bar is built, so later calls with another id keep the first
     * text.
     */
    public void showUploadingProgressBar(int messageId) {
        try {

            if (uploadingProgressLayout == null && null != rootLayout) {
                uploadingProgressLayout = new LinearLayout(this);
                uploadingProgressLayout.setOrientation(LinearLayout.VERTICAL);
                uploadingProgressLayout.setGravity(Gravity.CENTER);
                uploadingProgressLayout.setBackground(new ColorDrawable(ContextCompat.getColor(this, R.color.windowBackgroundOne)));
                uploadingProgressLayout.setPaddingRelative(5, 15, 5, 15);
                uploadingProgressLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
                progressBar.setIndeterminate(true);
                progressBar.setMax(100);
                // A local view, not the progressMessageView field, so updateProgressMessage never
                // changes the upload text.
                TextView progressMessageView = new TextView(this);
                progressMessageView.setGravity(Gravity.CENTER);
                progressMessageView.setText(messageId);
                progressMessageView.setTextColor(ContextCompat.getColor(this, R.color.text_white));

                uploadingProgressLayout.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                uploadingProgressLayout.addView(progressMessageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                RelativeLayout.LayoutParams linearLayoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                linearLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                // Aligned to the top, while the work overlay sits at the bottom.
                linearLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                try {
                    rootLayout.addView(uploadingProgressLayout, linearLayoutParams);
                } catch (Exception ex) {
                    // retry once the root layout has finished its current layout pass
                    rootLayout.post(() -> {
                        try {
                            rootLayout.addView(uploadingProgressLayout, linearLayoutParams);
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    });
                }
            }
            // Still null when rootLayout was missing, in which case nothing is shown.
            if (null != uploadingProgressLayout) {
                uploadingProgressLayout.post(() -> uploadingProgressLayout.setVisibility(View.VISIBLE));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Must be called before the subclass sets its content view, since Android rejects
     * requestWindowFeature after content is added.
     */
    public void makeFullScreen() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only results for request code 52, the code requestPermission uses, are forwarded, and
        // only the first permission's result.
        if (requestCode == 52 && grantResults.length > 0 && permissions.length > 0) {
            isPermissionGranted(grantResults[0] == PackageManager.PERMISSION_GRANTED, permissions[0]);
        }
    }

    /**
     * Hook for subclasses to react to the outcome of requestPermission; it does nothing here.
     */
    public void isPermissionGranted(boolean isGranted, String permission) {

    }

    /**
     * Shows a spinner that cannot be dismissed, so the caller must call hideProgressLoading.
     */
    protected void showLoading(String message) {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(message);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    protected void hideProgressLoading() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Shows a short Snackbar on the content view, or a Toast if that view cannot be found.
     */
    protected void showSnackbar(String message) {
        View view = findViewById(android.R.id.content);
        if (view != null) {
            Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts the activity with the slide-up animation that all the open* helpers share.
     */
    public void openActivity(Intent newIntent) {
        startActivity(newIntent);
        overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
    }

    /**
     * Uses the media duration to validate the audio file: a duration of zero or less shows an
     * invalid-file dialog. Otherwise it goes on to cropping.
     */
    public void soundSelected(File file, UserAudio selectedAudio, long duration, boolean shouldStartRecording) {
        if (isFinishing()) {
            return;
        }
        if (Utils.getVideoDuration(this, file) <= 0) {
            Utilities.showMessageDialog(this, R.string.error, R.string.invalid_file);
        } else {
            cropAudio(file, selectedAudio, duration, shouldStartRecording);
        }
    }


    /**
     * An audio file shorter than MAX_FULL_AUDIO_TIME is also stored as the complete audio.
     * cropAudio then keeps it instead of deleting it after the crop.
     */
    public void handleAudioFile(File file, long duration, boolean shouldStartRecording) {
        if (Utils.getVideoDuration(this, file) < Constants.MAX_FULL_AUDIO_TIME) {
            AppInstance.getInstance().setSelectedCompleteAudioFile(file);
        }
        cropAudio(file, null, duration, shouldStartRecording);
    }

    public void startRecordAction(View view) {
        startRecordAction(view, null, null);
    }

    /**
     * Opens the recorder only after storage, camera and microphone permissions are granted, in
     * that order; each callback starts the next request. A null view falls back to fab_layout for
     * the permission prompt.
     */
    public void startRecordAction(View view, File audioFile, UserAudio selectedAudio) {
        if (view == null) {
            view = findViewById(R.id.fab_layout);
        }
        // Every screen except MainActivity closes itself after launching the recorder, so going
        // back does not return to pickers such as the audio chooser.
        final boolean autoFinish = !(BaseActivity.this instanceof MainActivity);
        final View finalView = view;
        PermissionsHelper.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.record_permissions_desc, view, () -> {
            PermissionsHelper.requestPermission(BaseActivity.this, Manifest.permission.CAMERA, R.string.record_permissions_desc, finalView, () -> {
                PermissionsHelper.requestPermission(BaseActivity.this, Manifest.permission.RECORD_AUDIO, R.string.record_permissions_desc, finalView, () -> {
                    Intent newIntent = new Intent(BaseActivity.this, RecordVideoActivity.class);
                    if (null != selectedAudio) {
                        newIntent.putExtra("SELECTED_AUDIO_ID", selectedAudio.getDbId());
                        newIntent.putExtra("SELECTED_AUDIO_TITLE", selectedAudio.getName());
                    }
                    if (null != audioFile) {
                        // The chosen audio is kept both in AppInstance and as an extra path, so
                        // the recorder can read it from either place.
                        AppInstance.getInstance().setSelectedAudioFile(audioFile);
                        newIntent.putExtra("SELECTED_AUDIO_PATH", audioFile.getAbsolutePath());
                    }
                    startActivity(newIntent);
                    overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
                    if (autoFinish) {
                        finish();
                    }
                });
            });
        });
    }

    public void startDuetRecordAction(View view, File audioFile, UserAudio selectedAudio) {
        startDuetRecordAction(view, audioFile, selectedAudio, null, null);
    }

    /**
     * Same permission chain and close-on-launch rule as startRecordAction, but it opens the duet
     * recorder. The given file goes in as DUET_FILE_PATH. The duet user extras are always put,
     * possibly null.
     */
    public void startDuetRecordAction(View view, File audioFile, UserAudio selectedAudio, String duetUserId, String duetUserName) {
        if (view == null) {
            view = findViewById(R.id.fab_layout);
        }
        final boolean autoFinish = !(BaseActivity.this instanceof MainActivity);
        final View finalView = view;
        PermissionsHelper.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.record_permissions_desc, view, () -> {
            PermissionsHelper.requestPermission(BaseActivity.this, Manifest.permission.CAMERA, R.string.record_permissions_desc, finalView, () -> {
                PermissionsHelper.requestPermission(BaseActivity.this, Manifest.permission.RECORD_AUDIO, R.string.record_permissions_desc, finalView, () -> {
                    Intent newIntent = new Intent(BaseActivity.this, DuetVideoActivity.class);
                    if (null != selectedAudio) {
                        newIntent.putExtra("SELECTED_AUDIO_ID", selectedAudio.getDbId());
                        newIntent.putExtra("SELECTED_AUDIO_TITLE", selectedAudio.getName());
                    }
                    if (null != audioFile) {
                        newIntent.putExtra("DUET_FILE_PATH", audioFile.getAbsolutePath());
                    }
                    newIntent.putExtra("DUET_USER_ID", duetUserId);
                    newIntent.putExtra("DUET_USER_NAME", duetUserName);
                    startActivity(newIntent);
                    overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
                    if (autoFinish) {
                        finish();
                    }
                });
            });
        });
    }

    /**
     * Finishes audio selection. With shouldStartRecording it opens the recorder. Otherwise it
     * returns the choice to the calling activity as a RESULT_OK result and closes this screen.
     */
    public void setAudio(File file, UserAudio selectedAudio, boolean shouldStartRecording) {
        if (null != selectedAudio) {
            AppInstance.getInstance().setSelectedAudioFile(file);
            AppInstance.getInstance().setSelectedAudioId(selectedAudio.getDbId());
            AppInstance.getInstance().setSelectedAudioName(selectedAudio.getName());
            if (shouldStartRecording) {
                startRecordAction(null, file, selectedAudio);
            } else {
                Intent newIntent = new Intent();
                newIntent.putExtra("SELECTED_AUDIO_ID", selectedAudio.getDbId());
                AppInstance.getInstance().setSelectedAudioFile(file);
                newIntent.putExtra("SELECTED_AUDIO_PATH", file.getAbsolutePath());
                newIntent.putExtra("SELECTED_AUDIO_TITLE", selectedAudio.getName());
                setResult(RESULT_OK, newIntent);
                finish();
            }
        } else {
            AppInstance.getInstance().setSelectedAudioFile(file);
            // Without a catalogue entry, the stored id is cleared so an earlier selection's id is
            // not paired with this file.
            AppInstance.getInstance().setSelectedAudioId(null);
            if (shouldStartRecording) {
                startRecordAction(null, file, null);
            } else {
                Intent newIntent = new Intent();
                newIntent.putExtra("SELECTED_AUDIO_PATH", file.getAbsolutePath());
                setResult(RESULT_OK, newIntent);
                finish();
            }
        }
    }

    /**
     * Opens the non-cancelable crop sheet for audioFile, limited to duration. The cropped file is
     * then passed to setAudio.
     */
    public void cropAudio(final File audioFile, final UserAudio selectedAudio, long duration, boolean shouldStartRecording) {
        ChooseAndCropAudioFragment fragment = new ChooseAndCropAudioFragment();
        fragment.setMasterAudioFile(audioFile);
        fragment.setDuration(duration);
        fragment.setCancelable(false);
        fragment.setSelectOnly(true);
        fragment.setHelper(new BaseCreatorDialogFragment.CallBacks() {
            @Override
            public void onFileProcessed(File file, Integer commandNo, File[] segments) {
                // The source audio file is deleted once the crop is done, and only the processed
                // file is kept, unless it is the selected complete audio file.
                if (null != audioFile && !audioFile.equals(AppInstance.getInstance().getSelectedCompleteAudioFile())) {
                    StorageHelper.delete(AppInstance.getInstance(), audioFile);
                }
                setAudio(file, selectedAudio, shouldStartRecording);
            }

            @Override
            public void showLoading(boolean showProgressBar) {
            }
        });
        showBottomSheetDialogFragment(fragment, new Bundle(), ChooseAndCropAudioFragment.class.getSimpleName());
    }

    /**
     * Starts the music grab service with the foreground-start action. It asks for storage
     * permission, then microphone permission; each step runs only after the previous one is
     * granted.
     */
    public void startGrabMusicService() {
        View view = findViewById(R.id.fab_layout);
        PermissionsHelper.requestPermission(BaseActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.record_permissions_desc, view, () -> {
            PermissionsHelper.requestPermission(BaseActivity.this, Manifest.permission.RECORD_AUDIO, R.string.record_permissions_desc, view, () -> {
                Intent intent = new Intent(BaseActivity.this, GrabMusicService.class);
                intent.setAction("ACTION_START_FOREGROUND_SERVICE");
                startService(intent);
            });
        });
    }

    /**
     * Arguments must be set before show(), which hands the fragment to the manager under tag.
     */
    public void showBottomSheetDialogFragment(BottomSheetDialogFragment fragment, Bundle args, String tag) {
        fragment.setArguments(args);
        fragment.show(getSupportFragmentManager(), tag);
    }

    /**
     * Opens the video list for a tag object, passing its id, name and post count.
     */
    public void openHashTag(final Tag key) {
        Intent newIntent = new Intent(this, ShowVideosActivity.class);
        Bundle bundle = new Bundle();
        // The list type goes twice: as the "TYPE" extra and in the bundle under
        // GetVideosRequest.TYPE.
        bundle.putString(GetVideosRequest.ID, key.getTagId());
        bundle.putString(GetVideosRequest.TITLE, key.getTag());
        bundle.putLong(GetVideosRequest.COUNT, key.getNoOfPosts());
        bundle.putString(GetVideosRequest.TYPE, GetVideosRequest.TYPE_TAG);
        newIntent.putExtra("TYPE", "TYPE_TAG");
        newIntent.putExtras(bundle);
        openActivity(newIntent);
    }

    /**
     * Opens the video action sheet with the video's id, URL, owner and duet permission. These are
     * the values duetVideo and saveVideo need.
     */
    public void showVideoActionOptions(UserVideo video) {
        VideoActionFragment videoActionFragment = new VideoActionFragment();
        Bundle args = new Bundle();
        args.putString("video_id", video.getDbId());
        args.putString("video_url", Utilities.getUserVideoUrl(video));
        args.putString("user_id", video.getUserId());
        args.putBoolean("allow_duet", video.isAllowDuet());
        args.putString("user_name", video.getUserName());
        showBottomSheetDialogFragment(videoActionFragment, args, VideoActionFragment.class.getSimpleName());
    }

    public void showUserActionOptions(User user) {
        UserActionFragment userActionFragment = new UserActionFragment();
        Bundle args = new Bundle();
        args.putString("user_name", user.getUserName());
        args.putString("user_id", user.getId());
        showBottomSheetDialogFragment(userActionFragment, args, UserActionFragment.class.getSimpleName());
    }

    /**
     * Opens a tag's videos from plain text by adding "#": "dance" becomes "#dance", used as both
     * the id and the title. No post count is passed.
     */
    public void openHashTag(String hashTag) {

        hashTag = "#" + hashTag;

        Intent newIntent = new Intent(this, ShowVideosActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(GetVideosRequest.ID, hashTag);
        bundle.putString(GetVideosRequest.TITLE, hashTag);
        bundle.putString(GetVideosRequest.TYPE, GetVideosRequest.TYPE_TAG);
        newIntent.putExtra("TYPE", "TYPE_TAG");
        newIntent.putExtras(bundle);
        openActivity(newIntent);
    }


    /**
     * Opens the list of videos that use this audio, with its id, name and video count.
     */
    public void openAudio(UserAudio userAudio) {
        Intent newIntent = new Intent(this, ShowVideosActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(GetVideosRequest.TYPE, GetVideosRequest.TYPE_AUDIO);
        bundle.putString(GetVideosRequest.ID, userAudio.getDbId());
        bundle.putString(GetVideosRequest.TITLE, userAudio.getName());
        bundle.putLong(GetVideosRequest.COUNT, userAudio.getNoOfVideos());
        newIntent.putExtra("TYPE", "TYPE_AUDIO");
        newIntent.putExtras(bundle);
        openActivity(newIntent);
    }

    /**
     * When the user is the logged-in user and this is MainActivity, it asks MainActivity to show
     * its own profile tab. Only if that returns false does it fall through and open the profile
     * activity. The user object is also stored in AppInstance for the profile screen.
     */
    public void openUserProfile(final User user) {
        if (AppInstance.getInstance().getLoggedInUser() != null && AppInstance.getInstance().getLoggedInUser().getId() != null
            && AppInstance.getInstance().getLoggedInUser().getId().equals(user.getId()) && this instanceof MainActivity) {
            boolean isMyProfile = ((MainActivity) this).openMyProfile();
            if (isMyProfile) {
                return;
            }
        }
        AppInstance.getInstance().setSelectedUser(user);
        Intent newIntent = new Intent(this, UserProfileActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("user_id", user.getId());
        bundle.putString("user_name", user.getUserName());
        newIntent.putExtras(bundle);
        openActivity(newIntent);
    }

    /**
     * Same own-profile shortcut as the User overload, but it passes only the id and the name,
     * which may be null, for example from a follow notification.
     */
    public void openUserProfile(final String userId, final String userName) {
        if (AppInstance.getInstance().getLoggedInUser() != null && AppInstance.getInstance().getLoggedInUser().getId() != null
            && AppInstance.getInstance().getLoggedInUser().getId().equals(userId) && this instanceof MainActivity) {
            boolean isMyProfile = ((MainActivity) this).openMyProfile();
            if (isMyProfile) {
                return;
            }
        }
        Intent newIntent = new Intent(this, UserProfileActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("user_id", userId);
        bundle.putString("user_name", userName);
        newIntent.putExtras(bundle);
        openActivity(newIntent);
    }

    public void openEditProfile() {
        Intent newIntent = new Intent(this, EditProfileActivity.class);
        openActivity(newIntent);
    }

    public void openAudio(String audioId, String audioTitle) {
        Intent newIntent = new Intent(this, ShowVideosActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(GetVideosRequest.TYPE, GetVideosRequest.TYPE_AUDIO);
        newIntent.putExtra("TYPE", "TYPE_AUDIO");
        bundle.putString(GetVideosRequest.ID, audioId);
        bundle.putString(GetVideosRequest.TITLE, audioTitle);
        newIntent.putExtras(bundle);
        openActivity(newIntent);
    }

    /**
     * The bundle is empty, so only the "TYPE" extra chooses the list.
     */
    public void openTopViewedVideos() {
        Intent newIntent = new Intent(this, ShowVideosActivity.class);
        Bundle bundle = new Bundle();
        newIntent.putExtra("TYPE", "TYPE_DISCOVER_TOP_VIEWED");
        newIntent.putExtras(bundle);
        openActivity(newIntent);
    }

    /**
     * putExtras runs after putExtra with the same key and value, so the bundle's "TYPE" is the one
     * left.
     */
    public void openTopMusic() {
        Intent newIntent = new Intent(this, ShowMusicActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("TYPE", "TYPE_TOP_USED");
        newIntent.putExtra("TYPE", "TYPE_TOP_USED");
        newIntent.putExtras(bundle);
        openActivity(newIntent);
    }

    public void openTopTags() {
        Intent newIntent = new Intent(this, ShowTagsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("TYPE", "TYPE_TOP_USED");
        newIntent.putExtra("TYPE", "TYPE_TOP_USED");
        newIntent.putExtras(bundle);
        openActivity(newIntent);
    }

    /**
     * GetVideosRequest.TYPE is reused as the bundle key for a user list.
     */
    public void openTopUsers() {
        Intent newIntent = new Intent(this, ShowUsersActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(GetVideosRequest.TYPE, "top_followed");
        newIntent.putExtra("TYPE", "top_followed");
        newIntent.putExtras(bundle);
        openActivity(newIntent);
    }

    public void openTopUsersVerified() {
        Intent newIntent = new Intent(this, ShowUsersActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(GetVideosRequest.TYPE, "top_followed_verified");
        newIntent.putExtra("TYPE", "top_followed_verified");
        newIntent.putExtras(bundle);
        openActivity(newIntent);
    }

    public void openTopLikedVideos() {
        Intent newIntent = new Intent(this, ShowVideosActivity.class);
        Bundle bundle = new Bundle();
        newIntent.putExtra("TYPE", "TYPE_DISCOVER_TOP_LIKED");
        newIntent.putExtras(bundle);
        openActivity(newIntent);
    }

    /**
     * Opens the video pager at index. The videos are expected to be prepared elsewhere, since only
     * the index and type are passed.
     */
    public void openSingleVideos(int index) {
        Intent newIntent = new Intent(this, ShowVideosActivity.class);
        Bundle bundle = new Bundle();
        newIntent.putExtra("currentIndex", index);
        newIntent.putExtra("TYPE", "TYPE_SINGLE");
        newIntent.putExtras(bundle);
        openActivity(newIntent);
    }

    /**
     * Opens a single video with the caller's extras; callers store the video in AppInstance first.
     */
    public void openSingleVideo(final Bundle bundle) {
        Intent newIntent = new Intent(this, ShowVideoActivity.class);
        newIntent.putExtras(bundle);
        openActivity(newIntent);
    }

    public void openSearch() {
        Intent newIntent = new Intent(this, SearchActivity.class);
        startActivity(newIntent);
        overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
    }


    /**
     * Hook for subclasses; empty here. The fetch and update calls below call it before each
     * request.
     */
    public void showLoading() {

    }

    public void hideLoading() {

    }

    /**
     * Loads a video by id, as the logged-in user when there is one, and opens it. The video is
     * handed over through AppInstance.setSingleVideo, and FETCH_VIDEO false tells the screen not
     * to load it again.
     */
    public void fetchVideo(final String videoId) {

        GetVideoRequest request = new GetVideoRequest();
        if (AppInstance.getInstance().getLoggedInUser() != null) {
            request.setLoginUserId(AppInstance.getInstance().getLoggedInUser().getId());
        }
        request.setObjId(videoId);

        showLoading();

        ApplicationApi applicationApi = Utilities.getAPI();
        applicationApi.publicVideo(request).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(new DisposableSingleObserver<UserVideo>() {
                @Override
                public void onSuccess(UserVideo userVideo) {
                    if (isFinishing()) {
                        return;
                    }
                    hideLoading();
                    // A null video, or one with status 102, opens nothing.
                    if (null == userVideo || userVideo.getStatus() == 102) {
                        return;
                    }
                    AppInstance.getInstance().setSingleVideo(userVideo);
                    Bundle b = new Bundle();
                    b.putBoolean("FETCH_VIDEO", false);
                    openSingleVideo(b);
                }

                @Override
                public void onError(Throwable e) {
                    Utilities.handleError(e, BaseActivity.this);
                }
            });
    }

    /**
     * Same fetch as fetchVideo, but it opens the video with COMMENT_ID so the screen can focus
     * that comment.
     */
    public void showVideoComment(final String videoId, final String commentId) {

        GetVideoRequest request = new GetVideoRequest();
        if (AppInstance.getInstance().getLoggedInUser() != null) {
            request.setLoginUserId(AppInstance.getInstance().getLoggedInUser().getId());
        }
        request.setObjId(videoId);

        showLoading();

        ApplicationApi applicationApi = Utilities.getAPI();
        applicationApi.publicVideo(request).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(new DisposableSingleObserver<UserVideo>() {
                @Override
                public void onSuccess(UserVideo userVideo) {
                    if (isFinishing()) {
                        return;
                    }
                    hideLoading();
                    if (null == userVideo || userVideo.getStatus() == 102) {
                        return;
                    }
                    AppInstance.getInstance().setSingleVideo(userVideo);
                    Bundle b = new Bundle();
                    b.putString("COMMENT_ID", commentId);
                    openSingleVideo(b);
                }

                @Override
                public void onError(Throwable e) {
                    Utilities.handleError(e, BaseActivity.this);
                }
            });
    }

    /**
     * Flips only the verified flag. Both flags are always sent, so the other one is sent with its
     * current value: verified true and content false give a request with verified false and
     * content false. The local user object is not updated.
     */
    public void updateUserVerify(final User user) {

        UpdateUserRequest request = new UpdateUserRequest();
        request.setUserId(user.getId());
        request.setVerified(!user.isVerified());
        request.setContentVerified(user.isContentVerified());

        showLoading();

        ApplicationApi applicationApi = Utilities.getAPI();
        applicationApi.updateUser(request).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(new DisposableSingleObserver<UpdateUserResponse>() {
                @Override
                public void onSuccess(UpdateUserResponse updateUserResponse) {
                    if (isFinishing()) {
                        return;
                    }
                    hideLoading();
                }

                @Override
                public void onError(Throwable e) {
                    Utilities.handleError(e, BaseActivity.this);
                }
            });
    }

    /**
     * Mirror of updateUserVerify: flips content verification and sends the verified flag
     * unchanged.
     */
    public void updateUserContentVerify(final User user) {

        UpdateUserRequest request = new UpdateUserRequest();
        request.setUserId(user.getId());
        request.setVerified(user.isVerified());
        request.setContentVerified(!user.isContentVerified());

        showLoading();

        ApplicationApi applicationApi = Utilities.getAPI();
        applicationApi.updateUser(request).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(new DisposableSingleObserver<UpdateUserResponse>() {
                @Override
                public void onSuccess(UpdateUserResponse updateUserResponse) {
                    if (isFinishing()) {
                        return;
                    }
                    hideLoading();
                }

                @Override
                public void onError(Throwable e) {
                    Utilities.handleError(e, BaseActivity.this);
                }
            });
    }

    /**
     * Created lazily on the first call that allows ads, then reused for every later load.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Starts at 0, so a first call with index 0 is ignored as a repeat.
     */
    private int lastShownInterstitialForVideosIndex = 0;

    /**
     * Loads a new interstitial each time the scroll index changes; repeated calls for the same
     * index do nothing. For example, indexes 3, 3, 4 load on 3, skip the second 3, and load on 4.
     * showAd only decides whether the ad is created; once it exists, loads happen even when showAd
     * is false.
     */
    public void initializeAndLoadInterstitialAdForVideosScroll(final int index, final boolean showAd) {
        try {
            if (lastShownInterstitialForVideosIndex == index) {
                return;
            }
            lastShownInterstitialForVideosIndex = index;
            if (mInterstitialAd == null && showAd) {
                mInterstitialAd = new InterstitialAd(this);
                mInterstitialAd.setAdUnitId(Utilities.getFullPageAdUnit());
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                    }

                    @Override
                    public void onAdOpened() {
                    }
                });
            }
            if (null != mInterstitialAd) {
                AdRequest adRequest = new AdRequest.Builder().build();
                mInterstitialAd.loadAd(adRequest);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Shows the interstitial only when one has loaded and the activity is still alive; otherwise
     * nothing is shown. Errors go to handleError without an activity.
     */
    public void showInterstitialForVideoScroll() {
        try {
            if (!isFinishing() && !isDestroyed()) {
                if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else if (mInterstitialAd != null) {
                    mInterstitialAd.isLoading();
                }
            }
        } catch (Exception e) {
            Utilities.handleError(e, null);
        }
    }

}
