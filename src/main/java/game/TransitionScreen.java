/*
 * Replaces score sharing with a level score prompt for mode 4, posted through the activity's
 * handler, and moves to the mode select screen on update.
 */
package game;

import com.alleto.newelements.AchievementsMenuScreen;
import com.alleto.newelements.GameContext;
import com.alleto.newelements.MainMenuScreen2;
import com.alleto.newelements.ModeSelectScreen;

public class TransitionScreen extends AchievementsMenuScreen {

  public TransitionScreen(GameContext state) {
    super(state);
  }


  @Override
  protected void shareScore() {
    state.activity.handler.post(new Runnable() {
      @Override
      public void run() {

        MainMenuScreen2.promptLevelScore(4, state);
      }
    });
  }

  @Override
  public void update() {
    state.currentElement = new ModeSelectScreen(state);

  }
}
