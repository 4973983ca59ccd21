package minesweeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;

import com.alleto.newelements.GameContext;
import com.alleto.newelements.GameLogic;
import com.alleto.newelements.GameThread;
import com.alleto.newelements.MainActivity;

import java.time.Duration;

import game.Assets;
import game.BackgroundScroller;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import support.HttpRequest;

@RunWith(RobolectricTestRunner.class)
public class FourInALineTest {
    private static final int P = LevelGameModel.PLAYER, C = LevelGameModel.COMPUTER;
    private MainActivity activity;
    private GameContext g;
    private GameThread thread;

    @Before
    public void setUp() throws Exception {
        HttpRequest.localServer = "localhost:9";
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onResult(1, 720, 1280);
        g = ReflectionHelpers.getField(activity, "gameContext");
        thread = new GameThread(activity.gameView, g);
        thread.setRunning(true);
        ReflectionHelpers.callInstanceMethod(thread, "loadResources");
        thread.setRunning(false);
        g.resourceLoader = new BackgroundScroller(g);
        for (int i = 0; i < 1000 && !g.resourceLoader.isReady(); i++) Thread.sleep(10);
        g.soundOn = false;
        g.lastLevel = 11;
    }

    @After
    public void tearDown() {
        HttpRequest.localServer = null;
    }

    /** Chooses the difficulty on a drawn DifficultyScreen. */
    private LevelGameModel start(int level) throws InterruptedException {
        GameLogic screen = new DifficultyScreen(g);
        g.currentElement = screen;
        Canvas canvas = new Canvas(Bitmap.createBitmap(Assets.screenWidth, Assets.screenHeight, Bitmap.Config.ARGB_8888));
        for (int n = 0; n < 500 && !screen.hasHitAreas(); n++) {
            screen.drawContent(canvas);
            Thread.sleep(10);
        }
        int[] r = screen.hitAreas.get(level);
        touch((r[0] + r[2]) / 2f, (r[1] + r[3]) / 2f);
        return (LevelGameModel) g.musicPlayer;
    }

    private void touch(float x, float y) {
        activity.gameView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.gameView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        thread.step();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void touchCell(int row, int col) {
        BoardView v = (BoardView) g.inputState;
        int left = ReflectionHelpers.getField(v, "left"), top = ReflectionHelpers.getField(v, "top");
        int cell = ReflectionHelpers.getField(v, "cell");
        touch(left + (col + 0.5f) * cell, top + (row + 0.5f) * cell);
    }

    /** Lets the computer's turns run until the player is to move or the game is over. */
    private void computerPlays() throws InterruptedException {
        for (int i = 0; i < 500 && g.currentElement instanceof RevealScreen; i++) {
            ReflectionHelpers.setField(g.currentElement, "startTime", System.currentTimeMillis() - 1500);
            thread.step();
            Thread.sleep(10);
        }
    }

    private static int count(int[][] grid, int side) {
        int n = 0;
        for (int[] row : grid)
            for (int v : row)
                if (v == side) n++;
        return n;
    }

    /** Puts rows of 'P', 'C' and '.' into the grid, from the top. */
    private static void fill(LevelGameModel m, String... rows) {
        for (int r = 0; r < rows.length; r++)
            for (int c = 0; c < rows[r].length(); c++)
                m.grid[r][c] = "PC".indexOf(rows[r].charAt(c)) + 1;
    }

    @Test
    public void eachDifficultyStartsWithItsBoardSizeAndFirstPlayer() throws Exception {
        for (int level = 0; level < 5; level++) {
            LevelGameModel m = start(level);
            assertEquals(LevelConfig.rows[level], m.grid.length);
            assertEquals(LevelConfig.cols[level], m.grid[0].length);
            assertEquals(LevelConfig.stage[level] == 0 ? PlayScreen.class : RevealScreen.class, g.currentElement.getClass());
            computerPlays();
        }
    }

    @Test
    public void aLegalMoveIsMadeAndAnIllegalOneRefused() throws Exception {
        LevelGameModel m = start(0);
        GameLogic turn = g.currentElement;
        int bottom = m.grid.length - 1;
        touchCell(bottom - 1, 2);
        assertSame(turn, g.currentElement);
        assertEquals(0, count(m.grid, P));
        touchCell(bottom, 2);
        assertEquals(P, m.grid[bottom][2]);
        assertTrue(g.currentElement instanceof RevealScreen);
    }

    @Test
    public void theComputerAnswersWithALegalMove() throws Exception {
        LevelGameModel m = start(2);
        assertTrue(g.currentElement instanceof RevealScreen);
        computerPlays();
        assertTrue(g.currentElement instanceof PlayScreen);
        assertEquals(1, count(m.grid, C));
        int bottom = m.grid.length - 1;
        for (int c = 0; c < m.grid[0].length; c++)
            for (int r = 0; r < bottom; r++)
                assertEquals(0, m.grid[r][c]);
    }

    @Test
    public void aFullGameEndsWithTheRightWinner() throws Exception {
        LevelGameModel m = start(0);
        fill(m, "......", "......", "......", "CCC...", "PPP...");
        touchCell(4, 3);
        assertEquals(2, ((GameScreen) g.currentElement).mode);
        assertTrue(m.playerScore > m.opponentScore);

        m = start(0);
        fill(m, "......", "......", "......", "PP....", "CCC...");
        touchCell(4, 5);
        computerPlays();
        assertTrue(g.currentElement instanceof EndScreen);
        assertEquals(3, ((GameScreen) g.currentElement).mode);
        assertEquals(C, m.grid[4][3]);

        m = start(0);
        fill(m, ".CCPPC", "CCPCPC", "CPCCPP", "CPCPCC", "PCCCPP");
        touchCell(0, 0);
        assertTrue(g.currentElement instanceof EndScreen);
        assertEquals(4, ((GameScreen) g.currentElement).mode);
    }
}
