/*
 * Subclasses inherit a hook that starts ServiceServer on the http.proxyPort port before any of
 * their tests.
 */
package com.privaro;

import org.junit.BeforeClass;

import servicestub.ServiceServer;

/** Base of the tests whose app start (its login) must already reach the service stand-in. */
public abstract class ServiceTest {

    @BeforeClass
    public static void startService() {
        ServiceServer.start(Integer.getInteger("http.proxyPort"));
    }
}
