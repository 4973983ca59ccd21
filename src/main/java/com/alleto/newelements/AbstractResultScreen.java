/*
 * Draws the result screen shown when a level ends: label and number rows, a set of buttons, an
 * optional banner, a particle effect, and the shared restart and sound buttons. drawContent stacks
 * everything down the full width, while draw uses the side layout whose centerX, buttonX and topY
 * the constructor works out once from the screen size. Both begin with drawOverlay, which can end
 * the frame early, then place the rows through drawRows and fill four button slots in a fixed
 * order. onTick moves the banner and the particles forward. Subclasses fill the rows, set the
 * visibility flags and set protected flags such as finished.
 */
package com.alleto.newelements;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.Toast;

import java.util.ArrayList;

import game.ResourceUtils;
import game.Assets;
import game.ParticleEffect;
import game.TouchEvent;
import game.SpriteSlot;
import app.graphics.BitmapSprite;
import ui.InfoPanel;
import text.TextRenderer;
import support.RandomUtil;

/**
 * Result screen shared by level outcomes. Rows are laid out in one column; when state.landscape is
 * set, a side layout is used with rows centred on centerX and buttons stacked at buttonX. Button
 * indices 0 to 3 (level, score, play, share) must match the order buttons are drawn, and every
 * hidden button still calls addEmptyArea so later indices keep their slot.
 */
public abstract class AbstractResultScreen extends GameLogic
{
    /**
     * Panel made by setBanner; it stays null until then, and draw, drawContent and onTick each
     * skip it while it is null.
     */
    private InfoPanel banner;
    /**
     * Rows drawn from top to bottom by drawRows; subclasses add to it in their constructors, and
     * the order they add rows in is the order shown.
     */
    protected ArrayList<SpriteSlot> rows;
    protected Paint linePaint;
    protected boolean restartPending = false;
    /**
     * Landscape only: the first y that draw uses, for the listener when compactLayout is set or
     * for the rows otherwise, and the lowest y the first button may take.
     */
    protected int topY;
    protected int centerX;
    protected int buttonX;
    /**
     * Sprites drawn on the level and score buttons and passed to the restart button, each loaded
     * at the screen's scale.
     */
    protected BitmapSprite levelIcon;
    protected BitmapSprite scoreIcon;
    protected BitmapSprite starIcon;
    /**
     * Text drawn on both the level button and the score button; subclasses set it.
     */
    protected String label;

    private boolean levelVisible;
    private boolean playVisible = false;
    private boolean scoreVisible;
    protected boolean finished = false;
    private boolean shareVisible;

    /**
     * Set through setScoreOptions; together with scoreVisible it decides whether the pulsing hint
     * is drawn on the score button during the first 4000 ms.
     */
    private boolean showShare = true;

    /**
     * Optional particle effect; when it is set, drawOverlay draws it and onTick spawns and moves
     * its particles.
     */
    protected ParticleEffect effect;

    protected TextRenderer.Listener levelLabel;
    protected TextRenderer.Listener scoreLabel;

    /**
     * The level button is drawn only when this and levelVisible are both true; it starts false and
     * onTick clears it again when a restart is pending.
     */
    protected boolean showRow;
    /**
     * Set only by the landscape branch of the constructor, when the listener fits above the button
     * stack.
     */
    private boolean compactLayout;

    public AbstractResultScreen(GameContext state)
    {
        // The element is interactive only when state.landscape is false.
        super(state, !state.landscape );
        state.preloadAd();
        levelIcon = Assets.loadSprite(7, state.activity, state.activity.screenInfo.getScale());
        scoreIcon = Assets.loadSprite(6, state.activity, state.activity.screenInfo.getScale());
        starIcon = Assets.loadSprite(10, state.activity, state.activity.screenInfo.getScale());
        rows = new ArrayList<>();
        levelLabel = state.screen.headerRenderer.createLabel(state.activity.getString(R.string.napis_level));
        scoreLabel = state.screen.headerRenderer.createLabel(state.activity.getString(R.string.napis_score));
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        // The stroke scales with screen width, for example 1 px on a 512 px wide screen and 2 px
        // on a 1024 px one.
        linePaint.setStrokeWidth( Assets.screenWidth / 512f);
        linePaint.setColor(0xFF089306);

        showRow = false;
        if (state.landscape)
        {
            // Worked example: screenWidth 1200, margin 60 and a 100 px score label give w = (1200
            // - 60 - 400 - 20) / 3 = 240, so centerX = 240 + 200 = 440 and buttonX = 1200 - 240 -
            // 30 - 20 = 910.
            int w = (Assets.screenWidth - state.screen.margin - scoreLabel.width()*4 - state.screen.margin/3)/3;
            centerX = w + (scoreLabel.width()*4)/2;
            buttonX = Assets.screenWidth - w - state.screen.margin/2 - state.screen.margin/3;

            // Vertical room above the button stack, measured from the bottom inset. If the
            // listener fits in it, the listener is drawn inside it and compactLayout is set, so
            // draw places the header above the rows.
            topY = Assets.screenHeight - Assets.adHeight - state.screen.textRenderer.size*53/10 - state.screen.padding*2;
            if ( topY > state.screen.listener.height )
            {
                topY -= state.screen.listener.height;
                compactLayout = true;
            }

            // Worked example: screenHeight 800, adHeight 100, text size 40 (212 reserved) and
            // padding 10 give 468; a 200 px listener fits, leaving 268, so topY becomes 134.
            topY /= 2;
        }
    }

    /**
     * Runs on the activity handler through shareLater. Sends the message with the store link
     * appended, through a chooser; if starting the chooser throws, it returns at once and no toast
     * appears, otherwise a long toast repeats the subject and the full text.
     */
    private void shareResult(final String message, final String subject)
    {
        // The link depends on the pro flag, so each edition shares its own store page.
        String storeLink;
        if (Assets.proVersion)
            storeLink = StoreLinks.playStoreUrl("com.alleto.newelementspro");
        else
            storeLink = StoreLinks.playStoreUrl("com.alleto.newelements");

        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        share.putExtra(android.content.Intent.EXTRA_TEXT, message + storeLink );
        try
        {
            state.activity.startActivity(Intent.createChooser(share, state.activity.getString(R.string.share_title)));
        }
        catch (Exception e)
        {
            return;
        }

        state.activity.showToast(
                state.activity.getString( R.string.share_your_message) + "\n\n" +
                        subject + "\n" +
                        message + storeLink,
                Toast.LENGTH_LONG );
    }

    @Override
    public void drawContent(android.graphics.Canvas canvas)
    {
        if ( drawOverlay( canvas ) )
            return;

        boolean enabled = ! state.currentElement.hasHitAreas();

        // Height left after the ad, seven text lines and one button row; a third of it goes above
        // the rows. Example: spareHeight 600 with a 300 px listener puts the listener at 100 and
        // starts the rows at 100 + 10 + 300 = 410. Without room for the listener, screenTop is
        // just spareHeight / 3.
        int spareHeight = Assets.screenHeight - Assets.adHeight - state.screen.textRenderer.size * 7 - state.screen.infoHeight;
        int screenTop = spareHeight / 3 ;
        if (spareHeight > state.screen.listener.height)
        {
            screenTop = (spareHeight - state.screen.listener.height)/3;
            state.screen.listener.drawCentered( canvas, Assets.screenWidth / 2, screenTop);
            screenTop += screenTop/10;
            screenTop += state.screen.listener.height;
        }

        // The header is drawn only when screenTop leaves room for its top offset plus one title
        // line.
        if (screenTop > Assets.screenWidth / 48 + state.screen.titleRenderer.size)
        {
            InfoBar.prepare(state.screen.headerRenderer);
            if (InfoBar.text != null && InfoBar.text.length() > 0)
                state.screen.headerRenderer.drawCentered(canvas, Assets.screenWidth / 2, Assets.screenWidth / 48, InfoBar.text);
        }
        // drawRows returns the y below the last row, and the buttons are placed from there.
        int rowsEnd = drawRows(canvas, screenTop);

        int buttonTextY = rowsEnd + state.screen.textRenderer.size /2 + state.screen.infoHeight/2;
        // Without the level button, the score button takes the centre slot.
        int buttonX = slotRight;
        if ( showRow && levelVisible)
            state.screen.drawButton( canvas, slotLeft, buttonTextY, enabled, label, levelIcon,
                    state.screen.touching && state.currentElement.hitTest( state.screen.touchX, state.screen.touchY ) == 0);
        else {
            // Keeps index 0 reserved so hitTest values stay aligned.
            super.addEmptyArea( enabled );
            buttonX = slotCenter;
        }

        if (scoreVisible)
        {
            state.screen.drawButton( canvas, buttonX, buttonTextY, enabled, label, scoreIcon,
                    state.screen.touching && state.currentElement.hitTest( state.screen.touchX, state.screen.touchY ) == 1);

            // The pulsing hint lasts only for the first 4000 ms of elapsed time, and only while
            // showShare is set.
            if (elapsedMillis() < 4000 && state.bonusAnimator != null && showShare )
                state.bonusAnimator.drawPulseLabel(canvas, buttonX, buttonTextY, null, 0, false, null);
        } else {
            super.addEmptyArea( enabled );
        }

        // The banner starts half a button height below the level and score line.
        buttonTextY += state.screen.infoHeight/2;
        if (banner != null)
        {
            banner.draw(canvas, Assets.screenWidth / 20, buttonTextY);
        }

        state.background.drawOverlay(canvas, state, state.screen.screenView, false);

        buttonTextY += state.screen.infoHeight+state.screen.padding*2;
        // Play and share sit on one line below the banner. Each is drawn only if half a button
        // height below that line still ends above the ad strip; otherwise only its empty slot is
        // kept.
        if ( state.screen.infoHeight/2 + buttonTextY  < Assets.screenHeight - Assets.adHeight && playVisible )
        {
            state.screen.drawButton( canvas, slotLeft, buttonTextY, enabled, ResourceUtils.getString( state.activity, R.string.button_play),
                    state.screen.touching && state.currentElement.hitTest( state.screen.touchX, state.screen.touchY ) == 2);
        } else {
            super.addEmptyArea( enabled );
        }

        buttonX = slotRight;
        if (state.screen.infoHeight/2 + buttonTextY  < Assets.screenHeight - Assets.adHeight && shareVisible)
        {
            // When play is hidden, share moves to the horizontal centre instead of its right slot.
            int buttonX0 = playVisible ? buttonX : Assets.screenWidth / 2;
            state.screen.drawButton( canvas, buttonX0, buttonTextY, enabled, ResourceUtils.getString( state.activity, R.string.button_share),
                    state.screen.touching && state.currentElement.hitTest( state.screen.touchX, state.screen.touchY ) == 3);
        } else {
            super.addEmptyArea( enabled );
        }

        // Drawn after the four result slots; the subclass treats hit index 4 as restart and 5 as
        // sound.
        state.screen.drawRestartButton(canvas, enabled, false, starIcon, false);

        state.screen.drawSoundButton(canvas, enabled, false);
    }

    @Override
    public void draw( Canvas canvas )
    {
        if ( drawOverlay( canvas ) )
            return;

        boolean enabled = ! state.currentElement.hasHitAreas();

        int y = topY;

        // In the compact layout the header and the listener sit in the centerX column above the
        // rows, and the rows start topY/16 below the listener.
        if (compactLayout)
        {
            if (y > Assets.screenWidth / 48 + state.screen.titleRenderer.size)
            {
                InfoBar.prepare(state.screen.headerRenderer);
                if (InfoBar.text != null && InfoBar.text.length() > 0)
                    state.screen.headerRenderer.drawCentered(canvas, centerX, Assets.screenWidth / 48, InfoBar.text);
            }

            state.screen.listener.drawCentered(canvas, centerX, y);
            y += topY/16;
            y += state.screen.listener.height;
        }

        drawRows(canvas, y);

        // Buttons start at topY but never above half a button height, and each visible level or
        // play button pushes the next one down by infoHeight.
        int buttonTextY = Math.max( topY, state.screen.infoHeight /2 );
        if ( showRow && levelVisible )
        {
            state.screen.drawButton( canvas, buttonX, buttonTextY, enabled, label, levelIcon,
                    state.screen.touching && state.currentElement.hitTest( state.screen.touchX, state.screen.touchY ) == 0);
            buttonTextY += state.screen.infoHeight;
        } else
            super.addEmptyArea( enabled );

        if (scoreVisible)
        {
            state.screen.drawButton( canvas, buttonX, buttonTextY, enabled, label, scoreIcon,
                    state.screen.touching && state.currentElement.hitTest( state.screen.touchX, state.screen.touchY ) == 1);
        } else
            super.addEmptyArea( enabled );

        int hintY = buttonTextY; // výška tlačítka skóre pro nápovědu
        // This step runs whether or not the score button was drawn, so play always stays below the
        // score slot.
        buttonTextY += state.screen.infoHeight;
        state.background.drawOverlay(canvas, state, state.screen.screenView, false);

        // In landscape the fit check also keeps padding*2 clear above the ad strip.
        if (state.screen.infoHeight/2 + buttonTextY  < Assets.screenHeight - Assets.adHeight - state.screen.padding*2 && playVisible)
        {
            state.screen.drawButton( canvas, buttonX, buttonTextY, enabled, ResourceUtils.getString( state.activity, R.string.button_play),
                    state.screen.touching && state.currentElement.hitTest( state.screen.touchX, state.screen.touchY ) == 2);
            buttonTextY += state.screen.infoHeight;
        } else
            super.addEmptyArea( enabled );

        if (state.screen.infoHeight/2 + buttonTextY  < Assets.screenHeight - Assets.adHeight - state.screen.padding*2 && shareVisible)
        {
            state.screen.drawButton( canvas, buttonX, buttonTextY, enabled, ResourceUtils.getString( state.activity, R.string.button_share),
                    state.screen.touching && state.currentElement.hitTest( state.screen.touchX, state.screen.touchY ) == 3);
        } else
            super.addEmptyArea( enabled );

        if (banner != null)
            banner.draw(canvas, Assets.screenWidth / 20, Assets.screenHeight - Assets.adHeight - banner.lineHeight()*5/2); // spodní okraj

        // Drawn after the banner, at the score button's y saved in hintY, and only while the score
        // button is visible.
        if (elapsedMillis() < 4000 && state.bonusAnimator != null && showShare && scoreVisible)
           state.bonusAnimator.drawPulseLabel( canvas, buttonX, hintY, null, 0, false, null );

        state.screen.drawRestartButton(canvas, enabled, false, starIcon, false);

        state.screen.drawSoundButton(canvas, enabled, false);
    }

    /**
     * Turns on position toasts, then passes on the tap coordinates; with no positionObserver the
     * tap is ignored and the flag is left as it was.
     */
    public void tapInfoBar(final int px, final int py)
    {
        if ( state.positionObserver != null )
        {
            state.activity.positionToastsOn = true;
            state.positionObserver.handleTap( px, py, state.activity );
        }
    }

    @Override
    public boolean onBackPressed()
    {
        // Back is always consumed here; the element asks for an update instead of letting the
        // activity handle the key.
        super.requestUpdate();
        return true;
    }

    public boolean drawOverlay(android.graphics.Canvas canvas)
    {
        // Returns true when the loader drew a blocking view, which stops drawContent and draw from
        // rendering.
        if (state.background.draw(canvas, state, state.screen.screenView, false))
            return true;

        // The particles are centred on the middle of the screen, sized by the board cell size, and
        // drawn over the background.
        if (effect != null)
            effect.draw(canvas, Assets.screenWidth/2, Assets.screenHeight / 2, BoardRules.cellSize, state.screen.cellSprites);

        return false;
    }

    /**
     * Example with text size 40, starting at 100, for rows of kind 0, 1, 2, 1: baselines at 140
     * and 180, a separator at 180 that moves on to 192, then a baseline at 232, which is returned.
     */
    public int drawRows(android.graphics.Canvas canvas, int y0)
    {
        int y = y0;
        for (SpriteSlot row : rows)
        {
            // Kind 0 is a text row and kind 2 a separator; every other kind is drawn as a score
            // row.
            if (row.kind == 0)
            {
                y += state.screen.textRenderer.size;
                drawTextRow(canvas, y, row.label, row.value);
            }
            else if (row.kind == 2)
            {
                drawSeparator(canvas, y);
                // The separator moves on only 3/10 of a text line, and drawSeparator draws its
                // line at half that step (3/20), in the middle of the gap.
                y += state.screen.textRenderer.size * 3 / 10;
            } else
            {
                y += state.screen.textRenderer.size;
                drawScoreRow(canvas, y, row.value, row.label);
            }
        }
        return y;
    }

    protected void drawTextRow(android.graphics.Canvas canvas, int posY, TextRenderer.Listener label, int number)
    {
        int numberS = state.screen.textRenderer.measure("" + number);
        int labelS = label.width();
        // Centres label, gap and number as one block. Example: width 1000, number 60, label 200,
        // size 30 (gap 10) gives position0 = (1000 - 60 - 200 - 10) / 2 = 365, so the number
        // starts at 575.
        int position0 = ( Assets.screenWidth - numberS - labelS - state.screen.textRenderer.size / 3) / 2;

        if (state.landscape)
            position0 = centerX - (( numberS + labelS + state.screen.textRenderer.size / 3)/2 );

        label.drawBaseline(canvas, position0, posY);
        // The number is drawn by its top edge, one text size above the baseline, after the label
        // and a gap of size/3.
        state.screen.textRenderer.drawNumber(canvas, position0 + labelS + state.screen.textRenderer.size / 3, posY-state.screen.textRenderer.size, number);
    }

    public void drawSeparator(android.graphics.Canvas canvas, int posY)
    {
        // In landscape the line spans half the screen width, centred on centerX; otherwise it runs
        // from one quarter to three quarters of the width.
        if (state.landscape)
            canvas.drawLine(centerX-Assets.screenWidth/4, posY+ state.screen.textRenderer.size *3/20, centerX+Assets.screenWidth/4, posY+ state.screen.textRenderer.size *3/20, linePaint);
        else
            canvas.drawLine( Assets.screenWidth/4, posY+ state.screen.textRenderer.size *3/20,  Assets.screenWidth - Assets.screenWidth /4, posY+ state.screen.textRenderer.size *3/20, linePaint);
    }

    protected void drawScoreRow(android.graphics.Canvas canvas, int posY, int number, TextRenderer.Listener label)
    {
        int numberS, spaceS;
        if (number >= 0)
        {
            numberS = state.screen.scoreRenderer.measure("" + number) ;
            spaceS = state.screen.scoreRenderer.size / 2; // mezera
        } else {
            numberS = spaceS = 0; // číslo se nekreslí
        }

        int labelS = label.width();
        // A negative number adds no width, so the label alone is centred.
        int position0 = (Assets.screenWidth - numberS - labelS - spaceS)/2;
        if (state.landscape)
            position0 = centerX - (( numberS + labelS + spaceS)/2 );

        // The y works out to posY - textHeight, so the label's bottom sits on posY.
        label.drawTopLeft(canvas, position0, posY - state.screen.scoreRenderer.size +
                (state.screen.scoreRenderer.size -label.textHeight()));
        if (number >= 0)
            state.screen.scoreRenderer.drawNumber(canvas, position0 + labelS + spaceS, posY-state.screen.scoreRenderer.size, number);
    }

    /**
     * Hands a game's score to the leaderboard of the outside sign-in service.
     */
    protected void recordScore(int level, int score)
    {
        social.FacebookHelper.submitScore(state.activity, level, score);
    }

    /**
     * visible sets the score button; doShare only controls the pulsing hint on it.
     */
    public void setScoreOptions(boolean visible, boolean doShare)
    {
        scoreVisible = visible;
        showShare = doShare;
    }

    @Override
    public boolean handleTouchDown(int posX, int posY, TouchEvent event)
    {
        // The touch is always reported as not handled, whatever the base class does with it.
        super.handleTouchDown(posX, posY, event);
        return false;
    }

    protected void shareLater(final String message, final String subject) {
        // Posting runs the share on the activity handler; with no handler nothing is shared and no
        // toast appears.
        if ( state.activity.handler != null )
            state.activity.handler.post(new Runnable() {
                public void run() {
                    shareResult(message, subject);
                }
            });
    }

    public void setLevelVisible(boolean visible){ levelVisible = visible; }

    public void setPlayVisible(boolean visible)
    {
        playVisible = visible;
    }
    public void setShareVisible(boolean visible)
    {
        shareVisible = visible;
    }

    public void setScoreVisible(boolean visible)
    {
        scoreVisible = visible;
    }

    public void setBanner(final String title, String message) {
        // The width leaves screenWidth/20 on each side, matching the x offset that both draw
        // methods use, so the panel is centred.
        banner = new InfoPanel( state.screen.padding,
                Assets.screenWidth - 2*(Assets.screenWidth/20), Assets.screenWidth, Assets.screenHeight, title, message,
                0xFF0B3E7C);
    }

    @Override
    public void onTick()
    {
        super.onTick();
        if (banner != null)
            banner.update();

        // background.release is called on every tick, whether or not the background drew anything.
        state.background.release();

        if (effect != null)
        {
            // About one tick in eight spawns a particle, with one of three sprites chosen evenly.
            if (RandomUtil.nextInt(8) == 0)
            {
                int tex = RandomUtil.nextInt(3);
                int sprite = 17;
                if (tex == 1)
                    sprite = 29;
                else if (tex == 2)
                    sprite = 28;
                // If nextInt(n) returns 0 to n-1, the horizontal speed is -3 to 2 and the vertical
                // speed is 0 or -1.
                effect.spawn(RandomUtil.nextInt(6) - 3,-RandomUtil.nextInt(2),sprite);
            }
            effect.update(false, Assets.screenHeight / 2);
        }

        if (restartPending)
        {
            // The flag is cleared first so the reset runs on only one tick; showRow is cleared
            // too, which hides the level button until it is set again.
            restartPending = false;
            showRow = false;
            super.resetTimer();
        }
    }
}
