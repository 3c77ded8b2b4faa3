package com.brirorio.shortvideo.extensions.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import java.util.ArrayList;

/**
 * <p>
 * This class provides APIs to play an audio file. A good place to start
 * would be the {@link #init(Context, Uri)}. To play a file, call
 * {@link #play(float)}.
 * </p>
 */
public class AudioWife {

    /**
     * Static, so getInstance() hands out one shared player until release() clears it.
     */
    private static AudioWife mAudioWife;
    /**
     * Static as well: isInitialized() and play() read this URI whichever instance ran init().
     */
    private static Uri mUri;
    private MediaPlayer mMediaPlayer;
    private MediaPlayer.OnCompletionListener mOnCompletion;
    private ArrayList<MediaPlayer.OnCompletionListener> mCompletionListeners = new ArrayList<>();

    public AudioWife() {
        mOnCompletion = new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {

                fireCustomCompletionListeners(mediaPlayer);
            }
        };
    }

    /**
     * Use this method to use obtain an instance of {@link AudioWife}
     *
     * @return instance of audio wife.
     */
    public static AudioWife getInstance() {
        if (null == mAudioWife)
            mAudioWife = new AudioWife();
        return mAudioWife;
    }

    /**
     * <p>
     * Use this method to play the audio file. Make sure you call
     * {@link #init(Context, Uri)} method with valid uri, before calling this
     * method.
     * </p>
     */
    public void play(float speed) {

        if (mUri == null) {
            throw new IllegalStateException(
                    "Uri cannot be null. Call init() before calling this method");
        }

        if (mMediaPlayer == null) {
            throw new IllegalStateException(
                    "Call init() before calling this method");
        }

        // Speed is applied only when starting, so calling play() while already playing keeps the
        // current speed.
        if (!mMediaPlayer.isPlaying()) {
            mMediaPlayer.setPlaybackParams(mMediaPlayer.getPlaybackParams().setSpeed(speed));
            mMediaPlayer.start();
        }

    }

    /**
     * Use this method to pause the audio
     */
    public void pause() {
        // Does nothing before init() or after release().
        if (mMediaPlayer == null) {
            return;
        }
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    /**
     * True once init() stored a URI; release() resets it only when a player existed.
     */
    public boolean isInitialized() {
        return mUri != null;
    }

    /**
     * <p>
     * Use this method to initialize the {@link AudioWife} instance.
     * <p>
     * Once the object is initialized , call {@link #play(float)}, to play
     * the audio file. To pause the audio, use {@link #pause()} method.
     * </p>
     *
     * @param context context
     * @param uri     android resource uri
     * @return instance of {@link AudioWife}
     * @see #getInstance()
     */
    public AudioWife init(Context context, Uri uri) {

        if (uri == null) {
            throw new IllegalArgumentException("Uri cannot be null");
        }

        if (null == mAudioWife)
            mAudioWife = new AudioWife();

        // Must be set before initPlayer(), which reads the URI from this static field.
        mUri = uri;
        initPlayer(context);
        return this;

    }

    private void initPlayer(Context context) {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            mMediaPlayer.setDataSource(context, mUri);
        } catch (Exception e) {
            discardPlayer();
            throw new IllegalArgumentException("Uri cannot be opened: " + mUri, e);
        }
        try {
            mMediaPlayer.prepare();
        } catch (Exception e) {
            discardPlayer();
            throw new IllegalStateException("Audio could not be prepared", e);
        }
        // Completion is forwarded to every listener in mCompletionListeners, in insertion order.
        mMediaPlayer.setOnCompletionListener(mOnCompletion);
    }


    private void discardPlayer() {
        mMediaPlayer.release();
        mMediaPlayer = null;
        mUri = null;
    }

    private void fireCustomCompletionListeners(MediaPlayer mp) {

        for (MediaPlayer.OnCompletionListener tmp : mCompletionListeners) {
            tmp.onCompletion(mp);
        }
    }

    /**
     * Call this method when you are finished using the player.
     */
    public void release() {

        if (mMediaPlayer != null) {
            // The player is nulled afterwards, so play() throws IllegalStateException until init()
            // runs again.
            mMediaPlayer.stop();
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mUri = null;
        }

        // Clearing the singleton makes the next getInstance() build a new AudioWife.
        mAudioWife = null;
    }
}
