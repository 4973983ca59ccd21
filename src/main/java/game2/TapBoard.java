package game2;

import com.alleto.newelements.GameContext;

import game.Assets;
import game.TouchEvent;

/**
 * Board where touching a tile and dragging selects neighbouring tiles of the
 * same type; releasing pops a selection of two or more tiles and scores it.
 */
public class TapBoard extends Board
{
	private boolean touching = false;
	private int touchedType;
	private int touchRow;
	private int touchCol;

	float lastX = 0, lastY = 0;

	public TapBoard(GameContext context)
	{
		super(context, 6, 7, 8);
	}

	/**
	 * Does the given tile coord have an adjacent tile that is selected?
	 */
	private boolean hasSelectedNeighbour(int x, int y)
	{
		for (int i = x-1; i <= x+1; i++)
		{
			for (int j = y-1; j <= y+1; j++)
			{
				// Skip the tile itself, so a lone selected tile never counts as its own neighbour.
				if (i == x && j == y) continue;
				if (i >= 0 && j >= 0 && i < columns && j < rows
						&& tiles[i][j] != null && tiles[i][j].selected)
					return true;
			}
		}
		return false;
	}

	/**
	 * Count the number of tiles that are currently selected.
	 */
	private int countSelected()
	{
		int count = 0;
		for (int x = 0; x < columns; x++)
			for (int y = 0; y < rows; y++)
			if (tiles[x][y] != null && tiles[x][y].selected)
				count++;
		return count;
	}

	/**
	 * Pop all the tiles that are selected.
	 */
	private int popSelected()
	{
		int scoreValue = 0;
		for (int x = 0; x < columns; x++)
			for (int y = 0; y < rows; y++)
			if (tiles[x][y] != null && tiles[x][y].selected)
			{
				tiles[x][y].selected = false;
				// Cleared before its booster runs, so the booster does not take this tile again; a
				// tile that an earlier booster already cleared has had its own booster run.
				if (!tiles[x][y].cleared)
				{
					tiles[x][y].cleared = true;
					scoreValue += activateBooster(tiles[x][y].popFrames, tiles[x][y].type, x, y);
				}
			}
		return scoreValue;
	}

	/**
	* React to the touch ending.
	*/
	@Override
	public void handleIdle()
	{
		touching = false;
		// A touch that never began on the board, or that was already handled, leaves nothing to
		// score.
		if (dragEnd == null) return;
		int count = countSelected();

		// Only a selection of two or more tiles pops and scores.
		if (count > 1)
		{

			int scoreValue = popSelected();

			if (!over)
			{
				// The square of the group size rewards big groups: 4 tiles plus 2 from boosters
				// scores 16 + 2 = 18, which becomes 36 under double scoring.
				scoreValue = count*count + scoreValue;
				if (super.doubleScoreMs > 0) scoreValue *= 2;
				if (super.tripleScoreMs > 0) scoreValue *= 3;
				// Type 0 triples the score when the first touched tile is of that type, on top of
				// any double or triple bonus.
				if (tiles[touchRow][touchCol] != null && tiles[touchRow][touchCol].type == 0) scoreValue *= 3;

				score += scoreValue;

				clearMarks();
				// The touched tile keeps its place and becomes a decorated tile instead of being
				// cleared, because cleared is set back to false.
				if (count >= 7) //a group of seven or more leaves a decorated tile behind
				{
					tiles[touchRow][touchCol].popFrames = 0;
					tiles[touchRow][touchCol].matchCount = count;
					tiles[touchRow][touchCol].startPop();
					tiles[touchRow][touchCol].cleared = false;
				}

				scorePopups.add(new FloatingScore(tiles[touchRow][touchCol].posX,
						tiles[touchRow][touchCol].posY, scoreValue));
			}
		}
		else
		//at most one tile was selected
		{
			clearHints();
			// With one tile selected, it is popped only when markAdjacentPair still finds a move
			// on the board; otherwise it is just cleared.
			if (count == 1 && !BoardRules.markAdjacentPair(tiles, false))
			{
				tiles[touchRow][touchCol].cleared = true;
			}
			else if (count == 1)
			{
				popTileAt(touchRow, touchCol);
			}
		}

		resetIdle();
		dragEnd = null;
	}

	/**
	 * When popping a booster, we have to do another pass to update its special effects.
	 * @return the number of tiles presently popped by the booster (for calculating score)
	 */
	@Override
	protected int activateBooster(int popType, int type, int x0, int y0)
	{
		// Boosters call each other through the loops below; each tile is marked cleared before its
		// own booster runs, so no tile is counted twice and the calls end.
		queueScore(popType);
		int scoreValue = 0;

		switch (popType)
		{
			case 1: //add 15 seconds time
				timeLeftMs += 15000;
				startAnimation(1);
			break;
			case 2: //clear all one type of tile
				playSound(11);
				scoreValue = 0;
				for (int i = 0; i < columns; i++)
					for(int j = 0; j < rows; j++)
					if (tiles[i][j] != null && tiles[i][j].type == type
							&& !tiles[i][j].cleared)
					{
						tiles[i][j].cleared = true;
						scoreValue++;
						scoreValue += activateBooster(
								tiles[i][j].popFrames, tiles[i][j].type, i, j);
					}
			break;
			case 3: //clear a 5x5 area of tiles
				playSound(11);
				scoreValue = 0;
				for (int i = Math.max(0, x0-2); i < Math.min(columns, x0+3); i++)
					for(int j = Math.max(0, y0-2); j < Math.min(rows, y0+3); j++)
					if (tiles[i][j] != null && !tiles[i][j].cleared)
					{
						tiles[i][j].cleared = true;
						scoreValue++;
						scoreValue += activateBooster(
								tiles[i][j].popFrames, tiles[i][j].type, i, j);
					}
			break;
			case 4: //double scores for one minute
				// Double and triple scoring never run at the same time; starting one stops the
				// other.
				super.tripleScoreMs = 0;
				super.doubleScoreMs = (long)Math.ceil(1000 * 60);
				startAnimation(4);
			break;
			case 5: //triple scores for one minute
				super.doubleScoreMs = 0;
				super.tripleScoreMs = (long)Math.ceil(1000 * 60);
				startAnimation(5);
			break;
		}

		return scoreValue;
	}

	/**
	* Here we detect long idle, and update tiles.
	*
	* @return true if the game is over.
	*/
	@Override
	public boolean update()
	{
		if (game.activity.focusLost) return false;

		updateClock();
		if (touching)
			resetIdleCount();
		// While the finger is down the idle count is reset every tick, so the hint at 100 only
		// shows after 100 ticks with no touch.
		idleTicks++;
		if (idleTicks == 100) //mark a possible move after a long idle
			BoardRules.markAdjacentPair(tiles, true);

		matchedBefore = moving;
		moving = false;
		int startScore = score;
		int clearCount = 0;
		for (int x = 0; x < columns; x++)
			for (int y = rows; --y >= 0; )
		{
			if (tiles[x][y] != null)
			{
				if (tiles[x][y].moveTowardTarget())
					moving = true;

				if (tiles[x][y].cleared || over)
				{
					// At most two tiles are removed per tick, so a large pop disappears over
					// several ticks.
					if (clearCount < 2)
					{
						clearCount++;
						playMatchSound();
						addScorePopup(tiles[x][y]);
						sameStateCount = 0;
						tiles[x][y] = null;
					}

				}
			}
			else if (y == 0 && !over)
				refillColumn(x,y);
		}

		// The last three digits falling means the score crossed a multiple of 1000: 1980 to 2010
		// goes from 980 to 10, which adds 15 seconds.
		if (startScore%1000 > score%1000)
		{
			timeLeftMs += 15000;
			startAnimation(1);
		}

		BoardRules.applyGravity(tiles, this);

		if (moving != matchedBefore)
			sameStateCount = 0;
		else
		{
			if (!moving)
				sameStateCount++;
			// After five still ticks with no move left, the board animates; on the sixth such
			// failure in a row markRandomTiles runs instead.
			if (sameStateCount == 5) //look for a possible move once tiles stay still for 5 iterations
			{
				if (!(hasMatch = BoardRules.markAdjacentPair(tiles, false)))
				{
					shuffleCount++;
					if (shuffleCount >= 6)
						markRandomTiles();
					else
						startAnimation(100);
				}
				else
				{
					shuffleCount = 0;
				}
			}
		}

		for (int i = activePopups.size(); --i >= 0; )
			if (activePopups.get(i).advance())
				activePopups.remove(i);

		for (int i = scorePopups.size(); --i >= 0; )
			if (scorePopups.get(i).advance())
				scorePopups.remove(i);

		if (animations.size() > 0)
			if (animations.get(0).advance())
				animations.remove(0);

		checkGameOver();
		if (over)
			return true;

		if (hintCount > 0) hintCount--;

		checkLowTime();

		return false;
	}

	/**
	 * Select tiles of the touched type along the line from the last finger
	 * position to the new one, where they touch an already selected tile.
	 */
	@Override
	public void onTouchDrag(TouchEvent start, TouchEvent current, int screenWidth, int screenHeight, GameContext context)
	{
		dragEnd = start;
		dragStart = current;

		float x = current.getX();
		float y = current.getY();

		// Six samples from 0/5 to 5/5 of the way from the last point to the new one, so a fast
		// swipe does not skip tiles in between.
		for (int i=0; i<6; i++)
		{
			float x2 = lastX + (x - lastX)*i/5f;
			float y2 = lastY + (y - lastY)*i/5f;
			int[] xAndY = findTileAtCell(
					(int)Assets.toBoardX(x2 - offsetX),
					(int)Assets.toBoardY(y2 - offsetY));
			if (xAndY != null)
			{
				resetIdleCount();
				// A tile joins the selection only if it matches the type of the first touched tile
				// and touches an already selected tile, so the selection stays connected.
				if (tiles[xAndY[0]][xAndY[1]].type == touchedType &&
						hasSelectedNeighbour(xAndY[0], xAndY[1]))
					tiles[xAndY[0]][xAndY[1]].selected = true;
			}
		}

		lastX = x;
		lastY = y;
	}

	@Override
	public void onTouchDown(int x, int y, TouchEvent event)
	{
		touching = true;
		dragEnd = event;
		dragStart = event;
		lastX = dragEnd.getX();
		lastY = dragEnd.getY();
		int[] xAndY = findTileAtCell(
				(int)Assets.toBoardX(dragEnd.getX() - offsetX),
				(int)Assets.toBoardY(dragEnd.getY() - offsetY));
		if (xAndY != null)
		{
			touchRow = xAndY[0];
			touchCol = xAndY[1];
			touchedType = tiles[xAndY[0]][xAndY[1]].type;
			resetIdleCount();
			clearHints();
			clearMarks();
			tiles[xAndY[0]][xAndY[1]].selected = true;
		}
		else
			touchedType = -1;
	}

}
