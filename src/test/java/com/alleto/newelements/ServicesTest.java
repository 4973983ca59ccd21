/*
 * Runs the game's online features through the app's own classes inside Robolectric, against a
 * harness that starts the app together with a local HTTP server. The features covered are cloud
 * export and import of level scores, posting scores and filling the level grid from the compare
 * reply, uploading one score and showing its position toast, and downloading a posted special
 * level with its fallback to the saved copy. Each test gets a fresh harness in setUp and closes it
 * in tearDown. Callbacks append to a shared list, and a test polls that list's size to know when
 * an asynchronous request has finished.
 */
package com.alleto.newelements;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.usage.UsageTracker;
import game.CloudSync;
import game.SaveGame;
import support.HttpRequest;

/** The game's web services through the app's own classes, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    private AppHarness h;
    /**
     * A copy-on-write list, because request callbacks add to it from other threads while the test
     * thread reads its size inside await.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Each test builds its own harness and server, so scores or levels posted by one test are
        // not seen by the next.
        h = AppHarness.withServer().start(0, 480, 800);
    }

    @After
    public void tearDown() {
        // Runs even when an assertion fails, so the harness and its server are always released.
        h.close();
    }

    /** Waits without moving the main looper's clock on. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        AppHarness.await(Duration.ZERO, done);
    }

    @Test
    public void exportThenImportRestoresScoreTablesAndWrongCodeReportsTheError() throws Exception {
        // Each outcome is recorded as "done" or as "error" followed by its code, so the final list
        // shows the order and the kind of every sync.
        CloudSync.Listener listener = new CloudSync.Listener() {
            public void onDone() { results.add("done"); }
            public void onError(int code) { results.add("error" + code); }
        };
        UsageTracker scores = h.g.getLevelScores(0);
        scores.record(2, 345, true, false);
        new CloudSync(listener).startExport(h.g);
        await(() -> results.size() == 1);

        // Clearing level 2's hits before importing proves that the 345 read back afterwards comes
        // from the import and not from memory.
        scores.reset(2, true);
        assertFalse(scores.hasHits(2));
        // The first level's seed serves as the import code; appending a digit at the next import
        // gives a code that fails with onError(1).
        new CloudSync(listener).startImport(h.g, "" + h.g.levels[0].seed);
        await(() -> results.size() == 2);
        assertEquals(345, h.g.getLevelScores(0).getMaxCount(2));

        new CloudSync(listener).startImport(h.g, h.g.levels[0].seed + "9");
        await(() -> results.size() == 3);
        assertEquals("[done, done, error1]", results.toString());
    }

    @Test
    public void compareReplyFillsTheLevelGridWithTheBestPostedScores() throws Exception {
        // The scores go out as one semicolon-separated string, and the server's reply text is
        // recorded for the wait below.
        new ScoreSubmitter().submitScores("150;90;240", new ScoreSubmitter.ScoreCallback() {
            public void onSuccess(String reply) { results.add(reply); }
            public void onError() { }
            public void onBusy() { }
        }, 0, 1, h.g);
        await(() -> results.size() == 1);

        // A player without scores asks for the others' results when the level grid opens, once the
        // game thread has laid the screen out.
        h.g.screen.startThread();
        await(() -> h.g.screen.footerBar != null);
        // Opening the grid with -1 sends the compare request for a player without scores.
        new ScoreScreen(h.g, -1, 0);
        UsageTracker scores = h.g.getLevelScores(0);
        // Polls until the reply has set level 1's extra to 90, the second posted value; the first
        // level then holds 150.
        await(() -> scores.getExtra(1) == 90);
        // Ends the game thread before the last check, so it no longer touches the grid.
        h.g.screen.surfaceDestroyed(null);
        assertEquals(150, scores.getExtra(0));
    }

    @Test
    public void uploadedScoreRanksAboveALowerOneInThePositionToast() throws Exception {
        String code = new ScoreReporter().submitScore("Ann", 1L, 2L, 900, "T", 0, 900, 0, 0, 3, h.activity);
        assertEquals("1", code);

        // Clearing old toasts means the toast waited for next can only come from tryStart.
        ShadowToast.reset();
        h.g.positionObserver.tryStart(0, 500, h.activity);
        await(() -> ShadowToast.getLatestToast() != null);
        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.textToast);
        // The message holds the game's title and rank 2, because the 500 being checked is below
        // the 900 uploaded above.
        assertEquals(String.format(h.activity.getString(R.string.txt_position_info), SaveGame.getTitle(h.activity, 0), 2),
                text.getText().toString());
        assertEquals(2, h.g.positionObserver.position);
    }

    @Test
    public void postedSpecialLevelIsDownloadedAndPlayable() throws Exception {
        // The level string is "5L" padded with '0' characters to 56 in all.
        StringBuilder level = new StringBuilder("5L");
        while (level.length() < 56) level.append('0');
        h.server.setSpecialLevel(7, "Seven", level.toString());

        // results::add receives the level's name, so the list becomes "[Seven]".
        SpecialLevelLoader loader = new SpecialLevelLoader(h.activity, results::add, "r");
        loader.startSession(false, 24);
        await(loader::isLoaded);
        assertEquals("[Seven]", results.toString());
        assertEquals(7, loader.getLevelId());

        // The board built from the downloaded grid and marks has a tile at column 0 row 0, none at
        // row 2, and an overlay at column 1 row 0.
        GameSession session = new GameSession(7, 8, h.g, 3, -1, false, loader.levelGrid, loader.levelMarks);
        assertNotNull(session.board.tiles[0][0]);
        assertNull(session.board.tiles[2][0]);
        assertNotNull(session.board.overlays[1][0]);

        // When the request fails, here with a server error, the level saved from the last reply loads.
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        failing.createContext("/", exchange -> { exchange.sendResponseHeaders(500, -1); exchange.close(); });
        failing.start();
        // HttpRequest.localServer is static, so every later request in this test goes to the
        // failing server.
        HttpRequest.localServer = "localhost:" + failing.getAddress().getPort();
        SpecialLevelLoader again = new SpecialLevelLoader(h.activity, null, "r");
        again.startSession(false, 24);
        await(again::isLoaded);
        failing.stop(0);
        // The second loader's grid equals the one downloaded earlier, so the failed request fell
        // back to the saved level.
        assertArrayEquals(loader.levelGrid, again.levelGrid);
    }
}
