/*
 * Plays the second game's three board kinds under Robolectric through an offline harness at
 * 720x1280. Helpers start a new game from its menu, lay out a board where only chosen type-9 cells
 * can match, and replay a gesture through those cells' screen positions. Other tests cover the
 * clock ending a game and saving the best score, resuming from a save, moving between the hub
 * screens, the sixteen tile kinds' distinct sprites, and the how-to-play video link.
 */
package game2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyEvent;

import com.alleto.newelements.AppHarness;
import com.alleto.newelements.GameSelectScreen;
import com.alleto.newelements.R;

import app.usage.UsageHistory;
import game.Assets;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Game2Test {
    private AppHarness h;

    @Before
    public void setUp() throws Exception {
        // load() runs before any test, so sprites and assets are in place.
        h = AppHarness.offline().start(1, 720, 1280).load();
    }

    @After
    public void tearDown() {
        h.close();
    }

    /** A gesture over board cells given as {column, row}. */
    private void move(Board b, int[]... cells) {
        float[][] points = new float[cells.length][];
        for (int i = 0; i < cells.length; i++) {
            Tile t = b.tiles[cells[i][0]][cells[i][1]];
            // Board offset plus the tile's position in screen units gives the point where the tile
            // is drawn, so the gesture lands on that tile.
            points[i] = new float[] {b.offsetX + Assets.toScreenX(t.posX), b.offsetY + Assets.toScreenY(t.posY)};
        }
        h.gesture(1, points);
    }

    /** Starts a new game of the given kind from its menu, as the player does. */
    private Board newGame(int gameMode) throws InterruptedException {
        h.g.gameMode = gameMode;
        // Clearing the save makes the menu start a fresh board instead of resuming; afterwards
        // savedGame holds the new board.
        h.g.savedGame = null;
        h.show(new MenuScreen(h.g));
        h.tap(1);
        assertTrue(h.g.currentElement instanceof GameScreen);
        return (Board) h.g.savedGame;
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
        // Steps at least 5 frames, then keeps going while tiles are still moving, for at most 300
        // steps.
        for (int i = 0; i < 300 && (i < 5 || b.moving); i++)
            h.step(1);
    }

    @Test
    public void markerPopsATouchedGroupButNotALoneTile() throws Exception {
        Board b = newGame(6);
        assertTrue(b instanceof TapBoard);
        layOut(b, new int[] {0, 0}, new int[] {0, 1}, new int[] {0, 2});
        // A lone tile scores nothing.
        move(b, new int[] {4, 4});
        assertEquals(0, b.score);
        // The three stacked nines score 3 times 3.
        move(b, new int[] {0, 0}, new int[] {0, 1}, new int[] {0, 2});
        assertEquals(3 * 3, b.score);
    }

    @Test
    public void match3KeepsASwapThatMakesARunAndUndoesOneThatDoesNot() throws Exception {
        Board b = newGame(7);
        assertTrue(b instanceof ClassicBoard);
        layOut(b, new int[] {0, 0}, new int[] {1, 0}, new int[] {3, 0});
        // (4,3) is type 6 and (5,3) is type 7; the swap makes no run, so the types are back in
        // place after it.
        move(b, new int[] {4, 3}, new int[] {5, 3});
        assertEquals(6, b.tiles[4][3].type);
        assertEquals(7, b.tiles[5][3].type);
        // Swapping the type-4 tile at (2,0) with the nine at (3,0) completes a run of three nines
        // in row 0.
        move(b, new int[] {2, 0}, new int[] {3, 0});
        h.step(20);
        // Three tiles worth 1 plus the run's extra length 2 each.
        assertTrue("score " + b.score, b.score >= 9);
    }

    @Test
    public void eachOfTheSixteenKindsHasItsOwnLook() {
        app.graphics.BitmapSprite[][] cells = h.g.screen.cellSprites;
        // Compares the first sprite of each kind with those of every earlier kind.
        for (int i = 0; i < 16; i++)
            for (int j = 0; j < i; j++)
                assertFalse(i + " looks like " + j, cells[i][0].bitmap.sameAs(cells[j][0].bitmap));
    }

    @Test
    public void popperPopsARegionOfThreeButNotALoneTile() throws Exception {
        Board b = newGame(8);
        assertTrue(b instanceof ChainBoard);
        layOut(b, new int[] {0, 0}, new int[] {0, 1}, new int[] {0, 2});
        move(b, new int[] {4, 4});
        assertEquals(0, b.score);
        move(b, new int[] {0, 1});
        // Integer division gives 3 * 3 / 2 = 4.
        assertEquals(3 * 3 / 2, b.score);
        // The bursts of the popped tiles play out and are removed.
        h.step(2);
        // After two steps there are three popups, one for each popped tile.
        assertEquals(3, b.activePopups.size());
        for (int i = 0; i < 300 && !b.activePopups.isEmpty(); i++)
            h.step(1);
        assertTrue(b.activePopups.isEmpty());
    }

    @Test
    public void theClockEndsTheGameAndTheResultShowsTheBestScore() throws Exception {
        Board b = newGame(6);
        layOut(b, new int[] {2, 2}, new int[] {3, 3});
        move(b, new int[] {2, 2}, new int[] {3, 3});
        assertEquals(4, b.score);
        // A negative time left ends the game on the next step.
        b.timeLeftMs = -1;
        h.step(1);
        assertTrue(b.isCompleted());
        assertEquals(4, new UsageHistory(h.activity, 6).getBest(0));
        // The result screen appears only after about 2.6 s.
        Thread.sleep(2600);
        h.step(1);
        assertTrue(h.g.currentElement instanceof ResultScreen);
    }

    @Test
    public void aGameLeftFromPlayResumesFromItsSave() throws Exception {
        Board b = newGame(6);
        layOut(b, new int[] {0, 0}, new int[] {1, 1});
        move(b, new int[] {0, 0}, new int[] {1, 1});
        // The type is kept so the resumed board can be compared with it.
        int type = b.tiles[5][5].type;
        h.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        h.step(1);
        assertTrue(h.g.currentElement instanceof MenuScreen);

        // Coming back from the game picker, the menu finds the board in its save slot.
        h.g.savedGame = null;
        h.show(new MenuScreen(h.g));
        h.tap(0);
        Board resumed = (Board) h.g.savedGame;
        // The resumed board is a new object read from the save, not the one that was played.
        assertNotSame(b, resumed);
        assertTrue(h.g.currentElement instanceof GameScreen);
        assertEquals(4, resumed.score);
        assertEquals(type, resumed.tiles[5][5].type);
    }

    @Test
    public void theHubLeadsToPlayShareAboutAndBackToThePicker() throws Exception {
        h.g.gameMode = 7;
        // Entries are indexed by the tapped cell; index 1 is null and the loop skips it.
        Class<?>[] targets = {MenuScreen.class, null, PromptScreen.class, PauseScreen.class};
        for (int i : new int[] {0, 2, 3}) {
            h.show(new HomeScreen(h.g));
            h.tap(i);
            assertEquals(targets[i], h.g.currentElement.getClass());
            // One update on the reached screen returns to the hub; an update on the hub itself
            // leads to the picker.
            h.g.currentElement.update();
            assertEquals(HomeScreen.class, h.g.currentElement.getClass());
        }
        h.g.currentElement.update();
        assertEquals(GameSelectScreen.class, h.g.currentElement.getClass());
    }

    @Test
    public void howToPlayOpensTheGamesVideo() throws Exception {
        h.g.gameMode = 6;
        h.show(new MenuScreen(h.g));
        h.tap(2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.buttonOk).performClick();
        AppHarness.idle();
        // The started intent's data has to end with the video's id.
        assertTrue(shadowOf(h.activity).getNextStartedActivity().getDataString().endsWith("N_hHDehHEKQ"));
    }
}
