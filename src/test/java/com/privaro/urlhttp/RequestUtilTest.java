/*
 * Sends requests through UrlHttpUtil and records in Answer what the callback got and on which
 * thread. The requests are a form POST to the login URL of the server from startServer, a POST to
 * a path that server does not know, and a GET to a port nobody listens on. Each test polls
 * Answer.arrived with waitFor before checking.
 */
package com.privaro.urlhttp;

import android.os.Looper;

import com.privaro.Urls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import static com.privaro.TestSupport.startServer;
import static com.privaro.TestSupport.waitFor;
import static org.junit.Assert.*;

/** Requests through UrlHttpUtil: the answer comes to the callback on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class RequestUtilTest {

    /** What the callback got, and whether on the main thread. */
    private static class Answer extends CallBackUtil.CallBackString {
        /**
         * volatile so the values the callback writes are seen by the polling in waitFor, whichever
         * thread runs it.
         */
        volatile String response;
        /**
         * An Integer, not an int, so null means onFailure never ran; -1 and 404 are both real
         * codes here.
         */
        volatile Integer code;
        volatile String message;
        volatile boolean onMainThread;

        @Override
        public void onFailure(int code, String errorMessage) {
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            message = errorMessage;
            this.code = code;
        }

        @Override
        public void onResponse(String response) {
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            this.response = response;
        }

        boolean arrived() {
            return response != null || code != null;
        }
    }

    @Test
    public void replyGoesToOnResponse() throws Exception {
        startServer();
        Map<String, String> form = new HashMap<>();
        form.put("appId", "ty_xjapp");
        form.put("identity", "rq-7");
        Answer answer = new Answer();
        UrlHttpUtil.postWithParams(Urls.loginUrl(), form, answer);
        assertTrue(waitFor(answer::arrived));
        assertTrue(answer.onMainThread);
        assertNull(answer.code);
        // The server echoes the identity back as profileId.
        assertTrue(answer.response, answer.response.contains("\"profileId\":\"rq-7\""));
    }

    @Test
    public void errorStatusAndUnreachableHostGoToOnFailure() throws Exception {
        startServer();
        Answer notFound = new Answer();
        UrlHttpUtil.postWithParams("http://api.service.example/app/no/such/api", new HashMap<>(), notFound);
        assertTrue(waitFor(notFound::arrived));
        assertTrue(notFound.onMainThread);
        // An error status goes to onFailure, with the status as code and the server's text in the
        // message.
        assertEquals(Integer.valueOf(404), notFound.code);
        assertTrue(notFound.message, notFound.message.contains("no such api"));

        int closedPort;
        // Binding to port 0 gets a free port; closing the socket at once leaves that port with no
        // listener, so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Answer unreachable = new Answer();
        UrlHttpUtil.get("http://127.0.0.1:" + closedPort + "/", null, null, unreachable);
        assertTrue(waitFor(unreachable::arrived));
        assertTrue(unreachable.onMainThread);
        // A connection that fails gives code -1 and no response.
        assertEquals(Integer.valueOf(-1), unreachable.code);
        assertNull(unreachable.response);
    }
}
