/*
 * Runs the game's loop on its own thread. run first builds fonts, sprites and board geometry if
 * they are not yet loaded, then calls step about every 25 ms until running is cleared, and saves
 * progress on exit. Each step applies a pending element update and, while the activity has focus,
 * ticks the element, shows coin toasts, handles touches and draws a frame through drawFrame. State
 * is shared through the GameContext and GameMetrics given to the constructor and through the
 * static fields of BoardRules. setRunning(true) must come before start, because loadResources
 * gives up after its first sprite when running is false.
 */
package com.alleto.newelements;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.widget.Toast;
import game.Assets;
import game.BonusAnimator;
import game.BoardPainter;
import game.SaveGame;
import game.TileMap;
import app.graphics.BitmapSprite;
import support.CanvasLocker;
import text.TextRenderer;
import ui.ButtonFactory;

public class GameThread extends Thread
{
    /**
     * Volatile so that a setRunning call from another thread is seen by the loop in run and by the
     * abort checks in loadResources.
     */
    private volatile boolean running = false;
    private GameMetrics view = null;//animation canvas
    private GameContext game = null;
    /**
     * Set in step just before each drawn frame; run subtracts it from the current time to fill
     * view.frameElapsed, so the value keeps growing while focus is lost and no frame is drawn.
     */
    private long lastFrameTime;

    private final long frameDelay = 40;//msex
    private CanvasLocker canvasLocker = null;

    public GameThread(
            GameMetrics view,
            GameContext game)
    {
        this.view = view;
        this.game = game;
        // drawFrame relies on this locker's canvas field for both drawing and posting.
        canvasLocker = new CanvasLocker(view);
    }

    /**
     * Shows at most one toast per call, checking gained coins first, then spent, then a request
     * with no coin. While coins are gained but the element has not yet passed 20000 elapsed
     * millis, the first test fails and a pending spent or request toast can still show.
     */
    private void showCoinMessage() {
        if (game == null) return;
        if (game.coinManager == null) return;
        if (game.currentElement == null) return;

        if ((game.coinManager.coinsGained > 0) && (game.currentElement.elapsedMillis() > 20000)) {
            int gained = game.coinManager.takeGained();
            // With gained equal to 1 the coin_1 text is used and any other count uses coin_2; both
            // get the gained count and then the coin total.
            game.activity.showIconToast(
                    String.format(game.activity.getString(gained == 1 ? R.string.coin_1 : R.string.coin_2), gained, game.coinManager.getCoins()),
                    R.drawable.coin, Toast.LENGTH_LONG);
            game.sounds.playSound(3);
        } else if (game.coinManager.spentFlag) {
            // Each flag is cleared before its toast so the message appears only once per trigger.
            game.coinManager.spentFlag = false;
            game.activity.showIconToast(
                    String.format(game.activity.getString(R.string.coin_used), game.coinManager.getCoins()),
                    R.drawable.coin, Toast.LENGTH_SHORT);
            game.sounds.playSound(2);
        } else if (game.coinManager.requested) {
            game.coinManager.requested = false;
            game.activity.showIconToast(
                    game.activity.getString(R.string.no_coin),
                    R.drawable.coin, Toast.LENGTH_SHORT);
            game.sounds.playSound(2);
        }
    }
    /**
     * Called only from run, on this thread. It ends by setting resourcesLoaded, or returns early
     * with the sprite arrays set to null when running is cleared.
     */
    private void loadResources()  {

        // Polls every 10 ms until the activity reports it has started; interrupts are ignored and
        // the wait goes on.
        while (!game.activity.started) {
            try {
                sleep(10);
            } catch (Exception e) {
            }
        }

        // resourcesLoaded stays false while loading; run() skips loadResources only when it is already
        // true, so an aborted load is redone next start.
        game.resourcesLoaded = false;
        view.sprites = null;
        view.sprites = new BitmapSprite[Assets.spriteIds.length];

        // The extra 1 is the single progress step taken once all fonts are built, so the bar
        // reaches its maximum after every sprite and cell set is done.
        if (game.loadingProgress != null) game.loadingProgress.setMax(Assets.spriteIds.length + Assets.cellIds.length + 1);


        //-----------------------------------------------------------------------------------------
        game.screen.titleFont = new ButtonFactory(
              game.context,
              Assets.referenceWidth,
              Assets.referenceHeight,
              R.drawable.font_big,
              "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789!:.,-?",
              Assets.titleCharWidth,
              (int)(Assets.titleBaseSize * game.activity.screenInfo.getScale()),
              0.15f, 0.65f);

        game.screen.smallFont = new TextRenderer(
                game.context,
                Assets.referenceWidth,
                Assets.referenceHeight,
                R.drawable.font,
                "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789!:.,",
                Assets.smallCharWidth,
                (int)(Assets.fontBaseSize * game.activity.screenInfo.getScale()),
                0.03f, 0.35f);

        game.screen.inGameFont = new TextRenderer(
                game.context,
                Assets.referenceWidth,
                Assets.referenceHeight,
                R.drawable.font_ingame,
                "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789!:.,-?\"",
                Assets.inGameCharWidth,
                (int)(Assets.fontBaseSize * game.activity.screenInfo.getScale()),
                0.15f, 0.45f);

        // The white and red renderers are given only digits and a colon, and their size comes from
        // the screen scale times a fixed number rather than from a base font size.
        game.screen.whiteFont = new TextRenderer(
                game.context,
                Assets.referenceWidth,
                Assets.referenceHeight,
                R.drawable.font_white,
                "0123456789:",
                Assets.whiteCharWidth,
                (int)(game.activity.screenInfo.getScale() * 1280.0f),
                0.03f, 0.35f);

        game.screen.redFont = new TextRenderer(
                game.context,
                Assets.referenceWidth,
                Assets.referenceHeight,
                R.drawable.font_big_red,
                "0123456789:",
                Assets.redCharWidth,
                (int)(game.activity.screenInfo.getScale() * 1080.0f),
                0.03f, 0.35f);
        // ----------------------------------------------------------------------------------------
        if (game.loadingProgress != null)
            game.loadingProgress.step();

        for (int i = 0; i < Assets.spriteIds.length; i++) {
            // For example, a reference width of 1080 with a sprite scale of 1 and a screen scale
            // of 1 gives 1.0. The last constructor argument is true only when the scale differs
            // from 1 by more than 0.1, so 1.05 passes false and 1.2 passes true.
            float scale =
                    (float) Assets.referenceWidth / (Assets.spriteScales[i] * game.activity.screenInfo.getScale());
            if (game.loadingProgress != null)
                game.loadingProgress.step();
            if (game.context != null) {
                view.sprites[i] = new BitmapSprite(
                        game.context,
                        Assets.spriteIds[i],
                        scale,
                        (Math.abs(1.0f - scale) > 0.1));
            } else {
                System.exit(0);
            }
            // A frame is drawn after each sprite and the running flag is checked, so a stop
            // request ends loading between sprites and leaves resourcesLoaded false.
            drawFrame();
            if (!this.getRunning()) {
                view.sprites = null;
                return;
            }
        }

        // Passes the shorter screen side divided by the screen scale.
        game.bonusAnimator = new BonusAnimator(
                game.context,
                (float)Math.min(Assets.screenWidth , Assets.screenHeight) / game.activity.screenInfo.getScale());

        int topMargin = Assets.topMargin;

        // Compact screens drop the top margin only in the portrait layout.
        if (Assets.compactScreen && !game.landscape) topMargin = 0;

        if (game.landscape) {
            // Landscape layout fits nine cells plus a 1/32 screen-height gap vertically.
            BoardRules.cellSize =
                    ((Assets.screenHeight - topMargin - (Assets.screenHeight / 32)) / 9);
            BoardRules.headerHeight = 0;
        } else {
            // Starts from 150 px at a 1080 px width, so a 720 px width gives 100; large layouts
            // then shrink it to 14/16 on tablets and 12/16 elsewhere.
            BoardRules.cellSize = (Assets.screenWidth * 150) / 1080;
            if (game.activity.screenInfo.usesLargeLayout()) {
                if (game.activity.screenInfo.tablet) {
                    BoardRules.cellSize = (BoardRules.cellSize * 14) / 16;
                } else {
                    BoardRules.cellSize = (BoardRules.cellSize * 12) / 16;
                }
            }
            // The header height is the height of game.screen.sprites[1] plus 1/48 of the screen
            // width.
            BoardRules.headerHeight = game.screen.sprites[1].getHeight() + (Assets.screenWidth / 48);
            // For example, height 1920, top margin 0 and header 200 give (1920 - 200) / 10.3 =
            // 166, so min(150, 166) keeps 150.
            int targetCell =
                    (int)((Assets.screenHeight - topMargin - BoardRules.headerHeight) / 10.3f );
            BoardRules.cellSize = Math.min(BoardRules.cellSize, targetCell);
        }

        view.cellSprites = new BitmapSprite[Assets.cellIds.length][];
        for (int i = 0; i < Assets.cellIds.length; i++) {
            // the first 16 cell sets get two extra composed frames
            int extraFrames = (i>=16) ? 0 : 2;
            // The two composed frames go to the fixed indices 12 and 13, so these sets need at
            // least 12 loaded frames; with exactly 12, the frames fill the two added slots.
            view.cellSprites[i] = new BitmapSprite[Assets.cellIds[i].length + extraFrames];
            // For example, a cell size of 116 gives a scale of about 0.773, which is more than 0.1
            // from 1, so true is passed.
            float scale =
                    BoardRules.cellSize / 150.0f;
            for (int j = 0; j < Assets.cellIds[i].length; j++)  {
                view.cellSprites[i][j] = new BitmapSprite(
                        game.context,
                        Assets.cellIds[i][j],
                        scale,
                        (Math.abs(1.0f - scale) > 0.1));
            }

            if (extraFrames > 0) {
                // New ARGB_8888 bitmaps start fully transparent, so only the layered frames show.
                Bitmap bitmap = Bitmap.createBitmap(
                        view.cellSprites[i][0].getWidth(),
                        view.cellSprites[i][0].getHeight(),
                        Bitmap.Config.ARGB_8888);
                Bitmap mirroredBitmap = Bitmap.createBitmap(
                        view.cellSprites[i][0].getWidth(),
                        view.cellSprites[i][0].getHeight(),
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap); // first version
                Canvas mirroredCanvas = new Canvas(mirroredBitmap); // second version

                // Layers the frames listed in tileSets[0], and their mirrors, onto blank bitmaps
                // the size of frame 0.
                for (int j = 0; j < TileMap.tileSets[0].length; j++) {
                    view.cellSprites[i][TileMap.tileSets[0][j]].drawAt(canvas, 0f, 0f);
                    view.cellSprites[i][TileMap.mirrorOf(TileMap.tileSets[0][j])].drawAt(mirroredCanvas, 0f, 0f);
                }
                view.cellSprites[i][12] = new BitmapSprite(bitmap, true);
                view.cellSprites[i][13] = new BitmapSprite(mirroredBitmap, true);
            }

            // Same abort rule as the sprite loop: stopping between cell sets nulls cellSprites and
            // leaves resourcesLoaded false.
            if (game.loadingProgress != null) game.loadingProgress.step();
            drawFrame();

            if (!this.getRunning()) {
                view.cellSprites = null;
                return;
            }
        }

        if (game.landscape) {
            // For example, height 1080, cell 116 and margin 0 leave 1080 - 1044 = 36 px, so boardY
            // is 116 + 18 = 134.
            int spaceForScores = Assets.screenHeight -
                    (9 * BoardRules.cellSize) -
                    topMargin;
            if (Assets.compactScreen) {
                BoardRules.boardX =
                        (18 * BoardRules.cellSize) / 16;
            } else {
                // Horizontal slack after seven board cells, two cells and 4.3 times the score
                // label width. For example, width 1920, cell 116 and a label of 200 give 1920 -
                // 1904 = 16, so boardX = 232 + 16/3 = 237.
                int bDiff = Assets.screenWidth - (
                        7 * BoardRules.cellSize +
                                2 * BoardRules.cellSize +
                                (43 * game.screen.inGameFont.textWidth(game.activity.getString(R.string.napis_score).toCharArray()) / 10)
                );
                if (bDiff < 0)
                    bDiff = 0;
                BoardRules.boardX =
                        2 * BoardRules.cellSize +
                                (bDiff / 3);
            }
            BoardRules.boardY = BoardRules.cellSize + (spaceForScores / 2);
            BoardRules.halfSpace = spaceForScores / 2;
            // The side panel is everything to the right of the seven-cell board, and
            // sidePanelCenterX is its midpoint.
            BoardRules.sidePanelWidth =
                    Assets.screenWidth - (BoardRules.boardX + 7 * BoardRules.cellSize);
            BoardRules.sidePanelCenterX =
                    Assets.screenWidth - (((Assets.screenWidth - BoardRules.boardX - (7 * BoardRules.cellSize)) / 2));
            BoardRules.sidePanelY = BoardRules.boardY;
            BoardRules.boardCenterX =
                    BoardRules.boardX + ((7 * BoardRules.cellSize) / 2);
            // Vertical slack in eight cells after 25/8 plus one small-font line heights and four
            // white-font line heights, clamped at zero. The clock is placed 40% into that slack
            // plus half a white character below sidePanelY.
            int bDiff = (
                    8 * BoardRules.cellSize -
                            (25 * game.screen.smallFont.charHeight / 8) -
                            game.screen.smallFont.charHeight -
                            (4 * game.screen.whiteFont.charHeight)
            );
            if (bDiff < 0)
                bDiff = 0;
            BoardRules.clockY =
                    BoardRules.sidePanelY +
                            ((4 * bDiff) / 10) + (game.screen.whiteFont.charHeight / 2);
        } else {
            // Portrait layout reserves ten cells plus header; boardY skips header and two cells,
            // then centres the leftover space.
            int spaceForScores = Assets.screenHeight -
                    (10 * BoardRules.cellSize) -
                    BoardRules.headerHeight - topMargin;
            // Centres the seven-cell board; width 1080 with cell 150 gives (1080 - 1050) / 2 = 15.
            BoardRules.boardX =
                    (Assets.screenWidth - (7 * BoardRules.cellSize)) / 2;
            BoardRules.boardY =
                    BoardRules.headerHeight + BoardRules.cellSize +
                    BoardRules.cellSize +
                    (spaceForScores / 2);
            BoardRules.halfSpace = spaceForScores / 2;
            BoardRules.boardCenterX = Assets.screenWidth / 2;
        }

        // Sizes of screen sprites 6, 10 and 13 are cached before game.screen.layout() is called,
        // with a gap of a quarter of sprite 6's height.
        game.screen.sprite6Height = game.screen.sprites[6].getHeight();
        game.screen.sprite6Width = game.screen.sprites[6].getWidth();
        game.screen.sprite10Width = game.screen.sprites[10].getWidth();
        game.screen.sprite6Gap = game.screen.sprite6Height / 4;
        game.screen.sprite13Height = game.screen.sprites[13].getHeight();
        game.screen.layout();

        // Created only after all BoardRules geometry above is set.
        game.boardPainter = new BoardPainter(game);

        // Both rectangles end at the board's right edge and eight cells below boardY; landscape
        // starts at the origin, portrait at boardX and below the header.
        if (game.landscape)
            game.screen.bounds = new Rect(
                    0,
                    0,
                    BoardRules.boardX + (7 * BoardRules.cellSize),
                    BoardRules.boardY + (8 * BoardRules.cellSize));
        else
            game.screen.bounds = new Rect(
                    BoardRules.boardX,
                    BoardRules.headerHeight,
                    BoardRules.boardX + (7 * BoardRules.cellSize),
                    BoardRules.boardY + (8 * BoardRules.cellSize));
        // Set last, so any early return above leaves it false and the next run loads again.
        game.resourcesLoaded = true;
    }

    /**
     * Locks the canvas, draws under the holder's lock and always posts in the finally block, but
     * only when a canvas was obtained, so a failed lock draws and posts nothing.
     */
    public void drawFrame() {
        try {
            canvasLocker.lockCanvas();
            synchronized (view.getHolder()) {
                if (canvasLocker.canvas != null)
                    view.onDraw(canvasLocker.canvas);
                }
        } finally {
            if (canvasLocker.canvas != null)
                view.getHolder().unlockCanvasAndPost(canvasLocker.canvas);
        }
    }

    @Override
    public void run() {

        try {
            // A failure to raise the priority is ignored and the thread runs at its current
            // priority.
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        } catch (Exception e) {}

        if (!game.resourcesLoaded) loadResources();

        while (running) {
            long startTime = System.currentTimeMillis();

            step();
            // Targets 25 ms per pass; a step of 10 ms gives 15 ms of sleep. The value can go
            // negative and is still stored in view.sleepTime.
            long sleepTime = 25 - (System.currentTimeMillis()-startTime);
            view.sleepTime = sleepTime;
            view.frameElapsed = System.currentTimeMillis() - lastFrameTime;
            // Sleeps only when more than 1 ms is left; in debug mode each such pass waits a
            // further 20 seconds.
            if (sleepTime>1) {
                try {
                    sleep(sleepTime);
                } catch (Exception e) {}
                if (MainActivity.debugMode) {
                    try {
                        sleep(20000);
                    } catch (Exception e) {}
                }
            }
        }
        // Progress is saved on exit only when gameMode is zero or above.
        if ((game != null) && (game.gameMode >= 0))
            SaveGame.saveGame(game.activity, game.savedGame, game.gameMode);
    }
    /**
     * One pass of the loop: update when asked, then tick, touches, coin toasts and a frame.
     */
    public void step() {
        // The update request stays pending until a current element exists to consume it.
        if (game != null && game.updateRequested) {
            if (game.currentElement != null) {
                game.currentElement.update();
                game.updateRequested = false;
            }
        }

        // While focus is lost nothing ticks, no touches are processed and no frame is drawn, but
        // run keeps looping and sleeping.
        if (!game.activity.focusLost) {
            game.currentElement.onTick();
            showCoinMessage();
            game.screen.processTouchEvents();
            lastFrameTime = System.currentTimeMillis();
            drawFrame();
            if (game.modeSelectRequested) {
                game.modeSelectRequested = false;
                // The flag is consumed once and swaps the current element for a new
                // ModeSelectScreen (the Classic hub) after the frame is drawn.
                game.currentElement = new ModeSelectScreen(game);
            }
        }
    }
    /**
     * Read by loadResources after each sprite and cell set to decide whether to abort.
     */
    public boolean getRunning() { return running; }
    public void setRunning(boolean yesno) { running = yesno; }
}
