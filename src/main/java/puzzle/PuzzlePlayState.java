/*
 * Takes the board from savedGame, gives it a picture chosen by level and starts shuffling, then
 * advances it every tick and draws it with score, time, and sound and restart buttons. Taps go to
 * the board. Once the board is solved, a tap outside the buttons or 3 seconds after the solve
 * opens the win screen, and update returns to level select.
 */
package puzzle;

import android.graphics.Canvas;

import app.graphics.BitmapSprite;
import com.alleto.newelements.GameContext;
import com.alleto.newelements.GameLogic;
import com.alleto.newelements.RatingPrompts;
import game.Assets;
import game.TouchEvent;

public class PuzzlePlayState extends GameLogic
{
	/**
	 * Set only by a touch made while the board is already solved, so onHit opens the win screen
	 * early only for such a touch.
	 */
	private boolean solvedPending;
	private BitmapSprite levelIcon;
	private PuzzleBoard board;
	private BitmapSprite menuIcon;

	@Override
	public boolean handleTouchDown(int tapX, int tapY, TouchEvent event)
	{
		if(board.isCompleted())
			solvedPending=true;
		
		board.onTap(tapX,tapY,state);
		
		return true;
	}

	@Override
	public void drawContent(Canvas g) 
	{
		boolean showHints=!hasHitAreas();
	
		if(state.background.draw(g,state,state.screen.loadingState,false))
			return;
		
		board.draw(g,state.screen.textRenderer);
		
		state.screen.drawSoundButton(g,showHints,false);
		state.screen.drawRestartButton(g,showHints,false,menuIcon,true);
		
		if (state.landscape)
		{
			// In landscape, the text goes midway between the board's right edge and the screen
			// edge.
			float xp = Assets.screenWidth - (Assets.screenWidth - state.screen.bounds.right) / 2;
			state.screen.textRenderer.drawTextCentered(g,xp,state.screen.bounds.centerY(),board.getScoreText());
			state.screen.textRenderer.drawTextCentered(g,xp,state.screen.bounds.centerY()+state.screen.textRenderer.lineHeight,board.getTimeText());
		}
		else
		{
			int xp = Assets.screenWidth/2;
			// Portrait places the two lines centred in the gap above the board, starting half a
			// line above its middle.
			int yp = state.screen.bounds.top/2-state.screen.textRenderer.lineHeight/2;
			state.screen.textRenderer.drawTextCentered(g,xp,yp,board.getScoreText());
			state.screen.textRenderer.drawTextCentered(g,xp,yp+state.screen.textRenderer.lineHeight,board.getTimeText());
		}
	}

	@Override
	public boolean onHit(int x,int y)
	{
		int i = super.hitTest(x,y);
	
		if (i >= 0)
		{
			if (i == 0)
				super.toggleSound(false);
			if (i == 1)
				PuzzleLevelSelectState.startGame(state, board.getNextLevelIndex(true));
		}
		else
		{
			if (board.isCompleted()&&solvedPending)
				state.currentElement=new PuzzleWinState(state);
		}
		
		return true;
	}

	@Override
	public void update() 
	{
		// Leaving play this way counts as not won and hides the banner.
		RatingPrompts.setLastWon(state,false);
		state.activity.bannerAd.hide();
		state.currentElement=new PuzzleLevelSelectState(state);
	}
	
	public PuzzlePlayState(GameContext context)
	{
		super(context);
		// The board travels through state.savedGame, set by PuzzleLevelSelectState.startGame.
		board=(PuzzleBoard)state.savedGame;
		
		switch(board.getLevel())
		{
		case 0:
			levelIcon = Assets.loadSprite(33, state.activity, state.activity.screenInfo.getScale());
			break;
		case 1:
			levelIcon = Assets.loadSprite(34, state.activity, state.activity.screenInfo.getScale());
			break;
		default:
			levelIcon = Assets.loadSprite(35, state.activity, state.activity.screenInfo.getScale());
			break;
		}
		
		menuIcon = Assets.loadSprite(10, state.activity, state.activity.screenInfo.getScale());
		
		board.setupBoard(context,levelIcon,state.screen.bounds);
		// Must follow setupBoard; state 0 resets the grid to the shuffle start.
		board.setState(0);
	}
	
	@Override
	public void onTick()
	{
		super.onTick();
		
		board.update(state);
		
		// Leaves the solved picture on screen for 3 seconds before the win screen.
		if(board.getElapsedTime()>3000)
			state.currentElement=new PuzzleWinState(state);		
	}

	@Override
	public boolean onBackPressed()
	{
		requestUpdate();
		return true;
	}
}
