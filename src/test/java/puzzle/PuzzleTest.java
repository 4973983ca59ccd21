/*
 * Robolectric tests drive the puzzle mode through AppHarness, one fresh offline harness per test.
 * play taps a level on the level screen, takes the board from savedGame and steps frames until the
 * board's state is 1. The helpers read the private grid, origin and tile size by reflection, so
 * touches land on cell centres and the tests can copy or rewrite the grid. solve rewrites the grid
 * to one move from done and makes that move, which lets the win-screen tests skip real play.
 */
package puzzle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.alleto.newelements.AppHarness;

import app.usage.UsageHistory;
import game.Assets;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PuzzleTest {
    private AppHarness h;

    @Before
    public void setUp() throws Exception {
        h = AppHarness.offline().start(1, 720, 1280).load();
        // The win test reads the best score from UsageHistory for mode 10, so the game has to run
        // in that same mode.
        h.g.gameMode = 10;
    }

    @After
    public void tearDown() {
        // Closing after each test keeps one harness from leaking into the next.
        h.close();
    }

    /** Touches the middle of cell (x, y) of the board, then lets a slide finish. */
    private void touchCell(PuzzleBoard b, int x, int y) {
        // The grid is indexed [x][y], and a cell's centre is origin + (index + 0.5) * tile size;
        // with originX 40 and tileWidth 160, cell 2 is touched at x = 40 + 2.5 * 160 = 440.
        int ox = ReflectionHelpers.getField(b, "originX"), oy = ReflectionHelpers.getField(b, "originY");
        float w = ReflectionHelpers.getField(b, "tileWidth"), th = ReflectionHelpers.getField(b, "tileHeight");
        h.touch(ox + (x + 0.5f) * w, oy + (y + 0.5f) * th);
        h.step(10);
    }

    private static int[][] grid(PuzzleBoard b) {
        // Each column is cloned, so the snapshot stays fixed when later touches move tiles in the
        // live grid.
        int[][] grid = ReflectionHelpers.getField(b, "grid");
        int[][] copy = new int[grid.length][];
        for (int i = 0; i < grid.length; i++)
            copy[i] = grid[i].clone();
        return copy;
    }

    /** Chooses a level on the level screen and waits for the shuffle to end. */
    private PuzzleBoard play(int level) throws InterruptedException {
        // The level number is the index of the control tapped on the level screen.
        h.tap(new PuzzleLevelSelectState(h.g), level);
        assertTrue(h.g.currentElement instanceof PuzzlePlayState);
        PuzzleBoard b = (PuzzleBoard) h.g.savedGame;
        assertEquals(level, b.getLevel());
        // This gives up after 1000 frames without failing, so a shuffle that never ends shows up
        // in the caller's later asserts.
        for (int i = 0; i < 1000 && b.state != 1; i++)
            h.step(1);
        return b;
    }

    /** Puts the board one slide from solved and makes that slide. */
    private void solve(PuzzleBoard b) {
        // Tiles are written in row order as y * n + x + 1. The gap and the last tile are then
        // placed at the end of the bottom row, and touching that tile slides it into the gap. For
        // n = 3 the bottom row becomes 7, 0, 8, and the touch gives 7, 8, 0. cols is read from the
        // class, so it has to match the current level's board.
        int n = PuzzleBoard.cols;
        int[][] grid = ReflectionHelpers.getField(b, "grid");
        for (int y = 0; y < n; y++)
            for (int x = 0; x < n; x++)
                grid[x][y] = y * n + x + 1;
        grid[n - 2][n - 1] = 0;
        grid[n - 1][n - 1] = n * n - 1;
        touchCell(b, n - 1, n - 1);
        assertTrue(b.isCompleted());
    }

    @Test
    public void aLevelShufflesASolvableBoard() throws Exception {
        PuzzleBoard b = play(0);
        int[][] grid = grid(b);
        assertFalse(b.isCompleted());
        // On a 3x3 board a position can be solved exactly when its tiles show an even number of
        // inversions.
        int[] seen = new int[9];
        int[] order = new int[8];
        int k = 0, inversions = 0;
        for (int y = 0; y < 3; y++)
            for (int x = 0; x < 3; x++) {
                seen[grid[x][y]]++;
                if (grid[x][y] != 0) order[k++] = grid[x][y];
            }
        assertArrayEquals(new int[] {1, 1, 1, 1, 1, 1, 1, 1, 1}, seen);
        for (int i = 0; i < 8; i++)
            for (int j = i + 1; j < 8; j++)
                if (order[i] > order[j]) inversions++;
        assertEquals(0, inversions % 2);
    }

    @Test
    public void aTileBesideTheGapSlidesAndOthersStay() throws Exception {
        // Level 1 has a 4x4 board.
        PuzzleBoard b = play(1);
        int[][] before = grid(b);
        int ex = 0, ey = 0;
        for (int x = 0; x < 4; x++)
            for (int y = 0; y < 4; y++)
                if (before[x][y] == 0) { ex = x; ey = y; }
        // nx is the cell next to the gap in its row. fx is two cells from the gap: for ex = 0 it
        // gives nx 1 and fx 2, and for ex = 1 it gives nx 0 and fx 3. So the first touch is never
        // on a neighbour of the gap and must change nothing.
        int nx = ex > 0 ? ex - 1 : ex + 1, fx = ex > 1 ? ex - 2 : ex + 2;
        touchCell(b, fx, ey);
        assertArrayEquals(before, grid(b));
        touchCell(b, nx, ey);
        int[][] after = grid(b);
        // A slide moves the touched tile into the gap and leaves the gap where the tile was.
        assertEquals(before[nx][ey], after[ex][ey]);
        assertEquals(0, after[nx][ey]);
    }

    @Test
    public void theSolvedBoardOpensTheWinScreenWhichStoresTheScore() throws Exception {
        PuzzleBoard b = play(0);
        solve(b);
        // A touch at the screen centre moves on from the solved board.
        h.touch(Assets.screenWidth / 2f, Assets.screenHeight / 2f);
        assertTrue(h.g.currentElement instanceof PuzzleWinState);
        int score = b.getScore();
        // The score must lie above 800 and at most 900.
        assertTrue(score > 800 && score <= 900);
        assertEquals(score, new UsageHistory(h.activity, 10).getBest(0));
    }

    @Test
    public void theWinScreenReplaysTheLevelOrOpensTheNext() throws Exception {
        PuzzleBoard first = play(0);
        solve(first);
        h.touch(Assets.screenWidth / 2f, Assets.screenHeight / 2f);
        h.tap(h.g.currentElement, 4);
        PuzzleBoard replay = (PuzzleBoard) h.g.savedGame;
        assertTrue(h.g.currentElement instanceof PuzzlePlayState);
        assertNotSame(first, replay);
        assertEquals(0, replay.getLevel());

        // The replayed board did not come from play, so its shuffle has to be waited out here.
        for (int i = 0; i < 1000 && replay.state != 1; i++)
            h.step(1);
        solve(replay);
        h.touch(Assets.screenWidth / 2f, Assets.screenHeight / 2f);
        // Control 2 of the win screen opens the next level. One frame is stepped before the check.
        h.tap(h.g.currentElement, 2);
        h.step(1);
        assertTrue(h.g.currentElement instanceof PuzzlePlayState);
        assertEquals(1, ((PuzzleBoard) h.g.savedGame).getLevel());
    }
}
