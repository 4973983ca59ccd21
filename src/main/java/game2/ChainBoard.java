package game2;

import com.alleto.newelements.GameContext;

import game.Assets;
import game.TouchEvent;

/**
 * Board where releasing a touch pops the connected group under the finger when
 * it holds at least three tiles. Smaller groups cost a move, and once the moves
 * run out each further one costs 15 seconds. Quick successive chains score more.
 */
public class ChainBoard extends Board
{
	private int[] touchPath;
	private boolean touching = false;
	int movesLeft = 3;
	/**
	 * failCount is counted here but not read in this class.
	 */
	private int failCount = 0;
	long lastChainTime = 0;

	float lastX = 0, lastY = 0;

	public ChainBoard(GameContext context)
	{
		super(context, 8, 7, 8);
	}

	/**
	 * Retype all the non-empty tiles.
	 */
	private void retypeTiles()
	{
		for (int x = 0; x < columns; x++)
			for (int y = 0; y < rows; y++)
			if (tiles[x][y] != null)
			{
				tiles[x][y].type = spawner.pickType(elapsedMs);
				addScorePopup(tiles[x][y]);
			}
	}

	/**
	 * Pop all the selected tiles.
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
	 * Select the tile under the current drag position and remember it.
	 */
	private void selectPath()
	{
		lastX = dragEnd.getX();
		lastY = dragEnd.getY();
		int[] xAndY = findTileAtCell(
				(int)Assets.toBoardX(dragEnd.getX() - offsetX),
				(int)Assets.toBoardY(dragEnd.getY() - offsetY));
		if (xAndY != null)
		{
			touchPath = xAndY;
			resetIdleCount();
			clearHints();
			tiles[xAndY[0]][xAndY[1]].selected = true;
		}
	}

	/**
	* React to the touch ending.
	*/
	@Override
	public void handleIdle()
	{
		touching = false;
		if (dragEnd == null) return;
		// Use the tile under the release point, or the last tile the drag passed over when the
		// finger lifts off the board.
		int [] xAndY = findTileAtCell(
				(int)Assets.toBoardX(dragEnd.getX() - offsetX),
				(int)Assets.toBoardY(dragEnd.getY() - offsetY));
		if (xAndY == null)
			xAndY = touchPath;

		if (xAndY == null)
			return;

		int count = BoardRules.countRegion(tiles, xAndY[0], xAndY[1]);
		if (count < 3)
		{
			failCount++;
			popTileAt(xAndY[0], xAndY[1]);
			clearHints();
			// Three failed moves are free. The fourth and each one after it takes 15 seconds from
			// the clock, until a chain resets movesLeft to 3.
			movesLeft--;

			if (movesLeft < 0)
				timeLeftMs -= 15000;
		}
		else
		{
			movesLeft = 3;
			long currentTime = System.currentTimeMillis();
			// Speed bonus: a chain within one second of the last one earns up to 1000 * count /
			// 16. With 400 ms between chains and 5 tiles, 600 * 5 / 16 = 187.
			int speedBonus = (int)Math.max(0, 1000 - (currentTime - lastChainTime));
			speedBonus = (speedBonus * count)/16;
			lastChainTime = currentTime;
			int scoreValue = popSelected();

			if (!over)
			{
				// The sum is halved: with count 5, no boosters and the 187 bonus, (25 + 0 + 187) /
				// 2 = 106.
				scoreValue = (count*count + scoreValue + speedBonus)/2;
				if (super.doubleScoreMs > 0) scoreValue *= 2;
				if (super.tripleScoreMs > 0) scoreValue *= 3;
				if (tiles[xAndY[0]][xAndY[1]] != null && tiles[xAndY[0]][xAndY[1]].type == 0) scoreValue *= 3;

				score += scoreValue;

				clearMarks();
				// The tile at the release point may already have been removed, so it is checked
				// before it is decorated or used for the floating score.
				if (tiles[xAndY[0]][xAndY[1]] != null)
				{
					if (count >= 8) //a chain of eight or more leaves a decorated tile behind
					{
						tiles[xAndY[0]][xAndY[1]].popFrames = 0;
						tiles[xAndY[0]][xAndY[1]].matchCount = count;
						tiles[xAndY[0]][xAndY[1]].startPop();
						tiles[xAndY[0]][xAndY[1]].cleared = false;
					}

					scorePopups.add(new FloatingScore(tiles[xAndY[0]][xAndY[1]].posX,
							tiles[xAndY[0]][xAndY[1]].posY, scoreValue));
				}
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
		idleTicks++;
		if (idleTicks == 100) //mark a possible move after a long idle
			BoardRules.markCluster(tiles, true);

		matchedBefore = moving;
		moving = false;
		int startScore = score;
		int clearCount = 0;
		for (int x = 0; x < columns; x++)
			for (int y = 0; y < rows; y++)
		{
			if (tiles[x][y] != null)
			{
				if (tiles[x][y].settleTowardTarget())
					moving = true;

				// At most two cleared tiles are removed per tick, as in the tap board.
				if ((tiles[x][y].cleared || over) && clearCount < 2)
				{
					clearCount++;

					playMatchSound();
					addScorePopup(tiles[x][y]);
					sameStateCount = 0;
					tiles[x][y] = null;
				}
			}
			else if (y == 0 && !over)
				refillColumn(x,y);
		}
		// Here a bonus of 15 seconds is given for each 5000 points crossed.
		if (startScore%5000 > score%5000)
		{
			timeLeftMs += 15000;

			startAnimation(1);
		}

		BoardRules.applyGravity(tiles, this);

		if (moving != matchedBefore)
			sameStateCount = 0;
		else
		{
			//count the iterations in which the tiles stay still
			if (!moving)
				sameStateCount++;
			// With no cluster left, every tile gets a new type, and the still count starts over so
			// this runs at most once every five still ticks.
			if (sameStateCount >= 5) //retype the tiles when no move is left
			{
				if (!(hasMatch = BoardRules.markCluster(tiles, false)))
				{
					sameStateCount = 0;
					retypeTiles();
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
	 * Select the tile under the new finger position.
	 * @param current is the current finger position.
	 */
	@Override
	public void onTouchDrag(TouchEvent start, TouchEvent current, int screenWidth, int screenHeight, GameContext context)
	{
		// The current finger position comes from current and the start of the drag is kept, unlike
		// TapBoard.
		dragEnd = current;
		resetIdleCount();
		selectPath();

	}

	@Override
	public void onTouchDown(int x, int y, TouchEvent event)
	{
		touching = true;
		dragEnd = event;
		dragStart = event;
		// Forget the last tile of the previous touch, so a release off the board cannot reuse it.
		touchPath = null;

		selectPath();
	}

}
