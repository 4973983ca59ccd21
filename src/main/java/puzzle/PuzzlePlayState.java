package puzzle;

import android.graphics.Canvas;

import app.graphics.BitmapSprite;
import com.alleto.newelements.GameContext;
import com.alleto.newelements.GameLogic;
import com.alleto.newelements.RatingPrompts;
import game.Assets;
import game.LevelInfo;

public class PuzzlePlayState extends GameLogic
{
	private boolean solvedPending;
	private BitmapSprite levelIcon;
	private PuzzleBoard board;
	private BitmapSprite menuIcon;

	@Override
	public boolean handleTouchDown(int tapX, int tapY, LevelInfo level)
	{
		// Records that the puzzle was already solved before this tap, so the tap that solves it
		// does not also open the result screen.
		if(board.isCompleted())
			solvedPending=true;
		
		board.onTap(tapX,tapY,context);
		
		return true;
	}

	@Override
	public void drawContent(Canvas g) 
	{
		boolean showHints=!hasHitAreas();
	
		if(context.resourceLoader.drawLoading(g,context,context.screen.loadingState,false))
			return;
		
		board.draw(g,context.screen.textRenderer);
		
		context.screen.drawHeader(g,showHints,false);
		context.screen.drawButtons(g,showHints,false,menuIcon,true);
		
		if (context.finished)
		{
			// After finishing, the text goes midway between the board's right edge and the screen
			// edge.
			float xp = Assets.screenWidth - (Assets.screenWidth - context.screen.boardRect.right) / 2;
			context.screen.textRenderer.drawTextCentered(g,xp,context.screen.boardRect.centerY(),board.getScoreText());
			context.screen.textRenderer.drawTextCentered(g,xp,context.screen.boardRect.centerY()+context.screen.textRenderer.lineHeight,board.getTimeText());
		}
		else
		{
			int xp = Assets.screenWidth/2;
			int yp = context.screen.boardRect.top/2-context.screen.textRenderer.lineHeight/2;
			context.screen.textRenderer.drawTextCentered(g,xp,yp,board.getScoreText());
			context.screen.textRenderer.drawTextCentered(g,xp,yp+context.screen.textRenderer.lineHeight,board.getTimeText());
		}
	}

	@Override
	public boolean onHit(int x,int y)
	{
		// 0 toggles sound and 1 restarts the same level; a tap elsewhere on a solved board opens
		// the result screen.
		int i = super.hitTest(x,y);
	
		if (i >= 0)
		{
			if (i == 0)
				super.toggleSound(false);
			if (i == 1)
				PuzzleLevelSelectState.startGame(context, board.getNextLevelIndex(true));
		}
		else
		{
			if (board.isCompleted()&&solvedPending)
				context.currentElement=new PuzzleWinState(context);
		}
		
		return true;
	}

	@Override
	public void update() 
	{
		// Leaving play this way counts as not won and closes the session.
		RatingPrompts.setLastWon(context,false);
		context.activity.playSession.end();
		context.currentElement=new PuzzleLevelSelectState(context);
	}
	
	public PuzzlePlayState(GameContext context)
	{
		super(context);
		// The board travels through context.musicPlayer, set by PuzzleLevelSelectState.startGame.
		board=(PuzzleBoard)context.musicPlayer;
		
		switch(board.getLevel())
		{
		case 0:
			levelIcon = Assets.loadSprite(33, context.activity, context.activity.screenInfo.getSpriteScale());
			break;
		case 1:
			levelIcon = Assets.loadSprite(34, context.activity, context.activity.screenInfo.getSpriteScale());
			break;
		default:
			levelIcon = Assets.loadSprite(35, context.activity, context.activity.screenInfo.getSpriteScale());
			break;
		}
		
		menuIcon = Assets.loadSprite(10, context.activity, context.activity.screenInfo.getSpriteScale());
		
		board.setupBoard(context,levelIcon,context.screen.boardRect);
		// Must follow setupBoard so the shuffle runs on a sized board.
		board.setState(0);
	}
	
	@Override
	public void onTick()
	{
		super.onTick();
		
		board.update(context);
		
		// Moves to the result screen about 3 seconds after solving.
		if(board.getElapsedTime()>3000)
			context.currentElement=new PuzzleWinState(context);		
	}

	@Override
	public boolean isDraggable()
	{
		requestRedraw();
		return true;
	}
}
