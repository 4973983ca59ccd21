/*
 * Counts hits per kind, hits per group size and games per kind for kinds below 16, plus a running
 * move total; kinds 16 and above are ignored.
 */
package game;

import java.io.Serializable;

public class GameStats implements Serializable {
	public int moveCount = 0;
	private int[] columnStats = new int[16];
	private int[] rowStats;
	private int[] sizeStats;

	/**
	 * Java zeroes new arrays, so these loops only restate the defaults.
	 */
	public GameStats() {
		int i;
		for(i = 0; i < this.columnStats.length; ++i) {
			this.columnStats[i] = 0;
		}

		this.rowStats = new int[16];

		for(i = 0; i < this.rowStats.length; ++i) {
			this.rowStats[i] = 0;
		}

		this.sizeStats = new int[8];

		for(i = 0; i < this.sizeStats.length; ++i) {
			this.sizeStats[i] = 0;
		}

	}

	public void recordHit(int tileCount, int kind) {
		if (kind < 16) {
			this.columnStats[kind]++;
			// larger groups are counted in the last bucket
			int statsIndex = Math.min(tileCount, this.sizeStats.length - 1);
			this.sizeStats[statsIndex] += 1;
		}
	}

	public void countMove() {
		++this.moveCount;
	}

	public void recordGame(int kind) {
		if (kind < 16) {
			++this.rowStats[kind];
		}

	}
}
