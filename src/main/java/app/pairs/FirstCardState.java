package app.pairs;

import android.graphics.Canvas;

import com.alleto.newelements.GameContext;

public class FirstCardState extends PlayState {

    public FirstCardState(GameContext context) {
        super(context);
        // Each turn starts with the activity prepared before a first card is tapped.
        game.activity.prepareTurn();
    }
    
    @Override
    public void onCardTapped(Card card) {
        // No matched check here, so tapping a matched card flips it again and costs a peek.
        card.flip();
        session.board.first = card;
        game.currentElement = new SecondCardState(game);
    }
    
    @Override
    public void render(Canvas c) {
        super.render(c);
    }

}
