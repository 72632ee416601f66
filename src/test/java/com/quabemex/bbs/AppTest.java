package com.quabemex.bbs;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the app's tests: the API server runs, and the app's start-up work (session, anonymous
 * user) ends within the test whose application began it, before Robolectric tears it down.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @BeforeClass
    public static void startServer() {
        Device.server();
    }

    @After
    public void finishStartUp() {
        Device.waitUntil("the app's start-up", () -> BBSApplication.getInstance().isAppInited());
    }
}
