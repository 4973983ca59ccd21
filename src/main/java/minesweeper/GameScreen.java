package minesweeper;

import android.graphics.Canvas;

import com.alleto.newelements.GameContext;
import com.alleto.newelements.GameLogic;


/**
 * Base of the play screens: the model and the board view that DifficultyScreen left in the
 * context, the mode (0 player's turn, 1 computer's turn, 2 won, 3 lost, 4 draw), the board drawing
 * with a disc of the side to move, and back to the difficulties.
 */
public abstract class GameScreen extends GameLogic {

	protected LevelGameModel model;
	protected BoardView board;
	protected int mode;

	public GameScreen(GameContext context) {
		super(context);
		// The context must hold a LevelGameModel and a BoardView, or these casts throw.
		model = (LevelGameModel) state.savedGame;
		board = (BoardView) state.inputState;
	}

	/** The sound of a disc put in. */
	public void playSound() {
		state.sounds.playSound(2);
	}

	@Override
	public void drawContent(Canvas c) {
		if (state.background.draw(c, state, state.screen.loadingState, false))
			return;
		board.draw(c);
		// While play goes on (mode 0 or 1), a disc of the side to move is drawn above column 0, at
		// row -1.5.
		if (mode < 2)
			board.drawDisc(c, 0, -1.5f, mode == 0 ? LevelGameModel.PLAYER : LevelGameModel.COMPUTER);
		// The sound button is hit area 0.
		state.screen.drawSoundButton(c, !hasHitAreas(), false);
	}

	@Override
	public boolean onHit(int x, int y) {
		// Any hit outside the sound button is passed to onRelease.
		if (hitTest(x, y) == 0)
			toggleSound(false);
		else
			onRelease(x, y);
		return true;
	}

	protected void onRelease(int x, int y) {
	}

	@Override
	public boolean onBackPressed() {
		// The switch to the difficulties happens later, in update.
		requestUpdate();
		return true;
	}

	@Override
	public void update() {
		state.currentElement = new DifficultyScreen(state);
	}
}
