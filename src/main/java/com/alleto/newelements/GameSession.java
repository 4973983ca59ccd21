/*
 * Runs one game on a GameBoard: a queue of up to eight upcoming tiles is kept beside the board,
 * and its head is dropped into the column the player releases on; in mode 4 the player may also
 * swap two neighbouring small tiles. The constructor fills the board from a supplied grid, from a
 * LevelGenerator (mode 2) or from LevelCodec, and restore then attaches the GameContext that
 * update, draw and both touch handlers dereference. update runs once per tick, advancing effects,
 * the board, the queue and board events. onPress and onRelease form one gesture and share the
 * anchor, swap and slider fields, which onRelease always resets. Inactivity is counted in
 * idleTicks, which gates input and decides when the game ends.
 */
package com.alleto.newelements;

import android.graphics.Canvas;

import game.AnimatedTile;
import game.BoardCell;
import game.Creature;
import game.GameBoard;
import game.SaveGame;
import game.Assets;
import game.ItemEffect;
import game.LevelGenerator;
import game.MovingItem;
import game.ParticleEffect;
import support.RandomUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class GameSession extends SaveGame {

    public int score = 0;
    /**
     * Ticks since the board or the queue last reported movement, capped at 100 by update; touches
     * are ignored below 3 and end checks wait for more than 25.
     */
    public int idleTicks = 0;
    int hoverIndex = -1;  // if >=0 then show next element on top
    /**
     * Tiles spawned so far outside modes 0, 2, 3 and 4; refillTiles derives the spawn row and the
     * range of kinds from it.
     */
    int spawnCount = 0;
    long tickCount = 0;
    transient GameContext gameContext = null;
    private boolean touchActive = false;

    public int currentRow = 1;
    public boolean gameOver = false;


    /**
     * Returns the board's score, not the score field of this class.
     */
    public int getScore() {
        return board.score;
    }


    public GameBoard board;

    public BoardPanel renderer;

    /**
     * Visible queue of at most eight upcoming tiles; index 0 is the one dropped next.
     */
    private ArrayList<MovingItem> activeTiles;
    /**
     * Kinds added by queueTiles; only the refill branch for modes other than 0, 2, 3 and 4 takes
     * from it.
     */
    private ArrayList<MovingItem> pendingTiles;

    private ArrayList<ItemEffect> effects;
    /**
     * Animations that, when finished, each add one point and one move to the budget in update.
     */
    private ArrayList<AnimatedTile> effectQueue;

    private transient MoveHint moveHint;

    /**
     * Moves allowed in the puzzle modes; getRemaining subtracts the board's move count from it.
     */
    private int moveBudget;
    private ParticleEffect cursor;
    private boolean swapEnabled = false;

    public float scoreMultiplier = 0;

    /**
     * Cell where the current gesture first touched the board, -1 between gestures; anchorRow holds
     * the column index and anchorCol the row index.
     */
    int anchorRow = -1;
    int anchorCol = -1;
    int swapRow = -1;
    int swapCol = -1;
    private boolean swapPending = false;
    /**
     * Slider icon pressed at the start of the gesture, with pressTime marking when the finger
     * reached it, for the hold test in onRelease.
     */
    private int pendingRemoveIndex = -1;
    private long pressTime = 0;


    int mode;

    int level;

    private int itemsPerRow;

    private int scrollLimit;

    public GameSession(int width, int height, GameContext context, int gameMode, int gameLevel, boolean compact, int[][] grid, int[][] marks) {
        mode = gameMode;
        level = gameLevel;
        // Tiles spawned per counted row; a 7 by 8 board gives 56 * 6 / 10 = 33 with integer
        // division.
        itemsPerRow = (width * height) * 6 / 10;
        board = new GameBoard(width, height, gameMode, compact);
        renderer = new BoardPanel(width, height, context, compact);
        activeTiles = new ArrayList<>();
        pendingTiles = new ArrayList<>();
        effects = new ArrayList<>();
        effectQueue = new ArrayList<>();
        // A move hint exists only on the first two levels of mode 0 while that level's best count
        // is below 50, and on level 0 of mode 4.
        if (mode == 0 && gameLevel < 2 && gameLevel >= 0 && context.getLevelScores(gameMode).getMaxCount(gameLevel) < 50)
            moveHint = new MoveHint(gameLevel, gameMode);
        if (mode == 4 && gameLevel < 1 && gameLevel >= 0)
            moveHint = new MoveHint(gameLevel, gameMode);
        if (mode == 0 || mode == 2 || mode == 3 || mode == 4) {
            try {
                int[][] map; //Vertical position then horizontal -> map[y][x]
                int[][] typemap; //Vertical position then horizontal -> map[y][x]
                // A supplied grid takes precedence; marks must then have the same shape.
                if (grid != null) {
                    map = grid;
                    typemap = marks;
                } else {
                    if (mode == 2) {
                        LevelGenerator generator = new LevelGenerator(context);
                        map = generator.getGrid();
                        typemap = generator.getMarks();
                    } else {
                        LevelCodec.LevelBuffer buffer = LevelCodec.decode(context, gameLevel, gameMode);
                        map = buffer.values;
                        typemap = buffer.types;
                    }
                }
                for (int x = 0; x < width; x++) {
                    for (int y = 0; y < height; y++) {
                        // Source arrays are indexed [y][x] while board arrays are [x][y]; stored
                        // values are kind + 1, so 0 or less means an empty cell.
                        int item = map[y][x];
                        int type = typemap[y][x];
                        // Type 8 always places a covered cell in state 0, holding a creature of
                        // kind item - 1 only when item is positive.
                        if (type == 8) {
                            if (item <= 0)
                                board.overlays[x][y] = new BoardCell(0, null);
                            if (item > 0) {
                                Creature creature = new Creature(item - 1, x, y, y, false);
                                board.overlays[x][y] = new BoardCell(0, creature);
                            }
                        } else {
                            // Type 7 places a cell in state 1 only when it holds a creature; any
                            // other type puts kind item - 1 straight onto the board.
                            if (type == 7) {
                                if (item > 0) {
                                    Creature creature = new Creature(item - 1, x, y, y, false);
                                    board.overlays[x][y] = new BoardCell(1, creature);
                                }
                            } else {
                                if (item > 0) board.placeTile(x, y, item - 1);
                            }
                        }
                    }
                }
            } catch (Exception ignored) {
            }
            // Computed even when loading threw, from whatever kinds made it onto the board; 4
            // kinds give 4 * 4 + 50 = 66 moves, and mode 4 raises that to 99.
            moveBudget = board.getKinds().size() * board.getKinds().size() + 50;
            if (mode == 4) moveBudget = moveBudget * 3 / 2;
        }
        // Fills the queue once the board is built, so in puzzle modes only kinds present on the
        // board are offered.
        refillTiles();
        cursor = new ParticleEffect();
    }

    /**
     * True when both cells have non-negative indices, lie at most one step apart in each axis
     * (diagonals and the same cell count) and hold small tiles.
     */
    private boolean canSwap(int x1, int y1, int x2, int y2) {
        if (x2 >= 0 && y2 >= 0 && x1 >= 0 && y1 >= 0 &&  Math.abs(x1 - x2) <= 1 && Math.abs(y1 - y2) <= 1
                && board.tiles[x2][y2] != null && board.tiles[x1][y1] != null)
            if (board.tiles[x2][y2].isSmall() && board.tiles[x1][y1].isSmall()) return true;
        return false;
    }


    /**
     * Tops the queue up to eight tiles and renumbers each slot so queued tiles move to their new
     * positions.
     */
    private void refillTiles() {
        if (mode == 0 || mode == 2 || mode == 3 || mode == 4) {
            // Only offer kinds that are still on the board
            Set<Integer> limit = new HashSet<>();
            ArrayList<Integer> kinds = board.getKinds();
            int total = activeTiles.size();
            // Walks backwards so removing an entry never skips one not yet checked; a queued kind
            // absent from the board is dropped.
            for (int index = total - 1; index >= 0; index--) {
                int item = activeTiles.get(index).getType();
                if (kinds.contains(item)) continue;
                if (!limit.contains(item) && kinds.size() > 0) {
                }
                limit.add(item);
                activeTiles.remove(index);
            }
            for (int i = 0; i < activeTiles.size(); i++) {
                activeTiles.get(i).setTarget(i);
            }
            for (int i = 0; i < activeTiles.size(); i++) {
                activeTiles.get(i).setTarget(i);
            }
            // When the board has no kinds left nothing is added, so the queue can stay empty.
            if (kinds.size() > 0) {
                int index = activeTiles.size();
                for (int i = 0; i < 8; i++) {
                    if (index < 8) {
                        // Each new tile gets its queue slot and its place in this batch; the last
                        // flag is true with odds of one in three.
                        activeTiles.add(new MovingItem(kinds.get(RandomUtil.nextInt(kinds.size())), index, i, (RandomUtil.nextInt(3) == 0)));
                        index++;
                    }
                }
            }
        } else {
            // Update positions of existing items
            for (int i = 0; i < activeTiles.size(); i++) {
                activeTiles.get(i).setTarget(i);
            }
            // Generate a new batch
            int index = activeTiles.size();
            for (int i = 0; i < 8; i++) {
                if (index < 8) {
                    // Row and column of this spawn within blocks of itemsPerRow spawns, taken
                    // before spawnCount advances.
                    int row = spawnCount / itemsPerRow;
                    int col = spawnCount % itemsPerRow;
                    spawnCount++;
                    if (pendingTiles.size() > 0) {
                        MovingItem item = pendingTiles.remove(0);
                        activeTiles.add(new MovingItem(item.getType(), index, i, (RandomUtil.nextInt(3) == 0)));
                    } else {
                        // Random kinds come from 0 to 15 - start; row 0 gives start 8 and kinds 0
                        // to 7, row 4 gives kinds 0 to 9, and from row 16 on all 16 kinds appear.
                        int start = Math.max(8 - row / 2, 0);
                        activeTiles.add(new MovingItem(RandomUtil.nextInt(16 - start), index, i, (RandomUtil.nextInt(3) == 0)));
                    }
                    index++;
                    // The first spawn of each block advances the displayed row and raises a
                    // counter event; spawn 0 sets currentRow to 1, spawn 33 with 33 per row sets
                    // 2.
                    if (col == 0) {
                        row++;
                        currentRow = row;
                        board.addCounterEvent(row);
                    }
                }
            }
        }
    }

    /**
     * Only mode 4 spends from the budget here, and never below zero.
     */
    private void consumeBudget() {
        if (mode == 4 && moveBudget > 0) moveBudget--;
    }

    @Override
    public boolean isCompleted() {
        // endGame makes this true in every mode.
        if (gameOver) return true;
        if (mode == 4) {
            return false;
        }
        // The game ends after more than 25 ticks without board activity with the top row full;
        // mode 4 ends only through gameOver.
        return (idleTicks > 25 && board.isLeftColumnFull());
    }

    /**
     * Must run before update, draw, onPress or onRelease, since each dereferences gameContext.
     */
    @Override
    public void restore(GameContext context) {
        board.onReset(context);
        renderer.setup(context, mode, level);
        if (mode == 4) swapEnabled = true;
        else swapEnabled = false;
        gameContext = context;
        // Board rows that fit on screen, less one; a 1920 screen with header 120, board offset 200
        // and cell size 100 gives 1600 / 100 - 1 = 15.
        scrollLimit = ((Assets.screenHeight - BoardPanel.headerHeight) - BoardPanel.boardY)/BoardPanel.cellSize -1;
    }

    /**
     * Per-tick step; the order matters because the refill and end checks read idleTicks as set
     * earlier in the same call.
     */
    public void update() {
        tickCount++;
        {
            int index = effects.size();
            // Both lists are walked backwards so that removals during the walk are safe.
            while (--index >= 0) { // Iterate through all
                if (effects.get(index).nextFrame()) effects.remove(index);
            }
            index = effectQueue.size();
            while (--index >= 0) { // Iterate through all
                if (effectQueue.get(index).advance()) {
                    effects.add(new ItemEffect(effectQueue.get(index).offsetX, effectQueue.get(index).offsetY, 1));
                    board.addScore(1);
                    moveBudget++;
                    effectQueue.remove(index);
                }
            }
        }
        cursor.update(false, scrollLimit);
        int type = -1;
        if (activeTiles.size() > 0) {
            type = activeTiles.get(0).getType();
            // While the board has just moved, the board and hint get no kind to preview.
            if (idleTicks < 2) type = -1;
        }
        // True from the board means activity, which restarts the idle count.
        if (board.update(type, cursor, gameContext, effects, effectQueue)) {
            idleTicks = 0;
        } else {
            if (idleTicks < 100) {
                idleTicks++;
            }
        }
        if (moveHint != null) {
            if (idleTicks > 2) moveHint.findMove(type, board.tiles);
            else moveHint.findMove(-1, board.tiles);
        }
        // Once the board reports it has settled, the flag is cleared and the queue refilled, once
        // per settle.
        if (board.settled && (mode == 0 || mode == 4 || mode == 2 || mode == 3)) {
            board.settled = false;
            refillTiles();
        }
        for (MovingItem item : activeTiles) {
            if (item.advance()) {
                idleTicks = 0;
            }
        }
        // Events run one at a time from the head; sound 3 plays when the head starts, and the head
        // is dropped when its frames end.
        if (board.events.size() > 0) {
            if (board.events.get(0).tryStart()) gameContext.sounds.playSound(3);
            if (board.events.get(0).advanceFrame()) board.events.remove(0);
        }
        // The level is won once only blockers remain on the board
        if ((mode == 0 || mode == 4 || mode == 2 || mode == 3) && board.hasNoMoves() && !isCompleted() && idleTicks > 25 && board.events.size() <= 0) {
            // Reached in puzzle modes when the board has no moves, more than 25 quiet ticks have
            // passed and no event is running.
            endGame();
        }
    }

    /**
     * Starts or continues a gesture: records the slider icon under the finger, the board column to
     * highlight and, in mode 4, a swap target next to the anchor.
     */
    public boolean onPress(int x, int y) {
        swapRow = -1;
        swapCol = -1;

        hoverIndex = -1;

        // Touches right after board activity are ignored, and touchActive stays false so the
        // matching release is ignored too.
        if (idleTicks < 3) {
            touchActive = false;
            return true;
        }

        // If game is still active
        touchActive = true;

        //Check if tapped on one of slice icons at the corner
        {
            int nextPending = renderer.sliderIndexAt(x, y, gameContext.landscape, -1); //Get the index of the icon
            // The hold timer restarts only when the finger reaches a different icon, including
            // from none, so sliding within one icon keeps the time.
            if (pendingRemoveIndex != nextPending) { //If tap on new icon
                pressTime = System.currentTimeMillis();
            }
            pendingRemoveIndex = nextPending;
        }

        // Check if pointing on a cell on a board
        int col = renderer.columnAt(x, y);
        if (col >= 0) {
            int row = renderer.rowAt(x, y);
            // A fixed covered cell blocks highlighting and swapping for this press.
            if (row >= 0 && board.overlays[col][row] != null) {
                if (board.overlays[col][row].isFixed()) {
                    // Cannot select a fixed cell
                    hoverIndex = -1;
                    return true;
                }
            }
            hoverIndex = col;

            if (swapPending) {
                hoverIndex = -1;
            }
            // A neighbour of the anchor becomes the swap target; pressing the anchor itself does
            // not mark a swap pending.
            if (swapEnabled && canSwap(anchorRow, anchorCol, col, row)) {
                if (anchorRow != col || anchorCol != row) swapPending = true;
                swapRow = col;
                swapCol = row;
                hoverIndex = -1;
            }
            // The first board press of a gesture sets the anchor, which later presses compare
            // against.
            if (anchorRow < 0) {
                anchorRow = col;
                anchorCol = row;
            }
            //Set swap indicator on the board
            if (swapEnabled && anchorRow == col && anchorCol == row) hoverIndex = col;
        } else {
            hoverIndex = -1;
        }
        return true;
    }

    /**
     * Draws back to front: overlay, queue, cursor, board, effects, the running event, then the
     * final layer.
     */
    public void draw(Canvas canvas, boolean showBonus, long elapsed) {
        renderer.drawOver(canvas);

        if (gameContext.landscape) renderer.drawTopItems(canvas, activeTiles, hoverIndex);
        else renderer.drawSideItems(canvas, activeTiles, hoverIndex);

        renderer.drawExtra(canvas, cursor);

        // Modes 0 and 4 pass the move hint, modes 2 and 3 pass null, all showing remaining moves
        // and the 1-based level.
        if (mode == 0) renderer.draw(canvas, board, getRemaining(), level+1, -1, showBonus, elapsed, moveHint);
        else if (mode == 4) renderer.draw(canvas, board, getRemaining(), level+1, -1, showBonus, elapsed, moveHint);
        else if (mode == 2) renderer.draw(canvas, board, getRemaining(), level + 1, -1, showBonus, elapsed, null);
        else if (mode == 3) renderer.draw(canvas, board, getRemaining(), level + 1, -1, showBonus, elapsed, null);
        else {
            // Other modes show the score, the counted row and the board's move count instead of
            // remaining moves.
            renderer.draw(canvas, board, board.score, currentRow, board.combo.moveCount, showBonus, elapsed, null);
        }

        renderer.drawOverlays(canvas, effects);
        renderer.drawEffects(canvas, effectQueue);
        
        if (board.events.size() > 0) {
            board.events.get(0).draw(canvas, gameContext, this);
        }

        renderer.drawUnder(canvas);

    }

    /**
     * Never negative; with budget 66 and 70 moves made it returns 0.
     */
    public int getRemaining() {
        return Math.max(0, moveBudget - board.combo.moveCount);
    }

    public boolean isIdleLong() {
        return idleTicks >= 40;
    }

    /**
     * Ends a gesture and performs at most one action, checked in order: slider removal, opening a
     * covered cell, a swap, or dropping the head of the queue.
     */
    public boolean onRelease(int x, int y) {

        boolean swap = swapPending;

        // Reset swap logic
        swapPending = false;
        // Anchor values are copied before the reset so the swap check below can still use them.
        int anchorRowTmp = anchorRow;
        int anchorColTmp = anchorCol;

        // Gesture state is cleared before the input gate, so a rejected release still starts the
        // next gesture fresh.
        anchorRow = -1;
        anchorCol = -1;

        swapRow = -1;
        swapCol = -1;

        // Ignore input for first few ticks
        if (idleTicks < 3 || !touchActive) return false;

        //Handle sliders in the corner
        if (pendingRemoveIndex >= 0) {
            if (pendingRemoveIndex == renderer.sliderIndexAt(x, y, gameContext.landscape, hoverIndex)) {
                // A queued tile is removed only after a hold of at least 500 ms on the same slider
                // icon, and only for a coin, which it spends; without coins the request is marked.
                if (System.currentTimeMillis() - pressTime >= 500) { //Only when hold for some time
                    if (gameContext.coinManager.hasCoins()) {
                        // The bound check guards against a slider index past the end of the
                        // current queue.
                        if (pendingRemoveIndex < activeTiles.size()) {
                            activeTiles.remove(pendingRemoveIndex);
                            refillTiles();
                            gameContext.coinManager.spendCoin();
                        }
                    } else {
                        gameContext.coinManager.markRequested();
                    }
                }
            }
        }
        pendingRemoveIndex = -1;

        // Check if swapping or opening a cell
        int col = renderer.columnAt(x, y);
        int row = renderer.rowAt(x, y);
        if (col >= 0 && row >= 0) {
            // Releasing on an empty cell tries its covering cell first.
            if (board.tiles[col][row] == null) {
                pickedCell = board.overlays[col][row];
                boolean draw = false;
                if (pickedCell != null) {
                    // When flip returns true the cell's piece is moved onto the board and sound 7
                    // plays for a fixed cell.
                    draw = pickedCell.flip();
                    if (draw) {
                        if (pickedCell.isFixed()) {
                            gameContext.sounds.playSound(7);
                        }
                        board.tiles[col][row] = pickedCell.takePiece();
                        board.markChanged();
                    }
                }
                // Any change here triggers gravity and ends the release without a drop.
                if (board.tiles[col][row] != null || draw) {
                    board.applyGravity();
                    hoverIndex = -1;
                    return true;
                }
            }
            if (swapEnabled) {
                if (canSwap(anchorRowTmp, anchorColTmp, col, row)) {
                    if (anchorRowTmp != col || anchorColTmp != row) {
                        // Each tile is sent to the other's old cell before the array entries are
                        // exchanged, so the animation starts from where each tile was.
                        board.tiles[col][row].setTarget(anchorRowTmp, anchorColTmp);
                        board.tiles[anchorRowTmp][anchorColTmp].setTarget(col, row);
                        Creature temp = board.tiles[col][row];
                        board.tiles[col][row] = board.tiles[anchorRowTmp][anchorColTmp];
                        board.tiles[anchorRowTmp][anchorColTmp] = temp;
                        gameContext.sounds.playSound(8);
                        if (moveHint != null) moveHint.checkPair(col, row, anchorRowTmp, anchorColTmp);
                        consumeBudget();
                        hoverIndex = -1;
                        return true;
                    }
                    // Releasing on the anchor itself cancels the swap and falls through to
                    // dropping.
                    swap = false;
                } else {
                    // A release away from the anchor that is not a valid swap does nothing.
                    if (anchorRowTmp != col || anchorColTmp != row) {
                        hoverIndex = -1;
                        return true;
                    }
                }
            }
        }
        // A pending swap that was not carried out still consumes the release.
        if (swap) {
            hoverIndex = -1;
            return true;
        }

        // Handle releasing item on the board
        if (col >= 0 && activeTiles.size() > 0) {
            // A release in a column above the board rows (row -1) skips the cell and swap steps
            // and arrives here; on success the head leaves the queue, one move is spent and the
            // queue refills.
            if (board.addTile(col, activeTiles.get(0).getType(), activeTiles.get(0).settled, gameContext)) { //Fall tile into a column
                if (moveHint != null) moveHint.checkColumn(col);
                gameContext.sounds.playSound(5);
                activeTiles.remove(0);
                consumeBudget();
                refillTiles();
                // Grows by one ten-thousandth per successful drop.
                scoreMultiplier += .0001f;
            }
            hoverIndex = -1;
        }
        return true;
    }

    /**
     * Adds kinds to the pending list; with animate the queue is emptied and rebuilt, and only
     * modes other than 0, 2, 3 and 4 draw the pending kinds into it.
     */
    public void queueTiles(int[] kinds, boolean animate) {
        for (int i = 0; i < kinds.length; i++) pendingTiles.add(new MovingItem(kinds[i], 0, i, (RandomUtil.nextInt(3) == 0)));
        if (animate) {
            activeTiles.clear();
            refillTiles();
        }
    }

    /**
     * Drops the head tile without sound, hint or budget use; the queue must hold a tile, since
     * get(0) on an empty list throws IndexOutOfBoundsException.
     */
    public void dropFirstAt(int col) {
        if (board.addTile(col, activeTiles.get(0).getType(), activeTiles.get(0).settled, gameContext)) { //Fall tile into column
            activeTiles.remove(0);
            refillTiles();
            hoverIndex = -1;
        }
    }

    /**
     * Covering cell last taken from the board in onRelease.
     */
    private BoardCell pickedCell;

    @Override
    public void setElapsed(long timeSpan) {

    }

    /**
     * Sets the flag that isCompleted reports, in every mode.
     */
    private void endGame() {
        gameOver = true;
    }

}
