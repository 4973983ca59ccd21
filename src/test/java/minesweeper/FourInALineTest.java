/*
 * Tests the game played with gameMode set to 11, driving it through AppHarness screens and the
 * touches that the screens handle. Each test starts an offline harness, loads it, stops it into
 * the background and sets the mode. It then picks a difficulty on a DifficultyScreen and works on
 * the LevelGameModel that becomes savedGame. touchCell turns a board position into screen
 * coordinates using the BoardView's private geometry fields. computerPlays pushes the computer's
 * turn through by backdating each RevealScreen's startTime.
 */
package minesweeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alleto.newelements.AppHarness;
import com.alleto.newelements.GameLogic;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FourInALineTest {
    /**
     * The cell values the model uses for each side, which the assertions compare grid cells
     * against.
     */
    private static final int P = LevelGameModel.PLAYER, C = LevelGameModel.COMPUTER;
    private AppHarness h;

    @Before
    public void setUp() throws Exception {
        h = AppHarness.offline().start(1, 720, 1280).load().stopAndAwaitBackground();
        h.g.gameMode = 11;
    }

    @After
    public void tearDown() {
        h.close();
    }

    /** Chooses the difficulty on a drawn DifficultyScreen. */
    private LevelGameModel start(int level) throws InterruptedException {
        h.tap(new DifficultyScreen(h.g), level);
        return (LevelGameModel) h.g.savedGame;
    }

    private void touchCell(int row, int col) {
        BoardView v = (BoardView) h.g.inputState;
        // Touches the middle of the cell. With left 10, cell 100 and col 2, x is 10 + 2.5 × 100 =
        // 260.
        int left = ReflectionHelpers.getField(v, "left"), top = ReflectionHelpers.getField(v, "top");
        int cell = ReflectionHelpers.getField(v, "cell");
        h.touch(left + (col + 0.5f) * cell, top + (row + 0.5f) * cell);
    }

    /** Lets the computer's turns run until the player is to move or the game is over. */
    private void computerPlays() throws InterruptedException {
        // Moving startTime back by 1500 ms makes the RevealScreen's wait seem to have passed, so
        // one step moves play on. The loop stops after 500 rounds, or when the current element is
        // no longer a RevealScreen.
        for (int i = 0; i < 500 && h.g.currentElement instanceof RevealScreen; i++) {
            ReflectionHelpers.setField(h.g.currentElement, "startTime", System.currentTimeMillis() - 1500);
            h.step(1);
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
            // In LevelConfig, stage 0 means the player moves first on a PlayScreen, and any other
            // value means the computer opens on a RevealScreen. computerPlays then lets that
            // opening move run.
            assertEquals(LevelConfig.stage[level] == 0 ? PlayScreen.class : RevealScreen.class, h.g.currentElement.getClass());
            computerPlays();
        }
    }

    @Test
    public void aLegalMoveIsMadeAndAnIllegalOneRefused() throws Exception {
        LevelGameModel m = start(0);
        GameLogic turn = h.g.currentElement;
        int bottom = m.grid.length - 1;
        // A cell above an empty bottom cell is refused: the same turn object stays current and no
        // P is placed.
        touchCell(bottom - 1, 2);
        assertSame(turn, h.g.currentElement);
        assertEquals(0, count(m.grid, P));
        touchCell(bottom, 2);
        assertEquals(P, m.grid[bottom][2]);
        assertTrue(h.g.currentElement instanceof RevealScreen);
    }

    @Test
    public void theComputerAnswersWithALegalMove() throws Exception {
        LevelGameModel m = start(2);
        assertTrue(h.g.currentElement instanceof RevealScreen);
        computerPlays();
        assertTrue(h.g.currentElement instanceof PlayScreen);
        assertEquals(1, count(m.grid, C));
        int bottom = m.grid.length - 1;
        // With exactly one C, and every row above the bottom still empty, the computer's piece
        // must have landed on the bottom row.
        for (int c = 0; c < m.grid[0].length; c++)
            for (int r = 0; r < bottom; r++)
                assertEquals(0, m.grid[r][c]);
    }

    @Test
    public void aFullGameEndsWithTheRightWinner() throws Exception {
        LevelGameModel m = start(0);
        // Row 4 is the bottom row of the level 0 board. P already holds three cells there, so
        // touching column 3 makes four, and the game ends in mode 2 with the player ahead.
        fill(m, "......", "......", "......", "CCC...", "PPP...");
        touchCell(4, 3);
        assertEquals(2, ((GameScreen) h.g.currentElement).mode);
        assertTrue(m.playerScore > m.opponentScore);

        m = start(0);
        // The player drops elsewhere, at column 5, and the computer completes its bottom row at
        // column 3, which gives mode 3.
        fill(m, "......", "......", "......", "PP....", "CCC...");
        touchCell(4, 5);
        computerPlays();
        assertTrue(h.g.currentElement instanceof EndScreen);
        assertEquals(3, ((GameScreen) h.g.currentElement).mode);
        assertEquals(C, m.grid[4][3]);

        m = start(0);
        // Only (0,0) is free, so the player's move fills the board, and the game ends in mode 4.
        fill(m, ".CCPPC", "CCPCPC", "CPCCPP", "CPCPCC", "PCCCPP");
        touchCell(0, 0);
        assertTrue(h.g.currentElement instanceof EndScreen);
        assertEquals(4, ((GameScreen) h.g.currentElement).mode);
    }
}
