/*
 * Robolectric tests that drive the Classic, challenge, special and Slider games by calling a
 * screen's onTick, handleTouchDown, onHit and draw straight from the test thread. boot starts the
 * render thread only until resources are loaded, then stops and joins it, so the test alone
 * advances the game after that. The helpers open a GameScreen for a mode and level, reach its
 * private GameSession and tile queue by reflection, and turn board cells into pixel centres. The
 * tests then check level loading, scoring, how a game ends and what it records, saving and
 * resuming, coins, tutorials, score export and import, and the title and thanks screens.
 */
package com.alleto.newelements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import game.Creature;
import game.FirstLevel;
import game.GameBoard;
import game.HowToPlayScreen;
import game.ItemEffect;
import game.MovingItem;
import game.ReturnToMenuScreen;
import game.SecondLevel;
import game.ThanksScreen;
import game.TitleScreen;

/** The Classic and Slider games driven through GameScreen and the screens around them. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
    /**
     * Rebuilt in boot for every test and closed in stop; gives the tests the activity, the shared
     * game object g and the fake server.
     */
    private AppHarness h;

    @Before
    public void boot() throws Exception {
        // The 720 by 1280 size matches the bitmaps that draw creates for every frame in these
        // tests.
        h = AppHarness.withServer().start(1, 720, 1280);
        h.activity.gameView.startThread();
        GameThread thread = h.activity.gameView.renderThread;
        // Polls at most 2000 times at 10 ms, about 20 seconds, while the render thread loads
        // resources. The assert after the join turns a timeout into a clear failure at this point.
        for (int i = 0; i < 2000 && !h.g.resourcesLoaded; i++) Thread.sleep(10);
        // The thread is stopped and joined before any test body runs, so from here on only the
        // test thread calls the screens' tick, touch and draw methods.
        thread.setRunning(false);
        thread.join();
        assertTrue("resources loaded", h.g.resourcesLoaded);
    }

    @After
    public void stop() {
        // @After runs whether the test passed or failed, so the harness is closed either way.
        h.close();
    }

    /**
     * Sets the mode and level on g, clears the in-memory savedGame and makes the new screen
     * current. The save-and-resume test shows that the constructor can still restore a game from
     * storage. The null grid and marks are used for modes that take no fetched level; the
     * special-level test passes the loader's grid and marks instead.
     */
    private GameScreen open(int mode, int level) {
        h.g.gameMode = mode;
        h.g.gameLevel = level;
        h.g.savedGame = null;
        GameScreen screen = new GameScreen(h.g, null, null);
        // tick stops as soon as another element becomes current, so the screen has to be current
        // before it is ticked.
        h.g.currentElement = screen;
        return screen;
    }

    /**
     * GameScreen keeps its session in the private field game. If that field is renamed, this
     * lookup throws NoSuchFieldException.
     */
    private static GameSession session(GameScreen screen) throws Exception {
        Field f = GameScreen.class.getDeclaredField("game");
        f.setAccessible(true);
        return (GameSession) f.get(screen);
    }

    @SuppressWarnings("unchecked")
    private static ArrayList<MovingItem> queue(GameSession s) throws Exception {
        // Returns the session's own list object, so a test that changes its items' fields changes
        // the live queue.
        Field f = GameSession.class.getDeclaredField("activeTiles");
        f.setAccessible(true);
        return (ArrayList<MovingItem>) f.get(s);
    }

    private void tick(GameLogic screen, int n) {
        // Runs up to n ticks and stops early once the screen hands over to another element. Extra
        // ticks after a game ends therefore do nothing.
        for (int i = 0; i < n && h.g.currentElement == screen; i++) screen.onTick();
    }

    private static int cellX(int col) {
        // Pixel centre of a column: the board's left edge, plus col whole cells, plus half a cell.
        // For example, with boardX 10 and cellSize 100, column 2 is 10 + 200 + 50 = 260. cellY
        // works the same way for rows.
        return BoardPanel.boardX + col * BoardPanel.cellSize + BoardPanel.cellSize / 2;
    }

    private static int cellY(int row) {
        return BoardPanel.boardY + row * BoardPanel.cellSize + BoardPanel.cellSize / 2;
    }

    private void tap(GameScreen screen, int x, int y) {
        // A tap is a touch down followed by a hit at the same point, with no movement in between.
        screen.handleTouchDown(x, y, null);
        screen.onHit(x, y);
    }

    private static void draw(GameLogic screen) {
        // Draws onto a throwaway bitmap of the harness's screen size. The pixels are never read.
        screen.draw(new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)));
    }

    /** Leaves two creatures of kind 0 on the bottom row, waits for the queue to offer only that kind. */
    private void leavePair(GameScreen screen, GameSession s) throws Exception {
        // The board is indexed [x][y], with 7 columns, 8 rows and y 7 as the bottom row.
        GameBoard b = s.board;
        // Three ticks make sure the queue has items. The first item's settled flag is reused for
        // the two placed creatures and written back to every queued item at the end, so all kind-0
        // creatures agree on it.
        tick(screen, 3);
        boolean mirrored = queue(s).get(0).settled;
        for (int x = 0; x < 7; x++)
            for (int y = 0; y < 8; y++) {
                b.tiles[x][y] = null;
                b.overlays[x][y] = null;
            }
        // Two kind-0 creatures at columns 0 and 1 of the bottom row. A third one dropped into
        // column 2 makes a run of three.
        b.tiles[0][7] = new Creature(0, 0, 7, 7, mirrored);
        b.tiles[1][7] = new Creature(0, 1, 7, 7, mirrored);
        // Tiles were written directly, so the board is marked changed; runsScoreByLength does the
        // same before calling update.
        b.markChanged();
        // 80 ticks let the queue refill against a board that now holds only kind 0.
        tick(screen, 80);
        // A queued creature may still be sliding; taps are ignored until the session is idle.
        for (int i = 0; i < 100 && s.idleTicks < 3; i++) tick(screen, 1);
        // Every queued item must be kind 0, so any creature the tap drops completes the run.
        for (MovingItem item : queue(s)) {
            assertEquals(0, item.getType());
            item.settled = mirrored;
        }
    }

    /** Drops the third creature into column 2 and plays on until the screen moves on. */
    private int winLevel(GameScreen screen) throws Exception {
        GameSession s = session(screen);
        leavePair(screen, s);
        int before = s.board.score;
        // Dropped from the top row of column 2, the creature lands at [2][7] beside the pair.
        tap(screen, cellX(2), cellY(0));
        draw(screen);
        tick(screen, 120);
        assertEquals("a run of three scores three", before + 3, s.board.score);
        // The cleared run leaves the whole bottom row empty, which means no creature sits anywhere
        // on the board.
        for (int x = 0; x < 7; x++) assertNull(s.board.tiles[x][7]);
        // Another 400 ticks let the empty board finish the level and move the screen on.
        tick(screen, 400);
        assertTrue(s.gameOver);
        assertTrue(h.g.currentElement != screen);
        // Returns getRemaining, not board.score. The callers compare this value with the scores
        // the game records.
        return s.getRemaining();
    }

    private String levelLine(int resId, int level) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(h.activity.getResources().openRawResource(resId)));
        // Lines are counted from 0, so level 3 skips three lines and returns the fourth.
        for (int i = 0; i < level; i++) in.readLine();
        return in.readLine();
    }

    @Test
    public void classicLevelLoadsFromFileAndAWinRecordsItsScore() throws Exception {
        GameScreen screen = open(0, 3);
        GameSession s = session(screen);
        String line = levelLine(R.raw.gemtris_levels, 3);
        // Each level line has 56 characters, one per cell, read row by row: p = 7 * y + x. For
        // example, p 9 is x 2, y 1.
        for (int p = 0; p < 56; p++) {
            int x = p % 7, y = p / 7, c = line.charAt(p);
            // The order of the tests matters. 'h' and above is a fixed overlay, anything else
            // above 'K' is a source piece, '0' and 'K' are empty, and any other character is a
            // tile whose column is c - '1'. For example, '3' gives 2.
            if (c >= 'h') assertTrue(s.board.overlays[x][y].isFixed());
            else if (c > 'K') assertTrue(s.board.overlays[x][y].isSourcePiece());
            else if (c == '0' || c == 'K') assertNull(s.board.tiles[x][y]);
            else assertEquals(c - '1', s.board.tiles[x][y].column);
        }
        draw(screen);
        int score = winLevel(screen);
        // The level's best count equals the won game's remaining value. The table total becomes
        // the top entry of the mode-0 table.
        assertEquals(score, h.g.getLevelScores(0).getMaxCount(3));
        assertEquals(h.g.getLevelScores(0).getTotal(), h.g.levels[0].getEntries()[0].score);
        assertTrue(h.g.currentElement instanceof LevelResultScreen);
    }

    @Test
    public void endlessGameEndsWhenTheTopRowIsFullAndEntersItsScore() throws Exception {
        GameScreen screen = open(1, 0);
        GameSession s = session(screen);
        // Fills all 56 cells, so the top row is full from the first tick.
        for (int x = 0; x < 7; x++)
            for (int y = 0; y < 8; y++) s.board.tiles[x][y] = new Creature(16, x, y, y, false);
        // Set by hand so the test knows exactly which score the table should receive.
        s.board.score = 40;
        tick(screen, 300);
        // gameOver stays false here, the same as in the lost-level test. finishedSession in the
        // screens tests also uses gameOver to mean won.
        assertFalse(s.gameOver);
        assertTrue(h.g.currentElement instanceof MainMenuScreen2);
        assertEquals(40, h.g.levels[1].getEntries()[0].score);
    }

    @Test
    public void challengeLevelsAreGeneratedAndAddToARunningTotal() throws Exception {
        GameScreen screen = open(2, 0);
        // A generated challenge level uses at least four kinds.
        assertTrue(session(screen).board.getKinds().size() >= 4);
        int first = winLevel(screen);
        assertTrue(h.g.currentElement instanceof game.LevelResultScreen);
        // The second challenge level, played on a fresh screen. Its result is added to the first
        // one in the same table entry, whose extra field reads 2 after the two wins.
        int second = winLevel(open(2, 1));
        assertEquals(first + second, h.g.levels[2].getEntries()[0].score);
        assertEquals(2, h.g.levels[2].getEntries()[0].extra);
    }

    @Test
    public void specialLevelPlaysTheGridsTheLoaderFetched() throws Exception {
        StringBuilder level = new StringBuilder();
        // Cells 49 and 50 are x 0 and x 1 of row 7, the same bottom-row pair that leavePair sets
        // up.
        for (int p = 0; p < 56; p++) level.append(p == 49 || p == 50 ? '1' : '0');
        // The fake server now serves a level with id 7, the name "Weekly" and this grid.
        h.server.setSpecialLevel(7, "Weekly", level.toString());
        SpecialLevelLoader loader = new SpecialLevelLoader(h.activity, null, "a");
        // run is called on the test thread, so the grid and marks are ready when it returns.
        loader.run();
        assertEquals(7, loader.getLevelId());
        h.g.specialHandler = loader;
        h.g.gameMode = 3;
        h.g.savedGame = null;
        GameScreen screen = new GameScreen(h.g, loader.levelGrid, loader.levelMarks);
        h.g.currentElement = screen;
        GameSession s = session(screen);
        // A grid that holds only '1' cells gives a board with one kind.
        assertEquals(1, s.board.getKinds().size());
        assertNotNull(s.board.tiles[1][7]);
        tick(screen, 80);
        // Completes the run of three in column 2, which empties the board.
        tap(screen, cellX(2), cellY(0));
        tick(screen, 500);
        assertTrue(s.gameOver);
        // The loader keeps the game's remaining value as its best score.
        assertEquals(s.getRemaining(), loader.getBestScore());
        assertTrue(h.g.currentElement instanceof SpecialScreen);
    }

    @Test
    public void sliderSwapsNeighboursAndSpendsTheMoveBudget() throws Exception {
        GameScreen screen = open(4, 0);
        GameSession s = session(screen);
        int kinds = s.board.getKinds().size();
        // The starting move budget is (kinds * kinds + 50) * 3 / 2. For example, 4 kinds give (16
        // + 50) * 3 / 2 = 99.
        assertEquals((kinds * kinds + 50) * 3 / 2, s.getRemaining());
        tick(screen, 120);
        Creature[][] t = s.board.tiles;
        int x = 0, y = 7;
        // Scans the bottom row left to right and moves up a row once x reaches 6, since a pair
        // needs x + 1. It stops at the first two neighbouring small creatures.
        while (t[x][y] == null || t[x + 1][y] == null || !t[x][y].isSmall() || !t[x + 1][y].isSmall()) {
            if (++x == 6) { x = 0; y--; }
        }
        Creature a = t[x][y], b = t[x + 1][y];
        // Touching down on one cell and then its right neighbour, followed by a hit on the
        // neighbour, counts as a swap. The asserts check that the two creatures traded places and
        // that one move was spent.
        screen.handleTouchDown(cellX(x), cellY(y), null);
        screen.handleTouchDown(cellX(x + 1), cellY(y), null);
        screen.onHit(cellX(x + 1), cellY(y));
        assertSame(b, t[x][y]);
        assertSame(a, t[x + 1][y]);
        assertEquals((kinds * kinds + 50) * 3 / 2 - 1, s.getRemaining());
    }

    @Test
    public void aGameLeftIsSavedAndResumed() throws Exception {
        // Level 5 is chosen so the resumed game can be told apart from the level 0 that open asks
        // for.
        GameScreen screen = open(0, 5);
        GameSession s = session(screen);
        tick(screen, 60);
        // Taps are ignored until the session has been idle for three ticks.
        for (int i = 0; i < 100 && s.idleTicks < 3; i++) tick(screen, 1);
        int col = 0;
        while (s.board.tiles[col][0] != null || s.board.overlays[col][0] != null) col++;
        tap(screen, cellX(col), cellY(0));
        assertEquals(1, s.board.combo.moveCount);
        // The back press only takes effect on the next tick, which saves the game and switches to
        // the level grid.
        screen.onBackPressed();
        screen.onTick();
        assertTrue(h.g.currentElement instanceof ScoreScreen);
        // Clearing the in-memory game forces the next screen to read the saved one, as fromStorage
        // confirms.
        h.g.savedGame = null;
        GameSession resumed = session(open(0, 0));
        assertTrue(resumed.fromStorage);
        assertEquals(5, resumed.level);
        assertEquals(1, resumed.board.combo.moveCount);
        // Only the occupancy of the two boards is compared, cell by cell.
        for (int x = 0; x < 7; x++)
            for (int y = 0; y < 8; y++)
                assertEquals(s.board.tiles[x][y] == null, resumed.board.tiles[x][y] == null);
    }

    @Test
    public void coinsEarnedOnANextDayReturnBuyAQueuedCreatureAway() throws Exception {
        // The local day number: UTC milliseconds plus the zone's offset, divided by 86,400,000
        // milliseconds per day.
        long day = (System.currentTimeMillis() + java.util.TimeZone.getDefault().getOffset(System.currentTimeMillis())) / 86400000L;
        // Storing yesterday's day number sets up the next-day return that the test name describes.
        // After two ticks the coins stand at 3.
        h.g.prefs.setLong("DAY_COINMANAGER", day - 1);
        h.g.coinManager.load();
        h.g.coinManager.tick();
        Thread.sleep(5);
        h.g.coinManager.tick();
        assertEquals(3, h.g.coinManager.getCoins());
        GameScreen screen = open(0, 1);
        GameSession s = session(screen);
        tick(screen, 60);
        // The item at index 3. After the purchase it should sit at index 2 while the queue stays
        // at 8 items.
        MovingItem third = queue(s).get(3);
        BoardPanel panel = s.renderer;
        // A point two and a half item spacings in from the right edge of the screen, on the
        // queue's base line.
        int x = game.Assets.screenWidth - 2 * panel.itemSpacing - panel.itemSpacing / 2;
        screen.handleTouchDown(x, panel.baseY, null);
        // The touch is held for 550 ms before the hit, a long press. The purchase costs one coin
        // and sets spentFlag.
        Thread.sleep(550);
        screen.onHit(x, panel.baseY);
        assertEquals(2, h.g.coinManager.getCoins());
        assertTrue(h.g.coinManager.spentFlag);
        assertSame(third, queue(s).get(2));
        assertEquals(8, queue(s).size());
    }

    /**
     * Makes the tutorial current and ticks up to 300 times until its scripted creature fills the
     * given cell. It then checks the creature's kind, and checks that back followed by one tick
     * returns to the classic menu.
     */
    private void playTutorial(HowToPlayScreen screen, int kind, int col, int row) throws Exception {
        h.g.currentElement = screen;
        Field f = HowToPlayScreen.class.getDeclaredField("board");
        f.setAccessible(true);
        // The tutorial's private board field holds a whole GameSession, not just a GameBoard.
        GameSession s = (GameSession) f.get(screen);
        for (int i = 0; i < 300 && s.board.tiles[col][row] == null; i++) screen.onTick();
        assertEquals(kind, s.board.tiles[col][row].column);
        draw(screen);
        screen.onBackPressed();
        screen.onTick();
        assertTrue(h.g.currentElement instanceof MenuScreen);
    }

    @Test
    public void tutorialsDropTheirScriptedCreatures() throws Exception {
        FirstLevel first = new FirstLevel(h.g);
        Field row = HowToPlayScreen.class.getDeclaredField("buttonRow");
        row.setAccessible(true);
        // The same row count from FirstLevel is used for both tutorials. The first expects its
        // creature two rows above that count, the second one row above it.
        int rows = row.getInt(first);
        playTutorial(first, 1, FirstLevel.PATTERN[0], rows - 2);
        playTutorial(new SecondLevel(h.g), 2, SecondLevel.PATTERN[0], rows - 1);
    }

    private static String toast() {
        android.widget.Toast t = ShadowToast.getLatestToast();
        // Reads the text of the latest toast from its custom view. Returns null when no toast has
        // been shown.
        return t == null ? null : ((TextView) t.getView().findViewById(R.id.textToast)).getText().toString();
    }

    private void waitForToast(String text) throws Exception {
        // The toast can be posted after queued work finishes, so the loop runs the main looper's
        // tasks and sleeps 10 ms between checks, up to 500 times.
        for (int i = 0; i < 500 && !text.equals(toast()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(text, toast());
    }

    @Test
    public void aboutScreenExportsAndImportsAllScoreTables() throws Exception {
        // Puts known values into two different tables so the import can be seen to restore both.
        h.g.levels[1].insertEntry(900, "", 0, 0, 0, 4);
        h.g.getLevelScores(0).record(2, 55, true, true);
        // The mode-0 table's seed is kept and later typed into the import dialog as the code.
        long code = h.g.levels[0].seed;
        // The about screen draws over the background, so the background is created if needed and
        // waited for until it is ready.
        if (h.g.background == null) h.g.background = new game.BackgroundScroller(h.g);
        while (!h.g.background.isReady()) Thread.sleep(10);
        ReturnToMenuScreen about = new ReturnToMenuScreen(h.g);
        h.g.currentElement = about;
        draw(about);
        // Hit area 2 is the export button. Each area is {left, top, right, bottom}, and the tap
        // goes to its middle.
        int[] export = about.hitAreas.get(2);
        about.onHit((export[0] + export[2]) / 2, (export[1] + export[3]) / 2);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        String done = h.activity.getString(R.string.export_finished);
        waitForToast(done);

        // Clearing both tables means only the import can bring the values back.
        h.g.levels[1].reset();
        h.g.getLevelScores(0).reset(2, true);
        // Without this reset, the toast left over from the export would satisfy the next wait at
        // once.
        ShadowToast.reset();
        about.showImportDialog();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editTextRandomNumber)).setText("" + code);
        // Confirming starts the import, which ends with the same finished toast as the export.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast(done);
        assertEquals(900, h.g.levels[1].getEntries()[0].score);
        assertEquals(55, h.g.getLevelScores(0).getMaxCount(2));
        assertTrue(h.g.prefs.getBoolean("DATA_IMPORTED"));
    }

    @Test
    public void titleCountsLaunchesAndMovesOnToTheGamePicker() {
        // Creating the title screen adds one to the launch count.
        int launches = h.g.prefs.getInt("LAUNCHES");
        TitleScreen title = new TitleScreen(h.g);
        h.g.currentElement = title;
        assertEquals(launches + 1, h.g.prefs.getInt("LAUNCHES"));
        // The first tick comes too early to leave the title, so the title stays current.
        title.onTick();
        draw(title);
        assertSame(title, h.g.currentElement);
        // Moving startTime back 2.5 seconds makes the next tick see the title's wait as over.
        title.startTime -= 2500;
        title.onTick();
        assertTrue(h.g.currentElement instanceof GameSelectScreen);
    }

    @Test
    public void thanksScreenFinishesTheActivityOnBack() {
        ThanksScreen thanks = new ThanksScreen(h.g);
        h.g.currentElement = thanks;
        // A tick and an idle before back show that merely showing the screen does not finish the
        // activity.
        thanks.onTick();
        draw(thanks);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(h.activity.isFinishing());
        thanks.onBackPressed();
        // The back press is handled on the next tick; finishing is only visible after the main
        // looper runs.
        thanks.onTick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(h.activity.isFinishing());
    }

    @Test
    public void aFullBoardEndsALevelAsLostWithoutRecordingIt() throws Exception {
        GameScreen screen = open(0, 4);
        GameSession s = session(screen);
        // Fills the top row with kind-18 creatures, so the board counts as full.
        for (int x = 0; x < 7; x++) s.board.tiles[x][0] = new Creature(18, x, 0, 0, false);
        tick(screen, 300);
        assertFalse(s.gameOver);
        assertTrue(h.g.currentElement instanceof LevelResultScreen);
        // A lost level leaves gameOver false and records nothing for level 4.
        assertFalse(h.g.getLevelScores(0).hasHits(4));
    }

    @Test
    public void runsScoreByLengthPlusTheClusterTheyTouch() {
        // A standalone 7 by 8 board. The run of four at x 0 to 3 of row 7 has [0][6] on top of it,
        // while the pair at x 5 and 6 is split off by the empty cell at x 4.
        GameBoard b = new GameBoard(7, 8, 1, true);
        for (int x = 0; x < 4; x++) b.tiles[x][7] = new Creature(3, x, 7, 7, false);
        b.tiles[0][6] = new Creature(3, 0, 6, 6, false);
        b.tiles[5][7] = new Creature(3, 5, 7, 7, false);
        b.tiles[6][7] = new Creature(3, 6, 7, 7, false);
        b.markChanged();
        ArrayList<ItemEffect> effects = new ArrayList<>();
        b.update(-1, new game.ParticleEffect(), h.g, effects, new ArrayList<>());
        // 4^2 for the run of four, 5 * (5 - 3)^2 for the five tiles frozen with it; [5][7] and [6][7] stay.
        assertEquals(16 + 20, b.score);
        // One bonus flag and one effect come from the single run.
        assertEquals(1, b.bonusFlags);
        assertTrue(b.tiles[0][6].frozen);
        assertFalse(b.tiles[5][7].frozen);
        assertEquals(1, effects.size());
    }

    @Test
    public void levelBytesDecodeToKindsAndMarks() {
        // The values and types arrays are indexed [row][column], unlike the board's [x][y].
        LevelCodec.LevelBuffer l = new LevelCodec.LevelBuffer();
        // The two spaces and the newline are not cells. The ten other characters fill positions 0
        // to 9, the 45 zeros fill 10 to 54, and 'z' is position 55, the last cell [7][6].
        l.load("1A E\nFGH KhNj" + new String(new char[45]).replace('\0', '0') + "z");
        int[] values = {1, 17, 19, 20, 29, 30, 0, 0, 3, 2};
        int[] types = {0, 0, 0, 0, 0, 0, 7, 8, 7, 8};
        for (int p = 0; p < values.length; p++) {
            assertEquals(values[p], l.values[p / 7][p % 7]);
            assertEquals(types[p], l.types[p / 7][p % 7]);
        }
        assertEquals(18, l.values[7][6]);
        assertEquals(8, l.types[7][6]);
    }
}
