package game2;

import support.RandomUtil;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Chooses the tile types used on a board and picks the type of each new tile.
 * The last chosen type only appears once the rebuild interval has passed.
 */

public class SpawnTable implements Serializable
{
	private int [] types;
	private int variant;
	private long rebuildIntervalMs = 60000*3;

	/**
	 * Choose the tile types for a board.
	 * @param variant decides how many tile types will be used.
	 */
	public SpawnTable(int variant)
	{
		this.variant = variant;
		ArrayList<Integer> available = new ArrayList<Integer>();
		// The pool starts with types 0 to 15; variant 7 uses 8 of them, variant 8 uses 5, and any
		// other variant uses 7.
		for (int i=0; i<16; i++)
			available.add(i);
		int totalLeft = 7;
		if (variant == 7)
			totalLeft = 8;
		if (variant == 8)
			totalLeft = 5;
		types = new int [totalLeft];
		for (int i=0; i<totalLeft; i++)
		{
			if (i == 0)
			{
				// Slot 0 is always type 0, and choosing it takes 11 and 14 out of the pool.
				types[0] = available.get(0);
				available.remove(0);
				removeFromList(available, 11);
				removeFromList(available, 14);
			}
			else
			{
				int pick = RandomUtil.nextInt(available.size());
				types[i] = available.get(pick);
				available.remove(pick);
				// Some types shut each other out: choosing 9 removes 14 and the other way round,
				// and the same goes for 8 and 15.
				if (types[i] == 9)
					removeFromList(available, 14);
				if (types[i] == 14)
					removeFromList(available, 9);
				if (types[i] == 15)
					removeFromList(available, 8);
				if (types[i] == 8)
					removeFromList(available, 15);
			}
		}
	}

	/**
	 * Remove one occurrence of x from the pool, so that type cannot be chosen.
	 */
	private void removeFromList(ArrayList<Integer> list, int type)
	{
		for(int i = list.size(); --i >= 0;)
		if (list.get(i) == type)
		{
			list.remove(i);
			break;
		}
	}

	/**
	 * Pick a tile type for a new tile. Index 0 is drawn a second time
	 * (giving it a lower chance) unless the variant is 8.
	 */
	public int pickType(long elapsedMs)
	{
		int count = types.length;
		// Before the rebuild interval, three minutes by default, the last type cannot be picked.
		if (elapsedMs < rebuildIntervalMs)
			count--;
		int slot = RandomUtil.nextInt(count);
		// A second draw is made only when the first one lands on slot 0, so slot 0 comes up less
		// often: with 7 types, 1/49 instead of 1/7.
		if (slot == 0 && variant != 8)
			slot = RandomUtil.nextInt(count);
		return types[slot];
	}

}
