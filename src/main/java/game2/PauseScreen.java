/*
 * A DataTransferScreen for this game whose update step always opens the HomeScreen.
 */
package game2;

import com.alleto.newelements.GameContext;

import game.DataTransferScreen;

public class PauseScreen extends DataTransferScreen  {

    public PauseScreen(GameContext state) {
        super(state);
    }

    @Override
    public void update() {
        this.state.currentElement = new HomeScreen(this.state);
    }
}
