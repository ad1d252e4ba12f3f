/*
 * onSensorChanged keeps three pieces of state between samples: the previous vector length, whether
 * the signal has been rising, and the time of the last step. A step is counted only at the moment
 * the signal turns down, judging the previous sample as the peak. The constructor loads the saved
 * total before registering, and every counted step is written back and reported.
 */
package com.privaro.step;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

/**
 * 加速度传感器计步：对加速度的模取波峰，波峰超过阈值且与上一步的间隔不小于最小间隔时记一步。
 * 与硬件计步器一样回调累计步数；累计值保存在本地，应用重启后接着累计。
 */
public class StepSensorAcceleration extends StepSensorBase {

    /** 波峰阈值（m/s²），静止时的模约为重力 9.8 */
    private static final float PEAK_THRESHOLD = 11.0f;
    /** 两步之间的最小间隔（毫秒） */
    private static final long MIN_STEP_INTERVAL_MS = 250;

    private static final String PREFS_NAME = "step_sensor_acceleration";
    private static final String KEY_TOTAL = "total_step";

    private final SharedPreferences preferences;
    private int stepCount;
    private float lastMagnitude = 0;
    private boolean rising = false;
    /**
     * Starts one interval below zero, so a peak at timestamp 0 already passes the spacing test.
     */
    private long lastStepTimeMs = -MIN_STEP_INTERVAL_MS;

    public StepSensorAcceleration(Context context, StepCallBack stepCallBack) {
        super(context, stepCallBack);
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        stepCount = preferences.getInt(KEY_TOTAL, 0);
        registerStepListener(Sensor.TYPE_ACCELEROMETER, SensorManager.SENSOR_DELAY_GAME);
        // Like the step counter on registration, report the current total once.
        if (isAvailable && stepCallBack != null) {
            stepCallBack.Step(stepCount);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        float magnitude = (float) Math.sqrt(x * x + y * y + z * z);
        // Sensor timestamps are in nanoseconds; for example, 1,500,000,000 ns becomes 1500 ms.
        long timeMs = event.timestamp / 1000000L;

        // Equal samples change nothing, so a flat top keeps rising set and counts once when the
        // fall begins. For example, 10, 12, 12, 11 with the last step over 250 ms earlier counts
        // one step at the 12.
        if (magnitude > lastMagnitude) {
            rising = true;
        } else if (magnitude < lastMagnitude) {
            // The previous sample was a peak: the signal rose to it and now falls.
            if (rising && lastMagnitude >= PEAK_THRESHOLD
                    && timeMs - lastStepTimeMs >= MIN_STEP_INTERVAL_MS) {
                lastStepTimeMs = timeMs;
                stepCount++;
                preferences.edit().putInt(KEY_TOTAL, stepCount).apply();
                if (stepCallBack != null) {
                    stepCallBack.Step(stepCount);
                }
            }
            rising = false;
        }
        lastMagnitude = magnitude;
    }
}
