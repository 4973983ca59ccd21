/*
 * Shows a grid of game tiles named by Assets.gameNameIds and sends a tap to the chosen game's
 * first screen. The constructor measures the cell sprite to fix the columns, rows and vertical
 * offsets, then shows the privacy prompt. Until onAccept sets ready, only the title is drawn and
 * onTick sleeps 50 ms per tick. drawContent lays the rows out through drawRow, which records the
 * first cell's centre for the recommendation pulse. onHit stores the chosen index under
 * LAST_GAME_RUN, and the next construction reads it back for the rotating marker and the welcome
 * toast.
 */
package com.alleto.newelements;

import android.graphics.Canvas;
import android.widget.Toast;
import ads.BaseAdController;
import app.graphics.BitmapSprite;
import app.pairs.MenuState;
import game.SaveGame;
import game.Assets;
import game.ThanksScreen;
import game2.HomeScreen;
import ui.ButtonFactory;
import puzzle.PuzzleMainMenuState;

public class GameSelectScreen extends GameLogic implements PrivacyPrompt.PrivacyCallback, DelayedDialog.DialogListener {

    /**
     * Set when the early level is not yet done. In onAccept it chooses the recommendation dialog
     * over the last-game toast, and in drawContent it enables the 25-second pulse on the first
     * cell.
     */
    private boolean recommendPending = false;
    /**
     * Incremented once per onTick. drawRow multiplies it by 0.04 to get the marker's rotation, so
     * the marker turns by a fixed step each tick.
     */
    private int frameCount;
    // number of items per row (dynamic, based on icon width and screen)
    private int columns;
    // grid metrics computed in the constructor
    private int rowCount;
    private int cellWidth;
    private int cellHeight;
    private int cellGap;
    private int labelHeight;
    /**
     * Y of the top edge of the first grid row. listTop is the y passed to the title label.
     */
    private int rowTop;
    private int listTop;
    /**
     * Centre of grid cell 0, written by drawRow during each grid draw and read afterwards by
     * drawContent as the anchor of the recommendation pulse.
     */
    private int markerX;
    private int markerY;

    private ButtonFactory.Button2 titleLabel;
    private BitmapSprite cellImage;
    private BitmapSprite currentMarker;
    private BitmapSprite[] gameIcons;
    /**
     * Index read from LAST_GAME_RUN. It picks the cell that gets the rotating marker and the game
     * named in the welcome toast.
     */
    int lastGame = 0;
    /**
     * False until onAccept runs. While it is false, drawContent stops after the title, so no grid
     * cells are drawn, and onTick sleeps.
     */
    private boolean ready = false;

    public GameSelectScreen(GameContext state, boolean skipHelp)
    {
        // The non-short-circuit & evaluates both operands. The flag passed up is true only when
        // skipHelp is set and the screen scale differs from 1.
        super(state, skipHelp & state.activity.screenInfo.getScale() != 1f);

        if (!this.state.isEarlyLevelDone(this.state))
        {
            this.recommendPending = true;
        }

        titleLabel = state.screen.buttonFactory.createLabel(state.activity, R.string.napis_select_game);
        cellImage = Assets.loadSprite(13, state.activity, state.activity.screenInfo.getScale());

        // marker sprite, scaled to 30% of the cell width
        currentMarker = Assets.loadSpriteSized(40, state.activity, (cellImage.getWidth() * 30) / 100);

        // load icon sprites
        gameIcons = new BitmapSprite[Assets.gameNameIds.length];
        // Each icon is loaded at the screen scale into the slot at the same position as its id in
        // gameIconIds, so icons and names are paired by index.
        for (int i = 0; i < Assets.gameIconIds.length; i++)
        {
            int resId = Assets.gameIconIds[i];
            gameIcons[i] = Assets.loadSprite(resId, state.activity, state.activity.screenInfo.getScale());
        }
        
        cellWidth = cellImage.getWidth();
        cellHeight = cellImage.getHeight();
        // The gap is a tenth of the cell width, and columns is how many cell-plus-gap widths fit
        // across the screen. Example: a 200 px cell gives a 20 px gap, so 1080 px holds 1080 / 220
        // = 4 columns.
        cellGap = cellWidth / 10;
        columns = Assets.screenWidth / (cellWidth + cellGap);
        int textSize = state.screen.textRenderer.textHeight;
        labelHeight = textSize;

        // compute required rows
        rowCount = Assets.gameNameIds.length / columns;
        // Rounds the row count up. Example: 10 games in 4 columns give 10 / 4 = 2 full rows with a
        // remainder of 2, so 3 rows.
        if (Assets.gameNameIds.length % columns != 0)
        {
            rowCount++;
        }

        // compute vertical layout: top offset for title and rows, distributing spare space;
        // one row is dropped when the grid does not fit
        int spareY = Assets.screenHeight - Assets.adHeight - titleLabel.height - rowCount * (cellHeight + cellGap + labelHeight);
        // At most one row is dropped, so spareY can still be negative afterwards. drawContent
        // stops after rowCount rows, so the entries past that row are not drawn.
        if (spareY < 0)
        {
            rowCount--;
            spareY = Assets.screenHeight - Assets.adHeight - titleLabel.height - rowCount * (cellHeight + cellGap + labelHeight);
        }
        listTop = titleLabel.height / 2;
        rowTop = titleLabel.height;
        // With more than two title heights to spare, the title moves down and the grid starts two
        // title heights from the top. Example: title 100 and spare 350 give listTop 50 + 37 + 87 =
        // 174, spare 250 and rowTop 200 + 75 = 275.
        if (spareY > titleLabel.height * 2)
        {
            if (spareY > titleLabel.height * 3)
            {
                listTop += (titleLabel.height * 3) / 8;
            }
            listTop += (titleLabel.height * 7 / 8);
            spareY -= titleLabel.height;
            rowTop = titleLabel.height * 2;
        }
        // 30% of the remaining space goes above the grid. The rest stays below it, above the ad
        // area.
        rowTop += (3 * spareY) / 10;

        lastGame = this.state.prefs.getInt("LAST_GAME_RUN");
        
        // This screen is passed as the callback. ready is set only in onAccept, so the screen
        // stays on its title until onAccept is called.
        PrivacyPrompt.showPrivacyPrompt(state, state.activity, state.activity.handler, true, true, this);
    }

    /**
     * Draws countInRow cells starting at grid index startIndex, centred horizontally, with top as
     * the cells' top edge. The row width is n cells plus n-1 gaps. Example: 4 cells of 200 px with
     * 20 px gaps make 860 px, so on a 1080 px screen startX is 110 and the first cell's centre is
     * 210.
     */
    private void drawRow(Canvas canvas, int top, int startIndex, int countInRow, boolean enabled)
    {
        int rowWidth = countInRow * cellWidth + (countInRow - 1) * cellGap;
        int startX = (Assets.screenWidth - rowWidth) / 2;
        for (int i = 0; i < countInRow; i++)
        {
            int cellX = startX + i * cellWidth + i * cellGap + cellWidth / 2;
            int index = startIndex + i;
            // Cell 0 is the Classic entry that onHit opens. Its centre is kept so drawContent can
            // draw the pulse over it.
            if (index == 0)
            {
                markerX = cellX;
                markerY = top + cellHeight / 2;
            }
            // hit test
            boolean highlight = false;
            // Asks the current element which hit area lies under the finger and compares that
            // index with the grid index. This only matches when the hit areas are registered in
            // the same order as the cells.
            if (state.screen.touching && state.currentElement.hitTest(state.screen.touchX, state.screen.touchY) == index)
            {
                highlight = true;
            }

            // A cell whose label centre would pass the bottom inset is not drawn. An empty
            // area is registered in its place.
            if (top + cellHeight + labelHeight / 2 < Assets.screenHeight - Assets.adHeight)
            {
                // draw button image
                state.screen.drawButton(canvas, cellX, top + cellHeight / 2, enabled, cellImage, cellImage, null, highlight);

                // draw icon
                BitmapSprite icon = gameIcons[index];
                // The icon is drawn over the cell background, both centred on the same point.
                icon.drawCentered(canvas, cellX, top + cellHeight / 2);

                // draw label below
                if (highlight)
                {
                    state.screen.textRenderer.drawHighlighted(canvas, cellX, top + cellHeight + labelHeight / 2, state.activity.getString(Assets.gameNameIds[index]), state.screen.highlightColor);
                }
                else
                {
                    state.screen.textRenderer.drawText(canvas, cellX, top + cellHeight + labelHeight / 2, state.activity.getString(Assets.gameNameIds[index]));
                }

                // The marker shows only after welcomeShown has been set in onAccept. It is never
                // drawn on the last grid entry.
                if (lastGame == index && state.welcomeShown && lastGame < Assets.gameNameIds.length-1)
                {
                    // draw rotating marker on the last played game
                    float rot = frameCount * 0.04f;

                    // place marker near the top-left corner of the cell
                    currentMarker.drawRotatedCentered(canvas, cellX  - cellWidth/2 +  cellImage.getWidth()/12, top + cellImage.getHeight()/12, rot);
                }


            }
            else
            {
                addEmptyArea(enabled);
            }
        }
    }

    /**
     * When the background draw returns true, the frame ends there and nothing else is drawn.
     * Otherwise the title is drawn, and the grid only once ready is set.
     */
    @Override
    public void drawContent(Canvas canvas)
    {
        if (state.background.draw(canvas, state, state.screen.layoutTop, false))
        {
            return;
        }
        titleLabel.drawAt(canvas, Assets.screenWidth / 2, listTop);
        
        if (!ready) return;
        
        // Cells and the sound button are drawn enabled only when the current element reports no
        // hit areas.
        boolean enabled = !state.currentElement.hasHitAreas();
        
        int top = rowTop;
        int idx = 0;
        int row = 0;
        // Rows fill left to right with at most columns entries each, so 10 games in 4 columns give
        // rows of 4, 4 and 2. The loop also stops after rowCount rows, the limit the constructor
        // may have lowered.
        while (idx < Assets.gameNameIds.length)
        {
            int countInRow = Math.min(Assets.gameNameIds.length - idx, columns);
            drawRow(canvas, top, idx, countInRow, enabled);
            row++;
            if (row >= rowCount)
            {
                break;
            }
            idx += countInRow;
            top += cellHeight + cellGap + labelHeight;
        }

        // The pulse is drawn over the first cell only while recommendPending is set and
        // elapsedMillis is under 25000.
        if (state.bonusAnimator != null && recommendPending)
        {
            if (elapsedMillis() < 25000)
                state.bonusAnimator.drawPulseLabel(canvas, markerX, markerY, null, 0, false, null);
        }
        state.screen.drawSoundButton(canvas, enabled, false);
    }

    /**
     * Always returns false. A hit inside the icon range also stores that icon as
     * state.screen.selectedGameIcon before the switch runs.
     */
    @Override
    public boolean onHit(int x, int y)
    {
        state.savedGame = null;

        // A valid hit counts a run in that game's "GAME_ID_" entry and records it as the last game.
        // The marker and toast use that record on the next visit.
        int hit = hitTest(x, y);
        if (hit >= 0 && hit < gameIcons.length)
        {
            state.screen.selectedGameIcon = gameIcons[hit];
            state.activity.hideToast();
            
            state.prefs.increment("GAME_ID_" + hit);
            state.prefs.setInt("LAST_GAME_RUN", hit);
        }
        switch (hit)
        {
            // Grid positions do not match gameMode values. Each case sets the game mode its
            // target screen expects, and the title is looked up from that mode.
            case 0: // open Classic
                {
                    state.gameMode = 0;

                    state.screen.titleButton = state.screen.buttonFactory.createLabel(state.activity, R.string.napis_classic);
                    state.screen.musicPending = true;
                    state.currentElement = new ModeSelectScreen(state);
                }
                break;
            case 1: 
                {
                    state.gameMode = 4;
    
                    state.screen.titleButton = state.screen.buttonFactory.createLabelFromText(SaveGame.getTitle(state.activity, state.gameMode));
                    state.screen.musicPending = true;
    
                    state.currentElement = new ModeSelectScreen(state);
                }
                break;
            case 2: 
                {
                    state.gameMode = 6;
    
                    state.screen.titleButton = state.screen.buttonFactory.createLabelFromText(SaveGame.getTitle(state.activity, state.gameMode));
                    state.screen.musicPending = true;
    
                    state.currentElement = new HomeScreen(state);
                }
                break;
            case 3: {
            
                state.gameMode = 8;
    
                state.screen.titleButton = state.screen.buttonFactory.createLabelFromText(SaveGame.getTitle(state.activity, state.gameMode));
                state.screen.musicPending = true;
    
                state.currentElement = new HomeScreen(state);
                }
                break;
            case 4: 
            {
                state.gameMode = 5;
    
                state.screen.titleButton = state.screen.buttonFactory.createLabelFromText(SaveGame.getTitle(state.activity, state.gameMode));
                state.screen.musicPending = true;
    
                state.currentElement = new MenuState(state);
            }
            break;
            case 5: 
            {
                state.gameMode = 7;
    
                state.screen.titleButton = state.screen.buttonFactory.createLabelFromText(SaveGame.getTitle(state.activity, state.gameMode));
                state.screen.musicPending = true;
    
                state.currentElement = new HomeScreen(state);
            }
            break;
            case 6: 
            {
                state.gameMode = 10;
    
                state.screen.titleButton = state.screen.buttonFactory.createLabelFromText(SaveGame.getTitle(state.activity, state.gameMode));
                state.screen.musicPending = true;
    
                state.currentElement = new PuzzleMainMenuState(state);
            }
            break;
            case 7: 
            {
                state.gameMode = 11;
    
                state.screen.titleButton = state.screen.buttonFactory.createLabelFromText(SaveGame.getTitle(state.activity, state.gameMode));
                state.screen.musicPending = true;
    
                state.currentElement = new minesweeper.MainMenuScreen(state);
            }
            break;
            // Indices 8 and 9 change no screen: 8 opens an explanation dialog and 9 toggles sound.
            case 8:
                DialogHelper.showDialog(state, R.string.widget_expl, 9, R.drawable.ic_launcher);
                break;
            case 9:
                super.toggleSound(false);
                break;
        }

        return false;
    }

    /**
     * Updates the preferences as a tap on cell 0 does, counting a run of game 0 and making it the
     * last game. It then goes straight to ScoreScreen in mode 0 instead of ModeSelectScreen.
     */
    @Override
    public void onOk()
    {
        state.screen.footerHighlighted = false;


        state.savedGame = null;

        state.screen.selectedGameIcon = gameIcons[0];
        
        state.prefs.increment("GAME_ID_" + 0);
        state.prefs.setInt("LAST_GAME_RUN", 0);
        
        state.gameMode = 0;

        state.screen.titleButton = state.screen.buttonFactory.createLabel(state.activity, R.string.napis_classic);
        
        state.gameMode = 0;
        state.currentElement = new ScoreScreen(state, -1, 0);
    }

    /**
     * Starts the ads and the promo manager, resets the timer and sets ready so the grid appears.
     * When welcomeShown is clear, it shows the recommendation dialog if one is pending and the
     * last-game toast otherwise.
     */
    @Override
    public void onAccept()
    {
        BaseAdController.sdkReady = true;
        state.activity.startAds();
        
        if (state.activity.promoManager != null)
            state.activity.promoManager.start();

        state.currentElement.resetTimer();
        this.ready = true;
        // welcomeShown works as a once-only flag, so the recommendation dialog or the last-game
        // toast appears at most once while it stays set.
        if (this.recommendPending && !state.welcomeShown)
        {
            state.welcomeShown = true;
            // Show the recommendation dialog via the delayed handler
            new DelayedDialog(state.activity, state.activity.handler, R.drawable.ikonka_classic_dialog, state.activity.getString(R.string.toast_recommendation), this, 250);
        }
        else if (!state.welcomeShown)
        {
            state.welcomeShown = true;

            // Uses the same range as the marker: a negative index or the last grid entry gets no
            // toast.
            if (this.lastGame >= 0 && lastGame < Assets.gameNameIds.length-1)
            {
                state.activity.showIconToast(String.format(state.activity.getString(R.string.your_last_game_was), state.activity.getString(Assets.gameNameIds[lastGame])), R.drawable.star_game, Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public void onTick()
    {
        // Runs every tick, so frameCount keeps advancing and the marker keeps rotating.
        state.background.release();
        
        super.resetPlayback();
        this.frameCount++;

        // While waiting for onAccept, each tick is slowed by 50 ms. An interruption of the sleep
        // is ignored.
        if (!this.ready)
        {
            try
            {
                Thread.sleep(50);
            }
            catch (Exception exc)
            {
            }
        }

    }

    @Override
    public void onCancel()
    {
        state.currentElement.resetTimer();
    }

    @Override
    public void onDismiss()
    {
        // Ends the activity instead of returning to this screen.
        state.activity.finish();
    }

    @Override
    public boolean onBackPressed()
    {
        // Consumes Back by returning true after requesting an update.
        requestUpdate();
        return true;
    }

    @Override
    public void update()
    {
        // Replaces this screen with ThanksScreen as the current element.
        state.currentElement = new ThanksScreen(this.state);
    }
}
