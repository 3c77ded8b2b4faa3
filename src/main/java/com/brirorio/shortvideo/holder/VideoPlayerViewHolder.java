/*
 * Fills one video list item's views from a UserVideo in bind. Counts pass through
 * Utilities.format, and the song row and verified badge are shown or hidden from the data.
 */
package com.brirorio.shortvideo.holder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.databinding.VideoSingleItemBinding;
import com.brirorio.shortvideo.models.UserVideo;
import com.brirorio.shortvideo.utils.Utilities;

import org.apache.commons.lang3.StringUtils;

public class VideoPlayerViewHolder extends RecyclerView.ViewHolder {

    public VideoSingleItemBinding videoSingleItemBinding;

    public RequestManager requestManager;

    /**
     * The binding's root becomes the item view that RecyclerView manages, and the binding is kept
     * so bind can reach its child views.
     */
    public VideoPlayerViewHolder(@NonNull final VideoSingleItemBinding videoSingleItemBinding) {

        super(videoSingleItemBinding.getRoot());

        this.videoSingleItemBinding = videoSingleItemBinding;

    }

    public void bind(UserVideo userVideo) {

        videoSingleItemBinding.commentTxt.setText(Utilities.format(userVideo.getNoOfComments()));
        videoSingleItemBinding.descriptionTextView.setText(userVideo.getDescription());
        videoSingleItemBinding.username.setText(userVideo.getUserName());
        videoSingleItemBinding.viewTxt.setText(Utilities.format(userVideo.getNoOfViews()));
        videoSingleItemBinding.likeTxt.setText(Utilities.format(userVideo.getNoOfLikes()));
        videoSingleItemBinding.shareTxt.setText(Utilities.format(userVideo.getNoOfShares()));
        videoSingleItemBinding.songDescriptionView.setText(userVideo.getVideoSoundDescription());
        // isEmpty is true for null or "". INVISIBLE hides the song row but keeps its space. Both
        // branches set visibility, so a reused holder drops the previous item's state.
        if(StringUtils.isEmpty(userVideo.getVideoSoundDescription())) {
            videoSingleItemBinding.songLayout.setVisibility(View.INVISIBLE);
        } else {
            videoSingleItemBinding.songLayout.setVisibility(View.VISIBLE);
        }
        // Any non-empty value shows the filled like icon; null or empty shows the outline icon.
        if (StringUtils.isNotEmpty(userVideo.getLikedByLoggedInUser())) {
            videoSingleItemBinding.likeImage.setImageResource(R.drawable.ic_like_fill);
        } else {
            videoSingleItemBinding.likeImage.setImageResource(R.drawable.ic_like);
        }
        // GONE removes the badge's space, unlike the song row above.
        if (userVideo.isUserVerified()) {
            videoSingleItemBinding.verifiedUser.setVisibility(View.VISIBLE);
        } else {
            videoSingleItemBinding.verifiedUser.setVisibility(View.GONE);
        }

    }
}
