/*
 * Base for the turn states of the pairs game, all sharing the GameSession and BoardView kept in
 * the GameContext. Each tick advances every card's flip, ages the board view's marks and releases
 * the background. A touch on a card is passed to the subclass's onCardTapped. Back requests an
 * update, and update returns to LevelSelectState.
 */
package app.pairs;

import android.graphics.Canvas;

import com.alleto.newelements.GameContext;
import com.alleto.newelements.GameLogic;

import game.Assets;
import game.TouchEvent;

/**
 * Base of the three turn states: draws the board with score and time, turns a touch on a card into
 * onCardTapped, and moves the cards' flip animation on every tick.
 */
public abstract class PlayState extends GameLogic {

    protected GameSession session;
    protected BoardView boardView;

    public PlayState(GameContext context) {
        super(context);
        // Requires state.savedGame to hold a GameSession and state.inputState a BoardView, or
        // these casts throw.
        session = (GameSession) state.savedGame;
        boardView = (BoardView) state.inputState;
    }

    public abstract void onCardTapped(Card card);

    public void render(Canvas c) {
        // When the background's draw returns true, the board and texts are skipped for this frame.
        if (state.background.draw(c, state, state.screen.loadingState, false)) {
            return;
        }
        boardView.draw(c);
        // The score line sits at a third of the board's top, and the time line one text line below
        // it.
        int y = boardView.getTop() / 3;
        state.screen.textRenderer.drawCentered(c, Assets.screenWidth / 2, y, session.getScoreText());
        state.screen.textRenderer.drawCentered(c, Assets.screenWidth / 2, y + state.screen.textRenderer.lineHeight,
                session.getTimeText());
        // The sound button is hit area 0.
        state.screen.drawSoundButton(c, !hasHitAreas(), false);
    }

    @Override
    public void drawContent(Canvas c) {
        render(c);
    }

    @Override
    public boolean handleTouchDown(int x, int y, TouchEvent event) {
        // The superclass sees every touch first; a touch that misses the board yields a null card
        // and is still consumed.
        super.handleTouchDown(x, y, event);
        Card card = boardView.cardAt(x, y);
        if (card != null) {
            onCardTapped(card);
        }
        return true;
    }

    @Override
    public boolean onHit(int x, int y) {
        if (hitTest(x, y) == 0) {
            toggleSound(false);
            return true;
        }
        return false;
    }

    public void onPairFound() {
        state.sounds.playSound(2);
    }

    public void onPairMissed() {
        state.sounds.playSound(12);
    }

    public int getStateTime() {
        return elapsedMillis();
    }

    @Override
    public void onTick() {
        // Every card advances each tick, not just the turned ones.
        for (Card[] column : session.board.cards) {
            for (Card card : column) {
                card.advance();
            }
        }
        boardView.tick();
        state.background.release();
    }

    @Override
    public boolean onBackPressed() {
        // Only asks for an update here; update below does the screen change.
        requestUpdate();
        return true;
    }

    @Override
    public void update() {
        state.currentElement = new LevelSelectState(state);
    }
}
