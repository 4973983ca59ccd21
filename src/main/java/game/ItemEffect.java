/*
 * Holds a short floating effect that moves upward by a fixed random speed on each frame. nextFrame
 * advances and moves it and reports when the frame table is used up. draw uses the same frame
 * counter to choose between rendering text for the variant and one of seven sprite images from
 * icon row 22.
 */
package game;

import android.graphics.Canvas;

import java.io.Serializable;

import app.graphics.BitmapSprite;
import text.TextRenderer;
import support.RandomUtil;

// Rising effect that draws a label first, then an animated sprite

public class ItemEffect implements Serializable 
{
	public int frame;
	public int variant;
	public float x, y, speed;

	public ItemEffect(float startX, float startY, int variant) 
	{
		this.variant = variant;
		x = startX;
		y = startY;
		speed = (float) ((RandomUtil.nextValue() / 30.0F) + 0.02);
	}

	/**
	 * Returns true once frame reaches the length of FRAME_MAP (26). While frame is negative, y
	 * does not move.
	 */
	public boolean nextFrame()
	{
		// return true when end reached
		frame++;
		
		if (frame < 0)
			return false;

		y -= speed;

		if ((frame >= FRAME_MAP.length))
		{
			return true;
		}
		return false;
	}

	/**
	 * Twelve -1 entries draw the text label; then sprite columns 0 to 6 each show for two frames.
	 */
	private static final int[] FRAME_MAP = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6 };

	public void draw(Canvas canvas, float px, float py, float scale, BitmapSprite[][] icons, TextRenderer textRenderer) 
	{
		if (frame < 0)
			return;

		// Converts grid units to pixels and adds half a cell to centre the effect, e.g. px 10, x
		// 2, scale 40 gives 10 + 80 + 20 = 110.
		px += x * scale;
		py += y * scale;
		scale /= 2;
		px += scale;
		py += scale;
		
		if (FRAME_MAP[frame] < 0)
		{
			textRenderer.draw(canvas, px, py, variant);
		}
		else
		{
			icons[22][FRAME_MAP[frame]].drawCentered(canvas, px, py);
		}	
	}	
}
