/*
 * Shows the grid of levels for one game mode, with each level's best count, a per-level target,
 * and a progress bar of the totals. The constructor sizes the bars, works out the pages and
 * starting page, builds the hint panel, and may start a score submission or ask the player to
 * watch an intro. Replies from the score submitter arrive in onSuccess, which stores targets and
 * sets needsLoad; the next onTick recomputes the totals that drawContent and drawItem read. Taps
 * go through onHit, which opens the compare or score dialog, starts a level, or goes back.
 */
package com.alleto.newelements;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import app.usage.UsageTracker;
import game.Assets;
import game.SaveGame;
import ui.InfoPanel;
import text.TextRenderer;

public class ScoreScreen extends GridScreen implements ScoreSubmitter.ScoreCallback,
        WatchHowToPrompt.WatchHowToCallback, WatchSliderPrompt.WatchSliderCallback {
    private TextRenderer.Listener scoreLabel;
    private UsageTracker scores;
    /**
     * Mode 4 switches the header, total-score text and intro prompt to their slider variants; only
     * mode 0 can get the overlay.
     */
    private int mode;

    public ScoreScreen(GameContext context, int level, int mode) {
        super(context);
        this.mode = mode;

        scoreLabel = context.screen.labelFont.createLabel(context.activity.getString(R.string.napis_score));
        scores = context.getLevelScores(mode);
        // The submitter lives on the shared context, so later score screens reuse it.
        if (context.scoreSubmitter == null)
            context.scoreSubmitter = new ScoreSubmitter();

        // Cell bars follow the unlocked icon: 60% of its width and 5% of its height plus one
        // pixel. A 200x200 icon gives a 120x11 bar with corner radii of 3.
        barWidth = unlockedIcon.getWidth() * 6 / 10;
        barHeight = unlockedIcon.getHeight() * 5 / 100 + 1;
        radiusX = barHeight / 3;
        radiusY = barHeight / 3;
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        header = mode == 4 ? context.screen.headerFont.createHeader(context.activity, R.string.napis_slider)
                : context.screen.headerFont.createHeader(context.activity, R.string.napis_levels);

        // pageCount ends as the index of the last page, which is the ceiling of levels over items
        // per page, minus one. With 50 levels at 12 per page, 50/12 is 4, the remainder raises it
        // to 5, and the decrement gives 4.
        pageCount = LevelCodec.levelCount(mode) / itemsPerPage;
        if (LevelCodec.levelCount(mode) % itemsPerPage > 0) pageCount++;
        --pageCount;

        // A negative level opens the page of the highest available level, so level 25 at 12 per
        // page gives page 2. If no level is available, currentPage keeps its earlier value.
        if (level < 0) {
            for (int i = LevelCodec.levelCount(mode); --i >= 0;) {
                if (scores.isAvailable(i)) {
                    currentPage = i / itemsPerPage;
                    break;
                }
            }
        } else {
            currentPage = level / itemsPerPage;
        }

        int titleId = R.string.your_total_score;
        if (mode == 4) titleId = R.string.your_total_score4;

        // In landscape the panel width is the space right of compareX; in portrait it is the width
        // less two twentieths, e.g. 1080 - 54*2 = 972.
        if (context.landscape)
            hint = new InfoPanel(context.screen.panelFont, Assets.screenWidth - compareX -
                    context.screen.panelMargin / 2,
                    Assets.screenWidth, Assets.screenHeight, null,
                    context.activity.getString(titleId) + " " + scores.getTotal() + ".", 0xff0b3e7c);
        else
            hint = new InfoPanel(context.screen.panelFont, Assets.screenWidth - Assets.screenWidth / 20 * 2,
                    Assets.screenWidth, Assets.screenHeight, null,
                    context.activity.getString(titleId) + " " + scores.getTotal() + ".", 0xff0b3e7c);

        // Jeśli nasz gracz nigdy i nic nie dostał !!!
        int extra0 = scores.getExtra(0);
        // In this case an empty payload is sent, and its reply is handled by onSuccess like any
        // other.
        if (!scores.hasHits(0) && extra0 <= 0) {
            // Wysyłaj puste.
            context.scoreSubmitter.submitScores("", this, mode, context.prefs.getInt("LAUNCHES"), context);
        }

        // Until level index 3 is available, every construction asks again.
        if (mode == 4) {
            if (!scores.isAvailable(3)) WatchSliderPrompt.askWatchSlider(context, this, mode);
        } else
            if (!scores.isAvailable(3)) WatchHowToPrompt.askWatchHowTo(context, this, mode);

        if (!context.isEarlyLevelDone(context) && (mode == 0))
            showOverlay = true;

        // Resubmit once the last submission is older than the configured number of hours
        if (showCompare()) {
            long lastScoreUpdate = context.prefs.millisSince("getScores" + mode);
            // The config value is in hours; the default of 24 gives 86,400,000 ms.
            long period = 60L * 60L * 1000L * context.remoteConfig.getLong("compareScoresDTh", 24L);
            if (lastScoreUpdate > period) submitScores();
        }
    }

    private int barWidth, barHeight;
    private float radiusX, radiusY;
    private Paint paint;

    private RectF barRect = new RectF();

    /**
     * Starts true so the first onTick computes totals; onSuccess sets it again.
     */
    private boolean needsLoad = true;

    private int sumScores = 0, sumMaxScores = 0;
    /**
     * Largest target minus best over levels with hits, never below 0; drawItem scales its cell
     * bars by it.
     */
    private int maxDifference;

    /**
     * A level with hits adds to the sums only when best and target are both non-negative, and its
     * maximum is the larger of the two. Best 30 with target 40 adds 30 and 40, while best 50 with
     * target 40 adds 50 and 50.
     */
    private void computeTotals() {
        maxDifference = 0;
        sumScores = 0;
        sumMaxScores = 0;
        for (int i = 0; i < LevelCodec.levelCount(mode); ++i)
            if (scores.hasHits(i)) {
                int best = scores.getMaxCount(i);
                int target = scores.getExtra(i);
                if (target >= 0 && best >= 0) {
                    sumScores = sumScores + best;
                    sumMaxScores = sumMaxScores + Math.max(target, best);
                }

                maxDifference = Math.max(maxDifference, target - best);
            }
    }

    @Override
    public void drawContent(Canvas canvas) {
        if (super.drawGrid(canvas)) return;

        // Skipped until computeTotals finds a positive maximum.
        if (sumMaxScores > 0) {
            int barLength = Assets.screenWidth / 2, barCenterX = Assets.screenWidth / 2;
            int inset = (lockedIcon.getHeight() - state.screen.font.size) / 2;
            int barY = this.gridTop - inset - state.screen.font.size;

            // In landscape the bar ends four bar heights before the right edge, starts four bar
            // heights after compareX plus half the panel margin, and sits three bar heights above
            // compareY. A negative length is clamped to 2.
            if (state.landscape) {
                barLength = Assets.screenWidth - compareX - state.screen.panelMargin / 2 -
                        8 * barHeight;
                if (barLength < 0) barLength = 2;
                barCenterX = Assets.screenWidth - barLength / 2 - 4 * barHeight;
                barY = compareY - 3 * barHeight;
            }

            paint.setColor(0x22 << 24 | 0);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            barRect.set(barCenterX - barLength / 2, barY - barHeight / 2, barCenterX + barLength / 2, barY +
                    barHeight / 2);
            canvas.drawRoundRect(barRect, radiusX, radiusY, paint);

            paint.setColor(0x88 << 24 | 0xeafd41);
            paint.setStyle(Paint.Style.FILL);
            // The division is done in int before widening to float, so the fill is truncated to
            // whole pixels. For example, barLength 200 with 30 of 70 gives 85.
            float fill = barLength * sumScores / sumMaxScores;
            barRect.set(barCenterX - barLength / 2,
                    barY - barHeight / 2, barCenterX - barLength / 2 + fill, barY + barHeight / 2);
            canvas.drawRoundRect(barRect, radiusX, radiusY, paint);

        }

        // Shows the best count of the pressed level above the grid, but only when it has hits and
        // the screen is not in the landscape layout.
        if (pressedIndex >= 0 && pressedIndex < LevelCodec.levelCount(mode) &&
                scores.hasHits(pressedIndex)
                && !state.landscape) {
            int numberWidth = state.screen.font.measure("" + scores.getMaxCount(pressedIndex));
            int labelWidth = scoreLabel.getWidth();
            // Centres the label, a half-font gap and the number as one group; width 1080, number
            // 60, label 200 and font 40 give (1080-60-200-20)/2 = 400.
            int labelX = (Assets.screenWidth - numberWidth - labelWidth - state.screen.font.size / 2) / 2;
            int inset = (lockedIcon.getHeight() - state.screen.font.size) / 2;
            int labelY = this.gridTop - inset - state.screen.font.size;
            scoreLabel.draw(canvas, labelX, labelY + (state.screen.font.size - scoreLabel.getHeight()));
            state.screen.font.drawNumber(canvas, labelX + labelWidth + state.screen.font.size / 2, gridTop - inset - state.screen.font.size,
                    scores.getMaxCount(pressedIndex));
        }
    }

    /**
     * Lists the best count of each level from the first, stopping at the first level without hits,
     * each followed by a semicolon, then their sum: bests 5 and 7 give "5;7;12". Nothing is sent
     * when the first level has no hits.
     */
    private void submitScores() {
        String payload = "";
        int sum = 0;
        for (int i = 0; i < LevelCodec.levelCount(mode); ++i)
            if (scores.hasHits(i)) {
                int best = scores.getMaxCount(i);
                payload = payload + best + ";";
                sum += best;
            } else
                break;
        if (scores.hasHits(0)) {
            payload = payload + sum;
            state.scoreSubmitter.submitScores(payload, this, mode, state.prefs.getInt("LAUNCHES"), state);
        }
    }

    private void showCompareDialog() {
        // While a submission is running, a toast replaces the dialog.
        if (this.state.scoreSubmitter.isBusy()) {
            onBusy();
            return;
        }

        Dialog2 dialog = new Dialog2();
        dialog.setShowImage(false);
        dialog.setShowNever(false);
        dialog.setTitle(getString(R.string.compare_title));
        dialog.setMessage(getString(R.string.compare_body));
        dialog.setListener(new Dialog2.DialogButtonListener() {
            @Override
            public void onConfirm() {
                submitScores();
            }

            @Override
            public void onNever() { }

            @Override
            public void onLater() { }
        });
        dialog.show(state.activity, state.activity.handler);
    }

    /**
     * The relabeled Never button opens page 0, OK and the cancel control only close the dialog,
     * and Later is hidden.
     */
    private void showScoreDialog() {
        Dialog2 dialog = new Dialog2();
        dialog.setShowImage(false);
        dialog.setShowNever(true);
        dialog.setNeverText(getString(R.string.more));
        dialog.setShowLater(false);

        dialog.setTitle(getString(R.string.score_title));
        dialog.setMessage(getString(R.string.score_body));
        dialog.setListener(new Dialog2.DialogButtonListener() {
            @Override
            public void onConfirm() { }

            @Override
            public void onNever() {
                state.activity.openPage(0);
            }

            @Override
            public void onLater() { }
        });

        dialog.show(state.activity, state.activity.handler);
    }


    @Override
    public boolean onHit(int x, int y) {
        if (super.onHit(x, y)) return true;

        int hit = super.hitTest(x, y);
        // The last two buttons from the base hit test are compare and score, in that order.
        if (hit == buttonCount() - 2) {
            showCompareDialog();
            return true;
        } else if (hit == buttonCount() - 1) {
            showScoreDialog();
            return true;
        }

        // A tap on any level cell is consumed and clears pressedIndex; a locked level does nothing
        // more.
        int pos = hitIndex(x, y);
        if (pos >= 0 && pos < LevelCodec.levelCount(mode)) {
            // Unlocked levels, or all levels when unlockAll is set, start a new game. This
            // discards the save of the game mode.
            if (scores.isAvailable(pos) || Assets.unlockAll) {
                state.gameLevel = pos;
                state.savedGame = null;
                SaveGame.deleteSave(state.activity, state.gameMode);
                state.currentElement = new GameScreen(state, null, null);
            }
            pressedIndex = -1;
            return true;
        }

        // Only a tap on neither a button nor a cell goes back; any other button without a cell
        // returns false.
        if (hit < 0 && pos < 0) {
            onBackPressed();
            return true;
        }

        return false;
    }

    @Override
    protected void drawItem(Canvas canvas, float cx, float cy, int i) {
        if (scores.hasHits(i)) {
            int best = scores.getMaxCount(i);
            int target = scores.getExtra(i);
            int gap = target - best;
            // A cell bar needs a non-negative gap and a positive maxDifference, and it fills as
            // the gap shrinks. With maxDifference 50 and gap 45 the fill is 5/50, and 5 < 10
            // selects the other track colour.
            if (gap >= 0)
                if (gap <= maxDifference && maxDifference > 0) {
                    if (maxDifference - gap < maxDifference * 2 / 10)
                        paint.setColor(0x99 << 24 | 0xc61200);
                    else
                        paint.setColor(0x22 << 24 | 0);
                    paint.setStyle(Paint.Style.FILL_AND_STROKE);
                    barRect.set(cx - barWidth / 2, cy - barHeight / 2, cx + barWidth / 2, cy +
                            barHeight / 2);
                    canvas.drawRoundRect(barRect, radiusX, radiusY, paint);

                    paint.setColor(0x88 << 24 | 0xeafd41);
                    paint.setStyle(Paint.Style.FILL);
                    float fill = barWidth * (maxDifference - gap) / maxDifference;
                    barRect.set(cx - barWidth / 2,
                            cy - barHeight / 2, cx - barWidth / 2 + fill, cy + barHeight / 2);
                    canvas.drawRoundRect(barRect, radiusX, radiusY, paint);
                }

            // The text is the best count, or best/target while below the target; the success style
            // needs best at or above a non-negative target.
            boolean showSuccess = true;
            String text = "" + scores.getMaxCount(i);
            if (best < target) {
                text = text + "/" + target;
                showSuccess = false;
            }

            if (target < 0) showSuccess = false;
            state.screen.drawCenteredText(canvas, cx, cy - cellHeight / 6 + state.screen.font.size * 125 / 100,
                    text, showSuccess);
        }
    }

    private void showMessage(int id) {
        state.activity.showToastRes(id);
    }

    // Requires at least for 0
    @Override
    protected boolean showCompare() {
        // Also gates the constructor's periodic resubmission.
        return scores.hasHits(0);
    }

    @Override
    protected int itemCount() {
        return LevelCodec.levelCount(mode);
    }

    @Override
    protected boolean isUnlocked(int pos) {
        return scores.isAvailable(pos);
    }

    @Override
    public void onSuccess(String data) {
        try {
            // The reply is a tag "A", then pairs of a one-based level number and a target. For
            // "A;1;40;2;55" the loop reads indices 1-2 and then 3-4, setting 40 and 55 for levels
            // 0 and 1; an unpaired trailing token is skipped.
            String[] results = data.split(";");
            int q = 0;
            if (results[q++].compareTo("A") == 0) { // Results
                for (; q * 2 < results.length; ++q) {
                    int num = Integer.parseInt(results[q * 2 - 1]);
                    int score = Integer.parseInt(results[q * 2]);

                    scores.setExtra(num - 1, score);
                }
            }
        } catch (Exception e) {
            // Pairs applied before a bad token stay in memory, but this path neither saves nor
            // schedules a recompute.
            onError();
            return;
        }

        // Saved and marked for recompute even when the tag was not "A".
        scores.save();
        needsLoad = true;
        showMessage(R.string.results_downloaded);
    }

    @Override
    public void onWatchSliderAccepted() {
        state.activity.openPage(5);
    }

    @Override
    public void onWatchHowToAccepted() {
        state.activity.openPage(4);
    }

    @Override
    public void update() {
        // The next screen is chosen from the shared state's game mode, not this screen's mode.
        if (state.gameMode == 4) {
            state.currentElement = new ModeSelectScreen(state);
        } else {
            state.currentElement = new MainMenuScreen3(state);
        }
    }

    @Override
    public void onError() {
        showMessage(R.string.connectionProblem);
    }

    @Override
    public void onBusy() {
        showMessage(R.string.operation_in_progrss);
    }

    @Override
    public void onTick() {
        super.onTick();

        if (needsLoad) {
            needsLoad = false;
            computeTotals();
        }
    }
}
