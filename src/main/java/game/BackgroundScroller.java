/*
 * Draws a sideways-scrolling strip of tile images into off-screen RGB_565 bitmaps on a background
 * thread, then copies them to the screen. The screen is cut into horizontal bands: a main band
 * above the board, a board band that is split at splitX into two bitmaps when that point lies on
 * screen, and an optional band below the board. Each band gets its own slice of the same tiles.
 * renderState moves from 0 to 1 while a render runs and to 2 when it is ready, and draw only
 * paints clearColor until then. After lockTopCanvas lets another painter draw on the board band,
 * the next draw or waitForRender with fast false starts another tile pass, which clears the lock.
 * The scroll position is kept in prefs under "tlo".
 */
package game;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import app.graphics.BitmapSprite;
import com.alleto.newelements.GameContext;
import com.alleto.newelements.BoardPanel;

public class BackgroundScroller {
    /**
     * scrollOffset is the position as a fraction of one full cycle through all tiles, kept in [0,
     * 1) by scroll.
     */
    public float originX = 0.0F; public float scrollOffset = 0.0F;
    public int padding = 0;
    private GameContext state;  private int tileCount, tileWidth, topOffset, bottomGap, bottomHeight;
    private int splitX;
    private float tileScale;
    private Bitmap mainBitmap, topBitmap, splitBitmap, bottomBitmap;
    private BitmapSprite mainCanvas, topCanvas, splitCanvas, bottomCanvas;
    /**
     * Both flags are volatile because renderTiles writes them on its own thread while draw and
     * waitForRender read them.
     */
    private volatile int renderState = 0;
    private volatile boolean drawing = false;
    private int clearColor = 0xff72d7d6;

    public BackgroundScroller(GameContext state)
    {
        // Padding of half a cell is added only when there is room above the board for it and the
        // state is landscape.
        if(BoardPanel.boardY > (BoardPanel.cellSize / 2) && state.landscape)
            padding = BoardPanel.cellSize / 2;
        // topOffset is the height of the main band, which ends half a cell above the board when
        // padding applies.
        topOffset = BoardPanel.boardY - padding;
        // The board band is eight cells tall plus the padding taken from the main band, so it
        // still ends at boardY + 8 cells.
        bottomGap = BoardPanel.cellSize * 8 + padding;
        // The bottom band runs from the board's lower edge to the screen bottom, and it is zero or
        // less when the board reaches the bottom.
        bottomHeight = Assets.screenHeight - BoardPanel.boardY - BoardPanel.cellSize * 8;
        // Example: boardX 40 and cellSize 100 give 40 + 700 + 50 = 790. On a 720-wide screen that
        // is off screen, so splitX becomes 0 and no split is made.
        splitX = BoardPanel.boardX + BoardPanel.cellSize * 7 + BoardPanel.cellSize / 2;
        if(splitX >= Assets.screenWidth)
            splitX = 0;

        // The geometry must be computed before init, because init sizes every bitmap from it.
        init(state);
    }

    private boolean renderTiles()
    {
        Canvas surface = new Canvas(mainBitmap);
        Canvas surfaceTop = new Canvas(topBitmap);

        Canvas surfaceSplit = (splitBitmap != null) ? new Canvas(splitBitmap) : null;
        Canvas surfaceBottom = (bottomBitmap != null) ? new Canvas(bottomBitmap) : null;

        BitmapSprite tile;

        // Example: scrollOffset 0.6, 4 tiles, width 300: colOffset 2.4, xOffset 720, first tile
        // index 2, drawn from x = -120.
        float colOffset = scrollOffset * tileCount;
        int xOffset = (int)(colOffset * tileWidth);
        int tileIndex = xOffset / tileWidth;
        for(int x = -xOffset % tileWidth; ; tileIndex = nextTileIndex(tileIndex))
        {
            if((tile = createTile(tileIndex)) == null)
                break;
            tile.drawAt(surface, x, 0);
            // Negative y offsets shift each tile up so that every band receives the rows that sit
            // at its own screen height.
            tile.drawAt(surfaceTop, x, -topOffset);
            if(surfaceSplit != null)
                tile.drawAt(surfaceSplit, x-splitX, -topOffset);
            if(surfaceBottom != null)
                tile.drawAt(surfaceBottom, x, -topOffset - bottomGap);
            x = x + tileWidth;
            if(x >= Assets.screenWidth)
                break;
        }
        // Once the pass is finished, the lock is cleared and the state is marked ready. The
        // top-center pixel is then kept as the fill color for the next wait.
        drawing = false;
        renderState = 2;
        if(topCanvas != null)
            clearColor = topCanvas.getTopCenterPixel();
        return false;
    }

    private void init(GameContext state)
    {
        this.state = state;
        tileCount = Assets.tiles.length;
        // Tiles are scaled against a 1920-pixel-tall reference, so a 1080-pixel screen gives a
        // scale of 0.5625.
        tileScale = Assets.screenHeight / 1920f;
        // The width of tile 0 is used as the step for every tile.
        tileWidth = createTile(0).getWidth();
        scrollOffset = state.prefs.getFloatOr("tlo", 0.67f);

        mainBitmap = Bitmap.createBitmap(Assets.screenWidth, topOffset, Bitmap.Config.RGB_565);
        mainCanvas = new BitmapSprite(mainBitmap);

        if(splitX > 0)
        {
            topBitmap = Bitmap.createBitmap(splitX, bottomGap, Bitmap.Config.RGB_565);
            topCanvas = new BitmapSprite(topBitmap);

            splitBitmap = Bitmap.createBitmap(Assets.screenWidth - splitX, bottomGap, Bitmap.Config.RGB_565);
            splitCanvas = new BitmapSprite(splitBitmap);
        }
        else
        {
            topBitmap = Bitmap.createBitmap(Assets.screenWidth, bottomGap, Bitmap.Config.RGB_565);
            topCanvas = new BitmapSprite(topBitmap);

            splitBitmap = null;
            splitCanvas = null;
        }

        if(bottomHeight > 0)
        {
            bottomBitmap = Bitmap.createBitmap(Assets.screenWidth, bottomHeight, Bitmap.Config.RGB_565);
            bottomCanvas = new BitmapSprite(bottomBitmap);
        }

        // The first tile pass starts as soon as the bitmaps exist.
        startRender();
    }

    private void startRender()
    {
        // The state is set before the thread starts, so a draw that runs at once shows the fill
        // color instead of empty bitmaps.
        renderState = 1;
        new Thread() {
            public void run() {
                renderTiles();
            }
        }.start();
    }

    public void scroll(float dx)
    {
        scrollOffset = scrollOffset + dx;
        // Wraps into [0, 1): 0.9 + 0.3 gives 0.2, and -0.1 gives 0.9. The new value is saved to
        // prefs on every call.
        while(scrollOffset >= 1.0f)
            scrollOffset = scrollOffset - 1.0f;
        while(scrollOffset < 0.0f)
            scrollOffset = scrollOffset + 1.0f;
        state.prefs.setFloat("tlo", scrollOffset);
    }

    public void release()
    {

    }

    public boolean draw(Canvas surface, GameContext state, int w, boolean fast)
    {
        // A locked canvas on a ready render means the board band was painted over, so a new tile
        // pass is started unless fast is set.
        if(renderState == 2 && drawing && !fast) {
            startRender();
        }
        if(renderState != 2)
        {
            surface.drawColor(clearColor);
            // Returns true when only the fill color was painted.
            return true;
        }

        mainCanvas.drawAt(surface, 0, 0);
        // The bands are stacked down the screen: main at 0, board band at topOffset with the split
        // part to its right, and the bottom band below both.
        topCanvas.drawAt(surface, 0, topOffset);
        if(splitCanvas != null)
            splitCanvas.drawAt(surface, topCanvas.getWidth(), topOffset);
        if(bottomCanvas != null)
            bottomCanvas.drawAt(surface, 0, topOffset + bottomGap);
        return false;
    }

    public Canvas lockTopCanvas()
    {
        // Returns null while a lock is already held, so two painters never share the board band.
        if(drawing)
            return null;
        drawing = true;
        return new Canvas(topBitmap);
    }

    /**
     * Blocks the caller, polling every 50 ms, until the restarted tile pass reports ready.
     */
    public void waitForRender(boolean fast)
    {
        if(renderState == 2 && drawing && !fast) {
            startRender();
            while(renderState != 2)
            {
                try { Thread.sleep(50); }
                catch(InterruptedException ie) {}
            }
        }
    }

    public void drawOverlay(Canvas surface, GameContext state, int w, boolean fast)
    {
    }

    private BitmapSprite createTile(int tileNumber)
    {
        return new BitmapSprite(state.activity, Assets.tiles[tileNumber], tileScale);
    }

    private int nextTileIndex(int tileNumber)
    {
        tileNumber = tileNumber + 1;
        // Wraps past the last tile back to 0, so the strip repeats endlessly.
        if(tileNumber >= tileCount)
            tileNumber = 0;
        return tileNumber;
    }

    public boolean isReady()
    {
        return renderState == 2;
    }

}
