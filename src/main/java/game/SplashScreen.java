/*
 * Shows a loading screen that starts a background loader, draws the progress bar and privacy
 * button, and shows a logo for the first 1.2 seconds. After that it shows two rounded buttons
 * drawn as a face, which set or clear tablet mode. `onTick` moves on to the title screen once
 * enough time has passed and the background is ready. The button and eye rectangles are built once
 * in the constructor from a unit of one thirtieth of half the shorter screen side.
 */
package game;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import ads.PrivacyButton;
import app.graphics.BitmapSprite;
import com.alleto.newelements.GameContext;
import com.alleto.newelements.GameLogic;
import com.alleto.newelements.PrivacyPrompt;
import com.alleto.newelements.R;
import ui.ProgressIndicator;

public class SplashScreen extends GameLogic {
  private BitmapSprite logo;
  private long  firstTickTime = 0;
  private Paint textPaint, onPaint, offPaint;
  private float pixelUnit;
  private int halfSize;
  private float faceTop;
  private RectF leftEye, rightEye, leftButton, rightButton;
  private final PrivacyButton privacyButton;
  int drawCount = 0;

  public SplashScreen(GameContext state) {
    super(state);
    // Landscape screens set the landscape flag, which the menus use to pick the side-by-side layout.
    state.landscape = Assets.screenWidth > Assets.screenHeight;

    // The logo is chosen by matching the screen width against the three listed sizes.
    logo = BitmapSprite.loadClosest(state.context, Assets.screenWidth, new int[]{240, 320, 540}, new int[]{R.drawable.logo_160,
            R.drawable.no_logo, R.drawable.logo_480});

    // The progress indicator is kept in `state` and reused if it already exists; its paints are
    // shared here.
    if (state.loadingProgress == null) {
      state.loadingProgress = new ProgressIndicator(Assets.screenWidth, Assets.screenHeight);
    }
    textPaint = state.loadingProgress.getTextPaint();
    onPaint = state.loadingProgress.getOnPaint();
    offPaint = state.loadingProgress.getOffPaint();
    textPaint.setTextAlign(Paint.Align.CENTER);
    textPaint.setTextSize(Math.min(Assets.screenWidth, Assets.screenHeight) /  (15.0f *  state.activity.screenInfo.getScale()));
    halfSize = Math.min(Assets.screenWidth, Assets.screenHeight) / 2;
    // With a 480×800 screen, halfSize is 240 and pixelUnit is 8. The left centre is then 240-88 =
    // 152, giving a left button 72..232 wide and 320..480 tall, and faceTop is 400-88 = 312.
    pixelUnit = halfSize / (30.0f);

    int lineY = Assets.screenHeight / 2;
    float x0 = Assets.screenWidth / 2 - pixelUnit*11.0f;
    float x1 = Assets.screenWidth / 2 + pixelUnit*11.0f;
    // The left eye is wide (16×10 units) and the right one tall (10×16), both inside 20×20 unit
    // buttons centred 11 units either side of the middle.
    leftEye = new RectF( x0 - pixelUnit*8, lineY - pixelUnit*5, x0 + pixelUnit*8, lineY + pixelUnit*5);
    rightEye = new RectF( x1 - pixelUnit*5, lineY - pixelUnit*8, x1 + pixelUnit*5, lineY + pixelUnit*8);

    leftButton = new RectF( x0 - pixelUnit*10, lineY - pixelUnit*10, x0 + pixelUnit*10, lineY + pixelUnit*10);
    rightButton = new RectF( x1 - pixelUnit*10, lineY - pixelUnit*10, x1 + pixelUnit*10, lineY + pixelUnit*10);

    faceTop = lineY - pixelUnit*11;

    privacyButton = new PrivacyButton(Assets.screenWidth, Assets.screenHeight);

}


  @Override
  public boolean onHit(int x, int y) {
    return true;

  }

  private void dismiss(){

    // The privacy button enters its waiting state and loading is shown before the privacy choice
    // is reset.
    state.activity.setLoading(true);
    privacyButton.showWaiting();
    PrivacyPrompt.resetPrivacy(state);
  }


  private void showTitleScreen() {
    state.currentElement = new TitleScreen(state);
    // The ready flag is set through the activity's handler rather than directly from the tick.
    state.activity.handler.post(new Runnable() {
      @Override
      public void run() {
        state.activity.setReady(true);
      }
    });
  }
  @Override
  public boolean handleTouchDown(int x, int y, TouchEvent info) {

    // The privacy button is checked before the hit areas, so a tap on it never reaches the
    // orientation buttons.
    if(privacyButton.containsPoint ( x,  y)){
      dismiss();
      return true;
    }
    int hit = hitTest(x, y);
    // Index 0 is the left button, which turns tablet mode on, and index 1 the right, which turns
    // it off. Orientation is reapplied only when the mode actually changes.
    if (hit == 0) {
      if (!this.state.activity.screenInfo.isTabletMode()) {
        this.state.activity.screenInfo.setTablet(true);
        state.activity.applyOrientation();
      }

    }
    if (hit == 1) {
      if (state.activity.screenInfo.isTabletMode()) {
        this.state.activity.screenInfo.setTablet(false);
        state.activity.applyOrientation();
      }
    }

    return true;
  }

  @Override
  public void update() {
  }

  @Override
  public void drawContent(Canvas canvas) {

    canvas.drawColor(Color.WHITE);

    privacyButton.draw( canvas);

    int barY = canvas.getHeight() * 9 / 10;

    if (state.loadingProgress!=null) {
      state.loadingProgress.drawBar(canvas,barY);
    }


    // No hit areas exist during the logo phase, so taps then only reach the privacy button.
    if(elapsedMillis() <1200) {

    if (logo != null) {
      logo.drawCentered(canvas, Assets.screenWidth / 2, Assets.screenHeight / 2 - logo.getHeight() / 10);
      canvas.drawText("www.developer.example", Assets.screenWidth / 2, Assets.screenHeight / 2 + logo.getHeight() * 12 / 20, textPaint);
    }
    } else  {

      // The button for the current mode is drawn with `offPaint` and the other with `onPaint`.
      if (state.activity.screenInfo.isTabletMode()) {
        canvas.drawRoundRect(leftButton, pixelUnit, pixelUnit, offPaint);
        canvas.drawRoundRect(rightButton, pixelUnit, pixelUnit, onPaint);
      } else {
        canvas.drawRoundRect(leftButton, pixelUnit, pixelUnit, onPaint);
        canvas.drawRoundRect(rightButton, pixelUnit, pixelUnit, offPaint);
      }

      // Added once, left first, which fixes the hit indices used in `handleTouchDown`.
      if (!super.hasHitAreas()) {
        addRectFHit(leftButton);
        addRectFHit(rightButton);
      }

      canvas.drawRoundRect(leftEye, pixelUnit, pixelUnit, textPaint);
      canvas.drawRoundRect(rightEye, pixelUnit, pixelUnit, textPaint);

      if(state.screen.hintText != null) {
        state.screen.hintText.drawText(canvas, Assets.screenWidth / 2, faceTop - state.screen.hintText.height, state.activity.getString(R.string.napis_orientation), drawCount);
        // The count is passed to the hint text on each frame, so the same text is drawn with a
        // growing frame number.
        drawCount++;
      }
    }

  }


  @Override
  public void onTick() {
    if (firstTickTime == 0L) {
      firstTickTime = System.currentTimeMillis();
    }

    if (state.background == null) {
      state.background = new BackgroundScroller(state);
    }
    BackgroundScroller loader = state.background;
    if (loader != null) {
      loader.release();
    }

    // The title screen needs both more than 4000 ms elapsed and more than a second since the first
    // tick, and waits further until the background is ready.
    if (elapsedMillis() > 4000 && System.currentTimeMillis() - firstTickTime > 1000) {
      if (state.background.isReady()) {
        showTitleScreen();
      }
    }

  }
}
