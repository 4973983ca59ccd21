/*
 * Draws the game-mode menu and turns a tap into a game mode, a level and a new GameScreen or
 * ScoreScreen. The menu has Classic or Special, Levels, Levels 2, Challenge, a share button, a
 * second sprite button and the footer buttons. The constructor loads the sprites, fixes the x
 * positions of the third row and decides from preferences and state flags whether to toast a
 * recommendation or a share hint. drawContent registers hit areas in a fixed order, filling absent
 * buttons with empty areas, and onHit and updateRules test those indices. onTick rebuilds the
 * rules panel for the pressed button and starts the special level once the prompt's confirm flag
 * is set.
 */
package com.alleto.newelements;

import android.graphics.Canvas;
import app.graphics.BitmapSprite;
import social.FacebookHelper;
import game.SaveGame;
import game.Assets;
import game.ResourceUtils;
import game.TouchEvent;
import ui.ButtonFactory;
import ui.InfoPanel;

public class MainMenuScreen3 extends GameLogic {
    /**
     * The point where the pulse label is drawn: the Levels button, or the share button while
     * helpShown is set.
     */
    private int focusY;
    private int focusX;
    /**
     * Panel explaining the pressed button. It is null when no button with a panel is pressed.
     */
    private InfoPanel rulesPanel;
    private BitmapSprite classicIcon;
    private int margin;
    private ButtonFactory.Button2 titleText;
    /**
     * Read by onTick on every tick.
     */
    private boolean playNowRequested = false;
    private BitmapSprite challengeIcon;
    private BitmapSprite fbIcon;
    /**
     * The constructor sets at most one of recommendShown and helpShown. Each selects a toast and
     * keeps the pulse label visible.
     */
    private boolean recommendShown = false;
    private boolean helpShown = false;
    /**
     * True when the special level is loaded. It puts Special in the top row in place of Classic.
     */
    private boolean hasNewLevels = false;

    private int rightX;
    private int leftX;
    /**
     * The panel index shown last, or -1 for none. updateRules rebuilds the panel only when the
     * pressed button maps to a different index.
     */
    private int lastMenuItem = -1;
    
    public MainMenuScreen3(GameContext state) {
        super(state, false);

        classicIcon = Assets.loadSprite(5, state.activity, state.activity.screenInfo.getScale());
        margin = Assets.screenWidth / 24;
        titleText = state.screen.buttonFactory.createLabel(state.activity, R.string.napis_game_mode);
        challengeIcon = Assets.loadSprite(9, state.activity, state.activity.screenInfo.getScale());
        // The second sprite button exists only on non-compact screens with secondary icons. When
        // it is absent, an empty area takes its hit index.
        if (!Assets.compactScreen && Assets.hasSecondaryIcons)
        {
            fbIcon = Assets.loadSprite(8, state.activity, state.activity.screenInfo.getScale());
        }

        leftX = Assets.screenWidth/2;
        rightX = Assets.screenWidth/2;
        // With both sprites present, the two are centred across three equal gaps. Example: width
        // 1080, sprites[11] 200 px and the challenge icon 160 px give stepsX 240, leftX 340 and
        // rightX 760.
        if (fbIcon != null && challengeIcon != null)
        {
            int stepsX = (Assets.screenWidth - state.screen.sprites[11].getWidth() - challengeIcon.getWidth())/3;
            leftX = stepsX + state.screen.sprites[11].getWidth()/2;
            rightX = stepsX*2 + state.screen.sprites[11].getWidth() + challengeIcon.getWidth()/2;
        }

        // This assigns as well as tests. hasNewLevels records whether the special level is loaded,
        // and only then is the special level prompt offered.
        if (hasNewLevels = state.specialHandler.isLoaded())
        {
            showSpecialLevelPrompt();
        }
        
        // The recommendation takes priority when the early level is not done. The share hint needs
        // the challenge icon, no share press yet and more than 3 launches, and it sets
        // shareHintShown so later instances skip it.
        if (!state.isEarlyLevelDone(state))
        {
            this.recommendShown = true;
        }
        else if (challengeIcon != null && state.prefs.getInt("FB_PRESSED") == 0 && state.prefs.getInt("LAUNCHES") > 3 && !state.shareHintShown)
        {
            state.shareHintShown = true;
            helpShown = true;
        }
        
        if (recommendShown) state.activity.showIconToastDefault(state.activity.getString(R.string.toast_recommendation_level), R.drawable.ic_launcher);
        if (helpShown) state.activity.showIconToastDefault(state.activity.getString(R.string.toast_help_fb), R.drawable.ic_launcher);
    }

    private void shareToFacebook()
    {
        // Sharing needs the activity's handler; without one, nothing happens.
        if (this.state.activity.handler != null)
        {
            FacebookHelper.share(this.state.activity, this.state.activity.handler);
        }
    }

    /**
     * Starts the special level as mode 3 from scratch: the stored mode-3 save is deleted, and the
     * level grid and marks come from the special handler.
     */
    private void startSpecialLevel()
    {
        this.state.gameMode = 3;
        this.state.savedGame = null;
        SaveGame.deleteSave(this.state.activity, 3);
        this.state.currentElement = new GameScreen(this.state, this.state.specialHandler.levelGrid, this.state.specialHandler.levelMarks);
    }

    /**
     * Maps the button under the current touch to a panel. Buttons 1 and 3 show the levels rules, 4
     * the free-play rules and 5 the like-us text; any other touch, or none, clears the panel.
     * Because 1 and 3 share index 0, sliding between them keeps the existing panel.
     */
    private void updateRules() {
        int index = -1;
                if (state.screen.touching && state.currentElement.hitTest(state.screen.touchX, state.screen.touchY) == 1) {
                    index = 0;
                }
                if (state.screen.touching && state.currentElement.hitTest(state.screen.touchX, state.screen.touchY) == 3) {
                    index = 0;
                }
                if (state.screen.touching && state.currentElement.hitTest(state.screen.touchX, state.screen.touchY) == 4) {
                   index = 1;
                 }
                if (state.screen.touching && state.currentElement.hitTest(state.screen.touchX, state.screen.touchY) == 5) {
                    index = 2;
                 }
        // Check if index has changed - rebuild only when necessary
        if (index == 0 && lastMenuItem != index) {
            rulesPanel = new InfoPanel(state.screen.unitSize, Assets.screenWidth - margin * 2, Assets.screenWidth, Assets.screenHeight,
                    state.activity.getString(R.string.rules), state.activity.getString(R.string.rules_levels), 0xFF0B3E7C);
        }
        
        if (index == 1 && lastMenuItem != index) {
            rulesPanel = new InfoPanel(state.screen.unitSize, Assets.screenWidth - margin * 2, Assets.screenWidth, Assets.screenHeight,
                    state.activity.getString(R.string.rules), state.activity.getString(R.string.rules_free_play), 0xFF0B3E7C);
        }
        
        if (index == 2 && lastMenuItem != index) {
            rulesPanel = new InfoPanel(state.screen.unitSize, Assets.screenWidth - margin * 2, Assets.screenWidth, Assets.screenHeight,
                    state.activity.getString(R.string.please_like_us) , state.activity.getString(R.string.please_like_us_exp), 0xFF0B3E7C);
        }

        // Recorded before the null check, so releasing a button and pressing it again rebuilds its
        // panel.
        lastMenuItem = index;
        if (index < 0) {
            rulesPanel = null;
        }
    }

    /**
     * The hit indices 0 to 6 tested here and in onHit follow the order of the draw calls and
     * addEmptyArea placeholders below. Moving a button shifts every later index.
     */
    @Override
    public void drawContent(Canvas canvas) {
        if (state.background.draw(canvas, state, state.screen.layoutTop, false)) {
            return;
        }
        
        int headerHeight = titleText.getHeight();

        int currentIconOffset = state.screen.buttonSpacing;
        // Free height after the title and about 4.25 button rows. It is clamped at zero, and the
        // landscape layout gives it one more row.
        int offset = Assets.screenHeight - Assets.adHeight - headerHeight - 4*currentIconOffset - currentIconOffset/4;
        if (state.landscape)
            offset += currentIconOffset;
        
        // Example: height 1920, ad 150, title 120 and spacing 200 leave 1920 - 150 - 120 - 800 -
        // 50 = 800 in portrait.
        if (offset < 0)
            offset = 0;

        boolean enabled = !state.currentElement.hasHitAreas();

        // Calculate positions
        int titleY = offset/3;
        titleText.drawCentered(canvas, Assets.screenWidth / 2, titleY);

        // Calculate top row position
        int topRowY = offset*2/3 + headerHeight;

        // Draw top row (Classic + Levels, or Levels + Special)
        if (!this.hasNewLevels)
        {
            // CLASSIC
            state.screen.drawSpriteButton(canvas,
                    slotPrevX, topRowY + currentIconOffset/2,
                    enabled, classicIcon, state.screen.touching && state.currentElement.hitTest(state.screen.touchX, state.screen.touchY) == 0);

            // LEVELS
            state.screen.drawButton(canvas,
                    Assets.screenWidth / 2, topRowY + currentIconOffset/2,
                    enabled, ResourceUtils.getString(state.activity, R.string.button_levels), state.screen.touching && state.currentElement.hitTest(state.screen.touchX, state.screen.touchY) == 1);

            focusX = Assets.screenWidth / 2;
            focusY = topRowY + currentIconOffset/2;

            super.addEmptyArea(enabled);
        }
        else
        {
            super.addEmptyArea(enabled);

            //LEVELS
            state.screen.drawButton(canvas,
                    this.slotLeft, topRowY + currentIconOffset/2,
                    enabled, ResourceUtils.getString(state.activity, R.string.button_levels), state.screen.touching && state.currentElement.hitTest(state.screen.touchX, state.screen.touchY) == 1);

            focusX = this.slotLeft;
            focusY = topRowY + currentIconOffset/2;
            
            // SPECIAL
            state.screen.drawButton(canvas,
                    this.slotRight, topRowY + currentIconOffset/2,
                    enabled, ResourceUtils.getString(state.activity, R.string.button_special), state.screen.touching && state.currentElement.hitTest(state.screen.touchX, state.screen.touchY) == 2);
        }
        // Draw bottom row (Levels 2 and Challenge buttons)
        int bottomRowY = topRowY + currentIconOffset;

        // Draw row
        state.screen.drawButton(canvas,
                this.slotRight, bottomRowY+currentIconOffset/2,
                enabled, ResourceUtils.getString(state.activity, R.string.button_levels2), state.screen.touching && state.currentElement.hitTest(state.screen.touchX, state.screen.touchY) == 3);
        
        state.screen.drawButton(canvas,
                this.slotLeft, bottomRowY+currentIconOffset/2,
                enabled, ResourceUtils.getString(state.activity, R.string.button_challenge), state.screen.touching && state.currentElement.hitTest(state.screen.touchX, state.screen.touchY) == 4);
        // Draw row 
       
        if (challengeIcon != null) {
            // The pulse moves to the share button while the share hint is active.
            if (helpShown) {
                focusX = rightX;
                focusY = bottomRowY + currentIconOffset + currentIconOffset/2;
            }

            if (state.landscape)
                state.screen.drawButton(canvas,
                        rightX, bottomRowY + currentIconOffset + currentIconOffset/2,
                        enabled, state.screen.sprites[7], state.screen.sprites[6], challengeIcon, state.screen.touching && state.currentElement.hitTest(state.screen.touchX, state.screen.touchY) == 5);
            else
            state.screen.drawButton(canvas,
                    rightX, bottomRowY + currentIconOffset + currentIconOffset/2,
                    enabled, state.screen.sprites[7], state.screen.sprites[6], challengeIcon, state.screen.touching && state.currentElement.hitTest(state.screen.touchX, state.screen.touchY) == 5);
            
        }
        else
            super.addEmptyArea(enabled);

        // Draw row
        if (this.fbIcon != null)
            state.screen.drawSpriteButton(canvas,
                    this.leftX, bottomRowY + 2*currentIconOffset + currentIconOffset/2,
                    enabled, fbIcon, state.screen.touching && state.currentElement.hitTest(state.screen.touchX, state.screen.touchY) == 6);
        else
            super.addEmptyArea(enabled);

        state.screen.drawSoundButton(canvas, enabled, state.screen.footerHighlighted);

        state.screen.drawStatus(canvas, enabled);
        state.screen.drawHomeButton(canvas, enabled);

        state.background.drawOverlay(canvas, state, state.screen.layoutTop, false);

        // Draw rules panel if active, kept above the bottom edge
        int panelY = bottomRowY + 2*currentIconOffset;

        // The panel top is kept at least 2.5 unit sizes above the ad area; with unitSize 40, that
        // is 100 px.
        if (panelY > Assets.screenHeight - Assets.adHeight - state.screen.unitSize*50/20)
        {
            panelY = Assets.screenHeight - Assets.adHeight - state.screen.unitSize*50/20;
        }
        
        if (rulesPanel != null) {
            rulesPanel.draw(canvas, margin, panelY);
        }

        // The pulse is drawn only while one of the constructor's hints is active. A share tap
        // clears helpShown.
        if (recommendShown || helpShown)
        {
            if (state.bonusAnimator != null)
                state.bonusAnimator.drawPulseLabel(canvas, focusX, focusY, null, 0, false, null);
        }
    }

    @Override
    public boolean onHit(int x, int y) {
        // Taps are ignored unless this element was touched. The screen's touch state is reset
        // before the tap is handled, and every path after that returns true.
        if (!this.touched) return false;

        int hit = super.hitTest(x, y);
        
        this.state.screen.reset();

        // A tap outside every button still returns true, and onBackPressed requests the mode select.
        if (hit < 0) {
            onBackPressed();
            return true;
        }

        state.activity.hideToast();

        // Hit 0 opens page 4 and marks the watch prompt as asked, then passes through the
        // remaining checks and returns true.
        if (hit == 0)
        {
            state.activity.openPage(4);
            WatchHowToPrompt.markWatchAsked(state);
        }

        if (hit == 1) {
            state.gameMode = 0;
            state.currentElement = new ScoreScreen(state, -1, 0);
            return true;
            
        } 
        
        if (hit == 2) {
            startSpecialLevel();
            return true;
        }

        // Levels 2 starts mode 2 at the level that LevelResultScreen.levelOf reports, with the
        // stored save deleted so play starts fresh.
        if (hit == 3) {
            state.gameMode = 2;
            state.gameLevel = game.LevelResultScreen.levelOf(state);
            state.savedGame = null;
            SaveGame.deleteSave(state.activity, state.gameMode);
            state.currentElement = new GameScreen(state, null, null);
            return true;
        }


        // Challenge starts mode 1 at level 0, also with its save deleted.
        if (hit == 4) {
            state.gameMode = 1;
            state.gameLevel = 0;
            state.savedGame = null;
            SaveGame.deleteSave(state.activity, state.gameMode);
            state.currentElement = new GameScreen(state, null, null);
            return true;
        }

        // Sharing counts "FB_PRESSED", so the help pulse is not offered again, and hides it.
        if (hit == 5) {
            this.state.prefs.increment("FB_PRESSED");
            this.helpShown = false;
            shareToFacebook();
            return true;
        } 

        if (hit == 6) {
            state.activity.openProVersion();
        } 
        
        if (hit == 7) {
            super.toggleSoundSilent();
            return true;
        } 
        
        if (hit == 8) {
            this.openGameSelect();
            return true;
        } 
        
        if (hit == 9) {
            SpecialScreen.showNotificationPrompt(state, true);
        } 

        
        return true;
    }

    /**
     * Returns false without a dialog when special games were already played, when
     * checkAndMarkAsked returns true or when there is no handler. Otherwise it shows the dialog
     * and returns true. The constructor ignores the result.
     */
    public boolean showSpecialLevelPrompt() {

        if (state.specialHandler.hasPlayedGames())
            return false;
        
           if(state.specialHandler.checkAndMarkAsked()) return false;
           if(state.activity.handler == null) return false;
        
                    Dialog2 dialog = new Dialog2();
                    dialog.setShowImage(false);
                    // The never button is relabelled with the more text and opens page 2. The
                    // later button does nothing.
                    dialog.setShowNever(true);
                    dialog.setNeverText(getString(R.string.more));
                    dialog.setShowLater(true);
                    dialog.setTitle(getString(R.string.new_special_level));
                    dialog.setMessage("<b>" + state.specialHandler.getDescription() + "</b><br><br>" + state.activity.getString(R.string.would_you_like_to_play_now));
                    dialog.setListener(new Dialog2.DialogButtonListener() {
                        
                        @Override
                        public void onLater() {
                        }
                        
                        @Override
                        public void onNever() {
                            state.activity.openPage(2);
                        }
                        
                        @Override
                        public void onConfirm() {
                            // This only sets a flag. onTick starts the special level on the game
                            // loop.
                            playNowRequested = true;
                        }
                    });

                    dialog.show(state.activity, state.activity.handler);
           
            return true;
    }

    @Override
    public boolean onBackPressed() {
        // Requests the mode select through state instead of swapping the element here, and sets
        // musicPending when sound is on.
        this.state.modeSelectRequested = true;
        if (this.state.soundOn)
          this.state.screen.musicPending = true;

        return true;
    }
    
    @Override
    public void update() {
    }

    @Override
    public void onTick() {
        // Order per tick: the base tick, background release, choosing the panel from the current
        // touch, updating the panel, resetting playback, then starting the special level if it was
        // confirmed.
        super.onTick();

        this.state.background.release();
        updateRules();
        
        if (rulesPanel != null) {
            rulesPanel.update();
        }

        super.resetPlayback();

        if (playNowRequested) {
            startSpecialLevel();
        }
    }
    
    @Override
    public boolean handleTouchDown(int x, int y, TouchEvent event)
    {
        // Passes the touch to the base class and always consumes it.
        super.handleTouchDown(x, y, event);
        return true;
    }
}
