/*
 * Second tutorial level: a fifteen-step PATTERN and a board with no preset pieces, fed 25 queued
 * tiles.
 */
package game;

import com.alleto.newelements.GameContext;
import com.alleto.newelements.GameSession;

public class SecondLevel extends HowToPlayScreen {
	public SecondLevel(GameContext state) {
		super(state);
		steps = PATTERN;
	}

    public static final int PATTERN[] = {
        2,
        3,
        3,
        1,
        2,
        4,
        3,
        0,
        5,
        3,
        6,
        1,
        0,
        5,
        3,
    };

	@Override
	protected void setupBoard() {
        board = new GameSession(7, buttonRow, state, 1, 0, true, null, null);
		board.restore(state);
		// Every piece on this board comes from this queue, because no creatures are placed
		// beforehand.
		board.queueTiles(new int[] {
			2,
			2,
			4,
			0,
			0,
			1,
			0,
			2,
			3,
			4,
			5,
			2,
			7,
			3,
			4,
			5,
			3,
			2,
			1,
			1,
			2,
			3,
			4,
			5,
			6
		}, true);
		stepIndex = 0;
		skipFirstDraw = true;
	}

	@Override
	public void update() {

    }
}
