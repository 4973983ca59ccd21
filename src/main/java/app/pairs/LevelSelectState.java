package app.pairs;

import com.alleto.newelements.GameContext;
import game.LevelSelectScreen;

public class LevelSelectState extends LevelSelectScreen {

    @Override
    protected String levelLabel(int level) {
        return GameSession.getLevelName(level);
    }

    @Override
    protected void onLevelChosen(int level) {
        // The session is created before the BoardView that reads it.
        game.musicPlayer = new GameSession(16, level);
        game.inputState = new BoardView((GameSession) game.musicPlayer);
        ((BoardView) game.inputState).attach(game.screenHolder, game);
        game.screen.setHint(null);
        game.currentElement = new FirstCardState(game);
    }
    
    public LevelSelectState(GameContext context) {
        super(context, GameSession.COLUMNS_PER_LEVEL.length);
    }
    
    @Override
    public void onBack() {
        game.currentElement = new MenuState(game);
    }

}
