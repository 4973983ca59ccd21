/*
 * Holds the shared screen metrics, fonts, paints and sprites, and draws the widgets every screen
 * reuses: buttons, the menu and coin badge, the home, sound and restart icons, and the cycling
 * title. Draw methods register tap rectangles with game.currentElement. Each compares its hitTest
 * at the current touch point with a stored id, and draws a pressed icon 1.2 times larger on a
 * match. Touches arrive on the UI thread in touchEvents and are replayed by processTouchEvents,
 * which updates touching, touchX and touchY for those checks. The surface callbacks start and join
 * the GameThread, and layout() must run before drawing because it fills the fonts and sizes the
 * draw methods read.
 */
package com.alleto.newelements;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import game.Assets;
import game.SoundPlayer;
import game.TouchEvent;
import app.graphics.BitmapSprite;
import text.TextRenderer;
import ui.ButtonFactory;

import java.util.ArrayList;

public class GameMetrics extends SurfaceView implements SurfaceHolder.Callback {

	public Rect bounds;
	public int width;

	private Paint paint;

	private GameContext game;
	public long lastFrameTime;
	public GameThread renderThread;
	private SurfaceHolder holder;

	public BitmapSprite[] sprites;

	public int selectedRow;
	public int selectedCol;

	boolean ready;

	public TextRenderer labelStyle;

	public boolean surfaceLost = true; // set when surface was lost

	/**
	 * Filled by onTouchEvent on the UI thread and drained oldest first by processTouchEvents; both
	 * lock the list itself, so neither sees it half-updated.
	 */
	public ArrayList<TouchEvent> touchEvents = new ArrayList<TouchEvent>();

	/**
	 * Position of the latest down, move or other non-up event; draw methods test it against their
	 * hit areas while touching is true.
	 */
	public int touchX, touchY;

	/**
	 * Where the last touch was released, passed to onHit; touchX and touchY keep the previous
	 * position.
	 */
	private int pressX, pressY;

	public boolean touching = false;

	public TextRenderer theme, textStyle, subtitleStyle, hintStyle;

	public TextRenderer.Listener styleListener;

	Paint shadowPaint = null, outlinePaint = null, boldTextPaint = null;
	public Paint textPaint = null;

	public boolean enabled = true;

	public BitmapSprite[][] cellSprites;
	public BitmapSprite overlay;

	public int score = 0;

	/**
	 * Frame count of the single pulsing button, passed to drawPulsing with animLength; it restarts
	 * at 0 whenever another position starts pulsing.
	 */
	int animFrame = 0, animLength = 100;

	/**
	 * Centre of the button currently pulsing; -1, -1 means none.
	 */
	int lastCellX = -1, lastCellY = -1;

	/**
	 * Advanced once per drawPressedIcon call; drives the sine wobble of the pressed content.
	 */
	int pulseTick = 0;

	private MediaPlayer mp;

	/**
	 * Resource id of the track loaded in mp, or Integer.MIN_VALUE when no player is held;
	 * playMusic compares the chosen id against it.
	 */
	int currentMusicId = Integer.MIN_VALUE;

	/**
	 * playMusic clears this whenever it replaces or stops the player.
	 */
	public boolean musicPending = false;

	boolean musicPlaying = false;

	/**
	 * The ACTION_DOWN event that began the current gesture, handed to onDragEvent as the drag
	 * start; null after ACTION_UP.
	 */
	private TouchEvent lastTouch = null;

	int flashFrame = 0;

	/**
	 * Id returned by addHitArea for the menu area, Integer.MAX_VALUE until drawHud first registers
	 * it; the home, sound and restart ids below work the same way.
	 */
	private int menuButtonId = Integer.MAX_VALUE;

	private BitmapSprite menuIcon;

	/**
	 * Pulse counter of the coin badge, advanced on each frame in which drawHud pulses the badge
	 * and never reset in this class.
	 */
	int countAnim = 0, countMax = 100;

	private BitmapSprite badgeIcon;

	private int homeButtonId = Integer.MAX_VALUE;
	private BitmapSprite homeIcon;

	public long startTime;

	private int soundButtonId = Integer.MAX_VALUE;

	private int restartButtonId = Integer.MAX_VALUE;

	public int viewWidth, viewHeight;

	// The five bitmap fonts GameThread loads; layout() points the other font names at them.
	public ButtonFactory titleFont;
	public TextRenderer smallFont, inGameFont, whiteFont, redFont;
	public ButtonFactory buttonFactory, headerFont, newsFont;
	public TextRenderer headerRenderer, titleRenderer, textRenderer, textFont, hintText, subtitleText,
			panelFont, infoStyle, labelFont, scoreFont, scoreRenderer, numberRenderer, font,
			progressText, targetText, effectSprites;
	/** The app name in the title font, drawn centred. */
	public TextRenderer.Listener headerText, logo, logoLabel, listener, footerBar, timerSprite;
	public ButtonFactory.Button2 titleButton;
	public BitmapSprite selectedGameIcon;

	// Sizes of the button sprites, set by GameThread.loadResources, and the layout taken from them.
	public int sprite6Height, sprite6Width, sprite10Width, sprite6Gap, sprite13Height;
	public int gridWidth, gridHeight, buttonWidth, buttonHeight, buttonSize, iconWidth, iconGap,
			rowSpacing, buttonSpacing, spacing, gap, margin, padding, panelMargin, bottomGap, cellSize,
			infoHeight, unitSize;
	/** The width argument of BackgroundScroller's draw calls, which it does not use. */
	public int backgroundIndex, adState, loadingState, screenView, backdrop,
			bgOffset, layoutTop, tick;
	/** Set by GameThread every frame: the sleep left in the 25 ms frame, and the time since the draw. */
	public long sleepTime, frameElapsed;
	public int pressedButton = -1;
	public int highlightColor = 0xFFFFE14D;
	/** Whether the sound button may show its "SOUND" hint; screens clear it once it has been seen. */
	public boolean footerHighlighted = true;

	/**
	 * Registers with game first so the context can reach the screen. Asks for a 32-bit RGBA
	 * surface only when that format is passed, and keeps the default format if setFormat throws.
	 * addCallback lets the surface lifecycle drive the render thread through the three callbacks
	 * below.
	 */
	public GameMetrics(Context context, GameContext game, int pixelFormat) {
		super(context);
		this.game = game;
		game.setScreen(this); // give the context access to this class
		holder = getHolder();
		if (pixelFormat == PixelFormat.RGBA_8888) {
			try {
				holder.setFormat(PixelFormat.RGBA_8888);
			} catch (Exception e) {

			}
		}
		holder.addCallback(this);
		paint = new Paint();
		paint.setDither(true);
		game.sounds = new SoundPlayer(game);
		enabled = true;
	}

	/**
	 * Resets animFrame when x or y differs from the cell being animated, so the pulse restarts
	 * from frame 0 on a new button. Passing check=false for the animated cell forgets it.
	 */
	private void checkAnim(int x, int y, boolean check) {
		if (!check && x == lastCellX && y == lastCellY) {
			lastCellX = -1;
			lastCellY = -1;
		}
		if (check && (x != lastCellX || y != lastCellY)) {
			// check if not already animating this one
			animFrame = 0;
			lastCellX = x;
			lastCellY = y;

		}

	}

	/**
	 * Builds the four text paints from the size of the theme font, read through game.screen, so
	 * theme must already be set by layout(). Example: theme.size 40 gives an outline stroke of 5
	 * and a regular and bold size of 28; the shadow and outline paints use the full 40.
	 */
	private void initPaints() {
		shadowPaint = new Paint();
		shadowPaint.setColor(0xFF4C79A6);
		shadowPaint.setTextSize(game.screen.theme.size);
		shadowPaint.setTypeface(Typeface.DEFAULT_BOLD);
		shadowPaint.setAntiAlias(true);

		outlinePaint = new Paint();
		outlinePaint.setColor(Color.WHITE);
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setStrokeWidth(game.screen.theme.size / 8);
		outlinePaint.setTextSize(game.screen.theme.size);
		outlinePaint.setTypeface(Typeface.DEFAULT_BOLD);
		outlinePaint.setAntiAlias(true);

		textPaint = new Paint();
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize((game.screen.theme.size * 7) / 10);
		textPaint.setTypeface(Typeface.DEFAULT);
		textPaint.setAntiAlias(true);

		boldTextPaint = new Paint();
		boldTextPaint.setColor(Color.WHITE);
		boldTextPaint.setTextSize((game.screen.theme.size * 7) / 10);
		boldTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
		boldTextPaint.setAntiAlias(true);
	}

	/**
	 * Called by GameThread once fonts and sprites are loaded: every font name the screens use is
	 * one of the five loaded fonts, and the layout sizes come from the button sprites.
	 */
	public void layout() {
		// Chained assignments make the many font names aliases of the same five objects, so a
		// change made through one name is seen through every name sharing that object.
		theme = buttonFactory = headerFont = newsFont = titleFont;
		headerRenderer = titleRenderer = theme;
		textStyle = textRenderer = textFont = hintText = subtitleText = panelFont = infoStyle = smallFont;
		labelStyle = subtitleStyle = labelFont = inGameFont;
		scoreFont = scoreRenderer = numberRenderer = font = progressText = targetText = whiteFont;
		hintStyle = effectSprites = redFont;
		headerText = logo = logoLabel = listener = footerBar = timerSprite =
				titleFont.createText(getContext(), R.string.app_name);
		buttonWidth = cellSize = sprite6Width;
		// Neighbouring slots are a button and a gap apart.
		gridWidth = sprite6Width + sprite6Gap;
		buttonHeight = buttonSize = sprite6Height;
		// A result screen's button row: the button and the icon drawn above its label, two buttons high.
		infoHeight = 2 * sprite6Height;
		gridHeight = iconWidth = sprite10Width;
		iconGap = rowSpacing = buttonSpacing = spacing = sprite6Height + sprite6Gap;
		margin = panelMargin = bottomGap = sprite6Gap;
		// The menus' row step: Resume to New game and Rules, then to the tip panel, whose tap area
		// is half a step: the panel's top padding (half a line) and its three lines of infoStyle.
		gap = 7 * infoStyle.lineHeight;
		// Body text size of the InfoPanels built from unitSize and padding.
		unitSize = smallFont.size * 3 / 4;
		// Example: smallFont.size 32 gives unitSize 24 and padding 18; integer division rounds
		// down, so size 30 gives 22 and 16.
		padding = unitSize * 3 / 4;
		// Runs last so the paints pick up the theme font assigned above.
		initPaints();
	}

	/**
	 * Clears ready and the pressed state; buttons are not drawn pressed again until the next down
	 * or move event.
	 */
	public void reset() {

		ready = false;
		touching = false;

	}

	/**
	 * Synchronized so two callbacks cannot both create a thread. A Java thread cannot be started
	 * twice, so a stopped GameThread is replaced by a new one instead of restarted. A running
	 * thread is left alone, so repeated surfaceChanged calls still leave one thread.
	 */
	public synchronized void startThread() {

		if (renderThread == null || !renderThread.getRunning()) {

			game.screen = this; // give access to this screen from other areas

			renderThread = null; // get this ready for garbage collection

			renderThread = new GameThread(this, game);

			renderThread.setRunning(true);

			renderThread.start();
		}
	}

	/**
	 * The shadowPaint check stands for all four paints, since initPaints creates them together.
	 * Width comes from the outline paint, which has the fill's size and typeface; the float is
	 * truncated and 1 added, so 57.4 px gives 58. Null text measures 0.
	 */
	public int measureWidth(String text) {
		if (shadowPaint == null)
			initPaints();
		return text != null ? (int) outlinePaint.measureText(text) + 1 : 0;
	}

	public int measureStyledWidth(String text, boolean bold) {
		if (textPaint == null || boldTextPaint == null)
			initPaints();
		return text != null ? (int) (bold ? boldTextPaint
				.measureText(text) : textPaint.measureText(text)) + 1 : 0;
	}

	/**
	 * The menu hit area is 1.5x the icon and the icon is centred at 3/4 of its size, i.e. in the
	 * middle of that area. Only when pulseBadge is true does the badge pulse and get a tappable circle.
	 */
	public void drawHud(Canvas canvas,boolean addHitArea,boolean pulseBadge){
		// Sprites are loaded on first use at the activity's screen scale and kept for later
		// frames.
		if (menuIcon == null)
			this.menuIcon = Assets.loadSprite(32, game.activity,
					game.activity.screenInfo.getScale());

			if (badgeIcon == null)
				this.badgeIcon = Assets.loadSprite(41,
						game.activity, game.activity.screenInfo.getScale());
			if (addHitArea) {
				// The area spans 1.5 times the icon from the top-left corner: a 64 px icon gets a
				// 96 by 96 area, with the icon centred at 48, 48.
				menuButtonId = game.currentElement.addHitArea(0,0,menuIcon.getWidth()*3/2,menuIcon.getHeight()*3/2);
			}
			if (touching && game.currentElement.hitTest(game.screen.touchX,game.screen.touchY) == menuButtonId)
				menuIcon.drawScaled(canvas, (menuIcon.getWidth()*3/4),(menuIcon.getHeight()*3/4), 1.2f);
			else
				menuIcon.drawCentered(canvas, (menuIcon.getWidth()*3/4),(menuIcon.getHeight()*3/4));
			// badge
			if (game.landscape) {
				// Landscape places the badge right of the menu icon on the same centre line; menu
				// width 64 and badge width 40 give 48 + 32 + 20 + 32 = 132.
				int badgeX = (menuIcon.getWidth()*3/4) + (menuIcon.getWidth() / 2)
						+ (badgeIcon.getWidth() / 2) + (menuIcon.getWidth() / 2);
				if (pulseBadge) {
					countAnim++;
					badgeIcon.drawPulsing(canvas, badgeX,menuIcon.getHeight()*3/4,
							countAnim, countMax);
					// The slide effect shows only during the first 3000 ms of the current element.
					if (game.currentElement.elapsedMillis() < 3000) {
						game.bonusAnimator.drawSlide(canvas, badgeX,menuIcon.getHeight()*3/4, null,
								false, null);
					}

				} else {
					badgeIcon.drawCentered(canvas, badgeX, menuIcon.getHeight()*3/4);
				}
				// The badge becomes tappable only while it pulses, as a circle whose radius is
				// half its height.
				if (addHitArea && pulseBadge) {
					game.currentElement
							.addCircleHit(badgeX,
								menuIcon.getHeight()*3/4,
									badgeIcon.getHeight() / 2);
				}
				game.screen.labelStyle
						.drawNumber(canvas, badgeX,menuIcon.getHeight()*3/4,
							Math.min(99, game.coinManager.getCoins())); // cant
																		// go
																		// beyond
																		// 99
			} else {
				// Portrait places the badge below the menu icon; menu height 64 and badge height
				// 40 give 48 + 32 + 20 + 8 = 108.
				int badgeY = (menuIcon.getHeight()*3/4)
						+ (menuIcon.getHeight() / 2) + (badgeIcon.getHeight() / 2) + (menuIcon
							.getHeight() / 8);
				if (pulseBadge) {
					countAnim++;
					badgeIcon.drawPulsing(canvas,
							menuIcon.getWidth()*3/4,
							badgeY, countAnim, countMax);
					if (game.currentElement.elapsedMillis() < 3000) {
						game.bonusAnimator.drawSlide(canvas,
								menuIcon.getWidth()*3/4,
								badgeY, null, false, null);
					}

				} else {
					badgeIcon.drawCentered(canvas,
							menuIcon.getWidth()*3/4,
							badgeY);
				}
				if (addHitArea && pulseBadge) {
					game.currentElement.addCircleHit(
							menuIcon.getWidth()*3/4, badgeY,
							badgeIcon.getHeight() / 2);

				}
				game.screen.labelStyle.drawNumber(canvas,
						menuIcon.getWidth()*3/4, badgeY,
						Math.min(99, game.coinManager.getCoins())); // cant go
																	// beyond 99
			}
	}

	// home button
	public void drawHomeButton(Canvas canvas, boolean addHitArea) {
		// Centred across the screen, with a hit area 1.2 icon widths wide and 1.5 icon heights
		// tall from the top. Example: a 50 px icon on a 720 px screen gets 330 to 390 across and 0
		// to 75 down, and is centred at 360, 37.
		if (homeIcon == null)
			this.homeIcon = Assets.loadSprite(39, game.activity,
					game.activity.screenInfo.getScale());
		if (addHitArea) {
			homeButtonId = game.currentElement.addHitArea(Assets.screenWidth/2-(homeIcon.getWidth()*6/10),0,
					Assets.screenWidth/2+(homeIcon.getWidth()*6/10),homeIcon.getHeight()*3/2);
		}
		if (touching && game.currentElement.hitTest(game.screen.touchX,game.screen.touchY) == homeButtonId)
			homeIcon.drawScaled(canvas, Assets.screenWidth/2, homeIcon.getHeight()*3/4, 1.2f);
		else
			homeIcon.drawCentered(canvas, Assets.screenWidth/2, homeIcon.getHeight()*3/4);
	}

	/**
	 * Draws the glowing sprite 7 when allowAnim is set and the plain sprite 6 otherwise; the hit
	 * area always has sprite 6's size. Only one animated button should be drawn per frame, since a
	 * call at another position restarts animFrame at 0 and each call advances it by one.
	 */
	public void drawButton(Canvas canvas,int x, int y, boolean canHit, String text, boolean allowAnim){
		// button
		checkAnim(x, y, allowAnim);
		if (allowAnim) {
			sprites[7]
					.drawPulsing(canvas, x, y, animFrame, animLength);
			animFrame++;
		} else
			sprites[6].drawCentered(canvas, x, y);
		if (canHit)
			game.currentElement
					.addHitArea(
							x - (sprites[6].getWidth() / 2),
							y - (sprites[6].getHeight() / 2),
							x + (sprites[6].getWidth() / 2),
							y + (sprites[6].getHeight() / 2));
		// The label is lowered by a sixteenth of the text size, 2 px for size 32, and animates
		// with the same frame as the glow.
		if (!allowAnim)
			textStyle.drawCentered(
					canvas,
					x,
							y
									+ (textStyle.size / 16), text);
		else
			textStyle.drawCenteredAnimated(
					canvas,
					x,
							y
									+ (textStyle.size / 16), text, animFrame);
	}

	/**
	 * Repeats checkAnim's allowAnim branch inline, but a call with allowAnim false does not forget
	 * the pulsing position. If nothing else pulses in between, animating the same position again
	 * continues the count instead of restarting it.
	 */
	public void drawSpriteButton(Canvas canvas,int x, int y,boolean canHit, BitmapSprite content, boolean allowAnim) {
		// button
		if (allowAnim) {
			if (x != lastCellX || y != lastCellY) {
				// check if not already animating this one
				animFrame = 0;
				lastCellX = x;
				lastCellY = y;

			}
			sprites[7]
					.drawPulsing(canvas, x, y, animFrame, animLength);
			animFrame++;
		} else
			sprites[6].drawCentered(canvas, x, y);
		// hit
		if (canHit)
			game.currentElement
					.addHitArea(
							x - (sprites[6].getWidth() / 2),
							y - (sprites[6].getHeight() / 2),
							x + (sprites[6].getWidth() / 2),
							y + (sprites[6].getHeight() / 2));
		// The content sprite is drawn last, centred over the button.
		content.drawCentered(canvas, x, y);
	}

	/**
	 * Fits a label and a sprite inside one button, with offsets scaled by half of sprite 6's
	 * height and by the text size. With half-height 100 and size 40, the label is drawn at y + 25
	 * and the content's bottom is passed as y + 23.
	 */
	public void drawButton(Canvas canvas,int x, int y,boolean canHit, String label, BitmapSprite content, boolean allowAnim)
	{
		checkAnim(x, y, allowAnim);
		if (allowAnim)
		{
			//this is the glow of the button
			sprites[7].drawPulsing(canvas, x, y, animFrame, animLength);
			animFrame++;
		}
		else {
			sprites[6].drawCentered(canvas, x, y);
		}
		int buttonHalfHeight = (sprites[6].getHeight() / 2);
		if (canHit) {
			game.currentElement.addHitArea(
					x - (sprites[6].getWidth() / 2),
					y - buttonHalfHeight,
					x + (sprites[6].getWidth() / 2),
					y + buttonHalfHeight);
		}
		if (!allowAnim)
		{
			textStyle.drawLabel(
					canvas,
					x,
					y - textStyle.size + (65 * buttonHalfHeight) / 100,
					label);
		}
		else
		{
			textStyle.drawLabelAnimated(
					canvas,
					x,
					y - textStyle.size + (65 * buttonHalfHeight) / 100,
					label, animFrame);
		}

		content.drawBottomCentered(canvas, x,y + ((61 * buttonHalfHeight) / 100) - .95f * textStyle.size );
	}

	/**
	 * The caller supplies the lit and unlit sprites; the hit area is sized from sprite 11 whatever
	 * is passed, and a null content adds nothing on top.
	 */
	public void drawButton(Canvas canvas,int x, int y,boolean canHit, BitmapSprite on,BitmapSprite off, BitmapSprite content, boolean allowAnim)
	{
		checkAnim(x, y, allowAnim);
		if (allowAnim)
		{
			//this is the glow of the button
			on.drawPulsing(canvas, x, y, animFrame, animLength);
			animFrame++;
		}
		else {
			off.drawCentered(canvas, x, y);
		}
		int buttonHalfHeight = (sprites[11].getHeight() / 2);
		if (canHit) {
			game.currentElement.addHitArea(
					x - (sprites[11].getWidth() / 2),
					y - buttonHalfHeight,
					x + (sprites[11].getWidth() / 2),
					y + buttonHalfHeight);
		}
		if (content!=null)
		{
			content.drawCentered(canvas, x, y);
		}

	}

	/**
	 * Here allowAnim only picks sprite 11 over sprite 10; nothing pulses and animFrame is
	 * untouched.
	 */
	public void drawIcon(Canvas canvas,int x, int y,boolean canHit, BitmapSprite content, boolean allowAnim)
	{
		if (allowAnim)
		{

			sprites[11].drawCentered(canvas, x, y);
		}
		else {
			sprites[10].drawCentered(canvas, x, y);
		}
		int buttonHalfHeight = (sprites[11].getHeight() / 2);
		if (canHit) {
			game.currentElement.addHitArea(
					x - (sprites[11].getWidth() / 2),
					y - buttonHalfHeight,
					x + (sprites[11].getWidth() / 2),
					y + buttonHalfHeight);
		}
		if (content!=null)
		{
			content.drawCentered(canvas, x, y);
		}

	}


	public void drawPressedIcon(Canvas canvas,int x, int y,boolean canHit, BitmapSprite content, boolean allowAnim)
	{
		if (allowAnim)
		{

			sprites[11].drawCentered(canvas, x, y);
		}
		else
		{
			sprites[10].drawCentered(canvas, x, y);
		}
		int buttonHalfHeight = (sprites[11].getHeight() / 2);
		if (canHit) {
			game.currentElement.addHitArea(
					x - (sprites[11].getWidth() / 2),
					y - buttonHalfHeight,
					x + (sprites[11].getWidth() / 2),
					y + buttonHalfHeight);
		}
		if (content != null)
		{
			// Scale swings between 0.9375 and 1.0625 and the rotation argument between -0.45 and
			// 0.05, at different rates; at pulseTick 0 they are 1 and -0.2.
			float scale = 1+ ((float) Math.sin(pulseTick / 60.0f))/16.0f;
			float rot = -0.2f + ((float) Math.sin(pulseTick / 16.0f))/4.0f;
			content.drawTransformed(canvas, x, y,rot, scale);
		}
		// Advanced once per call, so several pressed icons drawn in one frame move the wobble
		// faster.
		pulseTick ++;
	}

	public void drawRestartButton(Canvas canvas, boolean addHitArea, boolean anim, BitmapSprite content, boolean besideBoard) {

		// Sizes follow the canvas width. On a 720 px canvas x is 20 and y is 15, and the hit area
		// runs from -10, -3 to 50 plus the content width and 33 plus the content width; its height
		// is also taken from the content's width.
		int x = (canvas.getWidth() / 36);
		if (game.landscape && besideBoard)
		{
			// Beside the board in landscape, x moves past seven board cells from the board's left
			// edge.
			x = x + BoardRules.boardX + (BoardRules.cellSize * 7);
		}
		int y = (canvas.getWidth() / 48);
		if (addHitArea)
			restartButtonId = game.currentElement.addHitArea(x-canvas.getWidth()/24,y-canvas.getWidth()/40,
					content.getWidth()+x+canvas.getWidth()/24,content.getWidth()+y+canvas.getWidth()/40);
				// When addHitArea is false, no area is added this frame and the id from an earlier
				// frame is still compared.
				if (touching && game.currentElement.hitTest(game.screen.touchX,game.screen.touchY) == restartButtonId)
			content.drawScaled(canvas, content.getWidth()/2+x, content.getHeight()/2+y, 1.2f);
		else
			content.drawAt(canvas, x, y);
		// The RESTART label sits at the hit area's bottom-left corner.
		if (anim)
			game.bonusAnimator.drawPulseLabel(canvas, x-canvas.getWidth()/24,y+content.getWidth()+canvas.getWidth()/40, "RESTART",
							0, false, labelStyle);
	}

	/**
	 * Creates the paints on first use; the text's baseline is at y.
	 */
	public void drawText(Canvas canvas, float x, float y, String text,
			boolean bold) {
		if (textPaint == null || boldTextPaint == null)
			initPaints();
		if (bold) {
			canvas.drawText(text, x, y, boldTextPaint);
		} else {
			canvas.drawText(text, x, y, textPaint);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) { // draw the board
		// Landscape draws the whole element, portrait only its content.
		if (game.landscape)
			game.currentElement.draw(canvas);
		else
			game.currentElement.drawContent(canvas);
		// With Assets.showTouches on, a pulse marks the current touch point.
		if (Assets.showTouches && touching && game.bonusAnimator != null)
			game.bonusAnimator.drawPulseLabel(canvas, touchX, touchY,
					null, 0, true, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		synchronized (touchEvents) { // add this event to the events buffer
			// Only x, y and the action are copied, so the MotionEvent, which the framework reuses
			// after this returns, is not kept.
			touchEvents.add(new TouchEvent(event.getX(), event.getY(), event
					.getAction()));
		}
		return true; // the event is queued for processTouchEvents
	}

	public void drawSoundButton(Canvas canvas, boolean addArea, boolean anim) {

		// The top margin is screenWidth/48 and the right margin screenWidth/36: on a 720 px wide
		// screen, y is 15 and the icon ends 20 px from the right edge.
		int y = Assets.screenWidth / 48;
		BitmapSprite icon = sprites[1];
		if (!game.soundOn)
			icon = sprites[0];
		// Right-aligned with a margin of screenWidth/36. BitmapSprite 1 is shown with sound on, sprite 0
		// with it off.
		int x = (canvas.getWidth()) - icon.getWidth() - (Assets.screenWidth / 36);
		if (addArea) {
			// The hit area reaches screenWidth/24 left of the icon and screenHeight/40 above it,
			// but ends at the icon's right and bottom edges.
			soundButtonId = game.currentElement.addHitArea(x-Assets.screenWidth/24,y-Assets.screenHeight/40,icon.getWidth()+x,icon.getHeight()+y);
		}
		if (touching && game.currentElement.hitTest(game.screen.touchX,game.screen.touchY) == soundButtonId)
			icon.drawScaled(canvas, icon.getWidth() / 2 + x, icon.getHeight()/2+y, 1.2f);
		else
			icon.drawAt(canvas, x,y);
		// The pulsing SOUND hint appears only while sound is off.
		if (anim && !game.soundOn)
			game.bonusAnimator.drawPulseLabel(canvas, icon.getWidth()/2+x,icon.getHeight()/2+y, "SOUND", 0,
					false, labelStyle);
	}

	/**
	 * Frames run from 1 to 499 before wrapping. Frames 1-199 show sprite 5, 200-249 fade it out
	 * while the overlay fades in, 250-449 show the overlay, and 450-499 fade back. Frame 220, for
	 * example, draws sprite 5 at alpha 155 and the overlay at 100. Sprite 13 is drawn underneath
	 * on every frame, and alone during 250-449 when overlay is null.
	 */
	public void drawTitle(Canvas canvas, int x, int y) {
		// cross-fades sprite 5 and the overlay in a 500-frame cycle
		flashFrame = flashFrame + 1;
		game.screen.sprites[13].drawCentered(canvas, x, y);
		if (flashFrame < 200)
			game.screen.sprites[5].drawCentered(canvas, x, y);
		else if (flashFrame < 250) {
			game.screen.sprites[5].drawCenteredAlpha(canvas, x, y,
					255 - ((flashFrame - 200) * 5));
			if (overlay != null)
				overlay.drawCenteredAlpha(canvas, x, y, (flashFrame - 200) * 5);
		} else if (flashFrame < 450) {
			if (overlay != null)
				overlay.drawCentered(canvas, x, y);
		} else if (flashFrame < 500) {
			// (flashFrame - 400) - 50 equals flashFrame - 450, so alpha rises from 0 at frame 450
			// to 245 at frame 499.
			game.screen.sprites[5].drawCenteredAlpha(canvas, x, y,
					((flashFrame - 400) - 50) * 5);
			if (overlay != null)
				overlay.drawCenteredAlpha(canvas, x, y, 255
						- ((flashFrame - 400) - 50) * 5);
		}
		if (flashFrame >= 499) {
			flashFrame = 0;
		}

	}

	/**
	 * The white stroke is drawn first and the fill on top, so the stroke shows only as a border
	 * around the letters.
	 */
	public void drawOutlinedText(Canvas canvas, float x, float y, String text) {
		if (shadowPaint == null)
			initPaints();
		canvas.drawText(text, x, y, outlinePaint);
		canvas.drawText(text, x, y, shadowPaint);
	}

	public void drawCenteredOutlinedText(Canvas canvas, float middleX, float y,
			String text) {
		// Shifts left by half the measured width, which includes the extra pixel that measureWidth
		// adds.
		drawOutlinedText(canvas, middleX - measureWidth(text) / 2, y, text);
	}

	public void drawCenteredText(Canvas canvas, float x, float y, String text,
			boolean bold) {
		drawText(canvas, x - measureStyledWidth(text, bold) / 2, y,
				text, bold);
	}

	/**
	 * The HUD with a static badge that cannot be tapped.
	 */
	public void drawStatus(Canvas canvas, boolean addHitArea) {
		drawHud(canvas, addHitArea, false);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceLost = false;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Starts the render thread once the surface has a size; startThread does nothing if the
		// thread is already running.
		startThread();
		surfaceLost = false;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceLost = true;
		// Relies on surfaceChanged having created renderThread. The join is retried after every
		// interrupt, so this returns only after the thread has ended and stopped drawing on the
		// surface being destroyed.
		renderThread.setRunning(false);
		// wait patiently for the thread to end
		boolean retry = true;
		while (retry) {
			try {
				renderThread.join();
				retry = false;
			} catch (InterruptedException e) {

			}
		}
	}

	// if there is already a file playing then it will be overwritten

	public synchronized void playMusic(int[] musicIds) {
		// Picks one id at random from a non-empty array: with three ids and Math.random() at 0.7,
		// index 2. A new id replaces the player, the same id rewinds a playing track, and a null
		// array stops and releases the player.
		if (musicIds != null) {
			int id = musicIds[(int) (Math.random() * musicIds.length)];
			if (id != currentMusicId) {
                musicPending = false;
                if (mp != null) {

                    // stop and release the current player
                    try {
                        mp.stop();
                    } catch (Exception e1) {

                    }
                    try {
                        mp.release();
                    } catch (Exception e) {
                    }
                    musicPlaying = false;
                    mp = null;
                    currentMusicId = Integer.MIN_VALUE;
                }

                // In the background the old player is already released, so nothing plays until the
                // next call.
                if (game != null && game.activity != null
                        && !game.activity.inForeground)
                    return; // dont play until resumed

                // MediaPlayer.create returns null when it fails, and the check below handles that.
                mp = MediaPlayer.create(getContext(), id); // the old one
                // is stopped
                // before this is
                // started

            } else

            {

                try {
                    if (mp.isPlaying())
                        mp.seekTo(0); // restart
                    musicPlaying = true;
                } catch (Exception e) {

                } // ignore
            }

            if (mp == null)
                return; // for some reason this could not be created

            try {
                mp.start();
                musicPlaying = true;
                mp.setVolume(.5f, .5f);
                // The id is recorded only after a successful start, so after a failure the same id
                // makes the next call build a new player.
                currentMusicId = id;
            } catch (Exception e) {
                musicPending = false;
                if (mp != null) {

                    // stop and release the current player
                    try {
                        mp.stop();
                    } catch (Exception e1) {

                    }
                    try {
                        mp.release();
                    } catch (Exception e2) {
                    }
                    musicPlaying = false;
                    mp = null;
                    currentMusicId = Integer.MIN_VALUE;
                }

            }

            if (mp == null)
                return; // released above, as starting it failed
            // Once a track ends, mp and currentMusicId stay set, so a later call with the same id
            // reuses this player and start() plays it again.
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    musicPlaying = false;
                }
            });
        } else {
            musicPending = false;
            if (mp != null) {

                // stop and release the current player
                try {
                    mp.stop();
                } catch (Exception e1) {

                }
                try {
                    mp.release();
                } catch (Exception e2) {
                }
                musicPlaying = false;
                mp = null;
                currentMusicId = Integer.MIN_VALUE;
            }
        }

    }

	/**
	 * Runs the queued touches on the calling thread, oldest first, holding both the screen's lock
	 * and the list's lock, so onTouchEvent waits while the handlers run.
	 */
	public synchronized void processTouchEvents() {
		synchronized (touchEvents) {
			while (touchEvents.size() > 0) {
				TouchEvent touch = null;
				// A null at the head ends the call; it is removed only when other events follow
				// it, and those wait for the next call.
				if (touchEvents.get(0) == null) {

					// remove the null but leave other events in the list, if
					// any
					if (touchEvents.size() > 1)
						touchEvents.remove(0);

					return;
				}

				touch = touchEvents.remove(0);
				switch (touch.getAction()) {
				// A press stores the drag start in lastTouch and ticks the coin manager when one
				// exists.
				case MotionEvent.ACTION_DOWN:
					touchX = ((int) touch.getX());
					touchY = (int) touch.getY();
					touching = true;
					lastTouch = touch;
					game.currentElement.handleTouchDown(touchX, touchY, touch);
					if (game.coinManager != null)
						game.coinManager.tick();
					break;
				case MotionEvent.ACTION_MOVE:
					touchX = ((int) touch.getX());
					touchY = (int) touch.getY();
					touching = true;
					// Drags are reported from the press event to the current one, together with
					// the screen size.
					game.currentElement.onDragEvent(lastTouch, touch,
							Assets.screenWidth, Assets.screenHeight);
					break;

				case MotionEvent.ACTION_UP:
					pressX = ((int) touch.getX());
					pressY = (int) touch.getY();
					// A release clears touching before onHit, so the pressed sprites stop being
					// drawn, and touchX and touchY keep the last move position.
					touching = false;
					game.currentElement.onHit(pressX, pressY);
					lastTouch = null;
					break;
				// Any other action, ACTION_CANCEL among them, only updates the position and leaves
				// touching true.
				default:
					touchX = ((int) touch.getX());
					touchY = (int) touch.getY();
					touching = true;
					break;
				}
			}
		}
	}

	public void playMusicDelayed(final int[] levelSong) {

		// playMusic runs on its own thread, and its exceptions are dropped. The thread then checks
		// ten times at 200 ms intervals whether the activity has left the foreground, and stops
		// the music if it has, covering about two seconds after the start.
		new Thread() {
			@Override
			public void run() {
				try {
					playMusic(levelSong);
				} catch (Exception e) {

				}
				boolean interrupted = false;
				for (int i = 0; i < 10; i++) {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						interrupted = true;
					}
					if (game != null && game.activity != null
							&& !game.activity.inForeground) {
						playMusic(null);
						break;
					}
					// An interrupt ends the checks after the current one.
					if (interrupted)
						break;
				}
			}
		}.start();

	}

	public void playSplashMusic() {
		// Does nothing while sound is off.
		if (!game.soundOn)
			return;
		playMusicDelayed(new int[] {
			R.raw.splash});
	}
}
