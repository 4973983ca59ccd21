package game2;

import com.alleto.newelements.GameContext;
import com.alleto.newelements.DialogHelper;
import com.alleto.newelements.GameSelectScreen;
import com.alleto.newelements.R;

import app.usage.UsageHistory;
import game.BaseMenuScreen;
import game.TouchEvent;

// Menu of a game: resume, new game, how-to-play prompt, sound and game selection
public class MenuScreen extends BaseMenuScreen {

    @Override
    protected boolean shouldShowIcon() {
        return new UsageHistory(this.state.activity,
                this.state.gameMode).hasHits();
    }

    /**
     * resume=true continues the saved board. Otherwise a new board is made for modes 6, 7 or 8.
     * Any other mode keeps the current board. In both cases a new GameScreen then takes over.
     */
    public static void enterState(GameContext state, boolean resume) {
        if (resume) {
            state.savedGame.restore(state);
        } else {
            switch(state.gameMode) {
                case(6):
                    state.savedGame = new TapBoard(state);
                    break;
                case(8):
                    state.savedGame = new ChainBoard(state);
                    break;
                case(7):
                    state.savedGame = new ClassicBoard(state);
                    break;
            }
        }
        state.currentElement = new GameScreen(state);
    }

    public MenuScreen(GameContext state) {
        super(state, true);
    }

    @Override
    public boolean onHit(int x, int y) {
        if (!this.touched) {
            return false;
        }
        // Hit indices: 0 resume, 1 new game, 2 how to play, 3 sound, 5 game selection. Index 4
        // falls through with no action.
        int hitIndex = super.hitTest(x, y);
        this.state.screen.reset();
        // A touch outside every button still counts as handled and asks for an update.
        if (hitIndex < 0) {
            this.onBackPressed();
            return true;
        }
        if (hitIndex == 3) {
            super.toggleSoundSilent();
            return true;
        }
        if (hitIndex == 0) {
            this.state.paused = true;
            enterState(this.state, true);
        }
        if (hitIndex == 1) {
            enterState(this.state, false);
        }
        if (hitIndex == 2) {
            // The dialog id passed differs from the mode number (6→6, 8→7, 7→8). Keep each
            // pairing as it is.
            if (this.state.gameMode == 6) {
                DialogHelper.showDialog(this.state, R.string.ask_about_watch_game_marker, 6, R.drawable.how_to_play_prompt);
            } else if (this.state.gameMode == 8) {
                DialogHelper.showDialog(this.state, R.string.ask_about_watch_game_poponly, 7, R.drawable.how_to_play_prompt);
            } else if (this.state.gameMode == 7) {
                DialogHelper.showDialog(this.state, R.string.ask_about_watch_game_match3, 8, R.drawable.how_to_play_prompt);
            }
        }
        if(hitIndex == 5) {
            this.state.currentElement = new GameSelectScreen(state, true);
        }
        return true;
    }

    @Override
    public boolean handleTouchDown(int x, int y, TouchEvent event) {
        super.handleTouchDown(x, y, event);
        return true;
    }

    @Override
    public void update() {
        // Any tick leaves this menu for HomeScreen. It redraws first only when sound is on.
        if (state.soundOn)
            state.screen.musicPending = true;
        this.state.currentElement = new HomeScreen(this.state);
    }
}
