/*
 * Feeds accelerometer readings, with the whole magnitude on the z axis, into a day started without
 * a step counter. Steps are expected from peaks: a peak counts only when it is high enough and far
 * enough in time after the last counted step.
 */
package com.privaro.step;

import android.hardware.Sensor;

import com.privaro.manager.MiaoPrivaRoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.privaro.TestSupport.sense;
import static com.privaro.TestSupport.startDayWith;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StepSensorAccelerationTest {

    @Test
    public void withoutAStepCounterEachHighEnoughPeakOfAccelerationIsOneStep() {
        Sensor accelerometer = startDayWith(Sensor.TYPE_ACCELEROMETER);
        float[] magnitudes = {9.8f, 12.5f, 9.8f, // a step
                10.5f, 9.8f,                      // too low for a step
                12.5f, 9.8f,                      // a step
                12.5f, 9.8f};                     // too soon after the last step
        // Peaks fall at 100, 300, 500 and 650 ms: 10.5 is below the threshold, and 650 is only 150
        // ms after the step at 500, so only 100 and 500 count.
        long[] timesMs = {0, 100, 200, 300, 400, 500, 600, 650, 700};
        for (int i = 0; i < magnitudes.length; i++) {
            sense(accelerometer, timesMs[i], 0, 0, magnitudes[i]);
        }
        assertEquals(2, MiaoPrivaRoManager.getInstance().getIntradayStep());
    }
}
