/*
 * Holds one short on-screen notice: a kind, an optional integer payload in extra and a frame
 * counter. The owner calls advanceFrame until it returns true and calls draw in between. draw
 * centres everything at the board's middle and half the screen height, first fading in a backdrop
 * sprite. It then adds an icon, a labelled number or a scaled cell sprite, depending on the kind.
 * tryStart lets the owner detect the first time the event is handled.
 */
package game;

import android.graphics.Canvas;

import com.alleto.newelements.BoardRules;
import com.alleto.newelements.GameContext;
import com.alleto.newelements.GameSession;
import java.io.Serializable;
import text.TextRenderer;

// short on-screen notices shown during play
public class BonusEvent implements Serializable {
	public static int KIND_NORMAL = 0;
	public static int KIND_LINE = 1;
	public static int KIND_BIG = 2;
	public static int KIND_PROGRESS = 4;
	public static int KIND_TARGET = 5;
	public static int KIND_BLAST = 6;
	
    int kind;
	private int frame;
	
	/**
	 * Indexed by frame: entries 1 to 24 draw one backdrop pass, while frame 0 and frames 25 to 29
	 * draw nothing because draw returns early.
	 */
	public final static int[] FRAME_COUNTS = {
		0,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,0,0,0,0,0
	};
	
	/**
	 * Every entry is -1, so every blast frame falls back to extra; the array's 21 entries also
	 * limit how many frames the blast sprite is drawn.
	 */
	public final static int[] FRAME_OFFSETS = {
		-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1
	};
	
	private boolean started = false;

	private int extra;

	private int iconIndex = -1;
	public BonusEvent(int kind) {
		this.kind = kind;
		if (kind == KIND_NORMAL)
			iconIndex = 12;
		if (kind == KIND_LINE)
			iconIndex = 8;
		if (kind == KIND_BIG)
			iconIndex = 9;
		if (kind == KIND_TARGET)
			iconIndex = -1;
		this.frame = 0;
	}

	/**
	 * Returns true only on the first call for each instance.
	 */
	public boolean tryStart() {
		if (!started) {
			started = true;
			return true;
		}
		return false;
	}

	/**
	 * Returns true once frame reaches 30, the length of FRAME_COUNTS.
	 */
	public boolean advanceFrame() {
		frame++;
		return frame >= FRAME_COUNTS.length;
	}
	
	public void draw(Canvas c, GameContext state, GameSession session) {
		int y = Assets.screenHeight/2;
        int x = BoardRules.boardCenterX;
		int frames = FRAME_COUNTS[frame];
		if (frames <= 0)
			return;
		
		for (int i=0; i<frames; i++) {
			// Alpha rises by 20 per frame and stays at 240 from frame 12 on.
			int alpha = frame*20;
			if (alpha > 240)
				alpha = 240;
			state.screen.sprites[13].drawCenteredAlpha(c, x, y, alpha);
		}
		
		if (iconIndex > 0)
			state.screen.sprites[iconIndex].drawCentered(c, x, y);
		
		if (kind == KIND_PROGRESS && session != null) {
			if (session.renderer.comboLabel != null)
				session.renderer.comboLabel.drawAt(c, x, y);
			
			TextRenderer r = state.screen.progressText;
			r.drawValueAt(c, x, y+r.lineHeight/4, extra);
		}
		
		if (kind == KIND_TARGET && session != null) {
			if (session.renderer.targetLabel != null)
				session.renderer.targetLabel.drawAt(c, x, y);
		
			TextRenderer r = state.screen.targetText;
			r.drawValueAt(c, x, y+r.lineHeight/4, extra);
		}
		
		if (kind == KIND_BLAST) {
			if (frame < FRAME_OFFSETS.length) {
				int offset = FRAME_OFFSETS[frame];
				if (offset < 0)
					offset = extra;
					
				// Scale falls with the square of frame: 2.0 at frame 0, about 1.57 at frame 10 and
				// about 0.28 at frame 20.
				Creature.drawFrameShifted(c, state.screen.cellSprites, x, y, offset, true, (2.0f - 1.9f*(frame*frame)/(FRAME_OFFSETS.length*FRAME_OFFSETS.length)),frame);
			}
		}
	}

	public BonusEvent(int kind, int data) {
		this(kind);
		extra = data;		
	}

}
