/*
 * Pause after the second card is revealed: feedback is given on entry and the pair is scored once
 * via checkPair(). After two seconds, or sooner on a tap, the turn ends and play either returns to
 * the first card or moves on to the results.
 */
package app.pairs;

import com.alleto.newelements.GameContext;

public class MatchState extends PlayState {
    
    private boolean checked;
    
    public MatchState(GameContext context) {
        super(context);
        if (session.board.first.pairId == session.board.second.pairId) {
            super.onPairFound();
            boardView.highlight(session.board.first.column, session.board.first.row);
            boardView.highlight(session.board.second.column, session.board.second.row);
        } else {
            super.onPairMissed();
        }
    }
    
    // scores the revealed pair at most once
    private void checkPair() {
        if (checked) {
            return;
        }
        if (!session.board.second.isMatched()) {
            if (session.board.first.pairId == session.board.second.pairId) {
                session.scorePair(boardView);
            }
            checked = true;
        }
    }
    
    @Override
    public void onCardTapped(Card card) {
        // A tap during the pause scores the pair, closes the turn and makes the tapped card the
        // first card of the next turn.
        checkPair();
        if (!session.board.isAllMatched()) {
            session.board.endTurn();
            card.flip();
            session.board.first = card;
            state.currentElement = new SecondCardState(state);
        }
    }

    @Override
    public void onTick() {
        super.onTick();
        // Scoring waits until the second card's flip animation has finished and more than a second
        // has passed.
        if (session.board.second.isLastFrame()) {
            if (getStateTime() > 1000) {
                checkPair();
            }
        }
        if (getStateTime() > 2000) {            
            checkPair();
            session.board.endTurn();
            if (session.board.isAllMatched()) {
                state.currentElement = new ResultState(state);
            } else {
                state.currentElement = new FirstCardState(state);
            }
        }
    }
}
