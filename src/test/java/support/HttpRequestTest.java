/*
 * Sends HttpRequest through a GameServer started for each test. setUp puts that server's address
 * in the static localServer, so requests written for other hosts over http or https reach it.
 * tearDown clears the static field before stopping the server, so a later test cannot aim at a
 * stopped server.
 */
package support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        server = new GameServer(0);
        HttpRequest.localServer = server.address();
    }

    @After
    public void tearDown() {
        HttpRequest.localServer = null;
        server.stop();
    }

    private static HashMap<String, String> params(String... kv) {
        HashMap<String, String> map = new HashMap<>();
        // Arguments are taken as key and value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < kv.length; i += 2) map.put(kv[i], kv[i + 1]);
        return map;
    }

    @Test
    public void settingSendsPostsToThisMachineWithTheirBodyIntact() {
        // The data holds +, =, &, a space, a non-ASCII letter, / and %. The get must echo it back
        // whole after the put, so the encoding has to survive both ways.
        String data = "a+b=c&d é/%";
        assertEquals("oKPs", new HttpRequest("https://sync.example/synchro.php",
                params("task", "put", "random", "77", "data", data)).fetchPost());
        assertEquals("oKPs" + data, new HttpRequest("http://sync.example/synchro.php",
                params("task", "get", "random", "77")).fetchPost());
    }

    @Test
    public void settingKeepsPathAndQueryOfGets() {
        new HttpRequest("https://scores.example/games/newelements.php",
                params("typ", "0", "punkty", "500")).fetchPost();
        assertEquals("o;2;6", new HttpRequest("http://developer.example/games/p.php",
                params("s", "400", "g", "0", "v", "1")).fetchGet());
    }

    @Test
    public void unsetLeavesTheUrlAsWrittenAndFailedStatusGivesNull() {
        String address = HttpRequest.localServer;
        HttpRequest.localServer = null;
        // With localServer null, the URL is used as written, and here it names the server's own
        // address directly.
        assertEquals("o;1;6", new HttpRequest("http://" + address + "/p.php", params("s", "1", "g", "0")).fetchGet());
        // A request with no parameters gets a failed status, and fetchGet gives null for it.
        assertNull(new HttpRequest("http://" + address + "/p.php", params()).fetchGet());
    }
}
