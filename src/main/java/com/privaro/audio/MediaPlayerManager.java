/*
 * A single shared MediaPlayer plays one file at a time. hasSource and isPrepared mirror the
 * player's state: setDataSource sets the first, and play prepares synchronously on first use.
 * Every failure resets the player and clears both flags, so the next setDataSource starts from the
 * idle state.
 */
package com.privaro.audio;

import android.media.MediaPlayer;
import android.util.Log;

/**
 * 音频播放管理：setDataSource 设置要播放的文件，play 播放，stop 停止
 */
public class MediaPlayerManager {

    private static final String TAG = MediaPlayerManager.class.getSimpleName();
    private static MediaPlayerManager mInstance;

    private MediaPlayer mMediaPlayer;
    private boolean hasSource;
    private boolean isPrepared;

    private MediaPlayerManager() {
    }

    public static MediaPlayerManager getInstance() {
        if (mInstance == null) {
            synchronized (MediaPlayerManager.class) {
                if (mInstance == null) {
                    mInstance = new MediaPlayerManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * 设置播放的音频路径，正在播放的音频先停止
     */
    public void setDataSource(String path) {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        } else {
            // stop resets the player to idle, which setDataSource requires.
            stop();
        }
        try {
            mMediaPlayer.setDataSource(path);
            hasSource = true;
        } catch (Exception e) {
            Log.e(TAG, "音频路径不可用: " + path, e);
            // hasSource stays false after a bad path, so play does nothing.
            mMediaPlayer.reset();
        }
    }

    /**
     * 播放已设置的音频
     */
    public void play() {
        if (mMediaPlayer == null || !hasSource) {
            return;
        }
        try {
            // Prepared once per source, so calling play again on the same source skips prepare.
            if (!isPrepared) {
                mMediaPlayer.prepare();
                isPrepared = true;
            }
            mMediaPlayer.start();
        } catch (Exception e) {
            Log.e(TAG, "音频播放失败", e);
            mMediaPlayer.reset();
            hasSource = false;
            isPrepared = false;
        }
    }

    /**
     * 停止播放
     */
    public void stop() {
        if (mMediaPlayer == null) {
            return;
        }
        if (isPrepared) {
            // stop is called only on a prepared player; reset alone covers the other states.
            mMediaPlayer.stop();
        }
        mMediaPlayer.reset();
        hasSource = false;
        isPrepared = false;
    }
}
