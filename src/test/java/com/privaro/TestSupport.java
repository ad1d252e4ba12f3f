/*
 * Helpers for the privaro tests. They start the shared ServiceServer on the http.proxyPort port,
 * or a private one on a free port. waitFor() polls a condition while running the main looper.
 * startDayWith() gives the device one step sensor and starts the task SDK, after which sense()
 * feeds that sensor's readings to its listeners.
 */
package com.privaro;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.privaro.manager.TaskClientManager;
import com.privaro.utils.CacheManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import servicestub.ServiceServer;

import static org.robolectric.Shadows.shadowOf;

/** Shared by the privaro tests: the service stand-in, replies through the main looper, and the device's step sensors. */
public final class TestSupport {

    private TestSupport() {
    }

    public static void startServer() {
        ServiceServer.start(Integer.getInteger("http.proxyPort"));
    }

    /** A service stand-in of the caller's own on a free port, so that it holds just the requests the caller makes it. */
    public static ServiceServer ownServer() throws IOException {
        int port;
        // Binding port 0 makes the system pick a free port; the socket is closed before start so
        // ServiceServer can bind it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        return ServiceServer.start(port);
    }

    /** Runs the main looper until done holds, for at most 10 s; returns whether it holds. */
    public static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each round, so it returns at once when it already holds;
        // idle() runs only tasks that are already due and does not move the looper's clock.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Rechecked after the last round; false means a timeout, and the caller must assert on it.
        return done.getAsBoolean();
    }

    /**
     * A device with only this step sensor, on a day with no reading yet: adds the sensor and
     * initialises the task SDK as the app does at start.
     */
    public static Sensor startDayWith(int sensorType) {
        Application app = RuntimeEnvironment.getApplication();
        // Cleared before initSDK, so the SDK's start sees a day with no reading.
        CacheManager.getInstance(app, "TASK_SDK2.0").save("currenttime", "");
        Sensor sensor = ShadowSensor.newInstance(sensorType);
        // The sensor is added before initSDK, so it is already on the device when the SDK starts.
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(sensor);
        TaskClientManager.getInstance().initSDK(app, "ty_xjapp");
        return sensor;
    }

    /** The sensor reports these values at timeMs. */
    public static void sense(Sensor sensor, long timeMs, float... values) {
        SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Timestamps are in nanoseconds, computed in long: 1500 ms becomes 1,500,000,000 ns.
        shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(values).setTimestamp(timeMs * 1000000L).build());
    }
}
