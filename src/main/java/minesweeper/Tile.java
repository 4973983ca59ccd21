package minesweeper;

/**
 * A cell of the board: a move, or the cell under a touch.
 */
public class Tile {

	/**
	 * Has no equals method, so compare cells by row and col.
	 */
	public final int row, col;

	public Tile(int row, int col) {
		this.row = row;
		this.col = col;
	}
}
