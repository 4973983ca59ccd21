/*
 * Lays out and draws a paged grid of item icons, and turns taps, horizontal drags and held presses
 * on the page arrows into page changes. The constructor fixes columns, rows and every position
 * once, from the icon sizes, the screen and ad size and the orientation. drawGrid reads those
 * fields each frame and calls the subclass for the item count, the unlocked state and each cell's
 * content. handleTouchDown, onTick and onHit share dragStartX, lastTapTime and holdCount: an arrow
 * press starts hold timing, onTick repeats page steps while the touch lasts, and onHit resets
 * everything.
 */
package com.alleto.newelements;

import android.graphics.Canvas;

import app.graphics.BitmapSprite;
import game.Assets;
import game.ResourceUtils;
import game.TouchEvent;
import ui.ButtonFactory.Button2;
import ui.InfoPanel;

/**
 * Base class for screens showing items as a paged grid of icons.
 */
public abstract class GridScreen extends GameLogic {
	
	/**
	 * The value -10 means no drag is in progress. handleTouchDown records a start only while the
	 * value is below -9, and onHit puts -10 back.
	 */
	private int dragStartX = -10;
	protected int currentPage = 0;
	/** The index of the last page, 0 for a single page. */
	protected int pageCount = 0;
	protected InfoPanel hint;
	protected Button2 header;
	/**
	 * Time in milliseconds of the arrow press that started the current hold, or 0 when no hold is
	 * running. onTick measures the repeat delay from it and moves it forward after each repeated
	 * step.
	 */
	private long lastTapTime;
	/**
	 * Number of repeated steps in the current hold. onTick uses it to pick the repeat delay.
	 */
	private int holdCount = 0;
    /**
     * Absolute item index under the last touch-down. It is -1 over an arrow, outside the grid's
     * columns or rows, or after any page change.
     */
    protected int pressedIndex = -1;
	/**
	 * Frame counter that animates the arrows through tickCount % 40 in drawGrid.
	 */
	long tickCount = 0;
	/**
	 * Centre of item 0 as last drawn. It is used to place the pulse label on page 0.
	 */
	private int firstItemX;
	private int firstItemY;
	
    protected BitmapSprite lockedIcon;
    protected BitmapSprite unlockedIcon;
    protected BitmapSprite arrowIcon;
    /**
     * When set, and on page 0 with a bonus animator present, a pulse label is drawn over the first
     * item.
     */
    protected boolean showOverlay;
    private int cellWidth;
    protected int cellHeight;
    private int columns;
    // Layout values computed once in the constructor
	private int rowHeight;
	private int leftoverHeight;
    protected int itemsPerPage;
    private int margin;
    private int headerY;
	private int gridLeft;
	protected int gridTop;
	private int footerY;
	protected int compareX;
	/**
	 * Multiplier on screenWidth / 16, shared by the arrow drawing in drawGrid and the arrow hit
	 * zones, so both always move together.
	 */
	private int pageEdgeFactor;
	protected int compareY;
	private int secondButtonX;
	private BitmapSprite compareIcon;
    
	public GridScreen(GameContext state) {
		super(state);
		// Cache icons
        lockedIcon = Assets.loadSprite(3, state.activity, state.activity.screenInfo.getScale());
        unlockedIcon = Assets.loadSprite(1, state.activity, state.activity.screenInfo.getScale());
        arrowIcon = Assets.loadSprite(4, state.activity, state.activity.screenInfo.getScale());
        compareIcon = Assets.loadSprite(5, state.activity, state.activity.screenInfo.getScale());
        
        // Fits as many cells as possible when each cell is 5% wider than the unlocked icon.
        // Example: a 1080 px screen with a 200 px icon gives 1080 / 210 = 5 columns, and cellWidth
        // becomes 1080 / 5 = 216.
        columns = Assets.screenWidth / (unlockedIcon.getWidth() * 105 / 100);
        cellWidth = Assets.screenWidth / columns;
        cellHeight = unlockedIcon.getHeight();
        rowHeight = unlockedIcon.getHeight();
        // The footer bar height serves as the unit for the top margin (1.2×) and the reserved
        // footer space (1.4×).
        margin = state.screen.footerBar.height;
        // Reserves the ad, 1.4 footer heights, the arrow row, one row for the controls and the
        // bottom gap; a landscape layout drops the arrow row and bottom gap.
        int availableHeight = Assets.screenHeight - Assets.adHeight - margin * 14 / 10 - arrowIcon.getHeight() - rowHeight;
        availableHeight -= state.screen.bottomGap;
        if (state.landscape) availableHeight = Assets.screenHeight - Assets.adHeight - margin * 14/10 - rowHeight;
        int maxRows = 8;
        // Whole rows that fit, capped at 8. Example: 1500 px available with 200 px rows gives 7
        // rows.
        int rows = availableHeight / rowHeight;
        rows = Math.min(maxRows, rows);
        // Example: 5 columns × 7 rows gives 35 items per page.
        itemsPerPage = columns * rows;
        // Centres the columns horizontally. In the example above, 1080 - 5 × 216 = 0, so the grid
        // starts at the left edge.
        gridLeft = (Assets.screenWidth - (columns * cellWidth)) / 2;
        // Height left below the whole rows, spread as spacing: a third goes above the grid, a
        // sixth sets the header position and twelfths go before the footer. Example: 1500 - 7 ×
        // 200 = 100, so gridTop gains 33.
        leftoverHeight = availableHeight - rowHeight * rows;
        gridTop = margin * 12 / 10 + leftoverHeight / 3;
        // In portrait the arrow row sits between the header and the grid, which pushes the grid
        // down by one arrow height.
        if (!state.landscape) gridTop += arrowIcon.getHeight();
        headerY = leftoverHeight / 6;
        // In portrait the footer hint goes one full row below the grid, leaving the compare row
        // free. In landscape it goes only half a row below.
        footerY = gridTop + rows * rowHeight + rowHeight + leftoverHeight / 3 + leftoverHeight / 12;
        if (state.landscape) footerY = gridTop + rows * rowHeight + leftoverHeight / 12 + rowHeight / 2;
        // Centre of the compare row, half a row below the last grid row.
        compareY = gridTop + rows * rowHeight + rowHeight / 2 + leftoverHeight / 12;
        
        // Screen width minus the two footer sprites. Portrait places the compare controls at
        // thirds of this width.
        int totalControlsWidth = Assets.screenWidth - state.screen.sprites[7].getWidth() - state.screen.sprites[11].getWidth();
        
        if (state.landscape) {
	        // In landscape the compare icon goes near the left edge, and the compare button sits
	        // one slot offset to its right.
	        secondButtonX = Assets.screenWidth / 32 + state.screen.sprites[11].getWidth() / 2;
	        compareX = secondButtonX + slotCenterOffset;
        } else {
	        compareX = Assets.screenWidth - totalControlsWidth / 3 - state.screen.sprites[7].getWidth() / 2;
	        secondButtonX =  totalControlsWidth / 3 + state.screen.sprites[11].getWidth() / 2;
        }

        pageEdgeFactor = 1;
        // A landscape layout pushes the page arrows three times further from the screen edges.
        if (state.landscape) pageEdgeFactor = 3;
	}

    /**
     * Stops at page 0. It clears pressedIndex because that index is absolute and would point at an
     * item on the old page.
     */
    private void pageBack() {
        if (currentPage > 0) --currentPage;
        pressedIndex = -1;
    }

    /**
     * Stops at pageCount, which is the last page's index. It also clears pressedIndex.
     */
    private void pageForward() {
        if (currentPage < pageCount) ++currentPage;
        pressedIndex = -1;
    }

    /**
     * Records the drag start and the pressed cell, or starts hold timing on a page arrow.
     */
    @Override
    public boolean handleTouchDown(int x, int y, TouchEvent event) {
    	super.handleTouchDown(x, y, event);
        // onDragEvent calls this method for every move, so only the first touch-down of a gesture
        // may set the drag start.
        if (dragStartX < -9) dragStartX = x;
        if (inLeftArrow(x, y) || inRightArrow(x, y)) {
            // Repeated touch-downs from drag moves must not restart hold timing that is already
            // running. Only a cleared value starts a new hold.
            if (lastTapTime <= 0) {
            	lastTapTime = System.currentTimeMillis();
            	holdCount = 0;
            }
            pressedIndex = -1;
        } else {
        	pressedIndex = hitIndex(x, y);
        }
    	return true;
    }

    @Override
	public void onDragEvent(TouchEvent start, TouchEvent current, int width, int height) {
		// Rerunning touch-down on each move keeps pressedIndex under the finger. It also starts
		// hold timing if the finger slides onto an arrow.
		handleTouchDown((int)current.x, (int)current.y, current);
		int dragAmount = (int)(current.x - dragStartX);
		// Swipe paging works only in the strip above the grid and outside both arrow zones. Drags
		// over the grid itself never change the page.
		if (current.y > gridTop || inLeftArrow((int) current.x, (int) current.y) || inRightArrow((int) current.x, (int) current.y)) return;
		// Example: a cellWidth of 216 gives a 72 px threshold. The start point resets after each
		// step, so one long drag can move several pages.
		int threshold = cellWidth/3;
		if (dragAmount > threshold) {
			dragStartX = (int) current.x;
			pageBack();
		}
		if (dragAmount < -threshold) {
			dragStartX = (int) current.x;
			pageForward();
		}
	}

    @Override
    public boolean onHit(int x, int y) {
    	// Clears the drag and hold state so the next gesture starts fresh, even when the tap
    	// itself is ignored.
    	dragStartX = -10;
		lastTapTime = 0;
		holdCount = 0;
    	if (!touched) return true;
        state.screen.reset();
        // The sound button's hit index is buttonCount(), which is 2 by default. Subclasses that
        // add buttons shift it.
        int hit = super.hitTest(x, y);
        if (hit == soundButtonIndex()) {
            super.toggleSoundSilent();
        } else if (inLeftArrow(x, y)) {
            pageBack();
        } else if (inRightArrow(x, y)) {
            pageForward();
        } else {
        	// Taps on cells or the compare controls return false and are not handled here.
        	return false;
        }
        return true;
    }

	/**
	 * @param c The canvas to draw the icons and header/footer onto.
	 * @return True if the loading overlay was drawn instead of the grid.
	 */
    public boolean drawGrid(Canvas c) {
        // When the background draws its own content, the grid is skipped for this frame and true
        // is returned.
        if (state.background.draw(c, state, state.screen.adState, false)) return true;
        // Controls draw disabled while the current element reports hit areas.
        boolean enabled = state.currentElement.hasHitAreas() ? false : true;
        if (header != null) header.draw(c, Assets.screenWidth/2, headerY);
        for (int i = 0; i < itemsPerPage; ++i) {
            // Absolute index of the cell. Example: on page 2 with 35 items per page, i = 3 gives
            // index 73. The loop stops at itemCount(), so the last page can be partly filled.
            int index = currentPage * itemsPerPage + i;
            if (index >= itemCount()) break;
            float cellX = gridLeft + (i % columns) * cellWidth + cellWidth / 2;
            float cellY = gridTop + (i / columns) * rowHeight +  cellHeight / 2;
            if (isUnlocked(index)) {
                unlockedIcon.drawCentered(c, cellX, cellY);
            } else {
                lockedIcon.drawCentered(c, cellX, cellY);
            }
            if (index == 0) {
                firstItemX = (int)cellX;
                firstItemY = (int)cellY;
            }
            drawItem(c, cellX, cellY, index);
            // Shows the one-based item number a fifth of a cell height above the cell centre.
            state.screen.numberRenderer.drawNumber(c, cellX, cellY - cellHeight / 5, currentPage * itemsPerPage + i + 1);
        }
        // The compare row is drawn only if its bottom edge stays above the ad. Otherwise two empty
        // areas take hit indices 0 and 1, so the sound button keeps its index.
        if (compareY + rowHeight / 2 < Assets.screenHeight - Assets.adHeight && showCompare()) {
        	state.screen.drawButton(c, compareX, compareY, enabled, ResourceUtils.getString(state.activity, R.string.button_compare), state.screen.touching && state.currentElement.hitTest(state.screen.touchX, state.screen.touchY) == 0);
        	state.screen.drawIcon(c, secondButtonX, compareY, enabled, compareIcon, state.screen.touching && state.currentElement.hitTest(state.screen.touchX, state.screen.touchY) == 1);
        } else {
        	addEmptyArea(enabled);
        	addEmptyArea(enabled);
        }
        // The hint is drawn only if its full height fits between footerY and the ad.
        if (hint != null && (Assets.screenHeight - Assets.adHeight - footerY - hint.height) > 0) {
        	if (state.landscape) {
        		hint.draw(c, compareX + state.screen.iconWidth/2, footerY);
        	} else {
        		hint.draw(c, Assets.screenWidth/20, footerY);
        	}
        }
        
        // Nudges the arrows outward in a 40-tick cycle by up to 39/960 of the screen width, then
        // snaps them back. Example: on a 1080 px screen at tick phase 20, the offset is 22.5 px.
        float offset = ((float)(tickCount % 40) * (float)Assets.screenWidth) / 960.0f;
        
        // Each arrow appears only if a page exists in its direction. Both are vertically centred
        // in the space above the number labels of the first row.
        if (currentPage > 0) arrowIcon.drawMirrored(c, pageEdgeFactor * (float)Assets.screenWidth / 16 - offset, gridTop - state.screen.numberRenderer.height - arrowIcon.getHeight()/2);
        if (currentPage < pageCount) arrowIcon.drawRightAligned(c, Assets.screenWidth - pageEdgeFactor * Assets.screenWidth / 16 + offset, gridTop - state.screen.numberRenderer.height - arrowIcon.getHeight()/2);
        
        state.screen.drawSoundButton(c, enabled, state.screen.footerHighlighted);

		if (showOverlay && state.bonusAnimator != null && currentPage == 0) {
			state.bonusAnimator.drawPulseLabel(c, firstItemX, firstItemY, null, 0, false, null);
		}
        state.background.drawOverlay(c, state, state.screen.adState, false);
        return false;
    }

	/**
	 * Maps a point to an absolute item index. Example: with cellWidth 216 and gridLeft 0, x = 450
	 * gives column 2. Row values past itemsPerPage give -1, and the page offset is added last.
	 */
	protected int hitIndex(int x, int y) {
        int col = (x - gridLeft) / cellWidth;
        int row = ((y - gridTop) / cellHeight);
        if (col >= 0 && col < columns) {
            int index = row >= 0 ? row * columns + col : -1;
            index = index < itemsPerPage ? index : -1;
            index = index >= 0 ? index + currentPage * itemsPerPage: index;
            return index;
        }
        return -1;
	}

    @Override
    public void onTick() {
        super.onTick();
        // While a touch lasts, page steps repeat: the first after 1000 ms, the next five every 400
        // ms, then every 200 ms. A step changes the page only if the touch is on an arrow.
        if (state.screen.touching) {
        	int delay = 1000;
        	if (holdCount > 5) delay = 200;
        	else if (holdCount == 0) delay = 1000;
        	else delay = 400;
        	if ((System.currentTimeMillis() - lastTapTime) > delay) {
        		holdCount++;
        		lastTapTime = System.currentTimeMillis();
        		if (inLeftArrow(state.screen.touchX, state.screen.touchY)) {
                    pageBack();
                }
                if (inRightArrow(state.screen.touchX, state.screen.touchY)) {
                    pageForward();
                }
        	}
        }
        tickCount++;
        state.background.release();
    	if (hint != null) hint.update();
    }

	private boolean inLeftArrow(int x, int y) {
		// The hit zone is wider than the drawn arrow. It reaches from the left edge to the arrow
		// position plus two arrow widths, and only applies above gridTop.
		return (y < gridTop && x < pageEdgeFactor * Assets.screenWidth / 16 + arrowIcon.getWidth() * 2);
    }

    private boolean inRightArrow(int x, int y) {
        return (y < gridTop && x >= Assets.screenWidth - (pageEdgeFactor * Assets.screenWidth / 16 + arrowIcon.getWidth() * 2));
    }
    
    @Override
    public boolean onBackPressed() {
    	super.requestUpdate();
    	return true;
    }

    /**
     * Subclasses must implement this callback.
     * @param c The canvas containing the grid.
     * @param cellX The X position (within the canvas) of the cell being drawn.
     * @param cellY The Y position (within the canvas) of the cell being drawn.
     * @param item The index of the cell to be drawn.
     */
    protected abstract void drawItem(Canvas c, float cellX, float cellY, int item);

    /**
     * Determine the display of the "compare" button.
     * @return boolean False if the "compare" button should be removed, true otherwise.
     */
	protected abstract boolean showCompare();

	/**
	 * @return The number of items in the grid.
	 */
	protected abstract int itemCount();
	protected abstract boolean isUnlocked(int item);

	/**
	 * The grid's own buttons, compare and score info, take hit areas 0 and 1; the footer's sound
	 * button follows them.
	 */
	protected int buttonCount() {
		return 2;
	}

	/**
	 * Placing the sound button after the grid's own buttons lets onHit find it by index.
	 */
	protected int soundButtonIndex() {
		return buttonCount();
	}

}
