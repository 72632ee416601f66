package com.quabemex.bbs;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the app's tests: the API server runs, the announces a test makes are dropped after it,
 * and the app's start-up work (session, anonymous user) ends within the test whose application
 * began it, before Robolectric tears it down.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    private int mFirstId;

    @BeforeClass
    public static void startServer() {
        Device.server();
    }

    @Before
    public void rememberIds() {
        mFirstId = Device.server().state.nextAnnounceId.get();
    }

    /** Drops the announces this test made, so the shared server's feed stays as seeded. */
    @After
    public void dropOwnAnnounces() {
        Device.server().state.announces.keySet().removeIf(id -> id >= mFirstId);
    }

    @After
    public void finishStartUp() {
        Device.waitUntil("the app's start-up", () -> BBSApplication.getInstance().isAppInited());
    }
}
