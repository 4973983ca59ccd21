/*
 * Checks that RemoteConfig takes a value from the server over the default and keeps it in
 * PrefsStore. The store is reset first so that values cached by earlier tests do not count. The
 * fetch finishes in the background, so the test polls every 20 ms, for at most 250 times (5 s),
 * until the default 24 changes. A second RemoteConfig built on the same store, after the server
 * has stopped, must still see 12.
 */
package support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
    private GameServer server;

    @After
    public void tearDown() {
        HttpRequest.localServer = null;
        server.stop();
    }

    @Test
    public void remotePrefOverridesDefaultAndStaysCachedForTheNextLaunch() throws Exception {
        server = new GameServer(0);
        HttpRequest.localServer = server.address();
        server.setPref("specialDTh", "12");
        PrefsStore.reset();
        PrefsStore prefs = PrefsStore.getInstance(RuntimeEnvironment.getApplication());

        RemoteConfig config = new RemoteConfig("NEWELEMENTS", prefs, 1, false);
        for (int i = 0; i < 250 && config.getInt("specialDTh", 24) == 24; i++) Thread.sleep(20);
        assertEquals(12, config.getInt("specialDTh", 24));
        // A key the server never sent gives back the default passed in.
        assertTrue(config.getBoolean("missing", true));

        // The next launch reads the cache without asking the server again.
        server.stop();
        assertEquals(12, new RemoteConfig("NEWELEMENTS", prefs, 2, false).getInt("specialDTh", 24));
    }
}
