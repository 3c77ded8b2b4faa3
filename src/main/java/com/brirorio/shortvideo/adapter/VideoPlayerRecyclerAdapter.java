/*
 * Binds a list of UserVideo items to item views: it loads a thumbnail and poster picture with
 * Glide and wires each tap target on the item to a method on the owning SingleVideosFragment. The
 * fragment is held through a WeakReference, and most handlers look it up again at click time, so
 * the adapter does not keep the fragment alive. onBindViewHolder delegates to onBind, which also
 * hands the video to VideoPlayerViewHolder.bind. getItemAt and showHeartOnDoubleTap let outside
 * code read items and reach the fragment.
 */
package com.brirorio.shortvideo.adapter;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.signature.ObjectKey;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.brirorio.glidelib.GlideApp;
import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.application.AppInstance;
import com.brirorio.shortvideo.databinding.VideoSingleItemBinding;
import com.brirorio.shortvideo.fragments.SingleVideosFragment;
import com.brirorio.shortvideo.helpers.HashTagHelper;
import com.brirorio.shortvideo.holder.VideoPlayerViewHolder;
import com.brirorio.shortvideo.models.UserVideo;
import com.brirorio.shortvideo.utils.Utilities;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class VideoPlayerRecyclerAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing list shared with the owner. getItemCount and binding read it directly, so it must
     * not be null, and any change to it needs a matching notify call on this adapter.
     */
    private List<UserVideo> mediaObjects;
    private WeakReference<SingleVideosFragment> weakReference;
    /**
     * Resolved once in the constructor and reused for the placeholder and error drawables built on
     * every bind.
     */
    private int transparentColor;
    /**
     * Read once at construction, so a change in moderator status shows up only in a newly created
     * adapter.
     */
    private boolean isModerator = false;

    public VideoPlayerRecyclerAdapter(
            List<UserVideo> mediaObjects,
            RequestManager requestManager, SingleVideosFragment singleVideosFragment) {

        this.mediaObjects = mediaObjects;
        this.weakReference = new WeakReference<>(singleVideosFragment);
        // Needs the fragment to be attached, because its activity supplies the context for
        // resolving the color.
        transparentColor = ContextCompat.getColor(singleVideosFragment.getActivity(), R.color.transparent);
        isModerator = Utilities.isModerator();
    }

    @NonNull
    @Override
    public VideoPlayerViewHolder onCreateViewHolder(
            @NonNull ViewGroup parent, int viewType) {

        // Inflated without a parent, so the root gets no layout params from the XML; setting
        // MATCH_PARENT here makes each item fill the RecyclerView.
        VideoSingleItemBinding videoSingleItemBinding = VideoSingleItemBinding.inflate(LayoutInflater.from(parent.getContext()));
        videoSingleItemBinding.getRoot().setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        return new VideoPlayerViewHolder(videoSingleItemBinding);
    }

    /**
     * Fills one recycled holder for userVideo. Holders are reused, so every view whose state
     * depends on the video, such as the moderator dots, is set in both branches.
     */
    private void onBind(final UserVideo userVideo, VideoPlayerViewHolder holder, int position) {

        // Lets code that has only the item view get back its holder through getTag().
        holder.itemView.setTag(holder);

        VideoSingleItemBinding videoSingleItemBinding = holder.videoSingleItemBinding;

        String txt = Utilities.getInitials(userVideo.getUserFullName(), userVideo.getUserName());
        videoSingleItemBinding.tvTxt.setText(txt);

        // One transparent drawable serves as the placeholder and error image for all three Glide
        // loads below.
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(transparentColor);

        GlideApp.with(weakReference.get())
                .asBitmap()
                .load(Utilities.getVideoThumbnailUrl(userVideo))
                .error(colorDrawable)
                .placeholder(colorDrawable)
                .into(videoSingleItemBinding.thumbnail);

        // For the logged-in user's own videos, the picture's cache signature is that user's
        // updatedAt. A profile update changes the key and makes Glide fetch the new picture
        // instead of a cached one.
        if (AppInstance.getInstance().getLoggedInUser() != null && userVideo.getUserId().equals(AppInstance.getInstance().getLoggedInUser().getId())) {
            GlideApp.with(weakReference.get())
                    .load(Utilities.getUserProfilePicUrl(userVideo.getUserId()))
                    .signature(new ObjectKey(String.valueOf(AppInstance.getInstance().getLoggedInUser().getUpdatedAt())))
                    .error(colorDrawable)
                    .placeholder(colorDrawable)
                    .into(holder.videoSingleItemBinding.userPic);
        } else {
            // Other users' pictures are keyed by Utilities.getCurrentHourTime(), so Glide reuses a
            // cached copy only while that value stays the same.
            GlideApp.with(weakReference.get())
                    .load(Utilities.getUserProfilePicUrl(userVideo.getUserId()))
                    .signature(new ObjectKey(Utilities.getCurrentHourTime()))
                    .error(colorDrawable)
                    .placeholder(colorDrawable)
                    .into(holder.videoSingleItemBinding.userPic);
        }

        holder.bind(userVideo);

        if (isModerator) {
            videoSingleItemBinding.layoutDots.setVisibility(View.VISIBLE);
            videoSingleItemBinding.layoutDots.setOnClickListener(view -> {
                if (weakReference.get() != null) {
                    AppInstance.getInstance().showVideoOptions(userVideo, weakReference.get().getActivity());
                }
            });
        } else {
            videoSingleItemBinding.layoutDots.setVisibility(View.GONE);
        }

        // Hashtags in the description are colored white and made clickable. On a click, the video
        // is looked up by the holder's current adapter position rather than the bound item. The
        // fragment gets a null mentions map when that position is -1 or past the end of the list.
        HashTagHelper.Creator.create(ContextCompat.getColor(AppInstance.getAppContext(), R.color.white), new HashTagHelper.OnHashTagClickListener() {
            @Override
            public void onHashTagClicked(String hashTag) {
                if (weakReference.get() != null) {
                    Map<String, String> mentionsMap = null;
                    int currentPosition = holder.getAdapterPosition();
                    if (mediaObjects != null && currentPosition >= 0 && mediaObjects.size() > currentPosition) {
                        UserVideo videoObject = mediaObjects.get(currentPosition);
                        if (videoObject != null) {
                            mentionsMap = videoObject.getMentionsMap();
                        }
                    }
                    weakReference.get().handleMention(hashTag, mentionsMap);
                }
            }
        }).handle(videoSingleItemBinding.descriptionTextView);

        videoSingleItemBinding.layoutVideoForward.setOnClickListener(view -> {
            if (weakReference.get() != null) {
                weakReference.get().openForward(userVideo);
            }
        });

        videoSingleItemBinding.username.setOnClickListener(view -> {
            if (weakReference.get() != null) {
                weakReference.get().openProfile(userVideo);
            }
        });

        videoSingleItemBinding.userPic.setOnClickListener(view -> {
            if (weakReference.get() != null) {
                weakReference.get().openProfile(userVideo);
            }
        });

        videoSingleItemBinding.likeImage.setOnClickListener(view -> {
            if (weakReference.get() != null) {
                // position is the one captured when this holder was bound, and it is passed to the
                // fragment together with the video.
                weakReference.get().likeVideo(position, userVideo);
            }
        });

        videoSingleItemBinding.likeTxt.setOnClickListener(view -> {
            if (weakReference.get() != null) {
                weakReference.get().showLikes(userVideo);
            }
        });

        videoSingleItemBinding.layoutVideoComments.setOnClickListener(view -> {
            if (weakReference.get() != null) {
                weakReference.get().showComments(userVideo);
            }
        });

        videoSingleItemBinding.icMore.setOnClickListener(view -> {
            if (weakReference.get() != null) {
                weakReference.get().showMoreOptions(userVideo);
            }
        });

        videoSingleItemBinding.songDescriptionView.setOnClickListener(view -> {
            if (weakReference.get() != null) {
                weakReference.get().openAudio(userVideo);
            }
        });

        // The duet label is shown only when the duet user id is non-empty. Its text comes from the
        // duet_with string resource with an @-prefixed user name, and tapping it opens that user's
        // profile.
        if (StringUtils.isNotEmpty(userVideo.getDuetUserId())) {
            if (weakReference.get() != null) {
                videoSingleItemBinding.duetTextView.setText(weakReference.get().getString(R.string.duet_with, "@" + userVideo.getDuetUserName()));
                videoSingleItemBinding.duetTextView.setVisibility(View.VISIBLE);
                videoSingleItemBinding.duetTextView.setOnClickListener(view -> {
                    weakReference.get().openUserProfile(userVideo.getDuetUserId());
                });
            }
        } else {
            if (weakReference.get() != null) {
                videoSingleItemBinding.duetTextView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates VideoPlayerViewHolder instances.
        onBind(mediaObjects.get(position), (VideoPlayerViewHolder) holder, position);
    }

    /**
     * Returns null instead of throwing when the index is at or past the end. A negative index
     * throws inside the try; that exception is reported to Crashlytics and the method also returns
     * null.
     */
    public UserVideo getItemAt(int i) {
        try {
            if (mediaObjects != null && mediaObjects.size() > i) {
                return mediaObjects.get(i);
            } else {
                return null;
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            return null;
        }
    }

    @Override
    public int getItemCount() {
        return mediaObjects.size();
    }

    /**
     * Forwards a double tap, with its MotionEvent, to the fragment's showHeartONDoubleTap.
     */
    public void showHeartOnDoubleTap(UserVideo userVideo, MotionEvent event) {
        weakReference.get().showHeartONDoubleTap(userVideo, event);
    }
}
