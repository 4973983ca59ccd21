/*
 * Achievements menu whose share action posts the special-score prompt, built from this game mode's
 * usage history, to the activity's handler; update() returns to the main menu.
 */
package app.pairs;

import app.usage.UsageHistory;

import com.alleto.newelements.AchievementsMenuScreen;
import com.alleto.newelements.GameContext;
import com.alleto.newelements.MainMenuScreen2;

public class ShareState extends AchievementsMenuScreen {

    @Override
    protected void shareScore() {
        // The history is declared final so that the posted Runnable can use it.
        final UsageHistory history = new UsageHistory(state.activity, state.gameMode);
        state.activity.handler.post(new Runnable() {
            @Override
            public void run() {
                MainMenuScreen2.promptSpecialScore(history, state);
            }
        });
    }

    public ShareState(GameContext context) {
        super(context);
    }
    
    @Override
    public void update() {
        state.currentElement = new MenuState(state);
    }
}
