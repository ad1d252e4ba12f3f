/*
 * Shared base for the step sensors. The constructor stores the context and callback and looks up
 * the SensorManager. Subclasses call registerStepListener from their own constructors to attach
 * this listener and set isAvailable, then implement onSensorChanged.
 */
package com.privaro.step;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 计步传感器的基类。子类在构造时注册传感器监听，isAvailable 表示注册是否成功；
 * 每次步数变化都把累计步数交给 StepCallBack。
 */
public abstract class StepSensorBase implements SensorEventListener {

    protected Context context;
    /**
     * May be null; the subclasses check it before each report.
     */
    protected StepCallBack stepCallBack;
    protected SensorManager sensorManager;
    protected boolean isAvailable = false;

    public StepSensorBase(Context context, StepCallBack stepCallBack) {
        this.context = context;
        this.stepCallBack = stepCallBack;
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * 步数回调，stepNum 为累计步数
     */
    public interface StepCallBack {
        void Step(int stepNum);
    }

    public boolean isAvailable() {
        return isAvailable;
    }

    /**
     * 注册 sensorType 类型的默认传感器，成功时 isAvailable 为 true
     */
    protected void registerStepListener(int sensorType, int samplingPeriodUs) {
        if (sensorManager == null) {
            isAvailable = false;
            return;
        }
        Sensor sensor = sensorManager.getDefaultSensor(sensorType);
        // False when the device has no default sensor of that type or when registration is
        // refused.
        isAvailable = sensor != null && sensorManager.registerListener(this, sensor, samplingPeriodUs);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
