/*
 * The shared player holds at most one MediaPlayer, and each onPlay releases it before a new one
 * prepares asynchronously and starts. Every listener compares mPlayer with its own player, so
 * events from a replaced or released player are dropped. The callback is read when each event
 * fires.
 */
package com.ixnevel.corelib.core;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

/**
 * The one audio player the exercise screens share (a local file or a URL), over MediaPlayer.
 * Events go to the callback registered at the time they happen.
 */
public class IJKAudioRecorder {
    private static IJKAudioRecorder sInstance;
    /**
     * Null when nothing is loaded; release clears it.
     */
    private MediaPlayer mPlayer;
    private AudioStateCallback mCallback;

    public static synchronized IJKAudioRecorder getInstance() {
        if (sInstance == null) {
            sInstance = new IJKAudioRecorder();
        }
        return sInstance;
    }

    public void regist(AudioStateCallback callback) {
        mCallback = callback;
    }

    public void unregist() {
        mCallback = null;
    }

    /**
     * play true starts path (stopping what plays); false stops playback.
     */
    public void onPlay(boolean play, String path) {
        // Releasing first means play false simply stops.
        release();
        if (!play) {
            return;
        }
        final MediaPlayer player = new MediaPlayer();
        mPlayer = player;
        try {
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build());
            player.setDataSource(path);
            player.setOnPreparedListener(mp -> {
                // A later onPlay or release has replaced this player; it is not started.
                if (mPlayer != player) {
                    return;
                }
                if (mCallback != null) {
                    mCallback.audioUrlDuration(mp.getDuration());
                }
                mp.start();
            });
            player.setOnCompletionListener(mp -> {
                if (mPlayer == player) {
                    // Released before the callback, so the callback may start new audio at once.
                    release();
                    if (mCallback != null) {
                        mCallback.audioPlayComplete();
                    }
                }
            });
            player.setOnErrorListener((mp, what, extra) -> {
                if (mPlayer == player) {
                    release();
                    if (mCallback != null) {
                        mCallback.audioPlayError();
                    }
                }
                // Returning true marks the error handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            });
            player.prepareAsync();
        } catch (Exception e) {
            release();
            // told after this call, as a player's own errors are, so that it reaches the callback
            // registered for this audio
            new Handler(Looper.getMainLooper()).post(() -> {
                if (mCallback != null) {
                    mCallback.audioPlayError();
                }
            });
        }
    }

    public boolean isPlaying() {
        try {
            // isPlaying throws IllegalStateException in some player states; that counts as not
            // playing.
            return mPlayer != null && mPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public void pausePlaying() {
        if (isPlaying()) {
            // Pause keeps mPlayer, so onPlay or release must still free it.
            mPlayer.pause();
        }
    }

    private void release() {
        MediaPlayer player = mPlayer;
        // Cleared first so the old player's listeners see the mismatch; stop may throw when not
        // started, but release still runs.
        mPlayer = null;
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException ignored) {
            }
            player.release();
        }
    }
}
