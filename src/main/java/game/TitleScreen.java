/*
 * Opening screen that counts launches, animates a sprite over the background and then moves to the
 * game selection screen. onTick advances the intro animation and starts the game once more than
 * 2000 ms have passed. A tap starts the game at once unless it hits area 0, which toggles sound
 * instead.
 */
package game;

import android.graphics.Canvas;

import com.alleto.newelements.GameContext;
import com.alleto.newelements.GameSelectScreen;
import com.alleto.newelements.GameLogic;
import com.alleto.newelements.R;
import text.TextRenderer;

public class TitleScreen extends GameLogic {

    public TitleScreen(GameContext state) {
		super(state);
		
		state.prefs.increment("LAUNCHES");

		if (state.background == null)
			state.background = new BackgroundScroller(state);
		this.pulseTable = new double[30];
		for (int i=0; i<pulseTable.length; i++) {
			// 30 values falling from about 0.193 to 0 in steps of about 0.0067.
			pulseTable[i] = 0.2-(i+1)*0.2/pulseTable.length;
		}
	}

    @Override
    public void update() {

	}

    int pulseIndex = 0;
    double[] pulseTable = null;
    private int maxAnim = 20;
    private int animTick=0;
    @Override
    public void drawContent(Canvas c) {
        // When the background draw returns true, nothing else is drawn this frame.
        if (state.background.draw(c, state, state.screen.bgOffset, false))
			return;

        int buttonHeight = state.screen.sprites[13].getHeight();
        // Height left after adHeight, one button and three spacings, clamped at 0; the sprite sits
        // a third of the way down, plus half a button.
        int height = Assets.screenHeight - Assets.adHeight - buttonHeight;
        height -= state.screen.spacing*3;
        if (height < 0)
            height = 0;
        int x = Assets.screenWidth/2;

        int y = height/3 + buttonHeight/2;
        state.screen.sprites[13].drawCentered(c, x, y);

        // For 20 ticks the cell sprite is scaled from 2.0 down to about 0.29, and after that
        // sprite 5 is drawn instead.
        if (animTick < maxAnim)
            Creature.drawFrameShifted(c, state.screen.cellSprites, x, y, 0, true, 2.0f - 1.9f * (animTick * animTick) / (maxAnim * maxAnim), animTick);
        else
            state.screen.sprites[5].drawCentered(c, x, y);

        TextRenderer r = state.screen.subtitleText;
        if (r != null) {
            r.drawTextAt(c, x, y + buttonHeight/2 + 14*r.lineHeight/10, state.activity.getString(R.string.app_name_sub), subtitleTick);
            // The subtitle tick advances by 2 on each drawn frame.
            subtitleTick+=2;
        }

		state.background.drawOverlay(c, state, state.screen.bgOffset, false);
        state.screen.drawSoundButton(c, !hasHitAreas(), false);
	}

    private int subtitleTick;
    @Override
    public boolean handleTouchDown(int x, int y, TouchEvent e) {
		return false;
	}
	
	private void startGame() {
		state.currentElement = new GameSelectScreen(state, true);
	}

    @Override
	public boolean onHit(int x, int y) {
		if (hitTest(x, y) == 0)
			toggleSound(false);
		else
			startGame();
		
		return true;
	}

	@Override
	public void onTick() {
        if (animTick < maxAnim)
            animTick++;

		state.background.release();

		if (pulseIndex < pulseTable.length-1)
			pulseIndex++;

		// Runs on every tick after 2000 ms, each time replacing state.currentElement.
		if (elapsedMillis() > 2000)
			startGame();
	}

}
