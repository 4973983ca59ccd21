/*
 * Draws the shared layout of a menu screen and registers its tap areas, leaving subclasses to
 * choose the pulse icon and the button swap and to react to taps. The constructor loads the saved
 * game if one is not already held, decides whether resume is offered, and turns the screen height
 * into a spare vertical `spacing`. Each `drawContent` call then places the title, the optional
 * header text, the resume, new game and rules buttons, the sound button, the header panel and the
 * pulse label from that spacing. Hit areas are added only on a frame that starts with none, in a
 * fixed order, so the indices seen by `hitTest` stay stable.
 */
package game;

import android.graphics.Canvas;

import com.alleto.newelements.GameContext;
import com.alleto.newelements.GameMetrics;
import com.alleto.newelements.GameLogic;
import com.alleto.newelements.R;
import ui.InfoPanel;

public abstract class BaseMenuScreen extends GameLogic {
  protected int buttonHeight;
  protected int spacing;
  protected int margin;
  protected InfoPanel header;
  /**
   * Cleared by the constructor when no save exists or the save is completed; it moves the
   * landscape row and the pulse label and decides whether index 0 is a button or an empty area.
   */
  protected boolean canResume = true;
  private boolean showIcon = false;
  private boolean showHeaderText = true;

  public BaseMenuScreen(GameContext state, boolean watchMode) {
    super(state, watchMode);

    // Entering a menu always clears the pause flag; `MainMenuScreen` sets it again just before
    // resuming.
    state.paused = false;
    // An already loaded save is reused, so a load from storage happens only the first time a menu
    // is built without one.
    if (state.savedGame == null) {
      state.savedGame = SaveGame.loadSave(state.context, state, state.gameMode);
    }
    if (state.savedGame == null || state.savedGame.isCompleted()) {
      canResume = false;
    }

    // The horizontal margin is a twenty-fourth of the screen width, used as the left edge of the
    // header panel and its hit area.
    this.margin = Assets.screenWidth /24;
    // Sprite 13 is the button image, so its height stands for every button row.
    this.buttonHeight = state.screen.sprites[13].getHeight();

    if(state.landscape) {
      // When landscape, no header text row is reserved between header and buttons, so only two gaps
      // are subtracted.
      this.spacing = Assets.screenHeight - Assets.adHeight - buttonHeight - state.screen.gap * 2;
    } else {
      // Portrait spacing is what remains after the ad, one button row, three gaps and one header
      // text row. For example, height 800, ad 100, button 80, gap 40 and header text 60 give
      // 800-100-80-120-60 = 440.
      this.spacing = Assets.screenHeight - Assets.adHeight - buttonHeight - state.screen.gap*3 - state.screen.headerText.height;

      // If the header text does not fit, its row is given back and the text is hidden. For
      // example, a spacing of -20 becomes 40.
      if(spacing<0) {
        spacing += state.screen.headerText.height;
        showHeaderText = false;
      }
    }
    // Spacing can still be negative in landscape, or after the header row is given back, so it is
    // clamped at zero.
    if (spacing < 0) {
      spacing = 0;
    }

    // Asked once here, so the icon choice is fixed for the life of the screen.
    showIcon = shouldShowIcon();

  }

  protected abstract boolean shouldShowIcon();


  @Override
  public boolean onBackPressed() {
    // Returning true consumes the back press; the screen only requests an update instead of
    // closing.
    requestUpdate();
    return true;
  }


  @Override
  public void drawContent(Canvas canvas) {

    int gap;
    int rowY;
    int headerY;

    // When the background draw returns true the frame stops here, and no buttons, hit areas or
    // overlay are drawn.
    if(state.background.draw(canvas, state, state.screen.backgroundIndex, false)) {
      return;
    }

    GameMetrics drawer = state.screen;


    gap = drawer.gap;


    if (state.landscape) {

      // `w` is the width of the blank strip on each side of a centred button. The header text is
      // centred in each strip if it fits; otherwise it is drawn flush against the two screen
      // edges.
      int w = (Assets.screenWidth - state.screen.sprites[13].getWidth()) / 2;
      if (drawer.headerText.width < w) {
        drawer.headerText.drawAnchored(canvas, w / 2, spacing / 3 + buttonHeight/2);
        drawer.headerText.drawAnchored(canvas, Assets.screenWidth - w / 2, spacing / 3 + buttonHeight/2);
      } else {
        drawer.headerText.drawAt(canvas, 0, spacing / 3 + buttonHeight/2 - drawer.headerText.height / 2);
        drawer.headerText.drawAt(canvas, Assets.screenWidth - drawer.headerText.width, spacing / 3 + buttonHeight/2 - drawer.headerText.height / 2);
      }
      drawer.drawTitle(canvas, Assets.screenWidth / 2, spacing / 3 + buttonHeight/2);
      // The landscape button row sits two thirds of the way down the spacing, below one button
      // height.
      rowY = spacing * 2 / 3 + buttonHeight + gap/2;
    } else {
      // Worked with spacing 440, button 80 and gap 40: the title centre is at 146+40 = 186, the
      // row then moves to 226, the header text adds 44 and 60 to reach 330, and the final step
      // adds 110+20 to give a button row at 460.
      rowY = spacing / 3 + buttonHeight/2 ;
      drawer.drawTitle(canvas, Assets.screenWidth / 2, rowY);
      rowY += buttonHeight/2;
      if (showHeaderText && spacing > 0) {
        rowY +=  spacing / 10;
        drawer.headerText.drawCentered(canvas, Assets.screenWidth / 2, rowY);
        rowY += drawer.headerText.height;
      }
      rowY +=   spacing / 4 +  gap/2;
    }

    // `full` is true only while no hit areas exist yet, so areas are added on the first drawn
    // frame and later frames only draw. Each button is shown pressed when the current touch hits
    // the index it owns.
    boolean full =  !state.currentElement.hasHitAreas() ;

    if (state.landscape) {
      int x0 = slotLeft;
      int x1 = slotRight;
      // With resume, resume takes the centre and new game and rules move out by one slot width on
      // either side; without it they use the fixed left and right slots.
      if(canResume) {
        x0 = Assets.screenWidth / 2;
        String str = ResourceUtils.getString(state.activity, R.string.button_resume);
        drawer.drawButton(canvas, x0, rowY, full, str, drawer.touching && state.currentElement.hitTest(drawer.touchX, drawer.touchY) == 0);

        x1 = Assets.screenWidth / 2 + slotWidth;
        x0 = Assets.screenWidth / 2 - slotWidth;
      } else {
        // Without resume, an empty area takes hit index 0 so new game and rules keep indices
        // 1 and 2.
        addEmptyArea(full);
      }
      {
        String str = ResourceUtils. getString (state.activity, R.string.button_new_game);
        drawer.drawButton(canvas, x0, rowY, full, str, drawer.touching && state.currentElement.hitTest(drawer.touchX, drawer.touchY) == 1);
        str = ResourceUtils.getString (state.activity, R.string.button_rules);
        drawer.drawButton(canvas, x1, rowY, full, str, drawer.touching && state.currentElement.hitTest(drawer.touchX, drawer.touchY) == 2);
      }
    } else {
      if(canResume) {
        String str = ResourceUtils. getString (state.activity, R.string.button_resume);
        drawer.drawButton(canvas, Assets.screenWidth / 2, rowY, full, str, drawer.touching && state.currentElement.hitTest(drawer.touchX, drawer.touchY) == 0);
      } else {
        addEmptyArea(full);
      }
      // In portrait, resume has its own row and the new game and rules pair sits one gap lower.
      rowY += gap;
      {
        int x0 = this.slotLeft;
        String str = ResourceUtils. getString (state.activity, R.string.button_new_game);
        drawer.drawButton(canvas, x0, rowY, full, str, drawer.touching && state.currentElement.hitTest(drawer.touchX, drawer.touchY) == 1);
        x0 = slotRight;
        str = ResourceUtils. getString(state.activity, R.string.button_rules);
        drawer.drawButton(canvas, x0, rowY, full, str, drawer.touching && state.currentElement.hitTest(drawer.touchX, drawer.touchY) == 2);
      }
    }

    drawer.drawSoundButton(canvas, full, drawer.footerHighlighted);

    state.background.drawOverlay(canvas, state, state.screen.backgroundIndex, false);

    // The header panel starts one gap below the last button row, whichever orientation set that
    // row.
    headerY = gap + rowY;

    if (header != null) {
      header.draw(canvas, margin, headerY);
      if (full) {
        // The header's tap area spans the screen between the margins and is half a gap tall.
        addHitArea(margin, headerY, Assets.screenWidth - margin, headerY + 3*state.screen.gap/6 );
      }
    }  else {
      // An empty area keeps the next hit index in the same place whether or not a header exists.
      super.addEmptyArea(full);
    }

    // The pulse label is turned 90 degrees when landscape.
    int angle = 0;
    if(state.landscape){
      angle = 90;
    }

    // With `showIcon` the label sits centred under the header panel and needs one; otherwise it is
    // drawn at the button row.
    if(showIcon) {
      if(state.bonusAnimator != null && header != null ) {
        state.bonusAnimator.drawPulseLabel(canvas, Assets.screenWidth / 2, headerY + header.height, null, angle, false, null);
      }
    } else if(state.bonusAnimator != null ) {
      // Placed beside the rules button, or beside new game when swapped; in the landscape row with
      // resume it shifts half an icon outwards.
      int x = slotRight;
      if(canResume && state.landscape) {
        x += state.screen.iconWidth / 2;
      }
      if(isSwapped()) {
        x = slotLeft;
        if(canResume) {
          if(state.landscape) {
            x -= state.screen.iconWidth / 2;
          }
        }
      }
      state.bonusAnimator.drawPulseLabel(canvas, x, rowY, null, angle, false, null);
    }

    drawer.drawStatus(canvas, full);

  }

  /**
   * Subclasses override this to move the pulse label to the new game slot.
   */
  protected boolean isSwapped() {
    return false;
  }

  @Override
  public void onTick() {
    super.onTick();
    // Runs after the base tick and before the header animates; playback is reset at the end of
    // every tick.
    state.background.release();
    if (header != null) {
      header.update();
    }
    super.resetPlayback();

  }

}
