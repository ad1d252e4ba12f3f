/*
 * Drives MiaoPrivaRoManager and TaskClientManager under Robolectric. Step sensor readings fed
 * through TestSupport.sense must become the day's steps, distance and calorie, with the day's
 * first reading as baseline. A file download and an SDK start run against the server from
 * startServer. One test instead routes all HTTP to its own ServiceServer through the default
 * ProxySelector, to see the request that taskComplete sends.
 */
package com.privaro.manager;

import android.hardware.Sensor;
import android.os.Environment;

import com.privaro.utils.CacheManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import servicestub.ServiceServer;

import static com.privaro.TestSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MiaoPrivaRoManagerTest {

    private final MiaoPrivaRoManager sdk = MiaoPrivaRoManager.getInstance();

    @Test
    public void todaysStepsDistanceAndCalorieFromTheStepCounter() {
        Sensor counter = startDayWith(Sensor.TYPE_STEP_COUNTER);
        // The weight of 50 is the 50 in the calorie figure below.
        CacheManager.getInstance(RuntimeEnvironment.getApplication(), "TASK_SDK2.0").save("weight", 50);

        sense(counter, 0, 12000); // the day's first reading is its baseline
        assertEquals(0, sdk.getIntradayStep());
        assertEquals("0.01", sdk.getDistance());
        assertEquals("0", sdk.getCalorie());

        sense(counter, 1000, 15500);
        // 15500 − 12000 = 3500 steps since the baseline; 3500 × 0.0006 = 2.1 matches the distance
        // below, the same factor the calorie figure uses.
        assertEquals(3500, sdk.getIntradayStep());
        assertEquals("2.10", sdk.getDistance());
        // 110.25 is given as the whole number 110.
        assertEquals("110", sdk.getCalorie()); // 3500 * 0.0006 / 4 * 60 * 14 * 50 / 200 = 110.25
    }

    @Test
    public void stepCounterRestartedDuringTheDayCountsFromZero() {
        Sensor counter = startDayWith(Sensor.TYPE_STEP_COUNTER);
        sense(counter, 0, 12000);
        sense(counter, 1000, 300); // the device restarted: its counter starts again at 0
        // A reading below the baseline counts as a restart: the day gets the new 300, not 300 −
        // 12000.
        assertEquals(300, sdk.getIntradayStep());
    }

    @Test
    public void loadFileDownloadsIntoTheMoviesFolder() throws Exception {
        startServer();
        // The download lands under a fixed name in the app's external Movies folder, whatever name
        // the URL ends in.
        File target = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_MOVIES), "miaosdk/haha.mp4");
        TaskClientManager.getInstance().loadFile("http://api.service.example/app/thumb/%E7%B1%B3%E9%A5%AD.png");
        // waitFor polls until more than 8 bytes are on disk, enough for the header check.
        assertTrue(waitFor(() -> target.length() > 8));
        byte[] head = Files.readAllBytes(target.toPath());
        // Bytes 1 to 3 of a PNG signature spell PNG, so the file holds the served image bytes
        // unchanged.
        assertEquals("PNG", new String(head, 1, 3, StandardCharsets.US_ASCII));
    }

    @Test
    public void loginReplyIsCachedThoughAnotherRequestFollowsAtOnce() throws Exception {
        startServer();
        CacheManager.clearAll(); // no profile cached: initSDK logs in
        TaskClientManager.getInstance().initSDK(RuntimeEnvironment.getApplication(), "ty_xjapp");
        // Sent at once, before the login reply can have come back; the profile id must still be
        // saved.
        sdk.taskComplete(1);
        // A non-empty profile id shows that the login reply reached the cache.
        assertTrue(waitFor(() -> !sdk.getProfileId().isEmpty()));
    }

    @Test
    public void taskCompleteReachesTheServer() throws Exception {
        // A server of this test's own in the stand-in's place: it keeps each request it is sent.
        ServiceServer own = ownServer();
        // Kept so finally can restore it; a leftover selector would send later tests' requests to
        // a stopped server.
        ProxySelector before = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Every URI, whatever its host, goes through an HTTP proxy at own's port on the
                // loopback address, so the request meant for api.service.example arrives at own.
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getLoopbackAddress(), own.port())));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        try {
            sdk.taskComplete(42);
            // The space after the path keeps a longer path that begins the same way from matching.
            assertTrue(waitFor(() -> own.received().toString().contains("/task/complete ")));
        } finally {
            ProxySelector.setDefault(before);
            own.stop();
        }
        // own's received list is still read after stop.
        String request = own.received().stream().filter(r -> r.contains("/task/complete ")).findFirst().get();
        // The request must go out as a POST to the task/complete path over https, with taskId 42
        // among its parameters.
        assertTrue(request, request.startsWith("POST https://api.service.example/app/task/complete "));
        assertTrue(request, request.contains("taskId=42"));
    }
}
