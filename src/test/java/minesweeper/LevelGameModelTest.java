package minesweeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules of the model alone, with no screen. */
public class LevelGameModelTest {

    private static void put(LevelGameModel m, int side, int... cells) {
        for (int i = 0; i < cells.length; i += 2)
            m.grid[cells[i]][cells[i + 1]] = side;
    }

    @Test
    public void onlyTheLowestFreeCellIsAMoveAndADiagonalLineEndsTheGame() {
        LevelGameModel m = new LevelGameModel(6, 7, 0);
        assertTrue(m.canReveal(5, 3, true, m.grid));
        assertFalse(m.canReveal(4, 3, true, m.grid));
        put(m, LevelGameModel.PLAYER, 0, 6, 2, 6, 4, 6);
        put(m, LevelGameModel.COMPUTER, 1, 6, 3, 6, 5, 6);
        assertFalse(m.canReveal(0, 6, true, m.grid));

        put(m, LevelGameModel.PLAYER, 5, 0, 4, 1, 3, 2);
        put(m, LevelGameModel.COMPUTER, 5, 1, 5, 2, 4, 2, 5, 3, 4, 3, 3, 3);
        m.propagate();
        assertEquals(0, m.playerScore);
        assertFalse(m.isSolved(true));
        assertTrue(m.canReveal(2, 3, true, m.grid));
        m.reveal(2, 3, true, m.grid);
        m.propagate();
        assertEquals(1, m.playerScore);
        assertEquals(0, m.opponentScore);
        assertTrue(m.isSolved(true) && m.isSolved(false) && m.isCompleted());
        boolean[][] cells = m.getCells(m.grid);
        assertTrue(cells[5][0] && cells[4][1] && cells[3][2] && cells[2][3] && !cells[5][1]);
    }

    @Test
    public void theComputerBlocksTheLineAheadAndTakesItsOwn() {
        LevelGameModel m = new LevelGameModel(6, 7, 1);
        put(m, LevelGameModel.PLAYER, 5, 0, 5, 1, 5, 2);
        put(m, LevelGameModel.COMPUTER, 4, 0, 4, 1);
        Tile t = m.findHint(false, m.grid);
        assertEquals(5, t.row);
        assertEquals(3, t.col);

        put(m, LevelGameModel.COMPUTER, 5, 3, 4, 2);
        t = m.findHint(false, m.grid);
        assertEquals(4, t.row);
        assertEquals(3, t.col);
    }
}
