package game2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.alleto.newelements.GameContext;
import com.alleto.newelements.GameSelectScreen;
import com.alleto.newelements.GameLogic;
import com.alleto.newelements.GameThread;
import com.alleto.newelements.MainActivity;
import com.alleto.newelements.R;

import java.time.Duration;

import app.usage.UsageHistory;
import game.Assets;
import game.BackgroundScroller;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import support.HttpRequest;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Game2Test {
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
        g.resourceLoader = new BackgroundScroller(g);
        g.soundOn = false;
    }

    @After
    public void tearDown() {
        HttpRequest.localServer = null;
    }

    /** Makes the screen current and draws it until its buttons are laid out. */
    private void show(GameLogic screen) throws InterruptedException {
        g.currentElement = screen;
        Canvas canvas = new Canvas(Bitmap.createBitmap(Assets.screenWidth, Assets.screenHeight, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 500 && !screen.hasHitAreas(); i++) {
            screen.drawContent(canvas);
            Thread.sleep(10);
        }
    }

    /** Touches the middle of hit area i of the current screen and runs a step of the game loop. */
    private void tap(int i) {
        int[] r = g.currentElement.hitAreas.get(i);
        gesture(new float[][] {{(r[0] + r[2]) / 2f, (r[1] + r[3]) / 2f}});
    }

    /** Touches down on the first point, moves through the others, lifts on the last. */
    private void gesture(float[][] points) {
        for (int i = 0; i < points.length; i++)
            activity.gameView.onTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN
                    : MotionEvent.ACTION_MOVE, points[i][0], points[i][1], 0));
        float[] last = points[points.length - 1];
        activity.gameView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, last[0], last[1], 0));
        thread.step();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A gesture over board cells given as {column, row}. */
    private void move(Board b, int[]... cells) {
        float[][] points = new float[cells.length][];
        for (int i = 0; i < cells.length; i++) {
            Tile t = b.tiles[cells[i][0]][cells[i][1]];
            points[i] = new float[] {b.offsetX + Assets.toScreenX(t.posX), b.offsetY + Assets.toScreenY(t.posY)};
        }
        gesture(points);
    }

    /** Starts a new game of the given kind from its menu, as the player does. */
    private Board newGame(int lastLevel) throws InterruptedException {
        g.lastLevel = lastLevel;
        g.musicPlayer = null;
        show(new MenuScreen(g));
        tap(1);
        assertTrue(g.currentElement instanceof GameScreen);
        return (Board) g.musicPlayer;
    }

    /**
     * Types that leave no run, pair or cluster, except type 9 on the given cells; then the tiles
     * fall into place.
     */
    private void layOut(Board b, int[]... nines) {
        for (int x = 0; x < b.columns; x++)
            for (int y = 0; y < b.rows; y++)
                b.tiles[x][y].type = x % 2 + 2 * (y % 2) + 4;
        for (int[] c : nines)
            b.tiles[c[0]][c[1]].type = 9;
        for (int i = 0; i < 300 && (i < 5 || b.moving); i++)
            thread.step();
    }

    @Test
    public void markerPopsATouchedGroupButNotALoneTile() throws Exception {
        Board b = newGame(6);
        assertTrue(b instanceof TapBoard);
        layOut(b, new int[] {0, 0}, new int[] {0, 1}, new int[] {0, 2});
        move(b, new int[] {4, 4});
        assertEquals(0, b.score);
        move(b, new int[] {0, 0}, new int[] {0, 1}, new int[] {0, 2});
        assertEquals(3 * 3, b.score);
    }

    @Test
    public void match3KeepsASwapThatMakesARunAndUndoesOneThatDoesNot() throws Exception {
        Board b = newGame(7);
        assertTrue(b instanceof ClassicBoard);
        layOut(b, new int[] {0, 0}, new int[] {1, 0}, new int[] {3, 0});
        move(b, new int[] {4, 3}, new int[] {5, 3});
        assertEquals(6, b.tiles[4][3].type);
        assertEquals(7, b.tiles[5][3].type);
        move(b, new int[] {2, 0}, new int[] {3, 0});
        for (int i = 0; i < 20; i++)
            thread.step();
        // Three tiles worth 1 plus the run's extra length 2 each.
        assertTrue("score " + b.score, b.score >= 9);
    }

    @Test
    public void popperPopsARegionOfThreeButNotALoneTile() throws Exception {
        Board b = newGame(8);
        assertTrue(b instanceof ChainBoard);
        layOut(b, new int[] {0, 0}, new int[] {0, 1}, new int[] {0, 2});
        move(b, new int[] {4, 4});
        assertEquals(0, b.score);
        move(b, new int[] {0, 1});
        assertEquals(3 * 3 / 2, b.score);
        // The bursts of the popped tiles play out and are removed.
        thread.step();
        thread.step();
        assertEquals(3, b.activePopups.size());
        for (int i = 0; i < 300 && !b.activePopups.isEmpty(); i++)
            thread.step();
        assertTrue(b.activePopups.isEmpty());
    }

    @Test
    public void theClockEndsTheGameAndTheResultShowsTheBestScore() throws Exception {
        Board b = newGame(6);
        layOut(b, new int[] {2, 2}, new int[] {3, 3});
        move(b, new int[] {2, 2}, new int[] {3, 3});
        assertEquals(4, b.score);
        b.timeLeftMs = -1;
        thread.step();
        assertTrue(b.isCompleted());
        assertEquals(4, new UsageHistory(activity, 6).getCount(0));
        Thread.sleep(2600);
        thread.step();
        assertTrue(g.currentElement instanceof ResultScreen);
    }

    @Test
    public void aGameLeftFromPlayResumesFromItsSave() throws Exception {
        Board b = newGame(6);
        layOut(b, new int[] {0, 0}, new int[] {1, 1});
        move(b, new int[] {0, 0}, new int[] {1, 1});
        int type = b.tiles[5][5].type;
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        thread.step();
        assertTrue(g.currentElement instanceof MenuScreen);

        // Coming back from the game picker, the menu finds the board in its save slot.
        g.musicPlayer = null;
        show(new MenuScreen(g));
        tap(0);
        Board resumed = (Board) g.musicPlayer;
        assertNotSame(b, resumed);
        assertTrue(g.currentElement instanceof GameScreen);
        assertEquals(4, resumed.score);
        assertEquals(type, resumed.tiles[5][5].type);
    }

    @Test
    public void theHubLeadsToPlayShareAboutAndBackToThePicker() throws Exception {
        g.lastLevel = 7;
        Class<?>[] targets = {MenuScreen.class, null, PromptScreen.class, PauseScreen.class};
        for (int i : new int[] {0, 2, 3}) {
            show(new HomeScreen(g));
            tap(i);
            assertEquals(targets[i], g.currentElement.getClass());
            g.currentElement.update();
            assertEquals(HomeScreen.class, g.currentElement.getClass());
        }
        g.currentElement.update();
        assertEquals(GameSelectScreen.class, g.currentElement.getClass());
    }

    @Test
    public void howToPlayOpensTheGamesVideo() throws Exception {
        g.lastLevel = 6;
        show(new MenuScreen(g));
        tap(2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.buttonOk).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("N_hHDehHEKQ"));
    }
}
