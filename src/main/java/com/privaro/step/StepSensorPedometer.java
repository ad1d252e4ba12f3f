/*
 * Relays the hardware step counter: registration happens in the constructor, and every event
 * passes the counter's float total, truncated to int, straight to the callback.
 */
package com.privaro.step;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

/**
 * 硬件计步传感器（Sensor.TYPE_STEP_COUNTER）。传感器给出开机以来的累计步数，
 * 当天步数由调用方减去当天第一次收到的累计值得到。
 */
public class StepSensorPedometer extends StepSensorBase {

    public StepSensorPedometer(Context context, StepCallBack stepCallBack) {
        super(context, stepCallBack);
        registerStepListener(Sensor.TYPE_STEP_COUNTER, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Events from other sensor types, and events with a null callback, are ignored.
        if (event.sensor.getType() == Sensor.TYPE_STEP_COUNTER && stepCallBack != null) {
            stepCallBack.Step((int) event.values[0]);
        }
    }
}
