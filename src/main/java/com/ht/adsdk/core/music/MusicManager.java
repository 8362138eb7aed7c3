/*
 * A single looping MediaPlayer for background music, created on the first play from the
 * application context so it does not hold the activity. pause and resume act only on an existing
 * player. release frees the player and clears the field, so the next play creates a new one.
 */
package com.ht.adsdk.core.music;

import android.app.Activity;
import android.media.MediaPlayer;

import res.R;

/**
 * 背景音乐：循环播放 res/raw 中的短音频
 */
public class MusicManager {

    private static final MusicManager INSTANCE = new MusicManager();

    private MediaPlayer mediaPlayer;

    private MusicManager() {
    }

    public static MusicManager getInstance() {
        return INSTANCE;
    }

    /**
     * Starts the loop once; a player that is already there keeps playing.
     */
    public void play(Activity activity) {
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(activity.getApplicationContext(), R.raw.com_ht_adsdk_bgm);
            // create returns null when the sound cannot be prepared; play then does nothing, and
            // the next call tries again.
            if (mediaPlayer == null) {
                return;
            }
            mediaPlayer.setLooping(true);
        }
        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void resume() {
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
