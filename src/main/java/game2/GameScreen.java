/*
 * Runs a game on the Board held in state.savedGame, passing ticks, drawing and touches on to it.
 * It also draws sound and restart buttons and a display of time, score, multiplier sprites and an
 * indicator sprite, placed in the right margin in landscape or above the board in portrait. A
 * touch that starts on a button hit area is kept from the board for the whole gesture. When
 * board.update() first returns true, the result is recorded and saved once. After 2.5 seconds, or
 * a tap after two seconds, the ResultScreen takes over; hit area 1 instead saves and returns to
 * the MenuScreen.
 */
package game2;

import android.graphics.Canvas;

import app.graphics.BitmapSprite;
import app.usage.UsageHistory;
import com.alleto.newelements.GameContext;
import com.alleto.newelements.BoardPanel;
import com.alleto.newelements.GameLogic;
import com.alleto.newelements.RatingPrompts;

import game.Assets;
import game.BackgroundScroller;
import game.SaveGame;
import game.TouchEvent;

// The game interface
public class GameScreen extends GameLogic {
    private Board board;
    /**
     * buttonPressed records whether the current touch began on a button hit area, and while it is
     * true, releases and drags are not passed to the board. Once timedOut is set, the next tick
     * switches to the ResultScreen.
     */
    private boolean timedOut = false, buttonPressed;
    private long gameOverTime;
    /**
     * Stays true until board.update() first returns true. The end-of-game bookkeeping in onTick
     * runs only on that change, and gameOverTime holds a meaningful time only after it.
     */
    private boolean firstRun = true;
    private BitmapSprite restartIcon;

    public GameScreen(GameContext state) {
        super(state);
        // The board is stored in state.savedGame. MenuScreen.enterState must have set it to a
        // Board before this runs.
        this.board = (Board) this.state.savedGame;
        if (this.state.background == null) { //Create the background here if it does not exist yet
            this.state.background = new BackgroundScroller(this.state);
        }
        this.state.boardPainter.drawBoard(this.state, BoardPanel.cellSize, BoardPanel.boardX, 7, 8, 1);
        this.restartIcon = Assets.loadSprite(19, this.state.activity, this.state.activity.screenInfo.getScale());
        // The primary banner is shown only on a wide screen in portrait, and every other case uses
        // the secondary one.
        if(Assets.wideScreen && !this.state.landscape) {
            this.state.activity.bannerAd.showPrimary();
        } else {
            this.state.activity.bannerAd.showSecondary();
        }
        this.state.screen.overlay = null;
        this.state.preloadAd();
        this.state.activity.stopPositionToasts();
    }

    @Override
    public void drawContent(Canvas canvas) {
        this.board.draw(canvas, this.state);
        boolean showOnlyBackground = !this.hasHitAreas();
        this.state.screen.drawSoundButton(canvas, showOnlyBackground, false);
        this.state.screen.drawRestartButton(canvas, showOnlyBackground, false, this.restartIcon, true);
        if (this.state.landscape) {
            int textY = this.state.screen.bounds.centerY() - BoardPanel.cellSize;
            // Horizontal centre of the margin to the right of the board bounds. With screen width
            // 1000 and bounds.right 800, textX = 1000 - 200 / 2 = 900.
            int textX = Assets.screenWidth
                    - (Assets.screenWidth - this.state.screen.bounds.right)
                    / 2;
            this.state.screen.timerSprite.draw(canvas, textX, textY);
            textY = textY + this.state.screen.timerSprite.height * 1 / 16;
            this.state.screen.textRenderer.drawCenterText(canvas,
                    textX, textY, this.board.getTimeText(this.state.activity));
            textY = textY + this.state.screen.textRenderer.height;
            this.state.screen.textRenderer.drawCenterText(canvas,
                    textX, textY, this.board.getScoreText(this.state.activity));
            textY = textY + this.state.screen.textRenderer.height * 17 / 16;
            // Both multiplier sprites share one position, so when both timers run, the triple
            // sprite is drawn after and over the double one.
            if (this.board.doubleScoreMs > 0)
                this.board.numberSprites[2].drawCenteredHorizontally(canvas, textX, textY);
            if (this.board.tripleScoreMs > 0)
                this.board.numberSprites[3].drawCenteredHorizontally(canvas, textX, textY);
            textY = textY + this.board.numberSprites[2].getHeight() * 17 / 16;
            if (!this.board.over) {
                // The indicator sprite depends on hasMatch and, when that is true, on the game
                // mode. Nothing is drawn once the board is over.
                if (this.board.hasMatch) {
                    if (this.state.gameMode == 8) {
                        this.board.numberSprites[0].drawCenteredHorizontally(canvas, textX, textY);
                    } else if (this.state.gameMode == 7) {
                        this.board.numberSprites[4].drawCenteredHorizontally(canvas, textX, textY);
                    } else {
                        this.board.numberSprites[5].drawCenteredHorizontally(canvas, textX, textY);
                    }
                } else {
                    this.board.numberSprites[0].drawCenteredHorizontally(canvas, textX, textY);
                }
            }
        } else {
            this.state.screen.timerSprite.draw(canvas, Assets.screenWidth / 2, BoardPanel.boardY);
            int centerY = this.state.screen.bounds.top / 2;
            int textY = centerY - this.state.screen.textRenderer.height / 2;
            this.state.screen.textRenderer.drawLeftText(canvas,
                    BoardPanel.cellSize * 14 / 16, textY,
                    this.board.getTimeText(this.state.activity));
            this.state.screen.textRenderer.drawRightText(canvas, Assets.screenWidth - BoardPanel.cellSize * 22 / 16, textY,
                    this.board.getScoreText(this.state.activity));
            textY = textY + this.state.screen.textRenderer.height;
            if (this.board.doubleScoreMs > 0)
                this.board.numberSprites[2].drawCenteredHorizontally(canvas, Assets.screenWidth - Assets.screenWidth / 3, textY);
            if (this.board.tripleScoreMs > 0)
                this.board.numberSprites[3].drawCenteredHorizontally(canvas, Assets.screenWidth - Assets.screenWidth / 3, textY);
            if (!this.board.over) {
                // centerY serves as the indicator's x position here: the middle of the screen, or
                // one third across when a multiplier sprite sits at the two-thirds mark.
                centerY = Assets.screenWidth / 2;
                if ((this.board.doubleScoreMs > 0) || (this.board.tripleScoreMs > 0)) {
                    centerY = Assets.screenWidth / 3;
                }
                if (this.board.hasMatch) {
                    if (this.state.gameMode == 8) {
                        this.board.numberSprites[0].drawCenteredHorizontally(canvas, centerY, textY);
                    } else if (this.state.gameMode == 7) {
                        this.board.numberSprites[4].drawCenteredHorizontally(canvas, centerY, textY);
                    } else {
                        this.board.numberSprites[5].drawCenteredHorizontally(canvas, centerY, textY);
                    }
                } else {
                    this.board.numberSprites[0].drawCenteredHorizontally(canvas, centerY, textY);
                }
            }
        }
    }

    @Override
    public boolean handleTouchDown(int x, int y, TouchEvent event) {
        // A touch on a button is kept from the board. Any other touch goes to board.onTouchDown
        // and clears buttonPressed.
        if(this.hitTest(x, y) >= 0) {
            this.buttonPressed = true;
            return true;
        }
        this.buttonPressed = false;
        this.board.onTouchDown(x, y, event);
        return true;
    }

    @Override
    public boolean onHit(int x, int y) {
        // Hit area 0 toggles sound and hit area 1 leaves through update(). Other releases reach
        // board.onIdle unless the touch began on a button, and after the game has ended, a release
        // more than two seconds later sets timedOut.
        int hitIndex = super.hitTest(x, y);
        if (hitIndex == 0) {
            super.toggleSound(false);
            return true;
        }
        if(hitIndex == 1) {
            this.update();
            return true;
        }
        if (!this.buttonPressed) {
            this.board.onIdle();
        }
        if (!this.firstRun) {
            if (System.currentTimeMillis() - this.gameOverTime > 2000) {
                timedOut = true;
            }
        }
        return false;
    }

    /**
     * Leaving mid-game records the game as not won, saves the board and goes back to the
     * MenuScreen.
     */
    @Override
    public void update() {
        RatingPrompts.setLastWon(this.state, false);
        SaveGame.saveGame(this.state.activity, this.board, this.state.gameMode);
        this.state.activity.bannerAd.hide();
        this.state.currentElement = new MenuScreen(this.state);
    }

    @Override
    public void onTick() {
        super.onTick();
        // When board.update() returns true for the first time, the end time is stored, the score
        // is recorded in UsageHistory, the game is marked as won for the rating prompts and the
        // board is saved, each exactly once.
        if (this.board.update()) {
            if (this.firstRun) {
                this.gameOverTime = System.currentTimeMillis();
                this.firstRun = false;
                this.state.preloadAd();
                new UsageHistory(this.state.activity, this.state.gameMode).record(0,
                        this.board.score, true);
                RatingPrompts.setLastWon(this.state, true);
                SaveGame.saveGame(this.state.activity, this.board, this.state.gameMode);
            }
        }
        if (!this.firstRun) {
            // Without a tap, the ResultScreen follows 2.5 seconds after the end.
            if (System.currentTimeMillis() - this.gameOverTime > 2500) {
                timedOut = true;
            }
        }
        if (this.timedOut) {
            this.state.activity.bannerAd.hide();
            this.state.currentElement = new ResultScreen(this.state);
        }
    }

    @Override
    public void onDragEvent(TouchEvent start, TouchEvent current,
                            int screenWidth, int screenHeight) {
        if (!this.buttonPressed) {
            this.board.onTouchDrag(start, current, screenWidth, screenHeight, state);
        }
    }

    @Override
    public boolean onBackPressed() {
        // The back key is consumed and only requests an update.
        this.requestUpdate();
        return true;
    }
}
