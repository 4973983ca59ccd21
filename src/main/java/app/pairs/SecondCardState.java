/*
 * Waits for the second tap; a card already flipping up, such as the first one, is ignored, and any
 * other card is revealed before MatchState takes over.
 */
package app.pairs;

import com.alleto.newelements.GameContext;

public class SecondCardState extends PlayState {

    @Override
    public void onCardTapped(Card card) {
        if (!card.isFlippingUp()) {
            session.board.second = card;
            card.flip();
            state.currentElement = new MatchState(state);
        }
    }
    
    public SecondCardState(GameContext context) {
        super(context);
    }
}
