/*
 * Presents the difficulty levels as a level-select list and starts a game when one is picked.
 * startGame replaces the context's saved game, input view and current screen in that order. The
 * board view must exist before setBoard is called on it, and it shares the model's grid. Stage 0
 * levels begin with PlayScreen and other stages begin with RevealScreen.
 */
package minesweeper;

import com.alleto.newelements.GameContext;

import game.Assets;

public class DifficultyScreen extends game.LevelSelectScreen {

	/**
	 * The array length sets how many levels the screen offers, and each index is the level passed
	 * to startGame, which uses it to index the LevelConfig arrays.
	 */
	public static final String[] difficultyNames =
	{
		"VERY EASY",
		"EASY",
		"MEDIUM",
		"HARD",
		"VERY HARD"
	};

	public static void startGame(final int level, GameContext context)
	{
		context.screen.overlay = null;
		// Rows, columns and stage all come from LevelConfig at the same index, so those arrays
		// need at least as many entries as difficultyNames.
		context.savedGame = new LevelGameModel(LevelConfig.rows[level], LevelConfig.cols[level], level);
		final LevelGameModel model = (LevelGameModel)context.savedGame;
		context.inputState = new BoardView(model.grid, Assets.boardWidth, Assets.boardHeight, 0, level, context);
		context.preloadAd();
		context.activity.gameView.reset();
		// Stage 0 starts on the player's turn with available moves shown; other stages start
		// with the computer moving first.
		if (LevelConfig.stage[level] == 0)
		{
			BoardView board = (BoardView)context.inputState;
			board.setBoard(model.grid, model.getMoves(model.grid, true), null, false);
			model.countLines();
			context.currentElement = new PlayScreen(context);
		}
		else
		{
			BoardView board = (BoardView)context.inputState;
			board.setBoard(model.grid, null, null, false);
			model.countLines();
			context.currentElement = new RevealScreen(context);
		}
	}

	public DifficultyScreen(GameContext context) {
		super(context, difficultyNames.length);
	}

	@Override
	protected String getLevelLabel(int level) {
		return difficultyNames[level];
	}

	@Override
	protected void onLevelChosen(int level)
	{
		startGame(level, this.state);
	}

	@Override
	public void update()
	{
		// Leaving this screen builds a new main menu instead of returning to an earlier one.
		this.state.currentElement = new MainMenuScreen(this.state);
	}

}
