/*
 * Declares the row actions that a single-video screen must implement. It also provides shared
 * handlers that pass mention taps, profile opens and the more-options menu to the host
 * BaseActivity.
 */
package com.brirorio.shortvideo.fragments;

import android.view.MotionEvent;

import com.brirorio.shortvideo.activities.BaseActivity;
import com.brirorio.shortvideo.models.UserVideo;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public abstract class SingleVideosFragment extends BaseFragment {
    public abstract void likeVideo(int pos, UserVideo userVideo);

    public abstract void showComments(UserVideo userVideo);

    public abstract void showLikes(UserVideo userVideo);

    public abstract void showHeartONDoubleTap(UserVideo userVideo, MotionEvent motionEvent);

    public abstract void openProfile(UserVideo userVideo);

    public abstract void openAudio(UserVideo userVideo);

    public abstract void openForward(UserVideo userVideo);

    public void handleMention(String mention, Map<String, String> userIds) {
        if (mention != null && mention.trim().startsWith("#")) {
            ((BaseActivity) getActivity()).openHashTag(mention.trim().substring(1));
        } else if (mention != null && mention.startsWith("@")) {
            String userName = StringUtils.substring(mention, 1);
            ((BaseActivity) getActivity()).openUserProfile(userIds != null ? userIds.get(userName) : null, userName);
        }
    }

    public void openUserProfile(String userId) {
        ((BaseActivity) getActivity()).openUserProfile(userId, null);
    }

    public void showMoreOptions(UserVideo video) {
        ((BaseActivity) getActivity()).showMoreOptions(video);
    }
}
