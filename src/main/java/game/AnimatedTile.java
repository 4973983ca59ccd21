/*
 * Plays a short sprite animation at an offset inside a grid cell. advance moves it one tick and
 * reports when the sequence is over, and drawFrame draws the current step from sprite row 27.
 */
package game;

import android.graphics.Canvas;

import app.graphics.BitmapSprite;

import java.io.Serializable;

public class AnimatedTile implements Serializable
{
	/**
	 * Maps each tick to a sprite column, with each column repeated twice, so the 18 ticks show
	 * columns 0 to 8.
	 */
	private static final int[] frameIndexes = { 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8 };

    /**
     * Offsets are in cell units, and drawFrame multiplies them by cellSize.
     */
    public float offsetX = 0;
	public float offsetY = 0;
	public int frame = 0;

	public AnimatedTile(float offsetX, float offsetY)
	{
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}
	
	// Returns true once the animation has run past its last frame.
	public boolean advance()
	{
		frame = frame + 1;
		// A negative frame works as a delay: advance reports false and drawFrame draws nothing
		// until frame counts up to 0.
		if (frame < 0)
			return false;
		return frame >= frameIndexes.length;
	}
	
	public void drawFrame(Canvas canvas, float left, float top, float cellSize, BitmapSprite[][] sprites)
	{
		if (frame < 0)
			return;
		left += offsetX * cellSize;
		float halfSlot = cellSize / 2f;
		// top ends at the vertical middle of the shifted cell and left + halfSlot at its
		// horizontal middle. For example, cellSize 40 and offset (0.5, 0) from (100, 200) center
		// the image at (140, 220).
		top += offsetY * cellSize + halfSlot;
		sprites[27][frameIndexes[frame]].drawCentered(canvas, left + halfSlot, top);
	}

}
