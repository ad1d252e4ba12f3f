/*
 * A single shared instance drives one MediaRecorder through prepare, start and stop, and
 * isPrepared and isRecording record which stage it is in. stopRecorder frees the recorder and
 * resets both flags, so every new recording goes through prepare again with a new file. The file
 * path stays readable through getOutputPath after release but is cleared by discard. Failures are
 * only logged and leave the flags false, so to a caller a failed start simply does nothing.
 */
package com.privaro.audio;

import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * 录音管理（MediaRecorder）：prepare 在目录中新建文件并准备好录音器，start 开始录音，
 * discard 停止并删除文件，release 停止并保留文件。
 */
public class AudioManager {

    private static final String TAG = AudioManager.class.getSimpleName();
    private static AudioManager mInstance;

    private MediaRecorder mMediaRecorder;
    private String mDir;
    private String mCurrentFilePath;
    /**
     * True only between a successful MediaRecorder.prepare and the next stopRecorder.
     */
    private boolean isPrepared;
    private boolean isRecording;
    private AudioStateListener mListener;

    /**
     * 录音准备完成的回调
     */
    public interface AudioStateListener {
        void wellPrepared();
    }

    private AudioManager(String dir) {
        mDir = dir;
    }

    /**
     * Only the first call's dir is stored; later calls return the same instance and their dir
     * argument is not used.
     */
    public static AudioManager getInstance(String dir) {
        if (mInstance == null) {
            synchronized (AudioManager.class) {
                if (mInstance == null) {
                    mInstance = new AudioManager(dir);
                }
            }
        }
        return mInstance;
    }

    public void setListener(AudioStateListener listener) {
        mListener = listener;
    }

    /**
     * 录音的准备工作：在目录中新建一个文件，录音器准备好后通知监听器
     */
    public void prepare() {
        // Refused while recording, since the code below would release the live recorder.
        if (isRecording) {
            return;
        }
        // A recorder prepared earlier but never started is dropped with its empty file.
        if (mMediaRecorder != null) {
            mMediaRecorder.release();
            mMediaRecorder = null;
            deleteFile();
        }
        isPrepared = false;
        try {
            File dir = new File(mDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // A random UUID name gives each take its own file in the directory.
            File file = new File(dir, UUID.randomUUID().toString() + ".m4a");
            file.createNewFile();
            mCurrentFilePath = file.getAbsolutePath();

            mMediaRecorder = new MediaRecorder();
            // MediaRecorder requires this order: source, format, encoder, output file, then
            // prepare. Any other order throws IllegalStateException.
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mMediaRecorder.setOutputFile(mCurrentFilePath);
            mMediaRecorder.prepare();
            isPrepared = true;
            if (mListener != null) {
                mListener.wellPrepared();
            }
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "录音准备失败", e);
            // The partly configured recorder is freed and isPrepared stays false, so start returns
            // without recording.
            if (mMediaRecorder != null) {
                mMediaRecorder.release();
                mMediaRecorder = null;
            }
        }
    }

    /**
     * 开始录音；上一次录音结束后还没有准备好的录音器时先准备
     */
    public void start() {
        if (isRecording) {
            return;
        }
        if (!isPrepared) {
            prepare();
        }
        // Catches a prepare that failed inside the call above.
        if (!isPrepared) {
            return;
        }
        try {
            // isRecording is set only after start succeeds. If start throws, the prepared recorder
            // is left for stopRecorder to free.
            mMediaRecorder.start();
            isRecording = true;
        } catch (RuntimeException e) {
            Log.e(TAG, "录音启动失败", e);
        }
    }

    /**
     * 取消录音：停止录音并删除录音文件
     */
    public void discard() {
        stopRecorder();
        deleteFile();
        // Cleared so getOutputPath returns null after a discard.
        mCurrentFilePath = null;
    }

    /**
     * 结束录音：停止录音并保留录音文件
     */
    public void release() {
        // Unlike discard, the path is kept so the finished file can still be fetched.
        stopRecorder();
    }

    public String getOutputPath() {
        return mCurrentFilePath;
    }

    private void stopRecorder() {
        if (mMediaRecorder == null) {
            return;
        }
        // stop is called only on a started recorder, because stopping one that was only prepared
        // throws.
        if (isRecording) {
            try {
                mMediaRecorder.stop();
            } catch (RuntimeException e) {
                // stop() right after start() has no valid data to write.
                Log.e(TAG, "录音停止失败", e);
            }
        }
        mMediaRecorder.release();
        mMediaRecorder = null;
        isRecording = false;
        // With both flags down, the next start goes through prepare and a new file.
        isPrepared = false;
    }

    private void deleteFile() {
        if (mCurrentFilePath != null) {
            File file = new File(mCurrentFilePath);
            if (file.exists()) {
                file.delete();
            }
        }
    }
}
