/*
 * Draws the achievements menu in one of two layouts and turns taps on its hit areas into actions.
 * drawContent stacks the title label, an optional icon and the buttons vertically. draw puts the
 * label and icon on the left and the buttons on the right. Both layouts pass their button
 * positions to drawMenuButtons, and every add or draw call gets an active flag that is true only
 * while the current element has no hit areas. onHit compares the indices from hitTest with the
 * numbers the drawing code checks, and onTick clears the areas on a pending leave so the next
 * frame starts again.
 */
package com.alleto.newelements;

import android.graphics.Canvas;

import ads.BannerAd;
import game.Assets;
import game.ResourceUtils;
import game.SaveGame;
import game.TouchEvent;
import app.graphics.BitmapSprite;
import text.TextRenderer;

/**
 * Base screen for the achievements menu.
 */
public abstract class AchievementsMenuScreen extends GameLogic {
   /**
    * Area 4, the game-title button: each subclass shares its game's score from here.
    */
   protected abstract void shareScore();

   /**
    * Sprites are loaded once in the constructor at the screen's scale. lastButtonImage decorates
    * the bottom title button, and titleImage is drawn at both ends of the bottom row.
    */
   private BitmapSprite lastButtonImage;
   private BitmapSprite thirdButtonImage;
   private BitmapSprite secondButtonImage;
   private BitmapSprite firstButtonImage;
   private BitmapSprite titleImage;
   private TextRenderer.Listener titleLabel;
   private BitmapSprite titleIcon;
   /**
    * One-shot flag read by onTick: when set, the next tick drops loginPending and clears the hit
    * areas.
    */
   private boolean pendingLeave = false;
   /**
    * When true, drawMenuButtons draws the three row buttons; when false those slots are registered
    * empty and only the bottom button shows. The constructor and onTick both reset it to false.
    */
   private boolean loginPending;

   public AchievementsMenuScreen(GameContext context) {
      super(context);
      this.firstButtonImage = Assets.loadSprite(7, this.state.activity, this.state.activity.screenInfo.getScale());
      this.secondButtonImage = Assets.loadSprite(0, this.state.activity, this.state.activity.screenInfo.getScale());
      this.lastButtonImage = Assets.loadSprite(6, this.state.activity, this.state.activity.screenInfo.getScale());
      this.thirdButtonImage = Assets.loadSprite(12, this.state.activity, this.state.activity.screenInfo.getScale());
      this.titleImage = Assets.loadSprite(11, this.state.activity, this.state.activity.screenInfo.getScale());
      this.titleLabel = this.state.screen.textRenderer.createLabel(this.state.activity.getString(R.string.napis_achievements));
      // The icon is taken from the shared sprite array, not loaded as its own copy.
      this.titleIcon = this.state.screen.sprites[13];
      this.loginPending = false;
      // Clears the static submitting flag on MainMenuScreen2 each time this screen is built.
      MainMenuScreen2.submitting = false;
   }

   @Override
   public boolean handleTouchDown(int x, int y, TouchEvent event) {
      // Actions are taken in onHit, not here; returning false reports the press as not consumed.
      super.handleTouchDown(x, y, event);
      return false;
   }

   /**
    * Lays out up to three buttons on one row plus a bottom button. Each slot registers a
    * blank area whether or not it is drawn, so hit-area numbering stays consistent in both
    * states.
    */
   private void drawMenuButtons(Canvas canvas, boolean active, int left, int right, int center, int top) {
      int buttonSize = this.state.screen.buttonSize;
      int gap = buttonSize / 3;
      // Centres a block of three button heights plus one gap between top and the ad strip, then
      // moves to the centre of the first row. Example: screen 800, ad 100, button 90, gap 30, top
      // 200 gives (800-100-270-30-200)/2 + 200 + 45 = 345.
      int rowY = (Assets.screenHeight - Assets.adHeight - buttonSize * 3 - gap - top) / 2 + top + buttonSize / 2;
      // Area 0 is registered empty in either branch, so the row buttons start at index 1.
      if (this.loginPending) {
         super.addEmptyArea(active);
      } else {
         super.addEmptyArea(active);
      }

      // Index 1 is the middle title button, shown pressed while a touch is held over area 1;
      // indices 2 and 3 below work the same way for the left and right slots.
      if (this.loginPending) {
         GameMetrics screen = this.state.screen;
         String title = SaveGame.getTitle(this.state.activity, this.state.gameMode);
         BitmapSprite image = this.firstButtonImage;
         boolean pressed;
         if (screen.touching && this.state.currentElement.hitTest(screen.touchX, screen.touchY) == 1) {
            pressed = true;
         } else {
            pressed = false;
         }

         screen.drawButton(canvas, center, rowY, active, title, image, pressed);
      } else {
         super.addEmptyArea(active);
      }

      if (this.loginPending) {
         GameMetrics screen = this.state.screen;
         boolean pressed;
         if (screen.touching && this.state.currentElement.hitTest(screen.touchX, screen.touchY) == 2) {
            pressed = true;
         } else {
            pressed = false;
         }

         screen.drawSpriteButton(canvas, left, rowY, active, this.secondButtonImage, pressed);
      } else {
         super.addEmptyArea(active);
      }

      if (this.loginPending) {
         GameMetrics screen = this.state.screen;
         String signOut = ResourceUtils.getString(this.state.activity, R.string.button_sign_out);
         boolean pressed;
         if (screen.touching && this.state.currentElement.hitTest(screen.touchX, screen.touchY) == 3) {
            pressed = true;
         } else {
            pressed = false;
         }

         screen.drawButton(canvas, right, rowY, active, signOut, pressed);
         // Only a drawn row pushes the bottom row down by an extra half button.
         rowY += buttonSize / 2;
      } else {
         super.addEmptyArea(active);
      }

      // Example with rowY 345, button 90 and gap 30: bottomY is 345 + 30 + 45 = 420 when the row
      // is hidden and 465 when it is shown.
      rowY = gap + rowY;
      BitmapSprite title = this.titleImage;
      // Puts the sprite's left edge on the left button's left edge; the copy on the next lines
      // sits on the right button's right edge.
      float leftX = left - this.state.screen.buttonWidth / 2 + title.getWidth() / 2;
      int bottomY = rowY + buttonSize / 2;
      float bottomYf = bottomY;
      title.drawCentered(canvas, leftX, bottomYf);
      BitmapSprite rightTitle = this.titleImage;
      rightTitle.drawCentered(canvas, right + this.state.screen.buttonWidth / 2 - rightTitle.getWidth() / 2, bottomYf);
      GameMetrics screen = this.state.screen;
      String lastTitle = SaveGame.getTitle(this.state.activity, this.state.gameMode);
      BitmapSprite lastImage = this.lastButtonImage;
      boolean pressed;
      // Area 4 is the bottom title button that onHit routes to shareScore.
      if (screen.touching && this.state.currentElement.hitTest(screen.touchX, screen.touchY) == 4) {
         pressed = true;
      } else {
         pressed = false;
      }

      screen.drawButton(canvas, center, bottomY, active, lastTitle, lastImage, pressed);
   }

   @Override
   public void drawContent(Canvas canvas) {
      // Nothing is drawn when the background's draw returns true; otherwise the overlay is painted
      // last, on top of the buttons.
      if (!this.state.background.draw(canvas, this.state, this.state.screen.tick, false)) {
         int buttonSize = this.state.screen.buttonSize;
         // Height left after the ad, three button heights, one gap and twice the label height. If
         // the icon fits in it, the icon is shown and its height is taken out of the space.
         int space = Assets.screenHeight - Assets.adHeight - buttonSize * 3 - buttonSize / 3 - this.titleLabel.getHeight() * 2;
         boolean showIcon;
         if (space > this.titleIcon.getHeight()) {
            space -= this.titleIcon.getHeight();
            showIcon = true;
         } else {
            showIcon = false;
         }

         int fontSize = this.state.screen.textRenderer.fontSize;
         // The label sits one and a half font sizes down plus 20% of the spare space. Another 10%
         // goes below the label and below the icon, and what is left falls around the buttons.
         int y = fontSize + fontSize / 2 + space * 2 / 10;
         this.titleLabel.draw(canvas, Assets.screenWidth / 2, y);
         y += this.titleLabel.getHeight() / 2 + space * 1 / 10;
         if (showIcon) {
            this.state.screen.drawTitle(canvas, slotCenter, this.titleIcon.getHeight() / 2 + y);
            y += this.titleIcon.getHeight() + space / 10;
         }

         boolean active = this.state.currentElement.hasHitAreas() ^ true;
         this.drawMenuButtons(canvas, active, slotLeft, slotRight, slotCenter, y);
         this.state.screen.drawSoundButton(canvas, active, this.state.screen.footerHighlighted);
         this.state.screen.drawHomeButton(canvas, active);
         this.state.background.drawOverlay(canvas, this.state, this.state.screen.tick, false);
      }

   }

   @Override
   public void draw(Canvas canvas) {
      if (!this.state.background.draw(canvas, this.state, this.state.screen.tick, false)) {
         // Side-by-side layout. Example: width 1280, label 400, button width 300 give margin 280
         // and labelX 70 + 200 = 270.
         int remaining = Assets.screenWidth - this.titleLabel.getWidth();
         int buttonWidth = this.state.screen.buttonWidth;
         int margin = remaining - buttonWidth * 2;
         int labelX;
         // When two buttons and the label do not fit, the margin becomes 0. The label is then
         // skipped, since it draws only for a positive margin, but the icon still draws at this x.
         if (margin < 0) {
            labelX = (Assets.screenWidth - buttonWidth * 2) / 2;
            margin = 0;
         } else {
            labelX = margin / 4 + this.titleLabel.getWidth() / 2;
         }

         // The label and icon are centred together in the height above the ad, with space/16
         // between them.
         int space = Assets.screenHeight - Assets.adHeight - this.titleLabel.getHeight() - this.titleIcon.getHeight();
         int labelY = space / 2 + this.titleLabel.getHeight() / 2 + 0;
         if (margin > 0) {
            this.titleLabel.draw(canvas, labelX, labelY);
         }

         int iconY = labelY + this.titleLabel.getHeight() / 2 + space / 16 + this.titleIcon.getHeight() / 2;
         this.state.screen.drawTitle(canvas, labelX, iconY);
         boolean active = this.state.currentElement.hasHitAreas() ^ true;
         // Keeps a quarter of the margin at the right edge. In the example above that is 1280 - 70
         // - 300 = 910, so the buttons span 610 to 1210.
         int center = Assets.screenWidth - margin / 4 - this.state.screen.buttonWidth;
         this.drawMenuButtons(canvas, active, center - this.state.screen.buttonWidth / 2, center + this.state.screen.buttonWidth / 2, center, 0);
         this.state.screen.drawSoundButton(canvas, active, this.state.screen.footerHighlighted);
         this.state.screen.drawHomeButton(canvas, active);
         this.state.background.drawOverlay(canvas, this.state, this.state.screen.tick, false);
      }

   }

   @Override
   public boolean onHit(int x, int y) {
      // Taps are ignored unless touched is set; any tap that gets past this check returns true,
      // whichever area it hit.
      if (!this.touched) {
         return false;
      }

      // Areas 0 to 2 are consumed with no action. Area 3, and any index not listed, runs
      // onBackPressed. Area 5 toggles sound silently and area 6 opens game select.
      switch (super.hitTest(x, y)) {
         case 0:
         case 1:
         case 2:
            break;
         case 3:
            this.onBackPressed();
            break;
         case 4:
            this.shareScore();
            break;
         case 5:
            super.toggleSoundSilent();
            break;
         case 6:
            this.openGameSelect();
            return true;
         default:
            this.onBackPressed();
            return true;
      }

      return true;
   }

   @Override
   public boolean onBackPressed() {
      // Shows the banner's current ad when there is one and requests a redraw; the screen is not
      // replaced here, and the press is always reported as handled.
      BannerAd banner = this.state.activity.bannerAd;
      if (banner != null) {
         banner.showCurrentAd();
      }

      this.requestUpdate();
      return true;
   }

   @Override
   public void onTick() {
      if (this.pendingLeave) {
         this.pendingLeave = false;
         this.loginPending = false;
         super.clearHitAreas();
      }

      // Runs on every tick, whether or not a leave was pending.
      this.state.background.release();
      super.resetPlayback();
   }
}
