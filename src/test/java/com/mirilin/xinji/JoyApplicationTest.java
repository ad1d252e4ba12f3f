package com.mirilin.xinji;

import com.privaro.TestSupport;
import com.privaro.utils.CacheManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import servicestub.ServiceServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class JoyApplicationTest {

    /** The bodies of the logins the app sends, in order. */
    private static final List<String> logins = new CopyOnWriteArrayList<>();
    private static HttpServer hop;
    private static String servicePort;

    /**
     * Before the application is made: the server up, no profile left cached by earlier tests of this
     * JVM, and a hop in front of the server that keeps each login's body and passes every request on.
     */
    @BeforeClass
    public static void serverAndEmptyCache() throws IOException {
        int port = Integer.getInteger("http.proxyPort");
        ServiceServer.start(port);
        CacheManager.clearAll();
        Proxy service = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        hop = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        hop.createContext("/", ex -> {
            byte[] body = ex.getRequestBody().readAllBytes();
            if (ex.getRequestURI().getPath().endsWith("member/login")) {
                logins.add(new String(body, StandardCharsets.UTF_8));
            }
            HttpURLConnection on = (HttpURLConnection) ex.getRequestURI().toURL().openConnection(service);
            on.setRequestMethod(ex.getRequestMethod());
            if (body.length > 0) {
                on.setDoOutput(true);
                on.getOutputStream().write(body);
            }
            byte[] reply = on.getInputStream().readAllBytes();
            ex.sendResponseHeaders(on.getResponseCode(), reply.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply);
            }
        });
        hop.start();
        servicePort = System.setProperty("http.proxyPort", String.valueOf(hop.getAddress().getPort()));
    }

    @AfterClass
    public static void hopGone() {
        System.setProperty("http.proxyPort", servicePort);
        hop.stop(0);
    }

    // A1: the app start caches the app id, logs in with it and without a profile, and caches the reply.
    @Test
    public void appStartInitialisesSdkAndLogsIn() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof JoyApplication);
        CacheManager cache = CacheManager.getInstance(RuntimeEnvironment.getApplication(), "TASK_SDK2.0");
        assertEquals("ty_xjapp", cache.read("cache_appid", ""));
        assertTrue(TestSupport.waitFor(() -> !cache.read("cache_profile_id", "").isEmpty()));
        assertEquals(165, cache.read("height", 0));
        assertEquals(60, cache.read("weight", 0));
        assertFalse(logins.isEmpty());
        assertTrue(logins.get(0), ("&" + logins.get(0) + "&").contains("&appId=ty_xjapp&"));
    }
}
