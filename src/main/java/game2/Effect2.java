package game2;

import android.graphics.Canvas;

import com.alleto.newelements.BoardPanel;
import com.alleto.newelements.GameContext;

import game.TileMap;

import java.io.Serializable;

/**
 * Short animated effect drawn at a fixed position; it is removed once its
 * frames have played.
 */
public class Effect2 implements Serializable
{
	private int kind; //which sprite set to use
	private int frame = 0;
	private float posX;
	private float posY;
	
	public Effect2(int x, int y, int kind)
	{
		this.posX = x;
		this.posY = y;
		this.kind = kind;
	}
	
	/**
	 * Step the animation. Return true if the effect should be removed.
	 */
	public boolean advance()
	{
		// Returns true on the tick that would step past the last frame, so draw never reads past
		// the end of effectFrames.
		return (++frame >= TileMap.effectFrames.length);
	}
	
	public void draw(Canvas canvas, GameContext context)
	{
		// Effect sprite sets start at index 23, and kind picks the set. Effects are drawn half a
		// tile lower than their position.
		context.screen.cellSprites[23+kind][TileMap.effectFrames[frame]].drawCentered(canvas, posX, posY + BoardPanel.cellSize/2);
	}
}
