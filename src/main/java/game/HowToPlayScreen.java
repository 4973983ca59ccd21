/*
 * A tutorial screen that replays a scripted game. Each tick updates the board, and once the board
 * has been idle long enough, the next column from steps is dropped. After the last step,
 * setupBoard rebuilds the board so the demo loops. Drawing adds a hint at the next column, the
 * Play and More buttons, and a rules panel that is dropped once finished. Leaving through back
 * press is only flagged there, and the switch to the menu happens in the next onTick.
 */
package game;

import android.graphics.Canvas;

import com.alleto.newelements.GameContext;
import com.alleto.newelements.BoardPanel;
import com.alleto.newelements.GameSession;
import com.alleto.newelements.GameLogic;
import com.alleto.newelements.MainMenuScreen3;
import com.alleto.newelements.MenuScreen;
import com.alleto.newelements.R;
import ui.InfoPanel;
import text.TextRenderer;

public abstract class HowToPlayScreen extends GameLogic {
	/**
	 * Column of each scripted drop, in order; static, so it is shared by all instances.
	 */
	protected static int[] steps;
	protected GameSession board;
	protected int stepIndex = 0;
	/**
	 * After each step, the first draw that could show the hint only clears this flag, so the hint
	 * appears one frame later.
	 */
	protected boolean skipFirstDraw = true;
	protected boolean exitRequested = false;
	protected TextRenderer.Listener howToPlayButton;
	/**
	 * Number of cells below the board top where the portrait buttons start; 5 on compact screens.
	 */
	protected int buttonRow = 6;
	private InfoPanel rulesPanel;

	public HowToPlayScreen(GameContext appState) {
		super(appState);
		if (this.state.background == null) {
			this.state.background = new BackgroundScroller(this.state);
		}

		this.howToPlayButton = this.state.screen.textRenderer.createLabel(this.state.activity, R.string.napis_how_to_play);
		this.buttonRow = 6;
		if (Assets.compactScreen) {
			this.buttonRow = 5;
		}

		// board is used by drawContent, onTick and advanceStep, so setupBoard has to assign it.
		this.setupBoard();
		this.state.screen.overlay = null;
		if (this.state.landscape) {
			// In landscape the panel spans the screen minus both board margins; in portrait it is
			// seven cells wide.
			this.rulesPanel = new InfoPanel(this.state.screen.textPaint, Assets.screenWidth - BoardPanel.boardX * 2, Assets.screenWidth, Assets.screenHeight, this.state.activity.getString(R.string.rules_tutorial), -16040324);
		} else {
			this.rulesPanel = new InfoPanel(this.state.screen.textPaint, BoardPanel.cellSize * 7, Assets.screenWidth, Assets.screenHeight, this.state.activity.getString(R.string.rules_tutorial), -16040324);
		}

	}

	protected abstract void setupBoard();

	/**
	 * Drops at the next scripted column, or restarts the demo once every step has been played.
	 */
	private void advanceStep() {
		if (this.stepIndex < steps.length) {
			this.board.dropFirstAt(steps[this.stepIndex]);
			++this.stepIndex;
		} else {
			this.setupBoard();
		}

		this.skipFirstDraw = true;
	}

	@Override
	public void drawContent(Canvas canvas) {
		this.board.draw(canvas, false, this.elapsedMillis());
		// The hint shows only while steps remain and the board has been idle for more than two
		// ticks.
		if (this.state.bonusAnimator != null && this.stepIndex < steps.length && this.board.idleTicks > 2) {
			// Example: boardX 40, cellSize 60 and column 3 give 40 + 180 + 30 = 250, the centre of
			// that column.
			int tipX = BoardPanel.boardX + steps[this.stepIndex] * BoardPanel.cellSize + BoardPanel.cellSize / 2;
			int tipY = BoardPanel.boardY + BoardPanel.cellSize;
			if (this.skipFirstDraw) {
				this.skipFirstDraw = false;
			} else {
				this.state.bonusAnimator.drawTextFrame(canvas, tipX, tipY, null, 0, false, 190);
			}
		}

		// Passed to every button and to the HUD; it is true only when the current element reports
		// no hit areas.
		boolean showButtons = !this.state.currentElement.hasHitAreas();
		if (this.state.landscape) {
			this.howToPlayButton.drawCenteredAt(canvas, Assets.screenWidth / 2, Assets.screenHeight - Assets.adHeight - BoardPanel.cellSize / 8);
		} else {
			this.howToPlayButton.drawAt(canvas, BoardPanel.boardX + BoardPanel.cellSize * 7 / 2, BoardPanel.boardY + BoardPanel.cellSize / 2);
		}

		int playCenterY;
		int playX;
		if (this.state.landscape) {
			// Centres the two-button stack within buttonRow cells; for example, cellSize 60,
			// buttonRow 6 and buttonHeight 80 give boardY + 100 + 40 = boardY + 140 for Play.
			playCenterY = BoardPanel.boardY + (BoardPanel.cellSize * this.buttonRow - this.state.screen.buttonHeight * 2) / 2 + this.state.screen.buttonHeight / 2;
			playX = BoardPanel.sidePanelCenterX;
			// Shown pressed while the touch is over hit area 0; area 1 is More, matching onHit.
			this.state.screen.drawButton(canvas, playX, playCenterY, showButtons, ResourceUtils.getString(this.state.activity, R.string.button_play), this.state.screen.touching && this.state.currentElement.hitTest(this.state.screen.touchX, this.state.screen.touchY) == 0);
			playCenterY += this.state.screen.buttonHeight;
			this.state.screen.drawButton(canvas, playX, playCenterY, showButtons, ResourceUtils.getString(this.state.activity, R.string.button_more), this.state.screen.touching && this.state.currentElement.hitTest(this.state.screen.touchX, this.state.screen.touchY) == 1);
			// After 25 seconds a pulse label is drawn on the Play button.
			if (this.state.bonusAnimator != null && this.elapsedMillis() > 25000) {
				this.state.bonusAnimator.drawPulseLabel(canvas, playX, playCenterY - this.state.screen.buttonHeight, null, 0, false, null);
			}
		} else {
			playCenterY = BoardPanel.boardY + BoardPanel.cellSize * this.buttonRow;
			// Portrait places both buttons side by side, halfway between the button row and the ad
			// strip.
			int playCenterY2 = playCenterY + (Assets.screenHeight - Assets.adHeight - playCenterY) / 2;
			this.state.screen.drawButton(canvas, slotLeft, playCenterY2, showButtons, ResourceUtils.getString(this.state.activity, R.string.button_play), this.state.screen.touching && this.state.currentElement.hitTest(this.state.screen.touchX, this.state.screen.touchY) == 0);
			this.state.screen.drawButton(canvas, slotRight, playCenterY2, showButtons, ResourceUtils.getString(this.state.activity, R.string.button_more), this.state.screen.touching && this.state.currentElement.hitTest(this.state.screen.touchX, this.state.screen.touchY) == 1);
			if (this.state.bonusAnimator != null && this.elapsedMillis() > 25_000) {
				this.state.bonusAnimator.drawPulseLabel(canvas, slotLeft, playCenterY2, null, 0, false, null);
			}
		}

		if (this.rulesPanel != null) {
			this.rulesPanel.draw(canvas, BoardPanel.boardX, BoardPanel.boardY - this.rulesPanel.height);
		}

		this.state.screen.drawHud(canvas, showButtons, this.state.screen.footerHighlighted);
	}

	@Override
	public boolean onHit(int x, int y) {
		// Hits are handled only while touched is set.
		if (!this.touched) {
			return false;
		} else {
			// Hit area 0 opens MainMenuScreen3, 1 opens page 1, and 2 toggles sound.
			switch(super.hitTest(x, y)) {
				case 0:
					this.state.activity.bannerAd.hide();
					this.state.currentElement = new MainMenuScreen3(this.state);
					return true;
				case 1:
					this.state.activity.openPage(1);
					return true;
				case 2:
					super.toggleSoundSilent();
					return true;
				default:
					return false;
			}
		}
	}

	@Override
	public boolean onBackPressed() {
		if (this.state.soundOn) {
			this.state.screen.musicPending = true;
		}

		// The screen change waits for onTick rather than happening inside the key handler.
		this.exitRequested = true;
		return true;
	}

	@Override
	public void onTick() {
		super.onTick();
		// Releasing the panel once it reports finished stops drawContent from drawing it.
		if (this.rulesPanel != null && this.rulesPanel.isFinished()) {
			this.rulesPanel = null;
		}

		this.board.update();
		if (this.state.background != null) {
			this.state.background.release();
		}

		// Waiting for a long idle lets each scripted drop settle before the next one.
		if (this.board.isIdleLong()) {
			this.advanceStep();
		}

		// Checked after the board update, so the screen switches at the end of the tick.
		if (this.exitRequested) {
			this.state.activity.bannerAd.hide();
			this.state.currentElement = new MenuScreen(this.state);
		}

	}
}
