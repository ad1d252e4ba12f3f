package com.mirilin.xinji;

import com.privaro.TestSupport;
import com.privaro.utils.CacheManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import servicestub.ServiceServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class JoyApplicationTest {

    /** Before the application is made: the server up, and no profile left cached by earlier tests of this JVM. */
    @BeforeClass
    public static void serverAndEmptyCache() {
        ServiceServer.start(Integer.getInteger("http.proxyPort"));
        CacheManager.clearAll();
    }

    // A1: the app start caches the app id, logs in without a profile and caches the reply.
    @Test
    public void appStartInitialisesSdkAndLogsIn() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof JoyApplication);
        CacheManager cache = CacheManager.getInstance(RuntimeEnvironment.getApplication(), "TASK_SDK2.0");
        assertEquals("ty_xjapp", cache.read("cache_appid", ""));
        assertTrue(TestSupport.waitFor(() -> !cache.read("cache_profile_id", "").isEmpty()));
        assertEquals(165, cache.read("height", 0));
        assertEquals(60, cache.read("weight", 0));
    }
}
