/*
 * Scripted tutorial level. It gives the base screen an eight-step PATTERN and prepares a board
 * with preset creatures and eight queued tiles.
 */
package game;

import com.alleto.newelements.GameContext;
import com.alleto.newelements.GameSession;

public class FirstLevel extends HowToPlayScreen {
	public FirstLevel(GameContext state) {
		super(state);
		steps = PATTERN;
	}

    public static final int PATTERN[] = {
        1,
        0,
        3,
        4,
        6,
        4,
        0,
        1
    };

	@Override
	protected void setupBoard() {
        board = new GameSession(7, buttonRow, state, 1, 0, true, null, null);
		board.restore(state);
		// Cells at second index buttonRow-1 get kinds 0,0,1,0,0,1 at first indices 0 to 5, leaving
		// index 6 empty; below, index buttonRow-2 gets kind 0 at 2 and 5.
		board.board.tiles[0][buttonRow-1] = new Creature(0, 0, buttonRow-1, false);
		board.board.tiles[1][buttonRow-1] = new Creature(0, 1, buttonRow-1, false);
		board.board.tiles[2][buttonRow-1] = new Creature(1, 2, buttonRow-1, false);
		board.board.tiles[3][buttonRow-1] = new Creature(0, 3, buttonRow-1, false);
		board.board.tiles[4][buttonRow-1] = new Creature(0, 4, buttonRow-1, false);
		board.board.tiles[5][buttonRow-1] = new Creature(1, 5, buttonRow-1, false);

		board.board.tiles[2][buttonRow-2] = new Creature(0, 2, buttonRow-2, false);
		board.board.tiles[5][buttonRow-2] = new Creature(0, 5, buttonRow-2, false);
		// Eight queued tiles, one for each PATTERN entry.
		board.queueTiles(new int[] {1,2,1,1,5,1,4,6}, true);
		stepIndex = 0;
		skipFirstDraw = true;
	}

	@Override
	public void update() {

    }
}
