package app.pairs;

import android.graphics.Canvas;

import com.alleto.newelements.GameContext;

public class FirstCardState extends PlayState {

    public FirstCardState(GameContext context) {
        super(context);
        // Each turn starts with the activity's toasts stopped, as the other play screens do.
        state.activity.stopPositionToasts();
    }
    
    @Override
    public void onCardTapped(Card card) {
        // No matched check here, so tapping a matched card flips it again and costs a peek.
        card.flip();
        session.board.first = card;
        state.currentElement = new SecondCardState(state);
    }
    
    @Override
    public void render(Canvas c) {
        super.render(c);
    }

}
