/*
 * Tests LevelGameModel's rules directly, without any screen, setting up boards cell by cell with
 * put. One test checks which cells accept a drop, and that a diagonal of four scores, ends the
 * game and is marked in getLineCells. The other checks that findMove, called for the computer,
 * first blocks the player's open line and later completes its own.
 */
package minesweeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules of the model alone, with no screen. */
public class LevelGameModelTest {

    /**
     * Takes (row, col) pairs, so put(m, side, 5, 0, 4, 1) sets cells (5,0) and (4,1).
     */
    private static void put(LevelGameModel m, int side, int... cells) {
        for (int i = 0; i < cells.length; i += 2)
            m.grid[cells[i]][cells[i + 1]] = side;
    }

    @Test
    public void onlyTheLowestFreeCellIsAMoveAndADiagonalLineEndsTheGame() {
        LevelGameModel m = new LevelGameModel(6, 7, 0);
        assertTrue(m.canDrop(5, 3, true, m.grid));
        assertFalse(m.canDrop(4, 3, true, m.grid));
        // Column 6 is filled from row 0 to row 5, alternating sides, so even its top cell cannot
        // take a drop.
        put(m, LevelGameModel.PLAYER, 0, 6, 2, 6, 4, 6);
        put(m, LevelGameModel.COMPUTER, 1, 6, 3, 6, 5, 6);
        assertFalse(m.canDrop(0, 6, true, m.grid));

        // P holds (5,0), (4,1) and (3,2), with C pieces below as support. (2,3) is the free cell,
        // resting on C at (3,3), that completes the diagonal.
        put(m, LevelGameModel.PLAYER, 5, 0, 4, 1, 3, 2);
        put(m, LevelGameModel.COMPUTER, 5, 1, 5, 2, 4, 2, 5, 3, 4, 3, 3, 3);
        m.countLines();
        assertEquals(0, m.playerScore);
        assertFalse(m.hasNoMove(true));
        assertTrue(m.canDrop(2, 3, true, m.grid));
        m.drop(2, 3, true, m.grid);
        m.countLines();
        assertEquals(1, m.playerScore);
        assertEquals(0, m.opponentScore);
        assertTrue(m.hasNoMove(true) && m.hasNoMove(false) && m.isCompleted());
        boolean[][] cells = m.getLineCells(m.grid);
        assertTrue(cells[5][0] && cells[4][1] && cells[3][2] && cells[2][3] && !cells[5][1]);
    }

    @Test
    public void theComputerBlocksTheLineAheadAndTakesItsOwn() {
        // P holds three cells on the bottom row, with (5,3) open. C's two pieces on row 4 cannot
        // yet make a line, so the computer blocks at (5,3).
        LevelGameModel m = new LevelGameModel(6, 7, 1);
        put(m, LevelGameModel.PLAYER, 5, 0, 5, 1, 5, 2);
        put(m, LevelGameModel.COMPUTER, 4, 0, 4, 1);
        Tile t = m.findMove(false, m.grid);
        assertEquals(5, t.row);
        assertEquals(3, t.col);

        // Once (5,3) and (4,2) are filled, C holds (4,0), (4,1) and (4,2), and (4,3) now rests on
        // (5,3), so the computer takes it and completes its own line.
        put(m, LevelGameModel.COMPUTER, 5, 3, 4, 2);
        t = m.findMove(false, m.grid);
        assertEquals(4, t.row);
        assertEquals(3, t.col);
    }
}
