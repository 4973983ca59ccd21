/*
 * Tiles keep a pixel position and a target. Each tick `moveTowardTarget` or `settleTowardTarget`
 * moves the tile toward its target, then `advanceAnimation` updates the timers and picks the
 * animation state. Only `moveTowardTarget` advances `frameCounter`, which `draw` uses to choose
 * the sprite frame. `draw` adds the shake offset, bounce scale, selection background and
 * decoration badge. `startPop` hands out decorations from a rotation shared by every tile.
 */
package game2;

import android.graphics.Canvas;

import com.alleto.newelements.BoardPanel;
import com.alleto.newelements.GameContext;

import game.Assets;
import game.TileMap;

import support.RandomUtil;

import text.TextRenderer;

/**
 * A board tile that slides toward its target position and plays its idle,
 * bounce and shake animations.
 */

public class Tile extends TileMap
{
	private static final float [] bounceScales = new float [] {1, 1.05f, 1.1f, 1.05f,
		1 , 0.95f, 0.9f, 0.95f};
	private int animState; //which of the animation frames to draw
	/**
	 * Only its length is read here; it sets where `wobbleIndex` wraps.
	 */
	private static final int [] bounceFrames = new int [] {0, 1, 2, 3, 3, 2, 2, 1, 1, 0, 0};
	private static final int [] pulseFrames = new int [] {4,4,4,4,4,4, 0,0,0, 3,3,3,3,3, 3};
	private static final float [] wobbleOffsets = new float [] {-0.004f, -0.012f, -0.024f, -0.036000002f, -0.044000003f,
		-0.048f, -0.048f, -0.048f, -0.048f, -0.048f, -0.044000003f, -0.036000002f, -0.024f, -0.012f, -0.004f};
	private static final float [] shakeOffsets = new float [] {0, -0.024f, -0.048f, -0.024f, 0,
		0.024f, 0.048f, 0.024f, 0};
	private static final float [] swayStarts = new float [] {-128/512f, -128/512f, -128/512f,
		-128/512f, -0.15f, -0.15f, -128/512f, -0.01f};
	private static final float [] swayEnds = new float [] {-128/512f, -128/512f, -128/512f,
		-128/512f, -128/512f, -128/512f, -128/512f, -128/512f};
	public static final int [] swayOffsets = new int [] {0, -5, -10, -5,
		0, 5, 10, 5, 0, -5, -10, -5, 0};
	/**
	 * Counts down each tick; below zero no animation is playing, so `draw` uses state 0.
	 */
	private int animFrame; //frames left in the current animation

	private int targetX;
	private int targetY;
	int posX;
	int posY;
	public int type;
	public boolean shaking;
	private int wobbleIndex;
	private int bounceIndex;
	/**
	 * -1 means no shake; `startBounce` sets it to 8 and it counts down to -1, indexing
	 * `shakeOffsets` in `draw`.
	 */
	private int fallTimer = -1;
	private boolean waiting = true;
	int frameCounter = 0;
	int popFrames = 0;
	public int matchCount = 0;
	public boolean selected = false;
	public boolean cleared = false;
	public int scoreBase = 0;
	public int scoreBonus = 0;

	/**
	 * Constructor takes the starting x, y
	 * pixel position and initial tile type.
	 */
	public Tile(int x, int y, int type)
	{
		this.posX = x;
		this.posY = y;
		this.type = type;
		wobbleIndex = 0;
	}

	/**
	 * Advance the timers and animation state for one tick.
	 */
	private void advanceAnimation()
	{
		if (fallTimer >= 0)
			fallTimer--;
		if (shaking && ++bounceIndex >= bounceScales.length)
			bounceIndex = 0;
		if (selected)
		{
			if (wobbleIndex < bounceFrames.length-1)
			{
				// After reaching the end, `wobbleIndex` becomes -1 and restarts only on a 1 in 20
				// chance per tick, then steps every tick again.
				if (wobbleIndex >= 0 || RandomUtil.nextInt(20)==0)
				wobbleIndex++;
			}
			else wobbleIndex = -1;
		}
		// While the tile is still falling, state 4 is held at its last frame; once it lands, it
		// drops back to state 0.
		if (this.posY != targetY)
		{
			animState = 4;
			animFrame = TileMap.animations[4].length-1;
		}
		else if (animState == 4)
		{
			animState = 0;
			animFrame = TileMap.animations[0].length-1;
		}

		// With no animation running and no shake, each tick has a 1 in 300 chance to start state
		// 1, 2 or 3.
		if (animFrame < 0 && !shaking)
		{
			if (RandomUtil.nextInt(300) == 0)
			{
				animState = 1;
				switch (RandomUtil.nextInt(3))
				{
					case 0: animState = 1; break;
					case 1: animState = 2; break;
					case 2: animState = 3; break;
				}
				animFrame = TileMap.animations[animState].length-1;
			}
		}
		else
			animFrame--;
	}

	public boolean moveTowardTarget()
	{
		frameCounter++;
		int dirX = (posX > targetX? -1 : posX < targetX? 1 : 0);
		int dirY = (posY > targetY? -1 : posY < targetY? 1 : 0);
		int oldX = posX;
		int oldY = posY;
		posX += dirX*512;
		posY += dirY*512;
		// Snaps once within one step, so the tile never overshoots: from 1000 toward 0 it steps to
		// 488, which is then set to 0.
		if (Math.abs(posX - targetX) < 512)
			posX = targetX;
		if (Math.abs(posY - targetY) < 512)
			posY = targetY;

		advanceAnimation();

		// True while the tile moved this tick; the boards use this to tell whether the board is
		// still settling.
		return (posX != oldX || posY != oldY);
	}

	public boolean settleTowardTarget()
	{
		int dirX = (posX > targetX? -1 : posX < targetX? 1 : 0);
		int dirY = (posY > targetY? -1 : posY < targetY? 1 : 0);
		int oldX = posX;
		int oldY = posY;
		posX += dirX*512;
		posY += dirY*512;
		if (Math.abs(posX - targetX) < 512)
			posX = targetX;
		if (Math.abs(posY - targetY) < 512)
			posY = targetY;

		advanceAnimation();

		return (posX != oldX || posY != oldY);
	}

	public void draw(Canvas canvas, GameContext context, TextRenderer textRenderer, Board board)
	{
		float x = Assets.toScreenX(posX);
		float y = Assets.toScreenY(posY);
		if (fallTimer >= 0)
			x += board.tileWidth*shakeOffsets[fallTimer];
		if (selected)
		{
			board.roundedBackground.drawCentered(canvas, x, y);
		}

		float scale = 1;

		if (shaking && animFrame < 0)
			scale = bounceScales[bounceIndex];

		int state = (animFrame >= 0? animState : 0);
		// `frameCounter` may exceed the length of the current state's frame list, so it wraps
		// before indexing.
		if (frameCounter >= TileMap.animations[state].length)
			frameCounter = 0;
		int frame = TileMap.animations[state][frameCounter];
		for (int i = 0; i < TileMap.tileSets[frame].length; i++)
		{
			int tileIndex = TileMap.tileSets[frame][i];
			if (scale == 1)
			context.screen.cellSprites[type][tileIndex].drawCentered(
					canvas, x,
					y);
			else
			context.screen.cellSprites[type][tileIndex].drawTransformed(
					canvas, x,
					y, 0, scale);
		}

		// `popFrames` holds a decoration number from 1 to 5, so `scoreSprites` is indexed from
		// zero.
		if (this.popFrames > 0)
			board.scoreSprites[popFrames-1].drawCentered(canvas, x + BoardPanel.cellSize/4,
					y - BoardPanel.cellSize/4);
	}



	/**
	 * Set the tile's target position. It will move there later.
	 */
	public void setTarget(int x, int y)
	{
		this.targetX = x;
		this.targetY = y;
	}

	/**
	 * Static, so the next decoration is shared by all tiles and cycles 1, 2, 3, 4, 5.
	 */
	public static int nextDecoration = 0;
	public static int [] decorationIds = new int [] {1, 2, 3, 4, 5};

	/**
	 * Give the tile the next decoration if it ended a match of three or more,
	 * then reset the match count.
	 */
	public void startPop()
	{
		// Only an undecorated tile gets a decoration; `matchCount` is reset either way.
		if (matchCount >= 3 && popFrames == 0)
		{
			scoreBase = 0;
			scoreBonus = 0;

			popFrames = decorationIds[nextDecoration];
			nextDecoration++;
			if (nextDecoration >= decorationIds.length)
				nextDecoration = 0;
		}
		matchCount = 0;
	}

	/**
	 * Base value is 1, plus the base and bonus values.
	 */
	public int scoreValue()
	{
		return 1+scoreBase + scoreBonus;
	}

	/**
	 * Start a short sideways shake.
	 */
	public void startBounce()
	{
		fallTimer = shakeOffsets.length-1;
	}


}
