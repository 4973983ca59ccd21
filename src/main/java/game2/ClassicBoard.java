package game2;

import com.alleto.newelements.GameContext;

import game.Assets;
import game.TouchEvent;

/**
 * Classic mode: a 7x8 grid under mode 7, where the player swaps adjacent tiles.
 */
public class ClassicBoard extends Board {
	
	public ClassicBoard(GameContext context) {
		super(context, 7, 7, 8);
	}

	/**
	 * Only highlights cells. The swap itself happens later in handleIdle, and adjacent targets are
	 * marked only while hasMatch holds.
	 */
	private void dragTiles(TouchEvent from, TouchEvent to) {
		int[] startCell, endCell;
		clearHints();
		startCell = findTileForPoint(from);
		// user pressed a cell
		if (startCell != null) {
			tiles[startCell[0]][startCell[1]].selected = true;
			if (!hasMatch) {
				return;
			}
			endCell = findTileForPoint(to);
			// and dragged to an adjacent one
			if (endCell != null) {
				if (Math.abs(startCell[0] - endCell[0])
						+ Math.abs(startCell[1] - endCell[1]) <= 1) {
					this.tiles[endCell[0]][endCell[1]].selected = true;
				}
			}
		}

	}
	/**
	 * Applies the last drag. The swap is kept only if it makes a match; otherwise it is undone and
	 * the tile bounces. dragEnd is cleared afterwards so each gesture applies once.
	 */
	@Override
	public void handleIdle() {
		Tile tmp;
		clearHints();
		if (dragEnd == null)
			return;

		// Find cell under mouse pointer
		int x = (int) Assets.toBoardX((dragEnd.getX() - offsetX));
		int y = (int) Assets.toBoardY((dragEnd.getY() - offsetY));
		boolean canMatch = BoardRules.findMatchShape(tiles,false);
		int[] endCell = findTileAtCell(x, y);

		// Tile was dropped or clicked on a valid board cell
		if (endCell != null) {
			int endX = endCell[0];
			int endY = endCell[1];
			// A movement of more than half a cell on exactly one axis counts as a drag. Diagonal
			// and tiny movements do nothing, except tap-to-clear.
			int deltaX = (int) Assets.toBoardX((dragStart.getX() - dragEnd.getX()));
			int deltaY = (int) Assets.toBoardY((dragStart.getY() - dragEnd.getY()));
			boolean dragH = Math.abs(deltaX) > cellWidth / 2;
			boolean dragV = Math.abs(deltaY) > cellHeight / 2;

			// Dragged horizontally out of the current cell
			if (dragH && !dragV) {
				tmp = tiles[endX][endY];
				// Dragged right, swap with right-hand neighbor
				if (deltaX > 0 && endX < columns - 1) {
					if (tiles[endX + 1][endY] != null) {
						tiles[endX][endY] = tiles[endX + 1][endY];
						tiles[endX + 1][endY] = tmp;
						if (!BoardRules.hasMatch(tiles)) {
							tiles[endX + 1][endY] = tiles[endX][endY];
							tiles[endX][endY] = tmp;
							popTileAt(endX, endY);
						} else {
							tiles[endX][endY].setTarget(columnX(endX),
									rowY(endY));
							tiles[endX + 1][endY]
									.setTarget(columnX(endX + 1), rowY(endY));
							resetIdle();
						}
					}
				}
				// Dragged left, swap with left-hand neighbor
				if (deltaX < 0 && endX > 0) {
					if (tiles[endX - 1][endY] != null) {
						tiles[endX][endY] = tiles[endX - 1][endY];
						tiles[endX - 1][endY] = tmp;
						if (!BoardRules.hasMatch(tiles)) {
							tiles[endX - 1][endY] = tiles[endX][endY];
							tiles[endX][endY] = tmp;
							popTileAt(endX, endY);
						} else {
							tiles[endX][endY].setTarget(columnX(endX),
									rowY(endY));
							tiles[endX - 1][endY]
									.setTarget(columnX(endX - 1), rowY(endY));
							resetIdle();
						}
					}
				}
			}

			// Dragged vertically out of the current cell
			if (!dragH && dragV) {
				tmp = tiles[endX][endY];
				// Dragged down, swap with down neighbor
				if (deltaY > 0 && endY < rows - 1) {
					if (tiles[endX][endY + 1] != null) {
						tiles[endX][endY] = tiles[endX][endY + 1];
						tiles[endX][endY + 1] = tmp;
						if (!BoardRules.hasMatch(tiles)) {
							tiles[endX][endY + 1] = tiles[endX][endY];
							tiles[endX][endY] = tmp;
							popTileAt(endX, endY);
						} else {
							tiles[endX][endY].setTarget(columnX(endX),
									rowY(endY));
							tiles[endX][endY + 1]
									.setTarget(columnX(endX), rowY(endY + 1));
							resetIdle();
						}
					}
				}
				// Dragged up, swap with upper neighbor
				if (deltaY < 0 && endY > 0) {
					if (tiles[endX][endY - 1] != null) {
						tiles[endX][endY] = tiles[endX][endY - 1];
						tiles[endX][endY - 1] = tmp;
						if (!BoardRules.hasMatch(tiles)) {
							tiles[endX][endY - 1] = tiles[endX][endY];
							tiles[endX][endY] = tmp;
							popTileAt(endX, endY);
						} else {
							tiles[endX][endY].setTarget(columnX(endX),
									rowY(endY));
							tiles[endX][endY - 1]
									.setTarget(columnX(endX), rowY(endY - 1));
							resetIdle();
						}
					}
				}
			}
			// Tile was not dragged to a different cell, no match
			// was created, and should just pop/be tapped on
			if (!dragH && !dragV) {
				// A plain tap clears the tile only when no match shape exists anywhere on the
				// board.
				if (!canMatch) {
					tiles[endX][endY].cleared = true;
					resetIdle();
				}
			}

		}
		dragEnd = null;

	}
	@Override
	public void onTouchDown(int x, int y, TouchEvent event) {
		dragEnd = event;
		dragStart = event;
		this.dragTiles(event, event);
	}
	@Override
	public void onTouchDrag(TouchEvent start, TouchEvent current, int screenWidth, int screenHeight,
			GameContext context) {
		// dragEnd holds the touch the drag began with and dragStart the current one; dragTiles
		// receives them as from and to.
		dragEnd = start;
		dragStart = current;
		dragTiles(start, current);
	}

	
}
