/*
 * Captures raw PCM on a background thread that copies AudioRecord reads into a new file until the
 * volatile isRecording flag drops. startRecording creates the AudioRecord once and reuses it
 * across takes, starts it, and spawns the writer. stopRecording clears the flag, stops the
 * recorder and joins the thread. release does the same and then frees the AudioRecord. The
 * caller's thread and the writer share only isRecording, plus the recorder and buffer size handed
 * over as locals.
 */
package com.privaro.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * 录音管理（AudioRecord）：16 kHz、单声道、16 位的原始 PCM 数据写入文件（.pcm），供语音识别上传。
 */
public class AudioRecordManager {

    private static final String TAG = AudioRecordManager.class.getSimpleName();
    /**
     * At 16000 Hz with 16-bit mono samples, one second of audio is 32000 bytes.
     */
    private static final int SAMPLE_RATE = 16000;
    private static final int CHANNEL = AudioFormat.CHANNEL_IN_MONO;
    private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;

    private static AudioRecordManager mInstance;

    private AudioRecord mAudioRecord;
    private int mBufferSize;
    private Thread mRecordThread;
    /**
     * Volatile so the writer thread sees the stop made on the caller's thread.
     */
    private volatile boolean isRecording;
    private String mFilePath;

    private AudioRecordManager() {
    }

    public static AudioRecordManager getInstance() {
        if (mInstance == null) {
            synchronized (AudioRecordManager.class) {
                if (mInstance == null) {
                    mInstance = new AudioRecordManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * 开始录音，录音文件保存在 dir 目录下
     */
    public void startRecording(String dir) {
        if (isRecording) {
            return;
        }
        // Cleared first so a failed start leaves getFilePath returning null rather than the
        // previous take's path.
        mFilePath = null;
        if (mAudioRecord == null) {
            mBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL, ENCODING);
            if (mBufferSize <= 0) {
                // Fallback when getMinBufferSize reports an error: 16000 * 2 / 10 = 3200 bytes, a
                // tenth of a second.
                mBufferSize = SAMPLE_RATE * 2 / 10;
            }
            mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL, ENCODING, mBufferSize);
        }
        try {
            mAudioRecord.startRecording();
        } catch (IllegalStateException e) {
            // The recorder cannot start without the record permission.
            Log.e(TAG, "录音启动失败", e);
            // Frees the recorder so the next start builds a new one. The stopRecording inside
            // release returns at once because isRecording is still false.
            release();
            return;
        }

        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        final File file = new File(folder, UUID.randomUUID().toString() + ".pcm");
        mFilePath = file.getAbsolutePath();
        // Set before the thread starts; otherwise the write loop could exit before its first read.
        isRecording = true;
        // The thread works on local copies rather than reading the fields.
        final AudioRecord audioRecord = mAudioRecord;
        final int bufferSize = mBufferSize;
        mRecordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                writeAudioFile(audioRecord, bufferSize, file);
            }
        });
        mRecordThread.start();
    }

    /**
     * 停止录音；返回时录音文件已写完
     */
    public void stopRecording() {
        if (!isRecording) {
            return;
        }
        // Clearing the flag ends the write loop once its current read returns.
        isRecording = false;
        try {
            mAudioRecord.stop();
        } catch (IllegalStateException e) {
            Log.e(TAG, "录音停止失败", e);
        }
        if (mRecordThread != null) {
            try {
                // Waits until the last bytes are written and the file is closed, so the path holds
                // a complete recording once this returns.
                mRecordThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            mRecordThread = null;
        }
    }

    public String getFilePath() {
        return mFilePath;
    }

    /**
     * 释放录音器
     */
    public void release() {
        stopRecording();
        if (mAudioRecord != null) {
            mAudioRecord.release();
            mAudioRecord = null;
        }
    }

    private void writeAudioFile(AudioRecord audioRecord, int bufferSize, File file) {
        byte[] buffer = new byte[bufferSize];
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Each pass writes at most bufferSize bytes, for example 3200 with the fallback size.
            while (isRecording) {
                int read = audioRecord.read(buffer, 0, buffer.length);
                // read returns 0 or a negative error code on failure, so only positive counts are
                // written.
                if (read > 0) {
                    out.write(buffer, 0, read);
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "录音写入失败", e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
