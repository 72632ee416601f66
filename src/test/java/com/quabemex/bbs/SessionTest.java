/*
 * Checks how API calls recover when the server no longer knows the session. The first test clears
 * the stub server's sessions and pulls the feed, expecting a new session, no error dialog and a
 * filled list. The second points the API address at a local HttpServer that answers every
 * non-session call with SessionRequired and counts requests per path. It then runs
 * GetSearchFormCmd synchronously to count repeats, and restores the address and stops the server
 * in finally.
 */
package com.quabemex.bbs;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.quabemex.bbs.activity.MainActivity;
import com.quabemex.bbs.controller.actions.commands.GetSearchFormCmd;
import com.quabemex.bbs.controller.api.ApiManager;
import com.quabemex.bbs.model.UserModel;
import com.quabemex.bbs.model.api.ApiErrorData;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import bbs.stub.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Job 4 of the push issue: a call the server answers with SessionRequired gets a new session and is repeated once. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest extends AppTest {

    @Test
    public void afterTheServerLostItsSessionsTheUserStillSeesTheFeed() {
        MainActivity main = Device.startToFeed();
        State state = Device.server().state;

        // The server restarts and knows no session; the user pulls the feed down.
        String before = UserModel.getInstance().getSession();
        // Clearing the map leaves the app's stored session unknown to the server.
        state.sessions.clear();
        SwipeRefreshLayout layout = main.findViewById(R.id.announces_feed_fragment_refresh_layout);
        FeedSteps.pullToRefresh(main);
        // Waiting for the spinner to stop lets the repeated call finish before the session and
        // list are checked.
        Device.waitUntil("the refreshed feed", () -> !layout.isRefreshing());
        assertNotEquals(before, UserModel.getInstance().getSession());
        assertTrue(state.sessions.containsKey(UserModel.getInstance().getSession()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(((RecyclerView) main.findViewById(R.id.announces_feed_fragment_listview)).getAdapter().getItemCount() > 3);
    }

    @Test
    public void aSessionRequiredCallIsRepeatedOnceAndOnlyAfterANewSession() throws Exception {
        // Start-up must finish against the usual server before the API address is switched below.
        Device.waitUntil("the app's start-up", () -> BBSApplication.getInstance().isAppInited());
        Map<String, Integer> calls = new ConcurrentHashMap<>();
        // A one-element array lets the handler lambda see the change made later in the test.
        boolean[] giveSession = {true};
        // Port 0 lets the system pick a free loopback port; the real one is read back through
        // getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A server that hands out sessions but then never knows them.
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            calls.merge(path, 1, Integer::sum);
            // The count is merged before the answer is built, so the first session request gets
            // s1, a second would get s2.
            String answer = !path.endsWith("/session/") ? "{\"errorCode\":1,\"exception\":{\"type\":\"SessionRequired\"}}"
                    : giveSession[0] ? "{\"sid\":\"s" + calls.get(path) + "\"}" : "{\"errorCode\":2,\"exception\":{\"type\":\"UnknownError\"}}";
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        String apiUrl = System.getProperty("bbs.api.url");
        System.setProperty("bbs.api.url", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            GetSearchFormCmd command = new GetSearchFormCmd(null, -1);
            command.run();
            assertFalse(command.getSuccessful());
            // Two search calls and one session call: the first SessionRequired gets a new session
            // and one repeat, and the repeat's SessionRequired is not retried again.
            assertEquals(2, (int) calls.get("/v5.2.75.5/announce/search/"));
            assertEquals(1, (int) calls.get("/v5.2.75.5/session/"));
            assertEquals("s1", UserModel.getInstance().getSession());
            assertEquals(ApiManager.ErrorCase.UnknownError, ((ApiErrorData) command.getResultData()).getCase());

            // No session given: no repeat.
            calls.clear();
            // Now the session request fails, so the search is not repeated: one call on each path.
            giveSession[0] = false;
            command = new GetSearchFormCmd(null, -1);
            command.run();
            assertFalse(command.getSuccessful());
            assertEquals(1, (int) calls.get("/v5.2.75.5/announce/search/"));
            assertEquals(1, (int) calls.get("/v5.2.75.5/session/"));
        } finally {
            // Restored even on failure, since system properties are process-wide and later tests
            // read this one.
            System.setProperty("bbs.api.url", apiUrl);
            server.stop(0);
        }
    }

}
