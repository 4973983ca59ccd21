/*
 * Builds a random 8-row by 7-column starting board stored as grid[row][col], where -1 means empty,
 * 0 to 15 are pieces, 16 and 17 are stop tiles from the bag and 18 and 19 are blockers. The
 * constructor picks one LEVEL_PARAMS row and fills the bag, places blockers and obstacles, then
 * fills the grid, optionally clearing and refilling columns. It repeats the whole build until
 * isValidLayout accepts it, then shifts every cell up by one. Tiles always drop into the lowest
 * empty row of a column, so row 7 is the bottom.
 */
package game;

import java.util.ArrayList;

import com.alleto.newelements.GameContext;
import support.RandomUtil;

public class LevelGenerator
{

	// blockers, obstacles, pieces, repeat, bottom, top, marks, clearCols, fill
	private static final int[][] LEVEL_PARAMS = 
			{
				{0,0,14,8,1,1,1,0,40},
				{4,1,12,9,1,1,1,3,30},
				{1,1,12,12,1,0,1,2,30},
				{0,1,14,10,1,0,0,0,30},
			};

	/**
	 * Four axes, each searched both ways in placeTile: diagonal, horizontal, anti-diagonal and
	 * vertical, as {dx, dy} pairs.
	 */
	private static int[][] DIRECTIONS = { {-1,-1}, {-1,0}, {-1,1}, {0,-1} };

	private int[][] grid;
	private int[][] marks;
	private ArrayList<Integer> pieceBag;

	public LevelGenerator(GameContext engine)
	{
		// Every retry starts from a fresh empty grid and marks and a new random level, so a
		// rejected layout leaves nothing behind.
		while (true)
		{
			// Create grid, fill with default tile
			grid = new int[8][7];
			marks = new int[8][7];
			for (int i = 0; i < 7; i++)
				for (int j = 0; j < 8; j++)
					grid[j][i] = -1;

			int level = RandomUtil.nextInt(LEVEL_PARAMS.length);

			// Fill piece bag
			fillPieceBag(LEVEL_PARAMS[level][2], (LEVEL_PARAMS[level][5] > 0), (LEVEL_PARAMS[level][4] > 0));

			// Add blockers
			for (int i = 0; i < LEVEL_PARAMS[level][0]; i++)
				placeBlockers();

			// Add obstacles
			for (int i = 0; i < LEVEL_PARAMS[level][1]; i++)
				placeObstacles();

			// Fill the grid
			fillGrid( LEVEL_PARAMS[level][3], (LEVEL_PARAMS[level][6] > 0), LEVEL_PARAMS[level][8]);

			if (LEVEL_PARAMS[level][7] > 0)
			{
				// Clear some columns and refill
				clearColumns(LEVEL_PARAMS[level][7]);
				fillGrid(0, false, LEVEL_PARAMS[level][8]);	
			}

			// Check layout
			if (!isValidLayout())
				continue;
			
			// Advance level
			advanceLevel();

			// Save to level
			applyLayout(engine, level);
			break;
		}
	}
	
	/**
	 * Out-of-range columns count as a stop, so edge pieces treat the outside as blocked. A row
	 * above the top returns false.
	 */
	private boolean hasColumnStop(int x, int y)
	{
		// Check if column has a stop piece higher
		if (y < 0)
			return false;
		if (!inBounds(x, y))
			return true;
		while (y >= 0)
		{
			if (grid[y][x] == 18)
				return true;
			if (grid[y][x] == 19)
				return true;
			if (grid[y][x] == 16)
				return true;
			y--;
		}
		return false;
	}
	
	/**
	 * Refuses to place a stop or blocker (16, 18 or 19) above any cell in the same column below
	 * row y that holds 17, 28 or 29 or carries mark 7 or 8.
	 */
	private boolean isProtected(int x, int y, int piece)
	{
		if ((piece == 16) || (piece == 18) ||
				(piece == 19))
		{
			for (int i = 8; --i > y; )
			{
				if (grid[i][x] == 17)
					return true;
				if (grid[i][x] == 28)
					return true;
				if (grid[i][x] == 29)
					return true;
				if ((marks[i][x] == 8)  ||
						(marks[i][x] == 7))
					return true;
			}
		}
		return false;
	}

	private void placeTile(int x, int y, int piece, boolean addMarks)
	{
		if (grid[y][x] >= 0)
			return;

		// Avoid placing sets of 3 elements
		if (isProtected(x, y, piece))
			return;
		boolean threeSet = false;
		for (int i = 0; i < DIRECTIONS.length; i++)
		{
			int forward = 0;
			// Counts identical pieces running forward and backward along this axis. Two matches in
			// total, such as two equal pieces to the left, would make a line of three, so the tile
			// is skipped.
			while (inBounds(x + (DIRECTIONS[i][0] * (forward + 1)), y + (DIRECTIONS[i][1] * (forward + 1)))
					&& (grid[y + (DIRECTIONS[i][1] * (forward + 1))][x + (DIRECTIONS[i][0] * (forward + 1))] == piece))
				forward++;
			int backward = 0;
			while (inBounds(x - (DIRECTIONS[i][0] * (backward + 1)), y - (DIRECTIONS[i][1] * (backward + 1)))
					&& (grid[y - (DIRECTIONS[i][1] * (backward + 1))][x - (DIRECTIONS[i][0] * (backward + 1))] == piece))
				backward++;
			if (forward + backward >= 2)
			{
				threeSet = true;
				break;
			}
		}
		if (threeSet)
			return;

		grid[y][x] = piece;
		
		// Only ordinary pieces below 16 can receive the random mark 7.
		if (piece >= 16)
			return;

		if (RandomUtil.nextInt(10) == 0 && addMarks)
			marks[y][x] = 7;
	}

	/**
	 * Starts with piece ids 0 to 15 and removes random ids until 'pieces' remain; for example, 14
	 * removes two. The flags then add stop tiles 17 and 16.
	 */
	private void fillPieceBag(int pieces, boolean topStop, boolean bottomStop) 
	{
		// Fill bag with pieces and blockers
		pieceBag = new ArrayList<Integer>();
		for (int i = 0; i < 16; i++)
			pieceBag.add(i);

		// Remove pieces
		while ((pieceBag.size() > pieces) && (pieces <= 16) && (pieceBag.size() > 0))
			pieceBag.remove(RandomUtil.nextInt(pieceBag.size()));

		if (topStop)
			pieceBag.add(17);
		if (bottomStop)
			pieceBag.add(16);
	}

	/**
	 * maxCount is a percentage of the 56 cells; for example, fill 40 gives 2240 / 100 = 22 and
	 * fill 30 gives 16. The loop runs at least 'repeat' passes and keeps going until countFilled
	 * reaches the target. countFilled includes blockers and obstacles.
	 */
	private void fillGrid(int repeat, boolean addMarks, int fill) 
	{
		// Target number of filled cells
		int maxCount = fill * 7 * 8 / 100;
		int index = 0;
		while ((index < repeat) || (countFilled() < maxCount)) 
		{
			index++;
			for (int i = 0; i < 7; i++)
			{
				if (RandomUtil.nextInt(10) > 5)
				{
					int j = 8;
					while (--j >= 0)
						if (grid[j][i] < 0)
							break;
					if (j < 0)
						continue;
					
					// Add tile
					placeTile(i, j, pieceBag.get(RandomUtil.nextInt(pieceBag.size())), addMarks);
				}
			}
		}
	}

	/**
	 * Keeps maxCols random distinct columns, empties them from the top row downward, and sets mark
	 * 8 on row 0. The following fillGrid call then tops the board back up to its fill target.
	 */
	private void clearColumns(int maxCols) 
	{
		ArrayList<Integer> columnBag = new ArrayList<Integer>();
		for (int i = 0; i < 7; i++)
			columnBag.add(i);
		
		// Remove some columns
		while (columnBag.size() > maxCols)
			columnBag.remove(RandomUtil.nextInt(columnBag.size()));
		
		for (int i = 0; i < columnBag.size(); i++)
		{
			int cnt = 8 - RandomUtil.nextInt(3);
			for (int j = 0; j < cnt; j++)
			{
				grid[j][columnBag.get(i)] = -1;
				marks[j][columnBag.get(i)] = 0;
			}
			marks[0][columnBag.get(i)] = 8;
		}
	}
	
	private void placeBlockers()
	{
		for (int i = 0; i < 7; i++)
			if (RandomUtil.nextInt(10) > 5)
			{
				int j = 8;
				while (--j >= 0)
					if (grid[j][i] < 0)
						break;
				if (j < 0)
					continue;
				
				if (RandomUtil.nextInt(2) == 0)
					grid[j][i] = 18;
				else
					grid[j][i] = 19;
			}
	}
	
	private void placeObstacles()
	{
		for (int i = 0; i < 7; i++)
			if (RandomUtil.nextInt(10) > 5)
			{
				int j = 8;
				while (--j >= 0)
					if (grid[j][i] < 0)
						break;
				if (j < 0)
					continue;

				grid[j][i] = 16;
			}
	}
	
	/**
	 * Rejects a layout where any piece has a stop above-left, directly above and above-right, or
	 * where fewer than four distinct piece ids appear.
	 */
	private boolean isValidLayout()
	{
		// Check if grid is fine
		int[] elements = new int[16];
		for (int i = 0; i < 7; i++)
		{
			for (int j = 0; j < 8; j++)
			{
				if (!isPiece(i, j))
					continue;
				elements[grid[j][i]]++;
				
				// Check if falling into 3-tower
				int cnt = 0;
				if (hasColumnStop(i - 1, j - 1))
					cnt++;
				if (hasColumnStop(i, j - 1))
					cnt++;
				if (hasColumnStop(i + 1, j - 1))
					cnt++;
				if (cnt >= 3)
					return false;
			}
		}

		// Count element groups
		int groups = 0;
		for (int i = 0; i < 16; i++)
			if (elements[i] > 0)
				groups++;

		// Need at least four different piece types
		if (groups < 4)
			return false;


		return true;
	}

	private int countFilled() 
	{
		int maxCount = 0;
		for (int i = 0; i < 7; i++)
			for (int j = 8;  j-- > 0; )
				if (grid[j][i] >= 0)
					maxCount++;
		return maxCount;
	}

	private boolean isPiece(int x, int y)
	{
		return ((grid[y][x] >= 0) && (grid[y][x] < 16));
	}

	private boolean inBounds(int x, int y)
	{
		if (x < 0)
			return false;
		if (y < 0)
			return false;
		if (x >= 7)
			return false;
		if (y >= 8)
			return false;
		return true;
	}

	/**
	 * After this step, empty cells are 0, pieces are 1 to 16, and the other tiles are shifted by
	 * one.
	 */
	private void advanceLevel() 
	{
		// Shift every cell up by one so empty cells become 0
		for (int i = 0; i < 7; i++)
			for (int j = 0; j < 8; j++)
				grid[j][i]++;		
	}

	private void applyLayout(GameContext engine, int level)
	{
		// Apply layout
	}


	/**
	 * Returns the internal array itself, so changes made by callers affect this generator.
	 */
	public int[][] getGrid()
	{
		return grid;
	}

	public int[][] getMarks()
	{
		return marks;
	}

}
