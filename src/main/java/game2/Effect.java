package game2;

import android.graphics.Canvas;

import com.alleto.newelements.GameContext;

import app.graphics.BitmapSprite;

import game.Assets;

import java.io.Serializable;

import text.TextRenderer;

/**
 * Full-screen animation shown one at a time at the board center; frame indexes frameOffsets, and
 * advance() reports when the sequence is over.
 */
public class Effect implements Serializable	{
	// The value the class had before its members were renamed, so saved games keep loading.
	private static final long serialVersionUID = -8989618275072182943L;

	private int frame;
	int type;

	/** Vertical offset of the effect for each frame. */
	public static final int[] frameOffsets = {600, 500, 400, 300, 200, 100, 0, 200, 100, 0, 100, 50, 0, 0,0,0,0};
	
	public Effect(int t) {
		overlayAnimation = null;
		type = t;
		// Types 1, 4, 5 and 100 map to overlay slots 1, 2, 3 and 0; any other type keeps -1 and
		// draws no overlay sprite.
		if (type == 1) {
			overlaySprite = 1;
		}
		if (type == 4) {
			overlaySprite = 2;
		}
		if (type == 5) {
			overlaySprite = 3;
		}
		if (type == 100) {
			overlaySprite = 0;
		}
		frame = 0;
	}
	/**
	 * Text effects draw the listener instead of an overlay sprite; frame starts at 0 by default.
	 */
	public Effect(int t, TextRenderer.Listener text) {
	    type = t;
	    overlayAnimation = text;
	}
	
	public boolean advance() {
		frame++;
		if (frame >= frameOffsets.length) {
			// Types 101 and 102 hold on the last frame and never report completion, so they stay
			// on screen for good.
			if (type == 101) {
				frame--;
			}
			else if (type == 102) {
				frame--;			
			}
		}
		return frame >= frameOffsets.length;
	}
	
	/** Coordinates of center of board. */
	public static int centerX, centerY;
	
	private int overlaySprite = -1;
	private transient BitmapSprite overlayImage = null;
	private transient TextRenderer.Listener overlayAnimation;

	/**
	 * overlay must have an entry at every index that overlaySprite can hold (0 to 3).
	 */
	public void draw(Canvas canvas, GameContext context, BitmapSprite[] overlay) {
		int y = centerY - Assets.toScreenY(frameOffsets[frame]);
		context.screen.sprites[13].drawCentered(canvas, centerX, y);
		if (overlayImage != null) {
			overlayImage.drawCentered(canvas, centerX, y);
		} else if (overlayAnimation != null) {
			overlayAnimation.drawAt(canvas, centerX, y);
		} else if (overlaySprite >= 0)  {
			overlay[overlaySprite].drawCentered(canvas, centerX, y);
		}
	}
}
