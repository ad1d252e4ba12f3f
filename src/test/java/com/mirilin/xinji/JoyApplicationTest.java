/*
 * Robolectric test of JoyApplication's start-up: the app id is cached, a login is posted, and the
 * reply is written into the "TASK_SDK2.0" cache. The class setup runs before Robolectric creates
 * the application, so the start-up login reaches this test's own ServiceServer. The server's
 * received list is read afterwards.
 */
package com.mirilin.xinji;

import com.privaro.TestSupport;
import com.privaro.utils.CacheManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import servicestub.ServiceServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class JoyApplicationTest {

    private static ServiceServer server;
    private static String servicePort;

    /**
     * Before the application is made: no profile left cached by earlier tests of this JVM, and the
     * proxy setting pointed at a server of this test's own, which keeps each request it is sent.
     */
    @BeforeClass
    public static void ownServerAndEmptyCache() throws IOException {
        CacheManager.clearAll();
        server = TestSupport.ownServer();
        String port = String.valueOf(server.port());
        // System.setProperty returns the previous value, which is kept so serviceBack can put the
        // earlier port back for other test classes.
        servicePort = System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyPort", port);
    }

    @AfterClass
    public static void serviceBack() {
        System.setProperty("http.proxyPort", servicePort);
        System.setProperty("https.proxyPort", servicePort);
        server.stop();
    }

    // A1: the app start caches the app id, logs in over https with it and without a profile, and caches the reply.
    @Test
    public void appStartInitialisesSdkAndLogsIn() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof JoyApplication);
        // The cache name must match the one the SDK writes to, or every read returns its default.
        CacheManager cache = CacheManager.getInstance(RuntimeEnvironment.getApplication(), "TASK_SDK2.0");
        assertEquals("ty_xjapp", cache.read("cache_appid", ""));
        // Login finishes in the background, so the profile id is polled until it is non-empty
        // before the reply's other fields are read.
        assertTrue(TestSupport.waitFor(() -> !cache.read("cache_profile_id", "").isEmpty()));
        assertEquals(165, cache.read("height", 0));
        assertEquals(60, cache.read("weight", 0));
        String login = server.received().get(0);
        // Each received entry holds the method, the URL and the body, separated by spaces.
        assertTrue(login, login.startsWith("POST https://api.service.example/app/member/login "));
        // Wrapping the body in & on both sides lets a plain contains match appId=ty_xjapp as a
        // whole parameter, whether it comes first, last or in between.
        assertTrue(login, ("&" + login.substring(login.lastIndexOf(' ') + 1) + "&").contains("&appId=ty_xjapp&"));
    }
}
