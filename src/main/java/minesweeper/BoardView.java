package minesweeper;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.alleto.newelements.GameContext;

import game.Assets;
import game.InputState;

/**
 * Draws the grid of discs, rings the legal moves, the last move and the lines of four, and turns a
 * touch into a Tile. The screen is split into width by height cells whatever the grid's size, so
 * every difficulty's board fits; the grid is centred below top. A last move made while the
 * computer is to move falls into its cell, and the view is busy until it lands.
 */
public class BoardView extends InputState {

	private static final int[] COLORS = { 0xff17305c, 0xffe53935, 0xfffdd835 };
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int[][] grid;
	private boolean[][] moves, lineCells;
	private Tile last;
	/**
	 * Read and written without a lock; volatile makes each write visible to other threads.
	 */
	private volatile float fall;
	private final int left, top, cell;

	public BoardView(int[][] grid, int width, int height, int top, int level, GameContext state) {
		this.grid = grid;
		// Square cells sized by the tighter axis, e.g. 1080 / 7 = 154 wide against 1500 / 8 = 187
		// high gives 154.
		cell = Math.min(Assets.screenWidth / width, (Assets.screenHeight - Assets.adHeight - top) / height);
		// The grid may have fewer columns than width, so the spare margin is split on both sides.
		left = (Assets.screenWidth - cell * grid[0].length) / 2;
		// Centres the grid vertically in the space between top and the ad.
		this.top = top + (Assets.screenHeight - Assets.adHeight - top - cell * grid.length) / 2;
		ring.setStyle(Paint.Style.STROKE);
		ring.setStrokeWidth(cell / 12f);
	}

	/**
	 * moves rings the cells where the player may move (null for none); last, when given, is
	 * ringed, and falls into place unless settled.
	 */
	public void setBoard(int[][] grid, boolean[][] moves, Tile last, boolean settled) {
		this.grid = grid;
		this.moves = moves;
		this.last = last;
		// MAX_VALUE means landed, since fall is then never below a row; 0 starts the drop at the
		// top row.
		fall = last == null || settled ? Integer.MAX_VALUE : 0;
	}

	public void setLineCells(boolean[][] lineCells) {
		this.lineCells = lineCells;
	}

	public Tile tileAt(int x, int y) {
		// Touches in the margins or below the grid give null.
		if (x < left || y < top || x >= left + cell * grid[0].length || y >= top + cell * grid.length)
			return null;
		return new Tile((y - top) / cell, (x - left) / cell);
	}

	public boolean isBusy() {
		// Busy until fall reaches the disc's row, e.g. row 5 at 0.5 per tick takes 10 ticks.
		return last != null && fall < last.row;
	}

	/** Moves a falling disc on by half a cell. */
	public void tick() {
		if (isBusy())
			fall += 0.5f;
	}

	/** Lands a falling disc at once. */
	public void clear() {
		fall = Integer.MAX_VALUE;
	}

	public void draw(Canvas c) {
		paint.setColor(0xff2f5fa8);
		c.drawRoundRect(new RectF(left - cell / 8f, top - cell / 8f, left + cell * grid[0].length + cell / 8f,
				top + cell * grid.length + cell / 8f), cell / 4f, cell / 4f, paint);
		boolean falling = isBusy();
		for (int r = 0; r < grid.length; r++)
			for (int col = 0; col < grid[0].length; col++) {
				// While the disc falls, its target cell shows as empty, so the disc is not drawn
				// twice.
				boolean moving = falling && last.row == r && last.col == col;
				drawDisc(c, col, r, moving ? 0 : grid[r][col]);
				if (moves != null && moves[r][col])
					drawRing(c, col, r, 0xff8bc34a);
				// A line ring wins over the last-move ring in the same cell.
				if (lineCells != null && lineCells[r][col])
					drawRing(c, col, r, Color.WHITE);
				else if (!falling && last != null && last.row == r && last.col == col)
					drawRing(c, col, r, 0xffb0bec5);
			}
		// Drawn after the grid so the falling disc sits over the holes it passes.
		if (falling)
			drawDisc(c, last.col, fall, grid[last.row][last.col]);
	}

	/** A disc of side (0 for an empty hole) centred on a cell; row may be between two cells. */
	public void drawDisc(Canvas c, int col, float row, int side) {
		// side must be 0, 1 or 2, the indexes of COLORS.
		paint.setColor(COLORS[side]);
		c.drawCircle(left + col * cell + cell / 2f, top + row * cell + cell / 2f, cell * 0.4f, paint);
	}

	private void drawRing(Canvas c, int col, int row, int color) {
		ring.setColor(color);
		c.drawCircle(left + col * cell + cell / 2f, top + row * cell + cell / 2f, cell * 0.4f, ring);
	}
}
