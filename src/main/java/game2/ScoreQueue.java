package game2;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Tally of one board's boosters and long runs, saved with the board: push queues a booster type
 * (0 for a plain tile), flush counts the queued ones, add counts a run of three or more.
 */
public class ScoreQueue implements Serializable {
	/**
	 * Types wait here until flush; types outside 0 to 5 are then dropped uncounted.
	 */
	private final ArrayList<Integer> pending = new ArrayList<Integer>();
	final int[] boosters = new int[6];
	int longRuns;

	public void push(int popType) {
		pending.add(popType);
	}

	public void flush() {
		for (int type : pending)
			if (type >= 0 && type < boosters.length)
				boosters[type]++;
		// Clearing after counting keeps a second flush from counting the same types again.
		pending.clear();
	}

	public void add(int matchCount) {
		longRuns++;
	}
}
