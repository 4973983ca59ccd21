/*
 * An achievements menu whose update opens the HomeScreen and whose score sharing shows the
 * special-score prompt for this mode's usage history.
 */
package game2;

import com.alleto.newelements.AchievementsMenuScreen;
import com.alleto.newelements.GameContext;
import com.alleto.newelements.MainMenuScreen2;

import app.usage.UsageHistory;

public class PromptScreen extends AchievementsMenuScreen {
    @Override
    protected void shareScore() {
        final UsageHistory history = new UsageHistory(this.state.activity,this.state.gameMode);
        // Posted to the activity handler, so the prompt runs on that handler's thread after this
        // call returns.
        this.state.activity.handler.post(new Runnable() {
            @Override
            public void run() {
                MainMenuScreen2.promptSpecialScore(history, PromptScreen.this.state);
            }
        });
    }

    public PromptScreen(GameContext state) {
        super(state);
    }

    @Override
    public void update() {
        this.state.currentElement = new HomeScreen(this.state);
    }
}
