/*
 * Screen that does nothing but, on each update, replace the current element with a fresh
 * MenuState.
 */
package app.pairs;

import com.alleto.newelements.GameContext;
import game.DataTransferScreen;

public class BackToMenuState extends DataTransferScreen {

    public BackToMenuState(GameContext context) {
        super(context);
    }
    
    @Override
    public void update() {
        state.currentElement = new MenuState(state);
    }

}
