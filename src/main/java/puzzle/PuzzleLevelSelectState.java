package puzzle;

import com.alleto.newelements.GameContext;

import game.LevelSelectScreen;

public class PuzzleLevelSelectState extends LevelSelectScreen
{
	@Override
	protected String getLevelLabel(int n)
	{
		return PuzzleBoard.getPiecesLabel(state.activity,n);
	}

	@Override
	protected void onLevelChosen(int levelIndex)
	{
		startGame(state,levelIndex);
	}

	/**
	 * Makes a new board with hints on and stores it in savedGame, where PuzzlePlayState reads
	 * it; must come before the play state is built.
	 */
	public static void startGame(GameContext context,int level)
	{
		context.screen.overlay = null;
		context.savedGame=new PuzzleBoard(level,true);
		context.preloadAd();
		context.activity.bannerAd.showPrimary();
		context.currentElement=new PuzzlePlayState(context);
	}

	public PuzzleLevelSelectState(GameContext context)
	{
		// One entry per board size.
		super(context,PuzzleBoard.sizes.length);
	}

	@Override
	public void update() 
	{
		state.currentElement=new PuzzleMainMenuState(state);
	}
}
