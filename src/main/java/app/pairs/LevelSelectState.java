/*
 * Level picker whose labels are the grid sizes; picking a level starts a fresh session and its
 * board view, then hands control to FirstCardState, while update() goes back to the menu.
 */
package app.pairs;

import com.alleto.newelements.GameContext;
import game.LevelSelectScreen;

public class LevelSelectState extends LevelSelectScreen {

    @Override
    protected String getLevelLabel(int level) {
        return GameSession.getLevelName(level);
    }

    @Override
    protected void onLevelChosen(int level) {
        // 16 ids exceed the 15 pairs that the largest level uses.
        state.savedGame = new GameSession(16, level);
        state.inputState = new BoardView((GameSession) state.savedGame);
        ((BoardView) state.inputState).attach(state.boardPainter, state);
        state.screen.overlay = null;
        state.currentElement = new FirstCardState(state);
    }
    
    public LevelSelectState(GameContext context) {
        super(context, GameSession.COLUMNS_PER_LEVEL.length);
    }
    
    @Override
    public void update() {
        state.currentElement = new MenuState(state);
    }

}
