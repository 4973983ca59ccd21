/*
 * Handles the main menu built on `BaseMenuScreen` in watch mode. It maps tap indices to resume,
 * new game, the watch slider prompt, the sound toggle and game selection. An update, including a
 * missed tap or a back press that leads to one, moves to the mode select screen.
 */
package game;

import com.alleto.newelements.GameContext;
import com.alleto.newelements.DialogHelper;
import com.alleto.newelements.GameScreen;
import com.alleto.newelements.GameSelectScreen;
import com.alleto.newelements.ModeSelectScreen;
import com.alleto.newelements.ScoreScreen;
import com.alleto.newelements.R;
import com.alleto.newelements.WatchSliderPrompt;

public class MainMenuScreen extends BaseMenuScreen {


  public MainMenuScreen(GameContext state) {
    super(state, true);
  }

  @Override
  public boolean handleTouchDown(int x, int y, TouchEvent event) {
    super.handleTouchDown(x, y, event);

    return true;
  }

  @Override
  protected boolean shouldShowIcon() {
    // The pulse icon is shown under the header only once the last level is done.
    return state.isLastLevelDone ( state);
  }


  /**
   * True resumes the saved game; false starts a new game in mode 4.
   */
  public static   void openGame(GameContext state, boolean resume){
     if (resume) {
        // Resume expects `state.savedGame` to be non-null, which `canResume` guards in the base
        // class.
        state.savedGame.restore(state);
        state.currentElement = new GameScreen(state, null, null);
       } else {
          state.gameMode = 4;
          state.currentElement = new ScoreScreen(state, -1, 4);
      }

  }

  @Override
  public boolean onHit(int x, int y) {
    if (!touched) {
      return false;
    }


    // Indices follow the order in which `BaseMenuScreen` adds areas: 0 resume or empty, 1 new
    // game, 2 rules.
    int index = super.hitTest(x, y);

    // The screen metrics are reset before any branch, so a miss or a sound toggle also clears
    // them.
    state.screen.reset();
    // A miss only requests an update, through onBackPressed.
    if(index<0){
      onBackPressed();
      return true;
    }

    if(index == 3){
      super.toggleSoundSilent();
      return true;
    }

    if (index == 0 ) {
      // Pause is set before restoring because the base constructor cleared it when the menu
      // opened.
      state.paused = true;
      MainMenuScreen.openGame (state, true);
    }
    if (index == 1) {
      MainMenuScreen.openGame (state, false);

    }
    if (index == 2) {
      WatchSliderPrompt.setSliderFlag(state, true);
      DialogHelper.showDialog(state, R.string.ask_about_watch_game_slider, 5 , R.drawable.how_to_play_prompt);
    }
    if (index == 5){
      state.currentElement = new GameSelectScreen(state, true);
    }

    return true;
  }



  @Override
  public void update() {
    // Music is flagged to start only when sound is on, before the screen is replaced.
    if (state.soundOn) {
      state.screen.musicPending = true;
    }

    state.currentElement = new ModeSelectScreen(state);

  }


}
