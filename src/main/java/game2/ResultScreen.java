/*
 * Shows the end-of-game result for the board in state.savedGame. It first offers a rating prompt
 * or a full-screen ad, then shows score and best-score rows, a mode-specific share banner, and
 * buttons for replay, sharing, the special-score prompt and sound. A tap outside the buttons sets
 * finished, and the next tick opens the HomeScreen.
 */
package game2;

import com.alleto.newelements.AbstractResultScreen;
import com.alleto.newelements.GameContext;
import com.alleto.newelements.MainMenuScreen2;
import com.alleto.newelements.R;
import com.alleto.newelements.RatingPrompts;

import app.usage.UsageHistory;
import game.SaveGame;
import game.SpriteSlot;

public class ResultScreen extends AbstractResultScreen {
    private Board board;
    private UsageHistory records;
    private int shareMessageRes;

    public ResultScreen(GameContext state) {
        super(state);
        // Tries a rating prompt first and, only when none appears, a full-screen ad; showedPrompt
        // is true if either was shown.
        boolean showedPrompt = RatingPrompts.addGamesAndPrompt(this.state, 2);
        if(!showedPrompt) {
            showedPrompt = this.state.activity.tryShowFullscreenAd();
        }
        this.label = SaveGame.getTitle(this.state.activity, this.state.gameMode);
        this.board = (Board) this.state.savedGame;
        this.records = new UsageHistory(this.state.activity,this.state.gameMode);
        this.rows.add(new SpriteSlot(this.state, R.string.napis_score, board.score, 1));
        this.rows.add(new SpriteSlot(this.state, R.string.napis_best_score, records.getBest(0), 1));
        // R.string.share_total_match_3 is the default, and modes 6 and 8 replace it.
        shareMessageRes = R.string.share_total_match_3;
        if(state.gameMode == 6) {
            shareMessageRes = R.string.share_total_marker;
        }
        if(state.gameMode == 8) {
            shareMessageRes = R.string.share_total_popper;
        }
        super.setBanner(state.activity.getString(R.string.good_work),
                state.activity.getString(shareMessageRes) +
                        " " + records.getBest(0) + ".");
        super.setPlayVisible(true);
        super.setLevelVisible(true);
        super.setScoreVisible(true);
        super.setShareVisible(true);
        // The best score goes to recordScore only when neither a prompt nor an ad was shown.
        if(!showedPrompt) {
            super.recordScore(this.state.gameMode, records.getBest(0));
        }
    }

    private void shareScore() {
        // The banner quotes getBest(0), but the shared text quotes records.getTotal().
        shareLater(state.activity.getString(shareMessageRes) +
                " " + records.getTotal() + ".\n",
                state.activity.getString(R.string.share_message_title));
    }

    @Override
    public boolean onHit(int x, int y) {
        int hitIndex = super.hitTest(x, y);
        if(hitIndex == 0) {
            return true;
        }
        if(hitIndex == 1) {
            state.activity.handler.post(new Runnable() {
                @Override
                public void run() {
                    MainMenuScreen2.promptSpecialScore(records,state);
                }
            });
            return true;
        }
        // Hit area 2 starts a new game and also sets finished, while hit area 4 only starts one.
        if(hitIndex == 2) {
            MenuScreen.enterState(state, false);
            finished = true;
            return true;
        }
        if(hitIndex == 3) {
            shareScore();
            return true;
        }
        if(hitIndex == 4) {
            MenuScreen.enterState(state, false);
            return true;
        }
        if(hitIndex == 5) {
            super.toggleSound(false);
            return true;
        }
        // Any other touch, including one outside every hit area, sets finished; hit area 0 does
        // nothing.
        finished = true;
        return true;
    }

    @Override
    public void onTick() {
        super.onTick();
        // finished is cleared before switching, so the HomeScreen is created only once.
        if(this.finished) {
            this.finished = false;
            this.state.currentElement = new HomeScreen(this.state);
        }
    }

    @Override
    public void update() {
        this.state.currentElement = new HomeScreen(this.state);
    }
}
