/*
 * Shows the game's outcome once neither side can move. The constructor recounts the scores, plays
 * a win or loss sound, records the result for rating prompts and marks the line cells. A win
 * creates a bonus dialog that onTick animates until it finishes. A loss or tie shows a retry label
 * over sprite 13 for three seconds. onRelease ignores a release that had no touch before it and
 * otherwise defers to onBackPressed.
 */
package minesweeper;

import android.graphics.Canvas;

import com.alleto.newelements.GameContext;
import com.alleto.newelements.R;
import com.alleto.newelements.RatingPrompts;

import game.BonusEvent;
import text.TextRenderer;

public class EndScreen extends GameScreen {

    /**
     * Set only after a win, and cleared by onTick when its animation ends.
     */
    private BonusEvent dialog;
    /**
     * Set when the player did not win, so ties get it too.
     */
    private TextRenderer.Listener retryLabel;
    public EndScreen(GameContext context)
    {
        super(context);
        // Scores are read after countLines so they reflect the final board.
        model.countLines();
        if (model.playerScore > model.opponentScore)
        {
            this.state.sounds.playSound(0);
            dialog = new BonusEvent(BonusEvent.KIND_BIG);
            RatingPrompts.setLastWon(this.state, true);
        }
        else
        {
            this.state.sounds.playSound(4);
            retryLabel = this.state.screen.textRenderer.createText(this.state.activity, R.string.napis_try_again);
            RatingPrompts.setLastWon(this.state, false);
        }
        board.setLineCells(model.getLineCells(model.grid));
        // The mode defaults to 4 for a tie: 10 to 7 gives 2, 7 to 10 gives 3, and 8 to 8 stays 4.
        mode = 4;
        if (model.playerScore > model.opponentScore)
            mode = 2;
        if (model.playerScore < model.opponentScore)
            mode = 3;
    }

	@Override
	public void drawContent(Canvas c) {
		super.drawContent(c);
		if (dialog != null)
			dialog.draw(c, state, null);
		if (retryLabel != null && elapsedMillis() < 3000)
		{
			state.screen.sprites[13].drawCentered(c, state.screen.bounds.centerX(), state.screen.bounds.centerY());
			retryLabel.draw(c, state.screen.bounds.centerX(), state.screen.bounds.centerY());
		}
	}

	@Override
	protected void onRelease(int x, int y)
	{
		if (!touched)
			return;
		if (onBackPressed())
			return;
	}

    @Override
    public void onTick()
    {
        super.onTick();
		this.state.background.release();
		board.clear();
		// Once advanceFrame returns true, clearing the dialog stops drawContent from drawing it.
		if (dialog != null && dialog.advanceFrame())
			dialog = null;
    }

}
